package kd.fi.arapcommon.report.acctage;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * 账龄金额还原：把查询日期之后结算或冲销的金额加回单据
 */
public abstract class AcctageAmtReverser {

    private final DataSet records;
    private final String[] fields;

    // fields: bill id, amount, local amount
    protected AcctageAmtReverser(DataSet records, String... fields) {
        this.records = records;
        this.fields = fields;
    }

    // bill id -> amounts to add to the first two analysis aliases
    public Map<Long, BigDecimal[]> getReverseAmounts() {
        Map<Long, BigDecimal[]> amounts = new HashMap<>();
        for (Row row : records.groupBy(new String[] { fields[0] }).sum(fields[1]).sum(fields[2]).finish()) {
            amounts.put(row.getLong(fields[0]),
                    new BigDecimal[] { row.getBigDecimal(fields[1]), row.getBigDecimal(fields[2]) });
        }
        return amounts;
    }
}
