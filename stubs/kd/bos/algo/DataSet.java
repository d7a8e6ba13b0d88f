// Platform stand-in: an in-memory DataSet, read once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row> {

    private final RowMeta rowMeta;
    final List<Object[]> rows;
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

    /**
     * Does nothing in this stub, because the rows are only a list in memory, whereas the
     * platform's DataSet releases the resources it holds when closed.
     */
    public void close() {
    }

    public DataSet select(String fields) {
        List<Expression> items = Expression.items(fields);
        return new DataSet(Expression.meta(items),
                rows.stream().map(row -> items.stream().map(e -> e.eval(fields(rowMeta, row))).toArray()).collect(Collectors.toList()));
    }

    public DataSet select(String[] fields) {
        return select(String.join(",", fields));
    }

    public DataSet filter(String expr) {
        Expression condition = Expression.items(expr).get(0);
        return new DataSet(rowMeta, rows.stream().filter(row -> Expression.truth(condition.eval(fields(rowMeta, row))))
                .collect(Collectors.toList()));
    }

    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows);
        all.addAll(other.rows);
        return new DataSet(rowMeta, all);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet join(DataSet other) {
        return join(other, JoinType.INNER);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    /** Items "field [asc|desc]"; null sorts lowest. */
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String item : fields) {
            int i = rowMeta.getFieldIndex(item.trim().split(" ")[0]);
            int sign = item.toLowerCase().trim().endsWith(" desc") ? -1 : 1;
            order = order.thenComparing((a, b) -> sign * Expression.compare(a[i], b[i]));
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(rowMeta, sorted);
    }

    // values by field name; null for a missing row
    static Function<String, Object> fields(RowMeta meta, Object[] row) {
        return field -> {
            int i = meta.getFieldIndex(field);
            if (i < 0) {
                throw new IllegalArgumentException("field not found: " + field);
            }
            return row == null ? null : row[i];
        };
    }
}
