// Stand-in for the host platform: a field's data type, which converts a value to its Java class.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.function.Function;

public class DataType {
    public static final DataType LongType = new DataType(v -> v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim()));
    public static final DataType BigDecimalType = new DataType(v -> v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim()));
    public static final DataType StringType = new DataType(String::valueOf);
    public static final DataType TimestampType = new DataType(v -> v);

    private final Function<Object, Object> converter;

    private DataType(Function<Object, Object> converter) {
        this.converter = converter;
    }

    public Object convert(Object value) {
        if (value == null || (this != StringType && value.toString().isBlank())) {
            return null;
        }
        return converter.apply(value);
    }

    /** The type that holds values of the given class: whole numbers as longs, other numbers as decimals. */
    public static DataType of(Class<?> type) {
        if (type == Long.class || type == Integer.class || type == Short.class || type == Byte.class) {
            return LongType;
        }
        if (Number.class.isAssignableFrom(type)) {
            return BigDecimalType;
        }
        if (type == String.class) {
            return StringType;
        }
        // dates, times and anything else are kept as they are
        return TimestampType;
    }
}
