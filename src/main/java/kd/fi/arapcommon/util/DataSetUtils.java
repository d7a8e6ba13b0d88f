/*
 * Helpers over Algo data sets. They list a set's column names, union two sets by aligning their
 * columns, and append grouped or grand-total summary rows. The summary rows keep the source's
 * column layout so they can be unioned back onto it.
 */
package kd.fi.arapcommon.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.fi.arapcommon.report.SumParam;

public class DataSetUtils {

    public static List<String> getSelectedFields(DataSet dataSet) {
        return getSelectedFields(dataSet, new String[0]);
    }

    /**
     * 数据集的字段名，去掉 excludedFields
     */
    public static List<String> getSelectedFields(DataSet dataSet, String[] excludedFields) {
        List<String> excluded = Arrays.asList(excludedFields);
        List<String> fields = new ArrayList<>();
        for (Field field : dataSet.getRowMeta().getFields()) {
            if (!excluded.contains(field.getName())) {
                fields.add(field.getName());
            }
        }
        return fields;
    }

    public static DataSet union(DataSet dataSet, DataSet other) {
        // The other set is narrowed to this set's columns, in this set's order, so the union lines
        // up column by column. The other set must have each of those columns.
        return dataSet.union(other.select(String.join(",", getSelectedFields(dataSet))));
    }

    // all of dataSet's fields, the others null
    public static DataSet sum(DataSet dataSet, SumParam sumParam) {
        // Only the SUM type groups. Any other type groups by nothing, which gives one grand-total
        // row.
        List<String> groupFields = sumParam.getSumType() == SumParam.SumType.SUM ? sumParam.getGroupByFields()
                : new ArrayList<>();
        GroupbyDataSet groupBy = dataSet.groupBy(groupFields.toArray(new String[0]));
        sumParam.getSummaryFields().forEach(groupBy::sum);
        List<String> fields = new ArrayList<>();
        for (String field : getSelectedFields(dataSet)) {
            boolean kept = groupFields.contains(field) || sumParam.getSummaryFields().contains(field);
            // Columns that are neither grouped nor summed become null, which keeps the source's
            // column order for the union.
            fields.add(kept ? field : "null " + field);
        }
        return groupBy.finish().select(String.join(",", fields));
    }

    public static DataSet sum(DataSet dataSet, List<SumParam> sumParams) {
        DataSet result = dataSet;
        for (SumParam sumParam : sumParams) {
            // Each summary reads a copy of the original set, never the accumulated result, so a
            // total never counts earlier subtotal rows.
            result = sumParam == null ? result : result.union(sum(dataSet.copy(), sumParam));
        }
        return result;
    }
}
