// Platform stand-in: a query condition on an entity's fields.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.Expression;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<String> ops = new ArrayList<>();
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ops.add("and");
        nests.add(other);
        return this;
    }

    public QFilter or(QFilter other) {
        ops.add("or");
        nests.add(other);
        return this;
    }

    /** Whether a row (its values by field name) passes; and/or from left to right. */
    public boolean test(Function<String, Object> fields) {
        boolean result = Expression.test(fields.apply(property), cp, value);
        for (int i = 0; i < nests.size(); i++) {
            boolean next = nests.get(i).test(fields);
            result = "and".equals(ops.get(i)) ? result && next : result || next;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " "
                + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (int i = 0; i < nests.size(); i++) {
            text.append(' ').append(ops.get(i)).append(" (").append(nests.get(i)).append(')');
        }
        return text.toString();
    }
}
