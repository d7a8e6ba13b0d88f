/*
 * Finds the accounting period that contains a date, using the period type recorded in an
 * organization's AR initialization.
 */
package kd.fi.arapcommon.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.util.DateUtils;

public class PeriodHelper {

    // 未初始化为 0
    public static long getPeriodTypeId(long orgId) {
        DynamicObject init = BusinessDataServiceHelper.loadSingle("ar_init", "periodtype", new QFilter[]{new QFilter("org", "=", orgId)});
        return init == null ? 0L : init.getLong("periodtype");
    }

    /**
     * Matches a non-adjusting period of the org's period type that begins on or before the date.
     * It compares the period end with the start of the date's day, so a period ending at that
     * day's midnight still matches a later time on the same day.
     */
    public static DynamicObject getPeriodByDate(long orgId, Date date) {
        return BusinessDataServiceHelper.loadSingle("bd_period", "id", new QFilter[]{new QFilter("periodtype", "=", getPeriodTypeId(orgId)),
                new QFilter("isadjustperiod", "=", false), new QFilter("begindate", "<=", date),
                new QFilter("enddate", ">=", DateUtils.getDataFormat(date, true))});
    }
}
