// Platform stand-in: an in-memory DataSet, read once.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return new Row(rowMeta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    public DataSet copy() {
        return new DataSet(rowMeta, rows);
    }

    public void close() {
    }

    public DataSet select(String fields) {
        throw new UnsupportedOperationException("issue 3");
    }

    public DataSet select(String[] fields) {
        throw new UnsupportedOperationException("issue 3");
    }

    public DataSet filter(String expr) {
        throw new UnsupportedOperationException("issue 3");
    }

    public DataSet union(DataSet other) {
        throw new UnsupportedOperationException("issue 3");
    }

    public GroupbyDataSet groupBy(String[] fields) {
        throw new UnsupportedOperationException("issue 3");
    }

    public JoinDataSet join(DataSet other) {
        return join(other, JoinType.INNER);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        throw new UnsupportedOperationException("issue 3");
    }

    public DataSet orderBy(String[] fields) {
        throw new UnsupportedOperationException("issue 3");
    }
}
