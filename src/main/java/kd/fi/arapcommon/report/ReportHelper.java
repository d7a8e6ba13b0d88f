/*
 * Resolves the rows of a multi-select basedata value to the basedata they reference, and to their
 * ids.
 */
package kd.fi.arapcommon.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReportHelper {

    /**
     * 多选基础资料的资料行：有 fbasedataid 的取其引用的资料
     */
    public static DynamicObjectCollection getBasedatas(DynamicObjectCollection values) {
        // A row whose fbasedataid is set is replaced by the referenced basedata, and any other row
        // is kept as is. Null input gives an empty collection.
        DynamicObjectCollection basedatas = new DynamicObjectCollection();
        if (values != null) {
            for (DynamicObject value : values) {
                DynamicObject basedata = value.getDynamicObject("fbasedataid");
                basedatas.add(basedata == null ? value : basedata);
            }
        }
        return basedatas;
    }

    public static List<Object> getBasedataIds(DynamicObjectCollection values) {
        // Takes each resolved basedata's primary key, in the order of the input rows.
        List<Object> ids = new ArrayList<>();
        for (DynamicObject basedata : getBasedatas(values)) {
            ids.add(basedata.getPkValue());
        }
        return ids;
    }
}
