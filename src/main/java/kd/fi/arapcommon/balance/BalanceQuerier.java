/*
 * Computes opening balances from journal rows dated before the start date. The balance type
 * decides which source bills count. The amounts of those bills are summed per requested dimension,
 * in both transaction and local currency.
 */
package kd.fi.arapcommon.balance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 期初余额查询
 */
public class BalanceQuerier {

    private final BalanceType balanceType;

    public BalanceQuerier(BalanceType balanceType) {
        this.balanceType = balanceType;
    }

    /**
     * The caller's filters are combined with org, date and bill-type filters. Grouping uses the
     * dimension names, and the result holds those dimensions plus periodamt and localperiodamt.
     */
    public DataSet queryBalance(List<Long> orgIds, Date startDate, List<String> dimensions, List<QFilter> filters) {
        String type = balanceType.name();
        boolean received = type.endsWith("RECEIVED");
        // The bill list is built from the parts of the enum name. AR_FIN_RECEIVED gives the three
        // FIN bills plus cas_recbill and ar_receivedbill. AR_BUS gives "ar_busbill,", whose
        // trailing empty part split() drops.
        String bills = (type.contains("FIN") ? "ar_finarbill,ar_settlerecord,ap_settlerecord," : "")
                + (type.contains("BUS") ? "ar_busbill," : "") + (received ? "cas_recbill,ar_receivedbill" : "");
        // The filters are copied so that adding the org, date and bill-type conditions leaves the
        // caller's list unchanged.
        List<QFilter> journalFilters = new ArrayList<>(filters);
        journalFilters.add(new QFilter("org", "in", orgIds));
        journalFilters.add(new QFilter("bizdate", "<", startDate));
        journalFilters.add(new QFilter("sourcebilltype", "in", bills.split(",")));
        // Balances without received bills also leave out the two cross settlement business types.
        if (!received) {
            journalFilters.add(new QFilter("biztype", "<>", "recpaysettle"));
            journalFilters.add(new QFilter("biztype", "<>", "payrecsettle"));
        }
        // as the detail report counts: m receivable - received, s settled, rs received-settled
        String settle = "case when sourcebilltype in ('ap_settlerecord','ar_settlerecord') and ";
        // The template is filled twice: with "" it yields columns m, s and rs, and with "local" it
        // yields localm, locals and localrs from the local-currency amount fields.
        String movements = "case when sourcebilltype='ar_finarbill' then %1$sreceivableamt when sourcebilltype="
                + "'ar_busbill' then %1$sestimatedamt when sourcebilltype in ('cas_recbill','ar_receivedbill')"
                + " then 0-%1$sreceivedamt else 0 end %1$sm,"
                + settle + "biztype<>'recpaysettle' and biztype<>'payrecsettle' and biztype<>'recself'"
                + (received ? " and biztype<>'payself'" : "") + " then 0-%1$sreceivableamt else 0 end %1$ss,"
                + (received ? settle + "biztype in ('recsettle','recpaysettle','payrecsettle','recself','baddebtrecovery',"
                + "'aprecsettle','recclearing') then 0-%1$sreceivedamt else 0 end" : "0") + " %1$srs";
        String dims = String.join(",", dimensions);
        GroupbyDataSet groupBy = QueryServiceHelper.queryDataSet("ar.balance", "ar_journal",
                dims + "," + String.format(movements, "") + "," + String.format(movements, "local"),
                journalFilters.toArray(new QFilter[0]), null).groupBy(dimensions.toArray(new String[0]));
        // Each of the six movement columns is summed within its dimension group.
        for (String sum : "m,s,rs,localm,locals,localrs".split(",")) {
            groupBy.sum(sum);
        }
        // The balance is m minus s plus rs for each group, e.g. m 100, s 20 and rs 5 give 85.
        return groupBy.finish().select(dims + ",m-s+rs periodamt,localm-locals+localrs localperiodamt");
    }
}
