// Stand-in for the host platform: the expressions of DataSet.where and addField. They know field
// names, named parameters, number and 'string' literals, = <> != > >= < <=, in (a collection
// parameter), and, or, and parentheses. A name that is neither a field nor a parameter is an
// illegal field.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Expression {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?|'[^']*'|[A-Za-z_][\\w.]*|<>|!=|>=|<=|[=<>()])");
    private static final List<String> OPERATORS = List.of("=", "<>", "!=", ">", ">=", "<", "<=", "in");

    private final List<String> tokens = new ArrayList<>();
    private final RowMeta meta;
    private final Map<String, Object> params;
    private int pos;

    private Expression(String text, RowMeta meta, Map<String, Object> params) {
        this.meta = meta;
        this.params = params;
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.find() && m.start() == end) {
            tokens.add(m.group(1));
            end = m.end();
        }
        if (!text.substring(end).isBlank()) {
            throw new IllegalArgumentException("Cannot parse expression: " + text);
        }
    }

    static Function<Object[], Object> compile(String text, RowMeta meta, Map<String, Object> params) {
        Expression e = new Expression(text, meta, params);
        Function<Object[], Object> f = e.or();
        if (e.pos < e.tokens.size()) {
            throw new IllegalArgumentException("Cannot parse expression: " + text);
        }
        return f;
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private Function<Object[], Object> or() {
        Function<Object[], Object> left = and();
        while (accept("or")) {
            Function<Object[], Object> a = left, b = and();
            left = r -> Boolean.TRUE.equals(a.apply(r)) || Boolean.TRUE.equals(b.apply(r));
        }
        return left;
    }

    private Function<Object[], Object> and() {
        Function<Object[], Object> left = comparison();
        while (accept("and")) {
            Function<Object[], Object> a = left, b = comparison();
            left = r -> Boolean.TRUE.equals(a.apply(r)) && Boolean.TRUE.equals(b.apply(r));
        }
        return left;
    }

    private Function<Object[], Object> comparison() {
        Function<Object[], Object> left = operand();
        if (pos < tokens.size() && OPERATORS.contains(tokens.get(pos).toLowerCase())) {
            String op = tokens.get(pos++).toLowerCase();
            Function<Object[], Object> right = operand();
            return r -> test(op, left.apply(r), right.apply(r));
        }
        return left;
    }

    private Function<Object[], Object> operand() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("Unexpected end of expression");
        }
        String token = tokens.get(pos++);
        if (token.equals("(")) {
            Function<Object[], Object> inner = or();
            if (!accept(")")) {
                throw new IllegalArgumentException("Missing )");
            }
            return inner;
        }
        if (token.startsWith("'")) {
            String text = token.substring(1, token.length() - 1);
            return r -> text;
        }
        if (Character.isDigit(token.charAt(0))) {
            BigDecimal number = new BigDecimal(token);
            return r -> number;
        }
        int index = meta.indexOf(token);
        if (index >= 0) {
            return r -> r[index];
        }
        if (params != null && params.containsKey(token)) {
            Object value = params.get(token);
            return r -> value;
        }
        throw new IllegalArgumentException("Illegal field: " + token);
    }

    private static boolean test(String op, Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        if (op.equals("in")) {
            return ((Collection<?>) b).stream().anyMatch(v -> v != null && compare(a, v) == 0);
        }
        int c = compare(a, b);
        switch (op) {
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

    /** Numbers by value, dates by time, anything else by its text; null before everything. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return a.toString().compareTo(b.toString());
    }
}
