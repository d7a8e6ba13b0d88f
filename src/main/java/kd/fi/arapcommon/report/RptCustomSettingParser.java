/*
 * Supplies a report's statistical dimension names and its extra query filters.
 */
package kd.fi.arapcommon.report;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 报表自定义设置：统计维度与自定义过滤条件
 */
public interface RptCustomSettingParser {

    List<String> getStatisticalDimensions();

    List<QFilter> getCustomFilters();
}
