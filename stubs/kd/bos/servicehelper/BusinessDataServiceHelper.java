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

    /** The first row passing the filters, as a copy; fields are not narrowed. */
    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        for (DynamicObject row : DataStore.rows(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row::get))) {
                return copy(entityName, row);
            }
        }
        return null;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entityName) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (Object id : ids) {
            DynamicObject row = loadSingle(entityName, "id", new QFilter[]{new QFilter("id", "=", id)});
            if (row != null) {
                rows.put(id, row);
            }
        }
        return rows;
    }

    /** A copy of a store row whose basedata properties (per the entity's metadata, if any) hold the referenced row. */
    private static DynamicObject copy(String entityName, DynamicObject row) {
        DynamicObject copy = new DynamicObject();
        row.getValues().forEach(copy::set);
        if (MetadataServiceHelper.class.getResource("/metadata/" + entityName + ".json") != null) {
            for (DynamicProperty property : MetadataServiceHelper.getDataEntityType(entityName).getProperties().values()) {
                Object id = copy.get(property.getName());
                if (property instanceof BasedataProp && ((BasedataProp) property).getBaseEntityId() != null && id != null) {
                    copy.set(property.getName(), loadSingle(((BasedataProp) property).getBaseEntityId(), "id",
                            new QFilter[]{new QFilter("id", "=", id)}));
                }
            }
        }
        return copy;
    }
}
