package kd.fi.arapcommon.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class PeriodHelper {

    public static long getPeriodTypeId(long orgId) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static DynamicObject getPeriodByDate(long orgId, Date date) {
        throw new UnsupportedOperationException("issue 5");
    }
}
