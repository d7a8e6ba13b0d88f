/*
 * Reverses business-bill amounts by grouping adjustment bills on e_srcbillid and summing
 * e_recamount and e_reclocalamt for each bill.
 */
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

public class AcctageBusAmtReverser extends AcctageAmtReverser {

    public AcctageBusAmtReverser(AcctageRptParam param, DataSet adjustBills) {
        super(adjustBills, "e_srcbillid", "e_recamount", "e_reclocalamt");
    }
}
