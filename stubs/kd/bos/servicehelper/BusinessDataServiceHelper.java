// Platform stand-in: loads data rows with their basedata references.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entityName) {
        throw new UnsupportedOperationException("issue 5");
    }
}
