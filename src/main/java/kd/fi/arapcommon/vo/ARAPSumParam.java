/*
 * Plain holder for the settings a report query is built from, each stored by its own setter with
 * no validation or defaulting beyond Java's own. Collections, dates and strings start as null and
 * every flag starts as false, so readers must cope with unset values. Setters keep the caller's
 * own collection and Date objects rather than copies, so changes the caller makes to them
 * afterwards show through here.
 */
package kd.fi.arapcommon.vo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 应收应付明细报表的查询参数
 */
public class ARAPSumParam {

    private DynamicObjectCollection orgs;
    /**
     * Kind of row held in asstact; nothing here checks that the two agree.
     */
    private String asstactType;
    private DynamicObjectCollection asstact;
    private DynamicObjectCollection currencys;
    /**
     * Range bounds; either may be null, and startDate is never compared with stopDate.
     */
    private Date startDate;
    private Date stopDate;
    private String billScope;
    private boolean includUnAudit;
    private boolean isdetail;
    /**
     * The three hide flags are independent: setting one leaves the other two as they were, so
     * notShowNullAndZero can be true alongside either of them.
     */
    private boolean notShowZero;
    private boolean notShowNull;
    private boolean notShowNullAndZero;
    /**
     * Stays false until a caller sets it.
     */
    private boolean showMainCurrency;

    public DynamicObjectCollection getOrgs() {
        return orgs;
    }

    public void setOrgs(DynamicObjectCollection orgs) {
        this.orgs = orgs;
    }

    public String getAsstactType() {
        return asstactType;
    }

    public void setAsstactType(String asstactType) {
        this.asstactType = asstactType;
    }

    public DynamicObjectCollection getAsstact() {
        return asstact;
    }

    public void setAsstact(DynamicObjectCollection asstact) {
        this.asstact = asstact;
    }

    public DynamicObjectCollection getCurrencys() {
        return currencys;
    }

    public void setCurrencys(DynamicObjectCollection currencys) {
        this.currencys = currencys;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public void setBillScope(String billScope) {
        this.billScope = billScope;
    }

    public void setIncludUnAudit(boolean includUnAudit) {
        this.includUnAudit = includUnAudit;
    }

    public void setIsdetail(boolean isdetail) {
        this.isdetail = isdetail;
    }

    public boolean isNotShowZero() {
        return notShowZero;
    }

    public void setNotShowZero(boolean notShowZero) {
        this.notShowZero = notShowZero;
    }

    public boolean isNotShowNull() {
        return notShowNull;
    }

    public void setNotShowNull(boolean notShowNull) {
        this.notShowNull = notShowNull;
    }

    public boolean isNotShowNullAndZero() {
        return notShowNullAndZero;
    }

    public void setNotShowNullAndZero(boolean notShowNullAndZero) {
        this.notShowNullAndZero = notShowNullAndZero;
    }

    public boolean isShowMainCurrency() {
        return showMainCurrency;
    }

    public void setShowMainCurrency(boolean showMainCurrency) {
        this.showMainCurrency = showMainCurrency;
    }
}
