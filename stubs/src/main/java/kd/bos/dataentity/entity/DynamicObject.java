// Stand-in for the host platform: an entity object, a map of property values whose key is id.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject extends DataEntityBase {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public long getLong(String property) {
        Object value = get(property);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) get(property);
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
