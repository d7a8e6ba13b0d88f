// Platform stand-in: a report query's filter values by field key.
package kd.bos.entity.report;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {

    private final Map<String, Object> values = new HashMap<>();

    public void addFilterItem(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public Date getDate(String key) {
        return (Date) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }
}
