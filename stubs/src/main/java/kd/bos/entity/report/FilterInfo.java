// Stand-in for the host platform: the filter values of a report query, taken from the form's
// model; for a multi-select base-data field, the picked objects themselves.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final Map<String, Object> values;
    private final List<QFilter> qFilters = new ArrayList<>();

    public FilterInfo(Map<String, Object> values) {
        this.values = values;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public Date getDate(String key) {
        return (Date) values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value == null || value.toString().isBlank() ? 0 : Integer.parseInt(value.toString().trim());
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }
}
