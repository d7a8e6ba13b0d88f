/*
 * Builds a bucket's amount column name, e.g. prefix amt with days 0 to 30 gives amt_0_30, and days
 * from 91 with no end give amt_91_max.
 */
package kd.fi.arapcommon.report.acctage;

public class AcctageHelper {

    /**
     * 分组金额字段名：前缀_起始天数_截止天数，无截止天数时为 max
     */
    public static String getAmountFieldName(AcctageGroup group, String prefix) {
        return prefix + "_" + group.getBeginDay() + "_" + (group.getEndDay() == null ? "max" : group.getEndDay());
    }
}
