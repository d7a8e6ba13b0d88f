// Platform stand-in: a report query: its filter and custom parameters.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class ReportQueryParam {

    private FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();
    private final List<QFilter> customFilter = new ArrayList<>();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public List<QFilter> getCustomFilter() {
        return customFilter;
    }
}
