// Platform stand-in: a data row of named values.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * This stub always reads the value stored under "id", whereas the platform reads whichever
     * primary-key property the entity's metadata names.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v == null ? 0L : ((Number) v).longValue();
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
