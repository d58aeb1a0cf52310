// Stand-in for the host platform: one row of a data set, read by field name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        return values[meta.require(field)];
    }

    public Long getLong(String field) {
        return (Long) DataType.LongType.convert(get(field));
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String field) {
        return (BigDecimal) DataType.BigDecimalType.convert(get(field));
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }
}
