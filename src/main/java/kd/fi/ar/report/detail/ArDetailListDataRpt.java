/*
 * Builds the receivables detail report: journal lines from ar_journal are collapsed to one row per
 * bill, opening balances at the start date are added as one row per dimension group, and each
 * group gets a subtotal row, all unioned into one data set. Every entry point first fills the
 * instance fields through prepareQueryParam; the filter, selector and balance helpers all read
 * those fields, so they only work after that call. Optional options drop whole groups by closing
 * balance or by lack of activity, and a grand total is then added. The result is sorted and walked
 * once to replace each row's balance with a running balance.
 */
package kd.fi.ar.report.detail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.balance.BalJouMapper;
import kd.fi.arapcommon.balance.BalanceQuerier;
import kd.fi.arapcommon.balance.BalanceType;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.DefaultCustomSettingParser;
import kd.fi.arapcommon.report.ReportHelper;
import kd.fi.arapcommon.report.RptCustomSettingParser;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.vo.ARAPSumParam;

public class ArDetailListDataRpt extends AbstractReportListDataPlugin
{
    private static final Log LOGGER = LogFactory.getLog(AbstractReportListDataPlugin.class);

    /**
     * Marks a row's role and drives both sorting and balance calculation: -1 opening balance, 0
     * bill detail, 1 group subtotal, 2 grand total.
     */
    private static final String SUM_LEVEL = "sumlevel";

    private RptCustomSettingParser customSettingParser;

    private FilterInfo filterInfo;

    private BalJouMapper mapper;

    private ARAPSumParam param;

    /**
     * Balance-table names of the statistical dimensions, in the order the custom settings return
     * them.
     */
    private List<String> balanceDimensions;
    /**
     * Journal-table names of the same dimensions; entry i maps from balanceDimensions entry i, and
     * the joins in replenishBalance rely on that matching index order.
     */
    private List<String> journalDimensions;

    @Override
    public DataSet query(ReportQueryParam queryParam, Object extraParam) throws Throwable
    {
        // Delegates to the private query and logs any exception before rethrowing the same one, so
        // the caller still receives the original failure; extraParam is not read.
        try
        {
            return this.query(queryParam);
        } catch (Exception e)
        {
            LOGGER.error(e);
            throw e;
        }
    }

    private DataSet query(ReportQueryParam queryParam)
    {
        // Must run first, because every later step reads the filter, parser, mapper, sum
        // parameters and dimension lists it stores.
        prepareQueryParam(queryParam);
        DataSet detailData = queryDetailData();
        // Takes the detail set so that groups with bills but no stored balance still receive an
        // opening row.
        DataSet balanceData = queryPeriodBalance(detailData);
        // The two sets share the same column count and order (dimensions, eight amounts, two
        // balances, bill fields, sumlevel, rowtype, type, billid), which the union relies on.
        DataSet journalBalanceRawData = detailData.union(balanceData);
        // Subtotals are computed before any filtering, so each filter below judges a group by its
        // full closing balance and row count.
        DataSet sumData = sum(journalBalanceRawData);
        journalBalanceRawData = journalBalanceRawData.union(sumData);

        // These options remove whole dimension groups, including their opening and subtotal rows,
        // because they join every row to its group on the journal dimensions.
        if (this.param.isNotShowZero())
        {
            journalBalanceRawData = filterZeroBalanceData(journalBalanceRawData, sumData);
        }
        if (this.param.isNotShowNull())
        {
            journalBalanceRawData = filterNoBizData(journalBalanceRawData);
        }
        if (this.param.isNotShowNullAndZero())
        {
            journalBalanceRawData = filterNotShowNullAndZero(journalBalanceRawData,sumData);
        }

        // Built after filtering, so the grand total covers only the groups still shown.
        DataSet totalSumData = totalSum(journalBalanceRawData);

        // Sort key: dimensions descending keep each group together, then sumlevel puts opening
        // (-1) before details (0) and the subtotal (1), and business date orders the details;
        // createResult depends on this order.
        List<String> orderByFields = new LinkedList<>();
        for (String journalDimension : journalDimensions)
        {
            orderByFields.add(journalDimension + " desc");
        }
        orderByFields.add(SUM_LEVEL);
        orderByFields.add("bizdate asc");
        DataSet union = journalBalanceRawData.union(totalSumData).orderBy(orderByFields.toArray(new String[0]));

        return createResult(union);

    }

    private void prepareQueryParam(ReportQueryParam queryParam)
    {
        this.filterInfo = queryParam.getFilter();
        this.customSettingParser = new DefaultCustomSettingParser(queryParam);
        this.param = getSumParam(queryParam);
        this.mapper = BalJouMapper.getMapper(false);
        this.balanceDimensions = customSettingParser.getStatisticalDimensions();
        // Each statistical dimension is translated to its journal field through the mapper,
        // keeping positions aligned with balanceDimensions.
        this.journalDimensions = balanceDimensions.stream().map(bd -> mapper.getJournalField(bd)).collect(Collectors.toList());
    }

    /**
     * 查询日志明细，并按日志明细对应到的单据进行组织
     */
    private DataSet queryDetailData()
    {

        List<QFilter> journalFilters = getJournalFilters();
        List<String> journalSelectors = getJournalSelectors();
        // Reads journal lines through the common query route with the org, date, contact,
        // currency, bill-type and custom filters from getJournalFilters.
        DataSet journals = QueryServiceHelper.queryDataSet("commonquery",
                "ar_journal",
                String.join(",", journalSelectors),
                journalFilters.toArray(new QFilter[0]),
                null);

        // Drops lines whose amounts are all zero; with main currency shown a line survives if any
        // original or local amount is nonzero, so a line with only a local rounding amount is
        // kept.
        if (this.param.isShowMainCurrency())
        {
            if (isContainsReceived())
            {
                journals = journals.filter("receivableamt<>0 or settleamt<>0 or recsettleamt <> 0 or receivedamt<>0 or localreceivableamt <> 0 or localsettleamt <> 0 or localrecsettleamt <> 0 or localreceivedamt <> 0");
            } else
            {
                // Without received data, receipt-payment settlement lines are excluded, and
                // recsettleamt is not tested because getJournalSelectors sets it to 0 in that
                // mode.
                journals = journals.filter("(biztype <> 'recpaysettle' and biztype <> 'payrecsettle') and (receivableamt<>0 or settleamt<>0 or receivedamt<>0 or localreceivableamt <> 0 or localsettleamt <> 0 or localreceivedamt <> 0)");
            }
        } else
        {

            if (isContainsReceived())
            {
                journals = journals.filter("receivableamt<>0 or settleamt<>0 or recsettleamt <> 0 or receivedamt<>0");
            } else
            {
                journals = journals.filter("(biztype <> 'recpaysettle' and biztype <> 'payrecsettle') and (receivableamt<>0 or settleamt<>0 or receivedamt<>0)");
            }
        }

        // Column layout shared with queryPeriodBalance; detail rows get zero balance, sumlevel 0
        // and rowtype 0, and their real running balance is filled in later by createResult.
        List<String> rawDataSelectors = new ArrayList<>(32);
        rawDataSelectors.addAll(journalDimensions);
        rawDataSelectors.add("receivableamt");
        rawDataSelectors.add("localreceivableamt");
        rawDataSelectors.add("settleamt");
        rawDataSelectors.add("localsettleamt");
        rawDataSelectors.add("recsettleamt");
        rawDataSelectors.add("localrecsettleamt");
        rawDataSelectors.add("receivedamt");
        rawDataSelectors.add("localreceivedamt");
        rawDataSelectors.add("0 balance");
        rawDataSelectors.add("0 localbalance");
        rawDataSelectors.add("billno");
        rawDataSelectors.add("billstatus");
        rawDataSelectors.add("biztype");
        rawDataSelectors.add("bizdate");
        rawDataSelectors.add("0 sumlevel");
        rawDataSelectors.add("0 rowtype");
        // The type column carries the source bill type and billid the source bill id, while
        // opening rows use 'periodbalance' and 0.
        rawDataSelectors.add("sourcebilltype type");
        rawDataSelectors.add("sourcebillid billid");
        // Grouping by dimensions plus bill number, status, business type, date and source bill
        // merges several journal lines of the same bill into one row, e.g. two lines of 60 and 40
        // receivable become one row of 100.
        List<String> groupbyField = new LinkedList<>();
        groupbyField.addAll(journalDimensions);
        groupbyField.add("billno");
        groupbyField.add("billstatus");
        groupbyField.add("biztype");
        groupbyField.add("bizdate");
        groupbyField.add("sourcebilltype");
        groupbyField.add("sourcebillid");

        journals = journals.groupBy(groupbyField.toArray(new String[0]))
                .sum("receivableamt")
                .sum("localreceivableamt")
                .sum("settleamt")
                .sum("localsettleamt")
                .sum("recsettleamt")
                .sum("localrecsettleamt")
                .sum("receivedamt")
                .sum("localreceivedamt")
                .finish();
        return journals.select(String.join(",", rawDataSelectors));
    }

    private List<QFilter> getCommonFilters(String entityKey)
    {
        // 业务日期字段统一为bizdate
        String dateProKey = "bizdate";
        // Both date bounds are inclusive, so a line dated on the stop date is included.
        List<QFilter> filters = new ArrayList<>(8);
        QFilter orgFilter = new QFilter("org", "in", DynamicObjectHelper.getLongIds(this.param.getOrgs()));
        QFilter dateFilter = new QFilter(dateProKey, ">=", this.param.getStartDate())
                .and(new QFilter(dateProKey, "<=", this.param.getStopDate()));

        filters.add(orgFilter);
        filters.add(dateFilter);

        if (!EmptyUtils.isEmpty(this.param.getAsstactType()))
        {
            // 流水表和余额表的往来户对象类型字段都是命名均一样为asstacttype
            String asstactTypeKey = "asstacttype";
            QFilter asstactTypeFilter = new QFilter(asstactTypeKey, "=", this.param.getAsstactType());
            filters.add(asstactTypeFilter);
        } else
        {
            // When no contact type is chosen, only supplier, customer and user contacts are
            // queried.
            filters.add(new QFilter("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer", "bos_user")));
        }

        if (!EmptyUtils.isEmpty(this.param.getAsstact()))
        {
            // 流水表和余额表的往来户字段都是命名为asstact
            String asstactKey = "asstact";
            QFilter asstactTypeFilter = new QFilter(asstactKey, "in", DynamicObjectHelper.getLongIds(this.param.getAsstact()));
            filters.add(asstactTypeFilter);
        }

        if (!EmptyUtils.isEmpty(this.param.getCurrencys()))
        {
            // 流水表和余额表的币别都是命名为currency
            String currencyKey = "currency";
            QFilter asstactTypeFilter = new QFilter(currencyKey, "in", DynamicObjectHelper.getLongIds(this.param.getCurrencys()));
            filters.add(asstactTypeFilter);
        }
        return filters;
    }

    private List<String> getJournalSelectors()
    {
        List<String> balanceDimensions = this.customSettingParser.getStatisticalDimensions();
        List<String> dimensions = balanceDimensions.stream().map(bd -> mapper.getJournalField(bd)).collect(Collectors.toList());

        List<String> selectors = new ArrayList<>(8);
        selectors.addAll(dimensions);

        // Financial receivables use receivableamt and business receivables use their estimated
        // amount; any other source bill contributes 0 to this column.
        String receivableAmtExpression = "case when SOURCEBILLTYPE='ar_finarbill' then receivableamt when SOURCEBILLTYPE='ar_busbill' then estimatedamt else 0 end as receivableamt";
        selectors.add(receivableAmtExpression);
        String localReceivableAmtExpression = "case when SOURCEBILLTYPE='ar_finarbill' then localreceivableamt when SOURCEBILLTYPE='ar_busbill' then localestimatedamt else 0 end as localreceivableamt";
        selectors.add(localReceivableAmtExpression);

        if (this.isContainsReceived())
        {

            // Settlement records whose business type is not one of these four become settleamt,
            // using the negated receivable amount so a stored -30 shows as 30 settled.
            String notCasSettleRealtionExp = "BIZTYPE<>'recpaysettle' and BIZTYPE<> 'payrecsettle' and BIZTYPE<>'payself' and BIZTYPE<>'recself'";                   //不是收付款核销类型的核销记录
            String settleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and " + notCasSettleRealtionExp + "  then 0-receivableamt else 0 end as settleamt";

            selectors.add(settleAmtExpression);
            String localSettleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and " + notCasSettleRealtionExp + " then 0-localreceivableamt else 0 end as localsettleamt";
            selectors.add(localSettleAmtExpression);
            // Settlement records of these business types feed recsettleamt from the negated
            // received amount; some types, such as recsettle, are not excluded above, so one
            // record can fill both columns.
            String casSettleRealtionExp = "BIZTYPE IN ('recsettle','recpaysettle','payrecsettle','recself','baddebtrecovery','aprecsettle','recclearing')";   //收付款核销类型的核销记录
            String casSettleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and " + casSettleRealtionExp + " then 0-receivedamt else 0 end as recsettleamt";

            selectors.add(casSettleAmtExpression);
            String localCasSettleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and " + casSettleRealtionExp + " then 0-localreceivedamt else 0 end as localrecsettleamt";
            selectors.add(localCasSettleAmtExpression);

            // Only receipt bills fill the received columns, taken without sign change.
            String receivedAmtExpression = "case when SOURCEBILLTYPE in ('cas_recbill','ar_receivedbill') then receivedamt else 0 end as receivedamt";
            selectors.add(receivedAmtExpression);
            String localReceivedAmtExpression = "case when SOURCEBILLTYPE in ('cas_recbill','ar_receivedbill') then localreceivedamt else 0 end as localreceivedamt";
            selectors.add(localReceivedAmtExpression);

        } else
        {
            String notCasSettleRealtionExp = "BIZTYPE<>'recpaysettle' and BIZTYPE<> 'payrecsettle' and BIZTYPE<>'recself'";
            selectors.add("case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and (" + notCasSettleRealtionExp + ") then 0-receivableamt else 0 end as settleamt");
            selectors.add("case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and (" + notCasSettleRealtionExp + ") then 0-localreceivableamt else 0 end as localsettleamt");
            selectors.add("0 receivedamt");
            selectors.add("0 localreceivedamt");
            selectors.add("0 recsettleamt");
            selectors.add("0 localrecsettleamt");
        }
        // Rows whose source is cas_paybill are marked 'D'; every other row is marked 'C'.
        selectors.add("case when SOURCEBILLTYPE='cas_paybill' then 'D' else 'C' end as billstatus");
        selectors.add("sourcebilltype");
        selectors.add("sourcebillid");
        selectors.add("biztype");
        selectors.add("billno");
        selectors.add("bizdate");

        return selectors;
    }

    private List<QFilter> getJournalFilters()
    {
        String billScope = this.filterInfo.getString("billscope");
        List<String> sourceEntityKeys = new ArrayList<>(8);
        // The bill scope picks which source bill types the journal may come from; any value other
        // than the three handled ones aborts the report with a business exception.
        if ("ar_finarbill".equals(billScope))
        {
            sourceEntityKeys.add("ar_finarbill");
            sourceEntityKeys.add("ar_settlerecord");
            sourceEntityKeys.add("ap_settlerecord");
        } else if ("ar_busbill".equals(billScope))
        {
            sourceEntityKeys.add("ar_busbill");
        } else if ("ALL".equals(billScope))
        {
            sourceEntityKeys.add("ar_finarbill");
            sourceEntityKeys.add("ar_settlerecord");
            sourceEntityKeys.add("ap_settlerecord");
            sourceEntityKeys.add("ar_busbill");
        } else
        {
            throw new KDBizException("Unsupported Report Data Source : " + billScope);
        }

        // Receipt bills are added only when received data is requested, matching the received
        // columns built in getJournalSelectors.
        if (this.isContainsReceived())
        {
            sourceEntityKeys.add("cas_recbill");
            sourceEntityKeys.add("ar_receivedbill");
        }

        // Common filters are combined with the source bill types and the report's custom filters;
        // all of them apply together.
        List<QFilter> filters = getCommonFilters("ar_journal");
        filters.add(new QFilter("sourcebilltype", "in", sourceEntityKeys));
        filters.addAll(this.customSettingParser.getCustomFilters());

        return filters;
    }

    /**
     * 查询期初余额，并包装成期初班
     */
    private DataSet queryPeriodBalance(DataSet detailData)
    {
        List<QFilter> balanceCustomFilters = getBalanceCustomFilters();
        BalanceQuerier balanceQuerier = new BalanceQuerier(getBalanceType());
        List<Long> orgIds = DynamicObjectHelper.getLongIds(this.param.getOrgs());
        // Fetches the stored balances for the chosen orgs at the start date, grouped by the
        // balance-table dimension names.
        DataSet balanceData = balanceQuerier.queryBalance(orgIds, this.param.getStartDate(), this.balanceDimensions, balanceCustomFilters);
        // Adds zero opening rows for groups that have detail rows but no stored balance.
        balanceData = replenishBalance(balanceData, detailData);
        // Mirrors the detail column layout so the union in query lines up; periodamt becomes the
        // balance and all movement columns are 0.
        List<String> balanceFields = new ArrayList<>(20);
        balanceFields.addAll(this.balanceDimensions);
        balanceFields.add("0 receivableamt");
        balanceFields.add("0 localreceivableamt");
        balanceFields.add("0 settleamt");
        balanceFields.add("0 localsettleamt");
        balanceFields.add("0 recsettleamt");
        balanceFields.add("0 localrecsettleamt");
        balanceFields.add("0 receivedamt");
        balanceFields.add("0 localreceivedamt");
        balanceFields.add("periodamt balance");
        balanceFields.add("localperiodamt localbalance");
        balanceFields.add("'' billno");
        balanceFields.add("'' billstatus");
        balanceFields.add("'' biztype");
        balanceFields.add("null bizdate");
        // sumlevel and rowtype -1 mark the opening row, which sorts first in its group and resets
        // the running balance in calculateBalance.
        balanceFields.add("-1 sumlevel");
        balanceFields.add("-1 rowtype");
        balanceFields.add("'periodbalance' type");
        balanceFields.add("0 billid");

        return balanceData.select(String.join(",", balanceFields));
    }

    private BalanceType getBalanceType()
    {
        String billScope = this.filterInfo.getString("billscope");
        if ("ar_finarbill".equals(billScope))
        {
            // Each bill scope maps to a balance type, with a received variant chosen when the
            // received option is on, giving six combinations.
            return this.isContainsReceived()
                    ? BalanceType.AR_FIN_RECEIVED
                    : BalanceType.AR_FIN;
        } else if ("ar_busbill".equals(billScope))
        {
            return this.isContainsReceived()
                    ? BalanceType.AR_BUS_RECEIVED
                    : BalanceType.AR_BUS;
        } else if ("ALL".equals(billScope))
        {
            return this.isContainsReceived()
                    ? BalanceType.AR_FIN_BUS_RECEIVED
                    : BalanceType.AR_FIN_BUS;
        } else
        {
            throw new KDBizException("Unsupported Report Data Source : " + billScope);
        }
    }

    private List<QFilter> getBalanceCustomFilters()
    {
        List<QFilter> filters = new ArrayList<>(8);

        // Same contact and currency rules as getCommonFilters; org and start date are passed to
        // queryBalance separately, so they are not repeated here.
        if (!EmptyUtils.isEmpty(this.param.getAsstactType()))
        {
            filters.add(new QFilter("asstacttype", "=", this.param.getAsstactType()));
        } else
        {
            filters.add(new QFilter("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer", "bos_user")));
        }

        if (!EmptyUtils.isEmpty(this.param.getAsstact()))
        {
            filters.add(new QFilter("asstact", "in", DynamicObjectHelper.getLongIds(this.param.getAsstact())));
        }

        if (!EmptyUtils.isEmpty(this.param.getCurrencys()))
        {
            filters.add(new QFilter("currency", "in", DynamicObjectHelper.getLongIds(this.param.getCurrencys())));
        }

        filters.addAll(this.customSettingParser.getCustomFilters());
        return filters;
    }

    /**
     * 核对balanceData的期初余额数据是否充足，不充足采用期初班补充
     */
    private DataSet replenishBalance(DataSet balanceData, DataSet detailData)
    {
        // One row per journal-dimension combination present in the detail, used only as the set of
        // groups that need an opening row.
        DataSet finish = detailData.groupBy(this.journalDimensions.toArray(new String[0])).count().finish();
        // 源数据集有相同字段名称，需要重命名字段
        List<String> selectedFields = DataSetUtils.getSelectedFields(balanceData);
        List<String> aliasExchangeExp = new ArrayList<>(selectedFields.size());
        // 建立一个原字段名和别名的映射，后面字段重命名用的到
        Map<String, String> balanceFieldAliasMap = new HashMap<>(selectedFields.size());
        // Every balance column gets an _alias suffix, e.g. asstact becomes asstact_alias, so it
        // cannot clash with a journal column of the same name in the join.
        for (String f : selectedFields)
        {
            String alias = f + "_alias";
            balanceFieldAliasMap.put(f, alias);
            aliasExchangeExp.add(f + " " + alias);
        }
        balanceData = balanceData.select(String.join(",", aliasExchangeExp));
        // A full join keeps groups that exist only in the balance (no activity in range) and
        // groups that exist only in the detail (no stored balance).
        JoinDataSet join = balanceData.join(finish, JoinType.FULL);

        for (int i = 0; i < this.balanceDimensions.size(); i++)
        {
            // Pairs each balance dimension with the journal dimension at the same index.
            join.on(balanceFieldAliasMap.get(this.balanceDimensions.get(i)), this.journalDimensions.get(i));
        }
        // Only the aliased balance columns and the journal dimensions are kept; the count column
        // is dropped.
        balanceData = join.select(balanceFieldAliasMap.values().toArray(new String[0]), this.journalDimensions.toArray(new String[0])).finish();

        List<String> noNullExp = new ArrayList<>(this.balanceDimensions.size() + balanceFieldAliasMap.size());
        for (int i = 0; i < this.balanceDimensions.size(); i++)
        {
            String balanceField = this.balanceDimensions.get(i);
            // Removing the dimension entries leaves only non-dimension columns in the map for the
            // next step.
            String balanceAlias = balanceFieldAliasMap.remove(balanceField);
            String journalField = this.journalDimensions.get(i);
            // Each dimension takes the balance value, or the journal value when the group had no
            // balance row; e.g. customer C with bills but no balance gets C from the journal side.
            noNullExp.add(String.format("case when %s=null then %s else %s end as %s", balanceAlias, journalField, balanceAlias, balanceField));
        }
        // Missing amounts become 0, so a group found only in the detail opens at a zero balance.
        balanceFieldAliasMap.forEach((balanceField, balanceAlias) -> noNullExp.add(String.format("case when %s=null then 0 else %s end as %s", balanceAlias, balanceAlias, balanceField)));
        return balanceData.select(String.join(",", noNullExp));
    }

    /**
     * 无交易明细数据的明细组(即数据集中只有期初余额数据的往来户明细组)需要被过滤
     */
    private DataSet filterNoBizData(DataSet journalBalanceRawData)
    {
        List<String> selectedFields = DataSetUtils.getSelectedFields(journalBalanceRawData);
        // Counts rows per group in the union, where each group has one opening row, one subtotal
        // row and one row per bill.
        DataSet finish = journalBalanceRawData.groupBy(this.journalDimensions.toArray(new String[0])).count().finish();
        JoinDataSet join = journalBalanceRawData.join(finish);
        for (String jd : this.journalDimensions)
        {
            join = join.on(jd, jd);
        }
        journalBalanceRawData = join.select(selectedFields.toArray(new String[0]), new String[]{"count"}).finish();
        // More than two rows means at least one bill row; e.g. opening plus subtotal gives 2 and
        // the group is dropped, while opening, one bill and subtotal gives 3 and it stays.
        return journalBalanceRawData.filter("count > 2 ");
    }

    /**
     * 0余额往来户需要被过滤
     */
    private DataSet filterZeroBalanceData(DataSet journalBalanceRawData, DataSet sumData)
    {
        List<String> selectedFields = DataSetUtils.getSelectedFields(journalBalanceRawData);
        // The left join attaches each group's subtotal balance to every row of the group,
        // including the subtotal row itself.
        JoinDataSet join = journalBalanceRawData.join(sumData, JoinType.LEFT);
        for (String jd : this.journalDimensions)
        {
            join = join.on(jd, jd);
        }
        // With main currency shown, a group is kept when either its original or its local closing
        // balance is nonzero; otherwise only the original balance is tested.
        if (this.param.isShowMainCurrency())
        {
            journalBalanceRawData = join.select(
                    selectedFields.toArray(new String[0]),
                    new String[]{"balance balance2", "localbalance localbalance2"}
            ).finish();
            return journalBalanceRawData.filter("balance2 <> 0 or localbalance2 <> 0");
        } else
        {
            journalBalanceRawData = join.select(
                    selectedFields.toArray(new String[0]),
                    new String[]{"balance balance2"}
            ).finish();
            return journalBalanceRawData.filter("balance2 <> 0");
        }
    }

    /**
     * 不显示0往来户和空单据往来户：在'不显示0余额往来户'的基础上，过滤掉只有0的余额只有期初班的往来户
     */
    private DataSet filterNotShowNullAndZero(DataSet journalBalanceRawData, DataSet sumData)
    {
        // Attaches the group's closing balance as balance3, as in filterZeroBalanceData, so a
        // group can be kept for a nonzero balance.
        List<String> selectedFields = DataSetUtils.getSelectedFields(journalBalanceRawData);
        JoinDataSet join = journalBalanceRawData.join(sumData, JoinType.LEFT);
        for (String jd : this.journalDimensions)
        {
            join = join.on(jd, jd);
        }
        if (this.param.isShowMainCurrency())
        {
            journalBalanceRawData = join.select(
                    selectedFields.toArray(new String[0]),
                    new String[]{"balance balance3", "localbalance localbalance3"}
            ).finish();

            // Counts rows per group so that, as in filterNoBizData, a count above 2 means the
            // group has bill rows.
            DataSet finish = journalBalanceRawData.groupBy(this.journalDimensions.toArray(new String[0])).count().finish();
            JoinDataSet countJoin = journalBalanceRawData.join(finish);
            for (String jd : this.journalDimensions)
            {
                countJoin = countJoin.on(jd, jd);
            }
            // The count column is joined only when the not-show-null option is off.
            if (!this.param.isNotShowNull()) {
                journalBalanceRawData = countJoin.select(DataSetUtils.getSelectedFields(journalBalanceRawData).toArray(new String[0]), new String[]{"count"}).finish();
            }
            // A group is kept if its closing balance is nonzero or it has bill rows, so only
            // groups with a zero balance and nothing but an opening row are removed.
            return journalBalanceRawData.filter("balance3 <> 0 or localbalance3 <> 0 or count > 2");
        } else
        {
            journalBalanceRawData = join.select(
                    selectedFields.toArray(new String[0]),
                    new String[]{"balance balance3"}
            ).finish();

            DataSet finish = journalBalanceRawData.groupBy(this.journalDimensions.toArray(new String[0])).count().finish();
            JoinDataSet countJoin = journalBalanceRawData.join(finish);
            for (String jd : this.journalDimensions)
            {
                countJoin = countJoin.on(jd, jd);
            }
            if (!this.param.isNotShowNull()) {
                journalBalanceRawData = countJoin.select(DataSetUtils.getSelectedFields(journalBalanceRawData).toArray(new String[0]), new String[]{"count"}).finish();
            }
            return journalBalanceRawData.filter("balance3 <> 0 or count > 2");
        }
    }

    /**
     * 合计行统计
     */
    private DataSet totalSum(DataSet rawDataSet)
    {
        // rowtype 1 is set only on subtotal rows, so the grand total adds group subtotals rather
        // than counting detail and opening rows again.
        rawDataSet = rawDataSet.filter("rowtype=1");
        SumParam totalSumParam = new SumParam(SumParam.SumType.TOTAL);
        totalSumParam.addSummaryField("receivableamt",
                "localreceivableamt",
                "settleamt", "localsettleamt",
                "recsettleamt", "localrecsettleamt",
                "receivedamt", "localreceivedamt",
                "balance", "localbalance");
        DataSet totalSumData = DataSetUtils.sum(rawDataSet, totalSumParam);
        // The total keeps the subtotal layout, but its type becomes 'totalsum' and its sumlevel 2
        // so it sorts after the subtotals of the same dimension values and calculateBalance keeps
        // its own balance.
        List<String> totalSumDataSetFields = DataSetUtils.getSelectedFields(rawDataSet).stream().map(f -> {
            if ("type".equalsIgnoreCase(f))
            {
                return "'totalsum' type";
            } else if (SUM_LEVEL.equalsIgnoreCase(f))
            {
                return "2 sumlevel";
            } else
            {
                return f;
            }
        }).collect(Collectors.toList());
        totalSumData = totalSumData.select(String.join(",", totalSumDataSetFields));
        return totalSumData;
    }

    /**
     * 小计行统计
     */
    private DataSet sum(DataSet journalBalanceRawData)
    {
        List<String> sumFields = Arrays.asList("receivableamt", "localreceivableamt",
                "receivedamt", "localreceivedamt",
                "settleamt", "localsettleamt",
                "recsettleamt", "localrecsettleamt", "balance", "localbalance");

        SumParam sumParam = new SumParam(SumParam.SumType.SUM);
        sumParam.setGroupByFields(this.journalDimensions);
        sumParam.setSummaryFields(sumFields);

        DataSet sumData = DataSetUtils.sum(journalBalanceRawData, sumParam);
        List<String> sumDataFields = DataSetUtils.getSelectedFields(sumData).stream().map(f -> {
            if ("type".equalsIgnoreCase(f))
            {
                return "'sum' type";
            } else if (SUM_LEVEL.equalsIgnoreCase(f))
            {
                return "1 sumlevel";
            } else if ("balance".equalsIgnoreCase(f))
            {
                // Closing balance from summed columns: opening 100, receivable 50, received 20,
                // settled 30 and receipt-settled 10 give 100+50-20-30+10 = 110; only opening rows
                // carry a nonzero balance before this point.
                return "balance+receivableamt-receivedamt-settleamt+recsettleamt balance";
            } else if ("localbalance".equalsIgnoreCase(f))
            {
                return "localbalance+localreceivableamt-localreceivedamt-localsettleamt+localrecsettleamt localbalance";

            } else if ("rowtype".equalsIgnoreCase(f))
            {
                return "1 rowtype";
            } else
            {
                return f;
            }
        }).collect(Collectors.toList());
        // Rewrites the summed set so subtotal rows are typed 'sum', sumlevel 1 and rowtype 1, the
        // markers totalSum and createResult rely on.
        sumData = sumData.select(String.join(",", sumDataFields));

        //往来户-期初班-流水-小计-合计
        return sumData;
    }

    private boolean isContainsReceived()
    {
        // Reads the filter's received option; many column, filter and balance-type choices depend
        // on it.
        return this.filterInfo.getBoolean("containsreceived");
    }

    private ARAPSumParam getSumParam(ReportQueryParam queryParam)
    {
        FilterInfo filterInfo = queryParam.getFilter();
        ARAPSumParam param = new ARAPSumParam();
        param.setOrgs(filterInfo.getDynamicObjectCollection("orgs"));
        param.setAsstactType(filterInfo.getString("q_asstacttype"));// 往来核算对象类型
        if (!EmptyUtils.isEmpty(param.getAsstactType()))
        {
            // The contacts are read from the filter field whose name is the chosen contact type
            // value, so they are loaded only when a type is set.
            DynamicObjectCollection asstacts = filterInfo.getDynamicObjectCollection(param.getAsstactType());
            param.setAsstact(ReportHelper.getBasedatas(asstacts));//往来核算对象
        }
        param.setCurrencys(filterInfo.getDynamicObjectCollection("currencys"));//币别
        param.setStartDate(DateUtils.getDataFormat(filterInfo.getDate("startdate"), true));
        param.setStopDate(DateUtils.getDataFormat(filterInfo.getDate("stopdate"), false));
        param.setBillScope(filterInfo.getString("billscope"));
        param.setIncludUnAudit(filterInfo.getBoolean("includunaudit"));  //显示未审核单据
        param.setIsdetail(filterInfo.getBoolean("isdetail")); //显示明细科目
        param.setNotShowZero(filterInfo.getBoolean("notshowzero"));//不显示0余额往来户
        param.setNotShowNull(filterInfo.getBoolean("notshownull"));//不显示无单据往来户
        param.setNotShowNullAndZero(filterInfo.getBoolean("notshownullandzero")); //不显示0余额及无单据往来户
        param.setShowMainCurrency(filterInfo.getBoolean("showmaincurrency")); //同时按原币与本位币分别显示
        return param;
    }

    private DataSet createResult(DataSet result)
    {

        // Running balances carried from row to row in sort order, one for original and one for
        // local currency.
        BigDecimal periodAmt = BigDecimal.ZERO;
        BigDecimal localPeriodAmt = BigDecimal.ZERO;

        RowMeta rowMeta = result.getRowMeta();
        int length = rowMeta.getFields().length;
        int balanceIdx = rowMeta.getFieldIndex("balance");
        int localBalanceIdx = rowMeta.getFieldIndex("localbalance");
        DataSetBuilder dataSetBuilder = Algo.create("ar.detailrpt.calculatebalance").createDataSetBuilder(rowMeta);
        Object[] rowData;
        Row row;
        // Each row is copied in full, then its balance and local balance positions are overwritten
        // with the running values before being appended to the new data set.
        while (result.hasNext())
        {
            rowData = new Object[length];
            row = result.next();
            for (int i = 0; i < length; i++)
            {
                rowData[i] = row.get(i);
            }
            // The running value returned here becomes the next row's starting point, so the result
            // depends on the order set in query.
            periodAmt = calculateBalance(periodAmt, row, false);
            rowData[balanceIdx] = periodAmt;

            localPeriodAmt = calculateBalance(localPeriodAmt, row, true);
            rowData[localBalanceIdx] = localPeriodAmt;
            dataSetBuilder.append(rowData);
        }
        return dataSetBuilder.build();
    }

    private BigDecimal calculateBalance(BigDecimal periodAmt, Row row, boolean isLocalAmt)
    {

        BigDecimal payAmt = row.getBigDecimal(isLocalAmt ? "localreceivableamt" : "receivableamt");
        BigDecimal settleAmt = row.getBigDecimal(isLocalAmt ? "localsettleamt" : "settleamt");

        BigDecimal recSettleAmt = row.getBigDecimal(isLocalAmt ? "localrecsettleamt" : "recsettleamt");
        BigDecimal recAmt = row.getBigDecimal(isLocalAmt ? "localreceivedamt" : "receivedamt");
        BigDecimal balanceAmt = row.getBigDecimal(isLocalAmt ? "localbalance" : "balance");
        // Opening rows reset the running balance to their own balance, detail rows add receivable
        // and receipt-settled amounts and subtract settled and received amounts, and subtotal and
        // total rows keep the closing balance already computed for them.
        switch (row.getInteger(SUM_LEVEL))
        {
            case -1:
                return balanceAmt;
            case 0:
                // Example: opening 100, then a bill row with receivable 50 gives 150, then a
                // settlement row with settled 30 gives 120.
                return periodAmt.add(payAmt).subtract(settleAmt).subtract(recAmt).add(recSettleAmt);
            // 小计行及合计行
            default:
                return balanceAmt;
        }
    }
}
