// Platform stand-in: basedata rows created by an org.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String fields) {
        throw new UnsupportedOperationException("issue 5");
    }
}
