// Platform stand-in: a group-by in the making.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] fields;
    private final List<String> sums = new ArrayList<>();
    private boolean count;

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    public GroupbyDataSet count() {
        count = true;
        return this;
    }

    /** Group fields, each sum (nulls count as 0), then count. */
    public DataSet finish() {
        List<String> names = new ArrayList<>(Arrays.asList(fields));
        names.addAll(sums);
        if (count) {
            names.add("count");
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.rows) {
            Function<String, Object> values = DataSet.fields(source.getRowMeta(), row);
            List<Object> key = new ArrayList<>();
            for (String field : fields) {
                key.add(Expression.key(values.apply(field)));
            }
            Object[] group = groups.computeIfAbsent(key, k -> {
                Object[] first = new Object[names.size()];
                for (int i = 0; i < first.length; i++) {
                    first[i] = i < fields.length ? values.apply(fields[i]) : BigDecimal.ZERO;
                }
                return first;
            });
            for (int i = fields.length; i < group.length; i++) {
                Object value = i < fields.length + sums.size() ? values.apply(names.get(i)) : BigDecimal.ONE;
                if (value != null) {
                    group[i] = ((BigDecimal) group[i]).add(Expression.num(value));
                }
            }
        }
        return new DataSet(new RowMeta(names.stream().map(Field::new).toArray(Field[]::new)),
                new ArrayList<>(groups.values()));
    }
}
