package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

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
        throw new UnsupportedOperationException("issue 4");
    }
}
