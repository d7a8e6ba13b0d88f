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

    /**
     * 合并：other 的字段按 dataSet 的字段顺序取
     */
    public static DataSet union(DataSet dataSet, DataSet other) {
        return dataSet.union(other.select(String.join(",", getSelectedFields(dataSet))));
    }

    /**
     * 汇总行：SUM 按分组字段汇总，TOTAL 汇总为一行；保留 dataSet 的全部字段，非汇总、非分组字段为 null
     */
    public static DataSet sum(DataSet dataSet, SumParam sumParam) {
        List<String> groupFields = sumParam.getSumType() == SumParam.SumType.SUM ? sumParam.getGroupByFields()
                : new ArrayList<>();
        GroupbyDataSet groupBy = dataSet.groupBy(groupFields.toArray(new String[0]));
        sumParam.getSummaryFields().forEach(groupBy::sum);
        List<String> fields = new ArrayList<>();
        for (String field : getSelectedFields(dataSet)) {
            boolean kept = groupFields.contains(field) || sumParam.getSummaryFields().contains(field);
            fields.add(kept ? field : "null " + field);
        }
        return groupBy.finish().select(String.join(",", fields));
    }

    /**
     * dataSet 之后依次加上每个汇总参数的汇总行
     */
    public static DataSet sum(DataSet dataSet, List<SumParam> sumParams) {
        DataSet result = dataSet;
        for (SumParam sumParam : sumParams) {
            if (sumParam != null) {
                result = result.union(sum(dataSet, sumParam));
            }
        }
        return result;
    }
}
