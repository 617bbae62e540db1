// Stand-in for the host platform's query filter (not the real product): a condition on a property, or an expression with
// ? parameters, joined with further filters by and/or.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final String expression;
    private final Object[] params;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp == null ? null : cp.trim().toLowerCase(), value, null, null);
    }

    private QFilter(String property, String cp, Object value, String expression, Object[] params) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expression = expression;
        this.params = params;
    }

    /** A filter written as an expression, each ? taking the next parameter. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(null, null, null, expression, params);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public String getExpression() {
        return expression;
    }

    public Object[] getParams() {
        return params;
    }

    /** The joined filters, each an array of "and" or "or" and the QFilter. */
    public List<Object[]> getNests() {
        return nests;
    }

    /** Readable as "property operator value", strings quoted, joined filters in parentheses. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        if (expression != null) {
            s.append(expression);
        } else {
            s.append(property).append(' ').append(cp);
            if (!cp.endsWith("null")) {
                s.append(' ').append(literal(value));
            }
        }
        for (Object[] nest : nests) {
            s.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return s.toString();
    }

    private static String literal(Object v) {
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(QFilter::literal).collect(Collectors.joining(",", "(", ")"));
        }
        if (v instanceof Object[]) {
            return literal(java.util.Arrays.asList((Object[]) v));
        }
        return v instanceof String || v instanceof Date ? "'" + v + "'" : String.valueOf(v);
    }
}
