// Platform stand-in: builds a DataSet row by row.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    public DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] row) {
        rows.add(row);
        return this;
    }

    public DataSet build() {
        return new DataSet(rowMeta, rows);
    }
}
