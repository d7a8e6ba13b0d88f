/*
 * Reverses financial-bill amounts by grouping settlement records on mainbillid and summing
 * totalsettleamt and localtotalsettleamt for each bill.
 */
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

public class AcctageFinAmtReverser extends AcctageAmtReverser {

    public AcctageFinAmtReverser(DataSet settleRecords, AcctageRptParam param) {
        super(settleRecords, "mainbillid", "totalsettleamt", "localtotalsettleamt");
    }
}
