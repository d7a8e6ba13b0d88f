// Platform stand-in: a join in the making.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;
    private List<Expression> items;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] fields) {
        return select(fields, null);
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        items = Expression.items(String.join(",", leftFields));
        if (rightFields != null) {
            items.addAll(Expression.items(String.join(",", rightFields)));
        }
        List<Object[]> rows = new ArrayList<>();
        List<Object[]> matched = new ArrayList<>();
        for (Object[] l : left.rows) {
            int size = rows.size();
            for (Object[] r : right.rows) {
                if (keys.stream().allMatch(k -> value(left, l, k[0]) != null
                        && Expression.compare(value(left, l, k[0]), value(right, r, k[1])) == 0)) {
                    matched.add(r);
                    rows.add(row(l, r));
                }
            }
            if (rows.size() == size && type != JoinType.INNER) {
                rows.add(row(l, null));
            }
        }
        for (Object[] r : right.rows) {
            if (type == JoinType.FULL && !matched.contains(r)) {
                rows.add(row(null, r));
            }
        }
        return new DataSet(Expression.meta(items), rows);
    }

    private static Object value(DataSet side, Object[] row, String field) {
        return DataSet.fields(side.getRowMeta(), row).apply(field);
    }

    private Object[] row(Object[] l, Object[] r) {
        Function<String, Object> leftValues = f -> rightFields != null || left.getRowMeta().getFieldIndex(f) >= 0
                ? value(left, l, f) : value(right, r, f);
        Object[] row = new Object[items.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = items.get(i).eval(i < leftFields.length ? leftValues : f -> value(right, r, f));
        }
        return row;
    }
}
