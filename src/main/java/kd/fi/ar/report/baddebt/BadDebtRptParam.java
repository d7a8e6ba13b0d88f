/*
 * Adds the bad-debt report's display switches and a list of period ids to the aging-analysis query
 * parameters. The new values can only be set, through the setters.
 */
package kd.fi.ar.report.baddebt;

import java.util.List;

import kd.fi.arapcommon.report.acctage.AcctageRptParam;

/**
 * 坏账计提报表的查询参数
 */
public class BadDebtRptParam extends AcctageRptParam {

    private boolean showLocalAmt;
    private boolean showByBill;
    private boolean hyperLink;
    private boolean showPeriodResult;
    private List<Object> periodIds;

    public void setShowLocalAmt(boolean showLocalAmt) {
        this.showLocalAmt = showLocalAmt;
    }

    public void setShowByBill(boolean showByBill) {
        this.showByBill = showByBill;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }

    public void setShowPeriodResult(boolean showPeriodResult) {
        this.showPeriodResult = showPeriodResult;
    }

    public void setPeriodIds(List<Object> periodIds) {
        this.periodIds = periodIds;
    }
}
