// Platform stand-in: the expression language of DataSet and ORM items and filters, and how values compare.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Expression {

    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\\d+(\\.\\d+)?|[\\w.]+|<>|!=|>=|<=|\\S");
    private static final List<String> COMPARES = Arrays.asList("=", "<>", "!=", ">", ">=", "<", "<=");

    private interface Node {
        Object eval(Function<String, Object> fields);
    }

    private final String text;
    private final List<String> tokens;
    private int pos;
    private final Node root;
    private final String name;

    /** One item: expr [as] alias; a bare field keeps its name. */
    private Expression(List<String> tokens) {
        this.text = String.join(" ", tokens);
        this.tokens = tokens;
        tokens.add("\n"); // end mark
        root = or();
        accept("as");
        name = pos < tokens.size() - 1 ? tokens.get(pos++) : text;
        if (pos < tokens.size() - 1) {
            throw error();
        }
    }

    /** Items split at top-level commas. */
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

    public String getName() {
        return name;
    }

    public Object eval(Function<String, Object> fields) {
        return root.eval(fields);
    }

    public static Object[] eval(List<Expression> items, Function<String, Object> fields) {
        return items.stream().map(e -> e.eval(fields)).toArray();
    }

    public static RowMeta meta(List<Expression> items) {
        return new RowMeta(items.stream().map(e -> new Field(e.name)).toArray(Field[]::new));
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad expression: " + text);
    }

    private boolean accept(String token) {
        if (tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw error();
        }
    }

    private Node or() {
        Node left = and();
        while (accept("or")) {
            Node l = left, r = and();
            left = f -> truth(l.eval(f)) || truth(r.eval(f));
        }
        return left;
    }

    private Node and() {
        Node left = not();
        while (accept("and")) {
            Node l = left, r = not();
            left = f -> truth(l.eval(f)) && truth(r.eval(f));
        }
        return left;
    }

    private Node not() {
        if (accept("not")) {
            Node n = not();
            return f -> !truth(n.eval(f));
        }
        Node left = arith("+-");
        String cp = tokens.get(pos);
        if (accept("in")) {
            expect("(");
            List<Node> values = new ArrayList<>();
            do {
                values.add(arith("+-"));
            } while (accept(","));
            expect(")");
            return f -> test(left.eval(f), "in", values.stream().map(v -> v.eval(f)).collect(Collectors.toList()));
        }
        if (COMPARES.contains(cp)) {
            pos++;
            Node right = arith("+-");
            return f -> test(left.eval(f), cp, right.eval(f));
        }
        return left;
    }

    /** ops "+-" or "*" + "/": one precedence level. */
    private Node arith(String ops) {
        Node left = "+-".equals(ops) ? arith("*/") : unary();
        while (ops.contains(tokens.get(pos))) {
            String op = tokens.get(pos++);
            Node l = left, r = "+-".equals(ops) ? arith("*/") : unary();
            left = f -> calc(op, l.eval(f), r.eval(f));
        }
        return left;
    }

    private Node unary() {
        if (accept("-")) {
            Node n = unary();
            return f -> calc("-", BigDecimal.ZERO, n.eval(f));
        }
        String t = tokens.get(pos++);
        if ("(".equals(t)) {
            Node n = or();
            expect(")");
            return n;
        } else if (t.startsWith("'")) {
            String s = t.substring(1, t.length() - 1);
            return f -> s;
        } else if (Character.isDigit(t.charAt(0))) {
            BigDecimal d = new BigDecimal(t);
            return f -> d;
        } else if ("null".equalsIgnoreCase(t)) {
            return f -> null;
        } else if ("case".equalsIgnoreCase(t)) {
            List<Node[]> whens = new ArrayList<>();
            while (accept("when")) {
                Node condition = or();
                expect("then");
                whens.add(new Node[]{condition, or()});
            }
            Node other = accept("else") ? or() : f -> null;
            expect("end");
            return f -> {
                for (Node[] when : whens) {
                    if (truth(when[0].eval(f))) {
                        return when[1].eval(f);
                    }
                }
                return other.eval(f);
            };
        } else if (!t.matches("[\\w.]+")) {
            throw error();
        }
        return f -> f.apply(t);
    }

    public static boolean truth(Object value) {
        return Boolean.TRUE.equals(value);
    }

    public static BigDecimal num(Object value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    private static Object calc(String op, Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        switch (op) {
            case "+":
                return num(a).add(num(b));
            case "-":
                return num(a).subtract(num(b));
            case "*":
                return num(a).multiply(num(b));
            default:
                return num(a).divide(num(b), MathContext.DECIMAL64);
        }
    }

    /** Numbers by value, dates by time, else by string form; null lowest. */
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

    /** A group or join key: values that compare equal give equal keys. */
    public static Object key(Object value) {
        return value instanceof Number ? num(value).stripTrailingZeros().toPlainString()
                : value instanceof Date ? (Object) ((Date) value).getTime() : value == null ? null : value.toString();
    }

    /** a cp b; "x = null" holds when x is null, "x <> null" when not, any other comparison with null fails. */
    public static boolean test(Object a, String cp, Object b) {
        boolean notEqual = "<>".equals(cp) || "!=".equals(cp);
        if (a == null || b == null) {
            return b == null && ("=".equals(cp) ? a == null : notEqual && a != null);
        } else if ("in".equals(cp)) {
            Collection<?> values = b instanceof Object[] ? Arrays.asList((Object[]) b) : (Collection<?>) b;
            return values.stream().anyMatch(v -> v != null && compare(a, v) == 0);
        }
        int c = compare(a, b);
        switch (cp) {
            case "=":
                return c == 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                return c != 0;
        }
    }
}
