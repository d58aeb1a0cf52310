// Stand-in for the host platform: a condition on an entity's property, combined with and / or,
// turned into SQL with its values as parameters.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> combined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        combined.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        combined.add(new Object[] {"or", filter});
        return this;
    }

    /** The SQL of the condition: column gives a property's column, params takes the values. */
    public String toSql(Function<String, String> column, List<Object> params) {
        String sql;
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
            sql = values.isEmpty() ? "1 = 0" : column.apply(property) + " in (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
            params.addAll(values);
        } else {
            sql = column.apply(property) + " " + cp + " ?";
            params.add(value);
        }
        for (Object[] c : combined) {
            sql = "(" + sql + " " + c[0] + " " + ((QFilter) c[1]).toSql(column, params) + ")";
        }
        return sql;
    }
}
