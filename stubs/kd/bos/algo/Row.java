// Platform stand-in: one row of a DataSet.
package kd.bos.algo;

import java.math.BigDecimal;

public class Row {

    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        int index = rowMeta.getFieldIndex(field);
        if (index < 0) {
            throw new IllegalArgumentException("field not found: " + field);
        }
        return values[index];
    }

    public BigDecimal getBigDecimal(String field) {
        Object v = get(field);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : ((Number) v).longValue();
    }

    public Integer getInteger(String field) {
        Object v = get(field);
        return v == null ? null : ((Number) v).intValue();
    }
}
