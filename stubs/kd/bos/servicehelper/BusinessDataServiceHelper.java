// Platform stand-in: loads data rows with their basedata references.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    // a copy; basedata properties hold the referenced row
    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        for (DynamicObject row : DataStore.rows(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row::get))) {
                DynamicObject copy = new DynamicObject();
                // Copies every stored value whatever fields names, while the platform's loadSingle
                // fills only the listed properties.
                row.getValues().forEach(copy::set);
                if (MetadataServiceHelper.class.getResource("/metadata/" + entityName + ".json") != null) {
                    for (DynamicProperty p : MetadataServiceHelper.getDataEntityType(entityName).getProperties().values()) {
                        String baseEntity = p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId() : null;
                        if (baseEntity != null && row.get(p.getName()) != null) {
                            copy.set(p.getName(), loadSingle(baseEntity, fields, byId(row.get(p.getName()))));
                        }
                    }
                }
                return copy;
            }
        }
        return null;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entityName) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (Object id : ids) {
            DynamicObject row = loadSingle(entityName, "id", byId(id));
            if (row != null) {
                rows.put(id, row);
            }
        }
        return rows;
    }

    private static QFilter[] byId(Object id) {
        return new QFilter[]{new QFilter("id", "=", id)};
    }
}
