/*
 * Turns lists of rows into id lists. Both methods return an empty list when given null.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectHelper {

    /**
     * Collects each row's primary key value in list order, keeping its type as stored.
     */
    public static List<Object> getIdList(List<DynamicObject> values) {
        List<Object> ids = new ArrayList<>();
        if (values != null) {
            for (DynamicObject value : values) {
                ids.add(value.getPkValue());
            }
        }
        return ids;
    }

    /**
     * Reads each row's "id" field as a long, in list order.
     */
    public static List<Long> getLongIds(List<DynamicObject> values) {
        List<Long> ids = new ArrayList<>();
        if (values != null) {
            for (DynamicObject value : values) {
                ids.add(value.getLong("id"));
            }
        }
        return ids;
    }
}
