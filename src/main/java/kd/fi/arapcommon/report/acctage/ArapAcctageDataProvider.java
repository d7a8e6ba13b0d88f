/*
 * Builds the aged amount data set of an ageing report from the bills that match the parameter's
 * entity and filters. One query reads each bill's id, dimension columns, compare date and amounts.
 * When history recovery is on, the amounts the reverser returns per bill id are added to the
 * analysis amounts. Each bill's age in days then picks which group columns get its amount, and
 * every other group column gets zero. The rows are grouped by the dimension aliases with every
 * amount alias summed, and the summary rows the parameter asks for are appended.
 */
package kd.fi.arapcommon.report.acctage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.DateUtils;

/**
 * 账龄数据：按查询日期分组统计单据金额
 */
public class ArapAcctageDataProvider {

    private final AcctageRptParam param;
    private final AcctageAmtReverser reverser;

    public ArapAcctageDataProvider(AcctageRptParam param, AcctageAmtReverser reverser) {
        this.param = param;
        this.reverser = reverser;
    }

    public DataSet query() {
        String dateAlias = param.getCompareDateFieldAlias();
        Map<String, String> amtFields = param.getStatisticalAmtFields();
        StringBuilder select = new StringBuilder("id");
        param.getStatisticalDimentions().forEach((field, alias) -> select.append(',' + field + ' ' + alias));
        if (dateAlias != null) {
            select.append(',' + param.getCompareDateField() + ' ' + dateAlias);
        }
        // An amount alias whose field is null is not queried. It is still a column of the result,
        // and it is filled per bill below or left null.
        amtFields.forEach((alias, field) -> select.append(field == null ? "" : ',' + field + ' ' + alias));
        DataSet bills = QueryServiceHelper.queryDataSet("acctage", param.getEntity(), select.toString(),
                param.getFilters().toArray(new QFilter[0]), null);

        // Reverse amounts are looked up only when history recovery is on. Otherwise the empty map
        // leaves every amount as queried.
        Map<Long, BigDecimal[]> reverseAmounts = param.isRecoverHistoryData() ? reverser.getReverseAmounts()
                : new HashMap<>();
        String[] dims = param.getStatisticalDimentions().values().toArray(new String[0]);
        List<String> fields = new ArrayList<>(Arrays.asList(dims));
        fields.addAll(amtFields.keySet());
        DataSetBuilder builder = Algo.create("acctage")
                .createDataSetBuilder(new RowMeta(fields.stream().map(Field::new).toArray(Field[]::new)));
        long queryTime = DateUtils.getDataFormat(param.getQueryDate(), true).getTime();
        for (Row bill : bills) {
            // whole days from the compare date to the query date, DST-safe; 0 for a bill without one
            long days = param.getGroups().isEmpty() || bill.get(dateAlias) == null ? 0 : Math.round((queryTime
                    - DateUtils.getDataFormat((Date) bill.get(dateAlias), true).getTime()) / 86400000d);
            Map<String, Object> values = new HashMap<>();
            for (Field field : bills.getRowMeta().getFields()) {
                values.put(field.getName(), bill.get(field.getName()));
            }
            BigDecimal[] reverseAmount = reverseAmounts.get(bill.getLong("id"));
            // The i-th analysis field takes the i-th reverse amount, so the reverser's amount and
            // local amount must come in the same order as these fields.
            for (int i = 0; i < param.getAnalysisAmtFields().length; i++) {
                String alias = param.getAnalysisAmtFields()[i].getValue();
                BigDecimal amount = bill.getBigDecimal(alias);
                if (reverseAmount != null) {
                    amount = amount.add(reverseAmount[i]);
                    values.put(alias, amount);
                }
                for (AcctageGroup group : param.getGroups()) {
                    // Both bounds are inclusive, and a null end day has no upper bound. An age of
                    // 30 falls in 0–30 and in 30–30, but not in a group starting at 31.
                    boolean inGroup = group.getBeginDay() <= days
                            && (group.getEndDay() == null || days <= group.getEndDay());
                    values.put(AcctageHelper.getAmountFieldName(group, alias), inGroup ? amount : BigDecimal.ZERO);
                }
            }
            // Values are appended in the row meta's order. A column with no value for this bill
            // gets null.
            builder.append(fields.stream().map(values::get).toArray());
        }

        GroupbyDataSet groupBy = builder.build().groupBy(dims);
        for (String alias : amtFields.keySet()) {
            groupBy = groupBy.sum(alias);
        }
        // Null sum parameters are skipped, so either summary can be absent.
        return DataSetUtils.sum(groupBy.finish(), Arrays.asList(param.getSumParam(), param.getTotalSumParam()));
    }
}
