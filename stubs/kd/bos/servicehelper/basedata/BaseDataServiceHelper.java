// Platform stand-in: basedata rows created by an org.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /**
     * This stub ignores fields and returns whole rows, where the platform returns only those
     * fields.
     */
    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String fields) {
        QFilter condition = new QFilter("createorg", "=", orgId).and(filter);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : DataStore.rows(entityName)) {
            if (condition.test(row::get)) {
                rows.add(row);
            }
        }
        return rows;
    }
}
