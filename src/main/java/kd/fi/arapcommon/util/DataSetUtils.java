package kd.fi.arapcommon.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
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
        throw new UnsupportedOperationException("issue 3");
    }

    public static DataSet sum(DataSet dataSet, SumParam sumParam) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static DataSet sum(DataSet dataSet, List<SumParam> sumParams) {
        throw new UnsupportedOperationException("issue 3");
    }
}
