// Platform stand-in: the expression language of DataSet and ORM queries, and how values compare.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expression {

    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\\d+(\\.\\d+)?|[\\w.]+|[<>!]=|<>|\\S");
    // binary operators by precedence; not and comparisons after "and"
    private static final String[] LEVELS = {"|or|", "|and|", "|+|-|", "|*|/|"};

    private final List<String> tokens;
    private final String name;
    private Function<String, Object> fields = field -> null;
    private int pos;

    // one item: expr [[as] alias]; a bare field keeps its name
    private Expression(List<String> tokens) {
        this.tokens = tokens;
        tokens.add("\n"); // end mark
        binary(0); // a dry run, to find the alias
        accept("as");
        name = pos < tokens.size() - 1 ? tokens.get(pos++) : String.join("", tokens.subList(0, pos));
        expect("\n");
    }

    public static List<Expression> items(String text) {
        List<Expression> items = new ArrayList<>();
        List<String> tokens = new ArrayList<>();
        int depth = 0;
        Matcher m = TOKEN.matcher(text + ",");
        while (m.find()) {
            String t = m.group();
            depth += "(".equals(t) ? 1 : ")".equals(t) ? -1 : 0;
            if (depth == 0 && ",".equals(t)) {
                items.add(new Expression(tokens));
                tokens = new ArrayList<>();
            } else {
                tokens.add(t);
            }
        }
        return items;
    }

    public Object eval(Function<String, Object> fields) {
        this.fields = fields;
        pos = 0;
        return binary(0);
    }

    public static RowMeta meta(List<Expression> items) {
        return new RowMeta(items.stream().map(e -> new Field(e.name)).toArray(Field[]::new));
    }

    private boolean accept(String token) {
        return tokens.get(pos).equalsIgnoreCase(token) && ++pos > 0;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException("bad expression: " + String.join(" ", tokens).trim());
        }
    }

    private Object binary(int level) {
        Object left = level == 1 ? not() : level == 3 ? unary() : binary(level + 1);
        while (LEVELS[level].contains("|" + tokens.get(pos).toLowerCase() + "|")) {
            String op = tokens.get(pos++).toLowerCase();
            left = calc(op, left, level == 1 ? not() : level == 3 ? unary() : binary(level + 1));
        }
        return left;
    }

    private Object not() {
        if (accept("not")) {
            return !truth(not());
        }
        Object left = binary(2);
        String cp = tokens.get(pos).toLowerCase();
        if (!cp.matches("in|[<>!]?=|<>|<|>")) {
            return left;
        }
        pos++;
        if ("in".equals(cp)) {
            List<Object> values = new ArrayList<>();
            expect("(");
            do {
                values.add(binary(2));
            } while (accept(","));
            expect(")");
            return test(left, cp, values);
        }
        return test(left, cp, binary(2));
    }

    private Object unary() {
        String t = tokens.get(pos++);
        if ("-".equals(t)) {
            return calc("-", BigDecimal.ZERO, unary());
        } else if ("(".equals(t)) {
            Object value = binary(0);
            expect(")");
            return value;
        } else if (t.startsWith("'")) {
            return t.substring(1, t.length() - 1);
        } else if (Character.isDigit(t.charAt(0))) {
            return new BigDecimal(t);
        } else if ("null".equalsIgnoreCase(t)) {
            return null;
        } else if ("case".equalsIgnoreCase(t)) {
            Object[] result = null;
            while (accept("when")) {
                boolean hit = truth(binary(0));
                expect("then");
                Object then = binary(0);
                result = result == null && hit ? new Object[]{then} : result;
            }
            Object other = accept("else") ? binary(0) : null;
            expect("end");
            return result == null ? other : result[0];
        }
        return fields.apply(t);
    }

    public static boolean truth(Object value) {
        return Boolean.TRUE.equals(value);
    }

    public static BigDecimal num(Object value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    private static Object calc(String op, Object a, Object b) {
        if (op.length() > 1) {
            return "or".equals(op) ? truth(a) || truth(b) : truth(a) && truth(b);
        } else if (a == null || b == null) {
            return null;
        }
        BigDecimal x = num(a), y = num(b);
        return "+".equals(op) ? x.add(y) : "-".equals(op) ? x.subtract(y)
                : "*".equals(op) ? x.multiply(y) : x.divide(y, MathContext.DECIMAL64);
    }

    // numbers by value, dates by time, else by string form; null lowest
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        } else if (a instanceof Number && b instanceof Number) {
            return num(a).compareTo(num(b));
        } else if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    // x = null holds when x is null, x <> null when not; any other comparison with null fails
    public static boolean test(Object a, String cp, Object b) {
        boolean notEqual = "<>".equals(cp) || "!=".equals(cp);
        if (a == null || b == null) {
            return b == null && ("=".equals(cp) ? a == null : notEqual && a != null);
        } else if ("in".equals(cp)) {
            return ((Collection<?>) b).stream().anyMatch(v -> v != null && compare(a, v) == 0);
        }
        int c = compare(a, b);
        return notEqual ? c != 0 : cp.contains("=") && c == 0 || cp.contains("<") && c < 0 || cp.contains(">") && c > 0;
    }
}
