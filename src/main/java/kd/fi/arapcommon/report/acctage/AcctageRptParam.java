/*
 * Carries an aging-analysis query: orgs, currencies, trading partners, the query date, the date
 * field to age by, buckets and filters. It also records the statistical dimensions and amount
 * columns in insertion order. From these it builds SumParam objects: one grouping by every
 * dimension and, when auto-sum is on, one grouping by the first dimension and one grand total.
 */
package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.report.SumParam;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 账龄分析的查询参数
 */
public class AcctageRptParam {

    private String entity;
    /**
     * The id lists and the group and filter lists start empty rather than null. The setters
     * replace them with the caller's list objects.
     */
    private List<Object> orgIds = new ArrayList<>();
    private List<Object> currencyIds = new ArrayList<>();
    private String asstactType;
    private List<Object> asstactPks = new ArrayList<>();
    private Date queryDate;
    private String compareDateField;
    private String compareDateFieldAlias;
    private List<AcctageGroup> groups = new ArrayList<>();
    private List<QFilter> filters = new ArrayList<>();
    /**
     * Starts null, unlike the other lists.
     */
    private List<DynamicObject> billTypes;
    private boolean recoverHistoryData;
    private boolean autoSum;
    /**
     * Stays null until setAnalysisAmtFields is called.
     */
    private Pair<String, String>[] analysisAmtFields;
    /**
     * Maps each dimension field to its alias in insertion order. The first alias added is the one
     * getSumParam groups by.
     */
    private final Map<String, String> statisticalDimentions = new LinkedHashMap<>();
    private final Map<String, String> statisticalAmtFields = new LinkedHashMap<>();

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public List<Object> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Object> orgIds) {
        this.orgIds = orgIds;
    }

    public List<Object> getCurrencyIds() {
        return currencyIds;
    }

    public void setCurrencyIds(List<Object> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public String getAsstactType() {
        return asstactType;
    }

    public void setAsstactType(String asstactType) {
        this.asstactType = asstactType;
    }

    public List<Object> getAsstactPks() {
        return asstactPks;
    }

    public void setAsstactPks(List<Object> asstactPks) {
        this.asstactPks = asstactPks;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public String getCompareDateField() {
        return compareDateField;
    }

    public String getCompareDateFieldAlias() {
        return compareDateFieldAlias;
    }

    /**
     * The field and its alias are always set together.
     */
    public void setCompareDateField(String compareDateField, String compareDateFieldAlias) {
        this.compareDateField = compareDateField;
        this.compareDateFieldAlias = compareDateFieldAlias;
    }

    public List<AcctageGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<AcctageGroup> groups) {
        this.groups = groups;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public List<DynamicObject> getBillTypes() {
        return billTypes;
    }

    public boolean isRecoverHistoryData() {
        return recoverHistoryData;
    }

    public void setRecoverHistoryData(boolean recoverHistoryData) {
        this.recoverHistoryData = recoverHistoryData;
    }

    public void setAutoSum(boolean autoSum) {
        this.autoSum = autoSum;
    }

    public Pair<String, String>[] getAnalysisAmtFields() {
        return analysisAmtFields;
    }

    public void setAnalysisAmtFields(Pair<String, String>[] analysisAmtFields) {
        this.analysisAmtFields = analysisAmtFields;
    }

    public Map<String, String> getStatisticalDimentions() {
        return statisticalDimentions;
    }

    /**
     * Adding a field again overwrites its alias but keeps its original position in the order.
     */
    public void addStatisticalDimention(String field, String alias) {
        statisticalDimentions.put(field, alias);
    }

    /**
     * Each field is used as its own alias.
     */
    public void addStatisticalDimentions(String... fields) {
        for (String field : fields) {
            addStatisticalDimention(field, field);
        }
    }

    // alias -> bill field, null when computed
    public Map<String, String> getStatisticalAmtFields() {
        return statisticalAmtFields;
    }

    public void addStatisticalAmtField(String field, String alias, boolean isBillField) {
        // Adding an alias again replaces its bill field and keeps its first position.
        statisticalAmtFields.put(alias, isBillField ? field : null);
    }

    public SumParam getStatisticalSumParam() {
        // Groups by every dimension alias in insertion order and sums every amount alias.
        return sumParam(SumParam.SumType.SUM, new ArrayList<>(statisticalDimentions.values()));
    }

    public SumParam getSumParam() {
        // Returns null when auto-sum is off. Otherwise it groups by the first dimension alias
        // only, so at least one dimension must have been added, e.g. dimensions org and asstact
        // give grouping by org alone.
        return autoSum ? sumParam(SumParam.SumType.SUM, new ArrayList<>(statisticalDimentions.values()).subList(0, 1))
                : null;
    }

    public SumParam getTotalSumParam() {
        // Returns null when auto-sum is off. Otherwise it sums every amount alias into one row
        // with no grouping fields.
        return autoSum ? sumParam(SumParam.SumType.TOTAL, new ArrayList<>()) : null;
    }

    private SumParam sumParam(SumParam.SumType sumType, List<String> groupByFields) {
        SumParam sumParam = new SumParam(sumType);
        sumParam.setGroupByFields(groupByFields);
        // The summary field list is copied here, so amount columns added later do not change a
        // SumParam already built.
        sumParam.setSummaryFields(new ArrayList<>(statisticalAmtFields.keySet()));
        return sumParam;
    }
}
