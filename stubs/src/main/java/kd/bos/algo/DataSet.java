// Stand-in for the host platform: an in-memory set of rows with the operations the plug-ins use.
package kd.bos.algo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row> {
    private final RowMeta meta;
    final List<Object[]> rows;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public DataSet copy() {
        return new DataSet(meta, rows);
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call streams the same row list afresh, so this set can be iterated any number of
        // times; the platform's data set is used up by one pass and has to be copied before it is
        // read again.
        return rows.stream().map(values -> new Row(meta, values)).iterator();
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** The rows for which the expression holds; see {@link Expression} for what it may hold. */
    public DataSet where(String expression, Map<String, Object> params) {
        Function<Object[], Object> condition = Expression.compile(expression, meta, params);
        return new DataSet(meta, rows.stream().filter(r -> Boolean.TRUE.equals(condition.apply(r))).collect(Collectors.toList()));
    }

    /** Sorted by each "field asc|desc" in turn; nulls come first. */
    public DataSet orderBy(String[] orders) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String item : orders) {
            String[] parts = item.trim().split("\\s+");
            int index = meta.require(parts[0]);
            Comparator<Object[]> next = (a, b) -> Expression.compare(a[index], b[index]);
            order = order.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? next.reversed() : next);
        }
        return new DataSet(meta, rows.stream().sorted(order).collect(Collectors.toList()));
    }

    /** A new field holding the expression's value on each row. */
    public DataSet addField(String expression, String alias) {
        Function<Object[], Object> value = Expression.compile(expression, meta, null);
        List<Object[]> result = rows.stream().map(r -> {
            Object[] row = Arrays.copyOf(r, r.length + 1);
            row[r.length] = value.apply(r);
            return row;
        }).collect(Collectors.toList());
        Object first = result.isEmpty() ? null : result.get(0)[meta.getFields().length];
        Field[] fields = Arrays.copyOf(meta.getFields(), meta.getFields().length + 1);
        fields[fields.length - 1] = new Field(alias, first == null ? DataType.StringType : DataType.of(first.getClass()), true);
        return new DataSet(new RowMeta(fields), result);
    }
}
