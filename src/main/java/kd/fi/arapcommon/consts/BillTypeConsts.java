/*
 * Holds a map from bill type id to bill type code. The getter returns the shared map itself, which
 * starts empty.
 */
package kd.fi.arapcommon.consts;

import java.util.HashMap;
import java.util.Map;

/**
 * 单据类型 id 与结算记录上单据类型编码的对照
 */
public class BillTypeConsts {

    private static final Map<Long, String> BILL_TYPE_MAP = new HashMap<>();

    public static Map<Long, String> getBillTypeMap() {
        return BILL_TYPE_MAP;
    }
}
