package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * 账龄金额还原：把查询日期之后结算或冲销的金额加回单据
 */
public abstract class AcctageAmtReverser {

    public DataSet reverse(DataSet billData) {
        throw new UnsupportedOperationException("issue 4");
    }
}
