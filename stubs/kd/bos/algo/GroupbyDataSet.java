// Platform stand-in: a group-by in the making.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

public class GroupbyDataSet {

    private final DataSet source;
    private final List<String> names;
    private final int groupCount;
    private int countIndex = -1;

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.names = new ArrayList<>(Arrays.asList(fields));
        this.groupCount = fields.length;
    }

    public GroupbyDataSet sum(String field) {
        names.add(field);
        return this;
    }

    public GroupbyDataSet count() {
        countIndex = names.size();
        names.add("count");
        return this;
    }

    public DataSet finish() {
        List<Object[]> groups = new ArrayList<>();
        for (Object[] row : source.rows) {
            Function<String, Object> values = DataSet.fields(source.getRowMeta(), row);
            Object[] group = groups.stream().filter(g -> IntStream.range(0, groupCount)
                    .allMatch(i -> Expression.compare(g[i], values.apply(names.get(i))) == 0)).findFirst().orElse(null);
            if (group == null) {
                groups.add(group = new Object[names.size()]);
                Arrays.fill(group, BigDecimal.ZERO);
                for (int i = 0; i < groupCount; i++) {
                    group[i] = values.apply(names.get(i));
                }
            }
            for (int i = groupCount; i < group.length; i++) {
                Object value = i == countIndex ? BigDecimal.ONE : values.apply(names.get(i));
                group[i] = value == null ? group[i] : ((BigDecimal) group[i]).add(Expression.num(value));
            }
        }
        return new DataSet(new RowMeta(names.stream().map(Field::new).toArray(Field[]::new)), groups);
    }
}
