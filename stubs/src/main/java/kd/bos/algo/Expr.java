// Stand-in for the host platform's data-set engine (not the real product): the expression
// language of select, filter, addField and updateField strings.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One expression, parsed and bound to a RowMeta and a parameter map. A name that is not a field
 * is read from the parameters. Numbers compare by value, a string against a number as numbers;
 * = and != against null behave as in Java, the other comparisons with null are false.
 */
public final class Expr {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*('(?:[^']|'')*'|\\d+(?:\\.\\d+)?[lL]?|[A-Za-z_][A-Za-z0-9_.]*|<=|>=|<>|!=|==|[=<>+\\-*/(),?])");
    private static final List<DataType> NUMERIC = Arrays.asList(DataType.IntegerType, DataType.LongType, DataType.BigDecimalType);

    private final List<String> tokens = new ArrayList<>();
    private final RowMeta meta;
    private final Map<String, ?> params;
    private int pos;

    private final Function<Object[], Object> eval;
    private final DataType type;
    private final String name;

    private Expr(String text, RowMeta meta, Map<String, ?> params, boolean item) {
        this.meta = meta;
        this.params = params == null ? Collections.emptyMap() : params;
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.lookingAt()) {
            tokens.add(m.group(1));
            end = m.end();
            m.region(end, text.length());
        }
        if (!text.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("cannot read expression: " + text);
        }
        Node node = or();
        String alias = null;
        if (item && pos < tokens.size()) {
            accept("as");
            alias = next();
        }
        if (pos < tokens.size()) {
            throw new IllegalArgumentException("unexpected '" + tokens.get(pos) + "' in: " + text);
        }
        this.eval = node.eval;
        this.type = node.type;
        this.name = alias != null ? alias : text.trim();
    }

    /** A filter or field expression. */
    public static Expr of(String text, RowMeta meta, Map<String, ?> params) {
        return new Expr(text, meta, params, false);
    }

    /** A select item: an expression with an optional alias ("a as b" or "a b"). */
    public static Expr item(String text, RowMeta meta) {
        return new Expr(text, meta, null, true);
    }

    public Object eval(Object[] row) {
        return coerce(eval.apply(row), type);
    }

    public boolean test(Object[] row) {
        return truth(eval.apply(row));
    }

    public DataType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** The names an expression reads: fields, paths or parameters, but no keywords or functions. */
    public static java.util.Set<String> names(String text) {
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        List<String> words = Arrays.asList("and", "or", "not", "is", "null", "in", "like", "case", "when", "then",
                "else", "end", "true", "false", "as", "asc", "desc");
        Matcher m = TOKEN.matcher(text);
        List<String> tokens = new ArrayList<>();
        while (m.find()) {
            tokens.add(m.group(1));
        }
        for (int i = 0; i < tokens.size(); i++) {
            String t = tokens.get(i);
            if (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') {
                boolean function = i + 1 < tokens.size() && tokens.get(i + 1).equals("(");
                if (!function && !words.contains(t.toLowerCase())) {
                    names.add(t);
                }
            }
        }
        return names;
    }

    /** Splits a comma-separated list at the commas outside parentheses and quotes. */
    public static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        items.add(list.substring(start).trim());
        return items;
    }

    private static final class Node {
        final DataType type;
        final Function<Object[], Object> eval;

        Node(DataType type, Function<Object[], Object> eval) {
            this.type = type;
            this.eval = eval;
        }
    }

    private boolean peek(String word) {
        return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
    }

    private boolean accept(String word) {
        if (peek(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("expression ends too soon: " + String.join(" ", tokens));
        }
        return tokens.get(pos++);
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw new IllegalArgumentException("expected " + word + " in: " + String.join(" ", tokens));
        }
    }

    private Node or() {
        Node left = and();
        while (accept("or")) {
            Node a = left, b = and();
            left = new Node(DataType.BooleanType, r -> truth(a.eval.apply(r)) || truth(b.eval.apply(r)));
        }
        return left;
    }

    private Node and() {
        Node left = not();
        while (accept("and")) {
            Node a = left, b = not();
            left = new Node(DataType.BooleanType, r -> truth(a.eval.apply(r)) && truth(b.eval.apply(r)));
        }
        return left;
    }

    private Node not() {
        if (accept("not")) {
            Node a = not();
            return new Node(DataType.BooleanType, r -> !truth(a.eval.apply(r)));
        }
        return comparison();
    }

    private Node comparison() {
        Node a = additive();
        if (accept("is")) {
            boolean negate = accept("not");
            expect("null");
            return new Node(DataType.BooleanType, r -> (a.eval.apply(r) == null) != negate);
        }
        boolean negate = accept("not");
        if (accept("in")) {
            Function<Object[], Collection<?>> values;
            if (accept("(")) {
                List<Node> list = new ArrayList<>();
                do {
                    list.add(additive());
                } while (accept(","));
                expect(")");
                values = r -> {
                    List<Object> v = new ArrayList<>();
                    list.forEach(n -> v.add(n.eval.apply(r)));
                    return v;
                };
            } else {
                Object param = param(next());
                Collection<?> c = param instanceof Collection ? (Collection<?>) param
                        : param instanceof Object[] ? Arrays.asList((Object[]) param) : Collections.singletonList(param);
                values = r -> c;
            }
            return new Node(DataType.BooleanType, r -> {
                Object v = a.eval.apply(r);
                boolean found = values.apply(r).stream().anyMatch(x -> equal(v, x));
                return found != negate;
            });
        }
        if (negate) {
            throw new IllegalArgumentException("expected in after not: " + String.join(" ", tokens));
        }
        if (accept("like")) {
            Node p = additive();
            return new Node(DataType.BooleanType, r -> {
                Object v = a.eval.apply(r), pattern = p.eval.apply(r);
                return v != null && pattern != null && v.toString().matches(
                        Pattern.quote(pattern.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            });
        }
        if (pos < tokens.size() && tokens.get(pos).matches("=|==|!=|<>|<|<=|>|>=")) {
            String op = next();
            Node b = additive();
            return new Node(DataType.BooleanType, r -> {
                Object x = a.eval.apply(r), y = b.eval.apply(r);
                switch (op) {
                    case "=":
                    case "==":
                        return equal(x, y);
                    case "!=":
                    case "<>":
                        return !equal(x, y);
                    default:
                        if (x == null || y == null) {
                            return false;
                        }
                        int c = compare(x, y);
                        return op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
                }
            });
        }
        return a;
    }

    private Node additive() {
        Node left = multiplicative();
        while (peek("+") || peek("-")) {
            boolean plus = next().equals("+");
            Node a = left, b = multiplicative();
            left = new Node(DataType.BigDecimalType, r -> {
                Object x = a.eval.apply(r), y = b.eval.apply(r);
                if (x == null || y == null) {
                    return null;
                }
                if (plus && (number(x) == null || number(y) == null)) {
                    return x.toString() + y;
                }
                return plus ? number(x).add(number(y)) : number(x).subtract(number(y));
            });
            if (plus && (a.type == DataType.StringType || b.type == DataType.StringType)) {
                left = new Node(DataType.StringType, left.eval);
            }
        }
        return left;
    }

    private Node multiplicative() {
        Node left = unary();
        while (peek("*") || peek("/")) {
            boolean times = next().equals("*");
            Node a = left, b = unary();
            left = new Node(DataType.BigDecimalType, r -> {
                BigDecimal x = number(a.eval.apply(r)), y = number(b.eval.apply(r));
                if (x == null || y == null || (!times && y.signum() == 0)) {
                    return null;
                }
                BigDecimal result = times ? x.multiply(y) : x.divide(y, MathContext.DECIMAL128);
                return result.scale() < 0 ? result.setScale(0) : result;
            });
        }
        return left;
    }

    private Node unary() {
        if (accept("-")) {
            Node a = unary();
            return new Node(a.type == DataType.IntegerType || a.type == DataType.LongType ? a.type : DataType.BigDecimalType, r -> {
                BigDecimal x = number(a.eval.apply(r));
                return x == null ? null : x.negate();
            });
        }
        return primary();
    }

    private Node primary() {
        String t = next();
        if (t.equals("(")) {
            Node e = or();
            expect(")");
            return e;
        }
        if (t.startsWith("'")) {
            String s = t.substring(1, t.length() - 1).replace("''", "'");
            return new Node(DataType.StringType, r -> s);
        }
        if (Character.isDigit(t.charAt(0))) {
            Object v = t.endsWith("L") || t.endsWith("l") ? (Object) Long.valueOf(t.substring(0, t.length() - 1))
                    : t.contains(".") ? new BigDecimal(t) : t.length() > 9 ? (Object) Long.valueOf(t) : (Object) Integer.valueOf(t);
            return new Node(typeOf(v), r -> v);
        }
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            Boolean b = Boolean.valueOf(t.toLowerCase());
            return new Node(DataType.BooleanType, r -> b);
        }
        if (t.equalsIgnoreCase("null")) {
            return new Node(DataType.AnyType, r -> null);
        }
        if (t.equalsIgnoreCase("case")) {
            return caseWhen();
        }
        if (accept("(")) {
            return function(t.toUpperCase());
        }
        int index = meta == null ? -1 : meta.getFieldIndex(t, false);
        if (index >= 0) {
            return new Node(meta.getDataType(index), r -> r[index]);
        }
        Object v = param(t);
        return new Node(typeOf(v), r -> v);
    }

    private Object param(String name) {
        if (!params.containsKey(name)) {
            throw new IllegalArgumentException("no field or parameter " + name);
        }
        return params.get(name);
    }

    private Node caseWhen() {
        List<Node[]> whens = new ArrayList<>();
        DataType type = DataType.AnyType;
        while (accept("when")) {
            Node cond = or();
            expect("then");
            Node value = or();
            whens.add(new Node[]{cond, value});
            type = wider(type, value.type);
        }
        Node otherwise = accept("else") ? or() : new Node(DataType.AnyType, r -> null);
        type = wider(type, otherwise.type);
        expect("end");
        DataType resultType = type;
        return new Node(resultType, r -> {
            for (Node[] when : whens) {
                if (truth(when[0].eval.apply(r))) {
                    return coerce(when[1].eval.apply(r), resultType);
                }
            }
            return coerce(otherwise.eval.apply(r), resultType);
        });
    }

    private Node function(String fn) {
        List<Node> args = new ArrayList<>();
        String unit = null;
        if (!accept(")")) {
            do {
                if (fn.equals("DATEDIF") && args.size() == 2) {
                    unit = next();
                } else {
                    args.add(or());
                }
            } while (accept(","));
            expect(")");
        }
        switch (fn) {
            case "LEFT":
                return new Node(DataType.StringType, r -> {
                    Object s = args.get(0).eval.apply(r);
                    BigDecimal n = number(args.get(1).eval.apply(r));
                    return s == null || n == null ? null : s.toString().substring(0, Math.min(n.intValue(), s.toString().length()));
                });
            case "TRIM":
                return new Node(DataType.StringType, r -> {
                    Object s = args.get(0).eval.apply(r);
                    return s == null ? null : s.toString().trim();
                });
            case "TO_CHAR":
                return new Node(DataType.StringType, r -> {
                    Object d = args.get(0).eval.apply(r), f = args.get(1).eval.apply(r);
                    return d instanceof Date ? new SimpleDateFormat(f.toString()).format((Date) d) : d == null ? null : d.toString();
                });
            case "DATEDIF":
                if (unit != null && !unit.equalsIgnoreCase("D")) {
                    throw new IllegalArgumentException("DATEDIF counts days (D) only");
                }
                return new Node(DataType.LongType, r -> {
                    Object a = args.get(0).eval.apply(r), b = args.get(1).eval.apply(r);
                    return a == null || b == null ? null : Math.round((day((Date) b) - day((Date) a)) / 86400000d);
                });
            default:
                throw new IllegalArgumentException("unknown function " + fn);
        }
    }

    private static long day(Date d) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(d);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && (v.toString().equals("1") || v.toString().equalsIgnoreCase("true"));
    }

    static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Equality as the engine sees it: numbers by value, dates by instant, booleans against 1/0. */
    static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a), y = number(b);
            return x != null && y != null ? x.compareTo(y) == 0 : a.toString().equals(b.toString());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.equals(b);
    }

    /** Ordering of two non-null values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a), y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** The column type of a value (Any for null and other classes). */
    public static DataType typeOf(Object v) {
        for (DataType t : new DataType[]{DataType.StringType, DataType.IntegerType, DataType.LongType,
                DataType.BigDecimalType, DataType.BooleanType, DataType.DateType}) {
            if (t.getJavaType().isInstance(v)) {
                return t;
            }
        }
        return DataType.AnyType;
    }

    private static DataType wider(DataType a, DataType b) {
        if (a.equals(DataType.AnyType)) {
            return b;
        }
        if (NUMERIC.contains(a) && NUMERIC.contains(b)) {
            return NUMERIC.get(Math.max(NUMERIC.indexOf(a), NUMERIC.indexOf(b)));
        }
        return a;
    }

    /** The value in the Java type of the column type, where it converts. */
    static Object coerce(Object v, DataType type) {
        if (v == null || type.getJavaType().isInstance(v)) {
            return v;
        }
        if (NUMERIC.contains(type)) {
            BigDecimal n = number(v);
            if (n == null) {
                return v;
            }
            return type.equals(DataType.IntegerType) ? (Object) n.intValue() : type.equals(DataType.LongType) ? (Object) n.longValue() : n;
        }
        if (type.equals(DataType.StringType)) {
            return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        }
        return v;
    }
}
