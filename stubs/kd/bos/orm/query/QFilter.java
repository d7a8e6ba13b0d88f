// Platform stand-in: a query condition on an entity's fields.
package kd.bos.orm.query;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        throw new UnsupportedOperationException("issue 3");
    }

    public QFilter or(QFilter other) {
        throw new UnsupportedOperationException("issue 3");
    }
}
