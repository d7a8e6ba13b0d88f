/*
 * Holds one aging bucket: a display name and a range of days. The day bounds are Integer so that a
 * null end day can stand for a bucket with no upper limit. The no-argument constructor and setters
 * let the bucket be filled field by field.
 */
package kd.fi.arapcommon.report.acctage;

/**
 * 账龄分组：起止天数，止天数为空表示不设上限
 */
public class AcctageGroup {

    private String displayName;
    private Integer beginDay;
    private Integer endDay;

    public AcctageGroup() {
    }

    public AcctageGroup(String displayName, Integer beginDay, Integer endDay) {
        this.displayName = displayName;
        this.beginDay = beginDay;
        this.endDay = endDay;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getBeginDay() {
        return beginDay;
    }

    public void setBeginDay(Integer beginDay) {
        this.beginDay = beginDay;
    }

    public Integer getEndDay() {
        return endDay;
    }

    public void setEndDay(Integer endDay) {
        this.endDay = endDay;
    }
}
