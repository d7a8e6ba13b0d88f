/*
 * Describes one summary pass over report rows: how to sum, which fields to group by, and which
 * fields to add up.
 */
package kd.fi.arapcommon.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 汇总参数：SUM 按分组字段汇总，TOTAL 汇总为一行
 */
public class SumParam {

    public enum SumType {
        SUM, TOTAL
    }

    private final SumType sumType;
    /**
     * Both lists start empty so that addSummaryField works without a setter call. The setters
     * replace them with the given list objects.
     */
    private List<String> groupByFields = new ArrayList<>();
    private List<String> summaryFields = new ArrayList<>();

    public SumParam(SumType sumType) {
        this.sumType = sumType;
    }

    public SumType getSumType() {
        return sumType;
    }

    public List<String> getGroupByFields() {
        return groupByFields;
    }

    public void setGroupByFields(List<String> groupByFields) {
        this.groupByFields = groupByFields;
    }

    public List<String> getSummaryFields() {
        return summaryFields;
    }

    public void setSummaryFields(List<String> summaryFields) {
        this.summaryFields = summaryFields;
    }

    /**
     * Appends to the current summary list, so that list must allow additions.
     */
    public void addSummaryField(String... fields) {
        summaryFields.addAll(Arrays.asList(fields));
    }
}
