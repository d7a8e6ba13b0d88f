package kd.fi.arapcommon.balance;

import java.util.ArrayList;
import java.util.Arrays;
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

    private static final String SETTLE = "sourcebilltype in ('ap_settlerecord','ar_settlerecord') and ";

    private final BalanceType balanceType;

    public BalanceQuerier(BalanceType balanceType) {
        this.balanceType = balanceType;
    }

    /**
     * startDate 之前的流水按维度汇总：应收 - 结算 - 收款 + 收款结算，取数规则同明细表
     */
    public DataSet queryBalance(List<Long> orgIds, Date startDate, List<String> dimensions, List<QFilter> filters) {
        String type = balanceType.name();
        boolean received = type.endsWith("_RECEIVED");
        List<String> sourceBills = new ArrayList<>();
        if (!type.startsWith("AR_BUS")) {
            sourceBills.addAll(Arrays.asList("ar_finarbill", "ar_settlerecord", "ap_settlerecord"));
        }
        if (type.contains("BUS")) {
            sourceBills.add("ar_busbill");
        }
        if (received) {
            sourceBills.addAll(Arrays.asList("cas_recbill", "ar_receivedbill"));
        }
        List<QFilter> journalFilters = new ArrayList<>(filters);
        journalFilters.add(new QFilter("org", "in", orgIds));
        journalFilters.add(new QFilter("bizdate", "<", startDate));
        journalFilters.add(new QFilter("sourcebilltype", "in", sourceBills));
        if (!received) {
            // 不含收款时不取收付款核销的流水
            journalFilters.add(new QFilter("biztype", "<>", "recpaysettle"));
            journalFilters.add(new QFilter("biztype", "<>", "payrecsettle"));
        }
        String dims = String.join(",", dimensions);
        GroupbyDataSet groupBy = QueryServiceHelper.queryDataSet("ar.balance", "ar_journal",
                dims + "," + movements("", received) + "," + movements("local", received),
                journalFilters.toArray(new QFilter[0]), null).groupBy(dimensions.toArray(new String[0]));
        for (String prefix : new String[]{"", "local"}) {
            for (String movement : new String[]{"r", "s", "rc", "rs"}) {
                groupBy.sum(prefix + movement);
            }
        }
        return groupBy.finish().select(dims + ",r-s-rc+rs periodamt,localr-locals-localrc+localrs localperiodamt");
    }

    /**
     * 应收 r、结算 s、收款 rc、收款结算 rs；prefix 为空取原币，为 local 取本位币
     */
    private static String movements(String prefix, boolean received) {
        String notCasSettle = "biztype<>'recpaysettle' and biztype<>'payrecsettle' and biztype<>'recself'"
                + (received ? " and biztype<>'payself'" : "");
        String casSettle = received ? "case when " + SETTLE + "biztype in ('recsettle','recpaysettle','payrecsettle',"
                + "'recself','baddebtrecovery','aprecsettle','recclearing') then 0-%1$sreceivedamt else 0 end" : "0";
        return String.format("case when sourcebilltype='ar_finarbill' then %1$sreceivableamt"
                + " when sourcebilltype='ar_busbill' then %1$sestimatedamt else 0 end %1$sr,"
                + "case when " + SETTLE + "(" + notCasSettle + ") then 0-%1$sreceivableamt else 0 end %1$ss,"
                + "case when sourcebilltype in ('cas_recbill','ar_receivedbill') then %1$sreceivedamt else 0 end %1$src,"
                + casSettle + " %1$srs", prefix);
    }
}
