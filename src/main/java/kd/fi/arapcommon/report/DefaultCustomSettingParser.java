/*
 * Supplies the default report settings: four fixed statistical dimensions and the query's own
 * custom filters.
 */
package kd.fi.arapcommon.report;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * 默认设置：按组织、往来类型、往来户、币别统计，过滤条件取查询的自定义过滤
 */
public class DefaultCustomSettingParser implements RptCustomSettingParser {

    private final ReportQueryParam queryParam;

    public DefaultCustomSettingParser(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    @Override
    public List<String> getStatisticalDimensions() {
        // Returns the dimensions org, asstacttype, asstact and currency in that order, as a
        // fixed-size list.
        return Arrays.asList("org", "asstacttype", "asstact", "currency");
    }

    @Override
    public List<QFilter> getCustomFilters() {
        // Hands back the query parameter's custom filter list itself, not a copy.
        return queryParam.getCustomFilter();
    }
}
