// Platform stand-in: a join in the making.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    /** Items over both sides (a name found on the left is taken from the left). */
    public JoinDataSet select(String[] fields) {
        this.leftFields = fields;
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** Rows whose keys all match (a null key matches nothing); a missing side gives nulls. */
    public DataSet finish() {
        List<Expression> leftItems = Expression.items(String.join(",", leftFields));
        List<Expression> rightItems = rightFields == null ? Collections.emptyList()
                : Expression.items(String.join(",", rightFields));
        List<Object[]> rows = new ArrayList<>();
        Set<Object[]> matched = new HashSet<>();
        for (Object[] l : left.rows) {
            boolean found = false;
            for (Object[] r : right.rows) {
                if (matches(l, r)) {
                    found = true;
                    matched.add(r);
                    rows.add(row(l, r, leftItems, rightItems));
                }
            }
            if (!found && type != JoinType.INNER) {
                rows.add(row(l, null, leftItems, rightItems));
            }
        }
        for (Object[] r : right.rows) {
            if (type == JoinType.FULL && !matched.contains(r)) {
                rows.add(row(null, r, leftItems, rightItems));
            }
        }
        List<Expression> items = new ArrayList<>(leftItems);
        items.addAll(rightItems);
        return new DataSet(Expression.meta(items), rows);
    }

    private boolean matches(Object[] l, Object[] r) {
        Function<String, Object> leftValues = DataSet.fields(left.getRowMeta(), l);
        Function<String, Object> rightValues = DataSet.fields(right.getRowMeta(), r);
        return keys.stream().allMatch(key -> {
            Object a = leftValues.apply(key[0]), b = rightValues.apply(key[1]);
            return a != null && b != null && Expression.compare(a, b) == 0;
        });
    }

    private Object[] row(Object[] l, Object[] r, List<Expression> leftItems, List<Expression> rightItems) {
        Function<String, Object> leftValues = DataSet.fields(left.getRowMeta(), l);
        Function<String, Object> rightValues = DataSet.fields(right.getRowMeta(), r);
        Function<String, Object> both = field -> left.getRowMeta().getFieldIndex(field) >= 0
                ? leftValues.apply(field) : rightValues.apply(field);
        Object[] a = Expression.eval(leftItems, rightFields == null ? both : leftValues);
        Object[] b = Expression.eval(rightItems, rightValues);
        Object[] row = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, row, a.length, b.length);
        return row;
    }
}
