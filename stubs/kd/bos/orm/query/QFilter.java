// Platform stand-in: a query condition on an entity's fields.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.algo.Expression;

public class QFilter {

    private Predicate<Function<String, Object>> condition;
    private String text;

    public QFilter(String property, String cp, Object value) {
        Object v = value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
        condition = fields -> Expression.test(fields.apply(property), cp, v);
        text = property + " " + cp + " " + v;
    }

    public QFilter and(QFilter other) {
        return join(" and ", other);
    }

    public QFilter or(QFilter other) {
        return join(" or ", other);
    }

    // evaluated from left to right
    private QFilter join(String op, QFilter other) {
        Predicate<Function<String, Object>> left = condition;
        condition = fields -> op.equals(" and ") ? left.test(fields) && other.test(fields)
                : left.test(fields) || other.test(fields);
        text += op + "(" + other + ")";
        return this;
    }

    public boolean test(Function<String, Object> fields) {
        return condition.test(fields);
    }

    @Override
    public String toString() {
        return text;
    }
}
