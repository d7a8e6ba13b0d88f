// Platform stand-in: the data store, rows by entity name, filled by the host.
package kd.bos.db;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataStore {

    private static final Map<String, List<DynamicObject>> ENTITIES = new HashMap<>();

    public static void load(Map<String, List<DynamicObject>> entities) {
        ENTITIES.clear();
        ENTITIES.putAll(entities);
    }

    public static List<DynamicObject> rows(String entityName) {
        return ENTITIES.getOrDefault(entityName, Collections.emptyList());
    }
}
