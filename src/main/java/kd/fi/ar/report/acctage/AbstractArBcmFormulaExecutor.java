/*
 * Computes accounts-receivable aging balances for a batch of formulas and stores one number (or
 * the caught exception) per formula. execute reads each formula's parameters into an
 * AcctageRptParam through getAcctageParam, then runs queryFinData, queryBusData or queryAll
 * depending on the datascope, and adds up one amount column over the rows returned. The
 * finance-bill path rebuilds balances as of the query date by collecting settlements made after
 * that date and handing them to AcctageFinAmtReverser. The business-bill paths do the same with
 * adjusting bills after that date and AcctageBusAmtReverser. The query methods add to or replace
 * the filters of the AcctageRptParam they receive, so each param object serves one query.
 */
package kd.fi.ar.report.acctage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ar.util.DateUtils;
import kd.fi.arapcommon.consts.BillTypeConsts;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.BcmFormula;
import kd.fi.arapcommon.report.BcmFormulaExecutor;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.report.acctage.AcctageBusAmtReverser;
import kd.fi.arapcommon.report.acctage.AcctageFinAmtReverser;
import kd.fi.arapcommon.report.acctage.AcctageGroup;
import kd.fi.arapcommon.report.acctage.AcctageHelper;
import kd.fi.arapcommon.report.acctage.AcctageRptParam;
import kd.fi.arapcommon.report.acctage.ArapAcctageDataProvider;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.EntityMetadataUtils;
import kd.fi.arapcommon.util.StringUtils;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Formula executor whose two constructor flags choose between local and original-currency
 * balances, and between the unwoffnotax/amount and the unwoff/recamount business-bill columns.
 */
public class AbstractArBcmFormulaExecutor implements BcmFormulaExecutor {

	private static final Log logger = LogFactory.getLog(AbstractArBcmFormulaExecutor.class);

	/**
	 * True when local-currency columns are also analysed and summed; it also adds currency and
	 * basecurrency dimensions when a partner type is given.
	 */
	protected boolean isShowLocalAmt;
	/**
	 * Only read by the business-bill queries, where it switches every source column to its
	 * amount/notax variant.
	 */
	protected boolean isOnlyContainsAmount;

	/**
	 * Default column summed by execute: "localbalance" when local amounts are shown, otherwise
	 * "balance".
	 */
	private String balanceFieldName;

	/**
	 * Leaves isOnlyContainsAmount false, so business-bill queries read unwoffamt, unwofflocamt,
	 * recamount and reclocalamt.
	 */
	public AbstractArBcmFormulaExecutor(boolean isShowLocalAmt) {
		this.isShowLocalAmt = isShowLocalAmt;
		this.balanceFieldName = isShowLocalAmt ? "localbalance" : "balance";
	}

	public AbstractArBcmFormulaExecutor(boolean isShowLocalAmt, boolean isOnlyContainsAmount) {
		this.isOnlyContainsAmount = isOnlyContainsAmount;
		this.isShowLocalAmt = isShowLocalAmt;
		this.balanceFieldName = isShowLocalAmt ? "localbalance" : "balance";
	}

	@Override
	public void execute(BcmFormula bcmFormula) {
		for (String formulaId : bcmFormula.formulaIdSet()) {
			try {
				String dataScope = bcmFormula.getString(formulaId, "datascope");
				DataSet dataSet = null;
				String amountFieldName = balanceFieldName;
				String valueType = bcmFormula.getString(formulaId, "valuetype");

				// For ALL both params are built from the same formula, so their group lists match
				// and the fin param's first group names the column.
				if ("ALL".equals(dataScope)) {
					AcctageRptParam finAcctageRptParam = getAcctageParam(formulaId, bcmFormula, "ar_finarbill");
					AcctageRptParam busAcctageRptParam = getAcctageParam(formulaId, bcmFormula, "ar_busbill");
					dataSet = queryAll(finAcctageRptParam, busAcctageRptParam);
					// getAcctageParam adds exactly one group whenever valuetype is not "balance",
					// so get(0) exists here; the column name comes from AcctageHelper for that
					// group and the base balance field.
					if ("groupbalance".equals(valueType)) {
						// 计算时间分组的公式，只返回第 1 个分组的余额
						amountFieldName = AcctageHelper.getAmountFieldName(finAcctageRptParam.getGroups().get(0),
								balanceFieldName);
					}
				} else if ("ar_finarbill".equals(dataScope)) {
					AcctageRptParam acctageRptParam = getAcctageParam(formulaId, bcmFormula, dataScope);
					dataSet = queryFinData(acctageRptParam, false);
					if ("groupbalance".equals(valueType)) {
						// 计算时间分组的公式，只返回第 1 个分组的余额
						amountFieldName = AcctageHelper.getAmountFieldName(acctageRptParam.getGroups().get(0),
								balanceFieldName);
					}
				} else if ("ar_busbill".equals(dataScope)) {
					AcctageRptParam acctageRptParam = getAcctageParam(formulaId, bcmFormula, dataScope);
					dataSet = queryBusData(acctageRptParam, false);
					if ("groupbalance".equals(valueType)) {
						// 计算时间分组的公式，只返回第 1 个分组的余额
						amountFieldName = AcctageHelper.getAmountFieldName(acctageRptParam.getGroups().get(0),
								balanceFieldName);
					}
				}
				// A datascope other than the three handled leaves dataSet null, and the result is
				// then zero.
				if (dataSet == null || !dataSet.hasNext()) {
					bcmFormula.putResult(formulaId, BigDecimal.ZERO);
				} else {
					BigDecimal vSum = BigDecimal.ZERO;
					// Rows are already aggregated by the data provider; this adds them all, e.g.
					// rows of 120.00 and -20.00 give 100.00.
					while (dataSet.hasNext()) {
						Row next = dataSet.next();
						BigDecimal v = next.getBigDecimal(amountFieldName);
						vSum = vSum.add(v);
					}

					bcmFormula.putResult(formulaId, vSum);
				}

			} catch (Exception e) {
				bcmFormula.putResult(formulaId, e);
			}

		}
	}

	/**
	 * Builds the query parameters for one formula and one bill entity; base filters and
	 * custom-dimension filters are added here, before any query method appends its own.
	 */
	private AcctageRptParam getAcctageParam(String formulaId, BcmFormula bcmFormula, String dataScope) {
		AcctageRptParam acctageRptParam = new AcctageRptParam();
		acctageRptParam.setEntity(dataScope);

		long orgId = bcmFormula.getOrgId(formulaId);
		long currencyId = bcmFormula.getBasedataId(formulaId, "currency", "bd_currency");
		Date queryDate = bcmFormula.getDate(formulaId, "querydate");
		// With no querydate, the formula's last day of the month is used as the aging date.
		if (queryDate == null) {
			queryDate = bcmFormula.getLastDayOfMonth();
		}
		queryDate = DateUtils.getDataFormat(queryDate, false);

		List<AcctageGroup> groups = new ArrayList<>(5);
		// 基准日期字段key
		String compareDateFieldKey = bcmFormula.getString(formulaId, "comparedatefield");
		// 余额类型
		String valueType = bcmFormula.getString(formulaId, "valuetype");
		// Any value type other than "balance" (e.g. "groupbalance") gets a single aging group from
		// the formula's begin and end days.
		if (!"balance".equals(valueType)) {
			// 添加时间分组信息
			Integer beginDay = bcmFormula.getInt(formulaId, "groupbeginday");
			Integer endDay = bcmFormula.getInt(formulaId, "groupendday");

			// A positive begin with end 0 becomes an end of null, e.g. begin 91, end 0 gives a
			// group (91, null), while begin 0, end 0 stays (0, 0).
			if (beginDay > 0 && endDay == 0) {
				endDay = null;
			}

			AcctageGroup acctageGroup = new AcctageGroup("", beginDay, endDay);
			groups.add(acctageGroup);
		}

		acctageRptParam.setOrgIds(Collections.singletonList(orgId));

		String asstactType = bcmFormula.getString(formulaId, "asstacttype");
		acctageRptParam.setAsstactType(asstactType);
		// With a partner type, results are restricted to the chosen partners and grouped by type
		// and partner; without one, getBaseFilters limits the types to supplier, customer and
		// user.
		if (!EmptyUtils.isEmpty(asstactType)) {
			List<Object> asstactIds = bcmFormula.getBasedataIds(formulaId, "asstact", asstactType);
			acctageRptParam.setAsstactPks(asstactIds);

			acctageRptParam.addStatisticalDimention("asstacttype", "asstacttype");
			acctageRptParam.addStatisticalDimention("asstact", "asstact");

			if (isShowLocalAmt) {
				acctageRptParam.addStatisticalDimention("currency", "currency");
				acctageRptParam.addStatisticalDimention("basecurrency", "basecurrency");
			}
		}

		acctageRptParam.setCurrencyIds(Collections.singletonList(currencyId));
		acctageRptParam.setQueryDate(queryDate);
		acctageRptParam.setRecoverHistoryData(true);
		acctageRptParam.setGroups(groups);
		// The compare-date field is passed both as given and with its prefix removed by
		// StringUtils.removePrefix.
		acctageRptParam.setCompareDateField(compareDateFieldKey, StringUtils.removePrefix(compareDateFieldKey));

		// Passing false restricts bills to billstatus C.
		List<QFilter> baseFilters = getBaseFilters(acctageRptParam, false);
		acctageRptParam.getFilters().addAll(baseFilters);

		this.handleCustomDimensions(formulaId, bcmFormula, acctageRptParam);

		return acctageRptParam;
	}

	/**
	 * Handles at most two custom dimensions, customdimension1 and customdimension2, each of which
	 * must name a basedata property of the param's entity.
	 */
	private void handleCustomDimensions(String formulaId, BcmFormula bcmFormula, AcctageRptParam acctageRptParam) {
		for (int i = 1; i < 3; i++) {
			// The parameter may be absent from the formula definition altogether; that case is
			// skipped before reading the value.
			if (!bcmFormula.existsParam("customdimension" + i)) {
				continue;
			}

			String customDimension = bcmFormula.getString(formulaId, "customdimension" + i);

			if (EmptyUtils.isEmpty(customDimension)) {
				continue;
			}

			MainEntityType entityType = MetadataServiceHelper.getDataEntityType(acctageRptParam.getEntity());
			DynamicProperty property = EntityMetadataUtils.getProperty(entityType, customDimension);

			// A missing property and a non-basedata property both raise IllegalArgumentException,
			// which execute stores as the formula's result.
			if (!(property instanceof BasedataProp)) {
				if (property == null) {
					throw new IllegalArgumentException(
							String.format("property %s is not found in %s", customDimension, acctageRptParam.getEntity()));
				} else {
					throw new IllegalArgumentException(
							String.format("property %s must be a basedata property.", customDimension, acctageRptParam.getEntity()));
				}
			}

			String baseEntityId = ((BasedataProp) property).getBaseEntityId();

			// Selected values are read as ids of the property's own base entity.
			List<Object> customDimensionValueIds = bcmFormula.getBasedataIds(formulaId, "customdimensionvalue" + i, baseEntityId);

			// An empty selection adds an id = 0 filter rather than leaving the dimension
			// unrestricted, and adds no statistical dimension.
			if (customDimensionValueIds.isEmpty()) {
				QFilter filter = new QFilter("id", "=", 0);
				acctageRptParam.getFilters().add(filter);
			} else {
				QFilter filter = new QFilter(customDimension, "in", customDimensionValueIds);
				acctageRptParam.getFilters().add(filter);

				// Non-empty selections also group the result by that dimension.
				acctageRptParam.addStatisticalDimentions(customDimension);
			}
		}
	}

	/**
	 * Returns finance receivable data as of the query date: settlements dated after it are
	 * gathered per bill and passed to AcctageFinAmtReverser, and bills those settlements touched
	 * are pulled in even if now fully settled.
	 */
	protected DataSet queryFinData(AcctageRptParam finQueryParam, boolean autoSum) {
		logger.info("queryFinData : Start query processing the ar_finarbill .");
		setFinQueryInfo(finQueryParam);
		finQueryParam.setAutoSum(autoSum);
		finQueryParam.setRecoverHistoryData(true);

		List<String> settleRecordBillTypes = new LinkedList<>();
		List<DynamicObject> billTypes = finQueryParam.getBillTypes();
		if (!ObjectUtils.isEmpty(billTypes)) {
			// Settle records identify bill types by a code from BillTypeConsts' map, falling back
			// to the bill type's number when the id is not mapped.
			for (DynamicObject billType : billTypes) {
				long billTypeId = billType.getLong("id");

				String settleRecordBillType = (String) BillTypeConsts.getBillTypeMap()
						.getOrDefault(billTypeId, billType.getString("number"));
				settleRecordBillTypes.add(settleRecordBillType);
			}
		}

		Date compareDate = DateUtils.getDataFormat(finQueryParam.getQueryDate(), false);

		// 取结算日期大于查询日期的结算记录
		List<QFilter> filters = new ArrayList<>();
		// Only settlements after the query date matter, because they reduced balances that were
		// still open on that date.
		filters.add(new QFilter("settledate", ">", compareDate));

		List<Object> orgIds = finQueryParam.getOrgIds();
		if (!orgIds.isEmpty()) {
			filters.add(new QFilter("org", "in", orgIds));
		}

		List<Object> currencyIds = finQueryParam.getCurrencyIds();
		if (!currencyIds.isEmpty()) {
			filters.add(new QFilter("maincurrency", "in", currencyIds));
		}

		// The shared filters are copied so the main-side and entry-side queries can add different
		// conditions.
		List<QFilter> mainSettleRecordFilters = new ArrayList<>(filters);
		String asstactType = finQueryParam.getAsstactType();
		if (!ObjectUtils.isEmpty(asstactType)) {
			mainSettleRecordFilters.add(new QFilter("mainasstacttype", "=", asstactType));
		}

		mainSettleRecordFilters.add(new QFilter("billentity", "=", "ar_finarbill"));
		if (!settleRecordBillTypes.isEmpty()) {
			mainSettleRecordFilters.add(new QFilter("mainbilltype", "in", settleRecordBillTypes));
		}
		StringBuilder logBuilder = new StringBuilder(" ");
		for (QFilter f : mainSettleRecordFilters) {
			logBuilder.append(f).append(';');
		}
		logBuilder.append("queryFinData : the mainSettleRecordFilters is ");
		logger.info(logBuilder.toString());

		// Settlements where the finance bill is the main bill of ar_settlerecord.
		DataSet mainSettleRecords = QueryServiceHelper.queryDataSet("commonquery", "ar_settlerecord",
				"mainbillid,totalsettleamt,localtotalsettleamt", mainSettleRecordFilters.toArray(new QFilter[0]),
				null);

		// 查询结算日期大于查询日期的分录结算记录
		List<QFilter> asstSettleRecordFilters = new ArrayList<>(filters);
		if (!ObjectUtils.isEmpty(asstactType)) {
			asstSettleRecordFilters.add(new QFilter("entry.asstacttype", "=", asstactType));
		}
		if (!settleRecordBillTypes.isEmpty()) {
			asstSettleRecordFilters.add(new QFilter("entry.billtype", "in", settleRecordBillTypes));
		}
		asstSettleRecordFilters.add(new QFilter("entry.e_billentity", "=", "ar_finarbill"));
		asstSettleRecordFilters.add(new QFilter("settlerelation", "in",
				new String[] { SettleRelationEnum.APARSETTLE.getValue(), SettleRelationEnum.ARSELF.getValue() }));
		logBuilder = new StringBuilder(" ");
		for (QFilter f : asstSettleRecordFilters) {
			logBuilder.append(f).append(';');
		}
		logBuilder.append("queryFinData :  the asstSettleRecordFilters is ");
		logger.info(logBuilder.toString());
		DataSet asstSettleRecords = QueryServiceHelper.queryDataSet("commonquery", "ap_settlerecord",
				"entry.billid as mainbillid,entry.settleamt as totalsettleamt,entry.localsettleamt as localtotalsettleamt",
				asstSettleRecordFilters.toArray(new QFilter[0]), null);

		// The sources are closed once the union is built.
		DataSet settleRecords = mainSettleRecords.union(asstSettleRecords);
		mainSettleRecords.close();
		asstSettleRecords.close();

		// 合并一张单据上的已经结算金额
		DataSet groupBySettleRecords = settleRecords.groupBy(new String[] { "mainbillid" }).sum("totalsettleamt")
				.sum("localtotalsettleamt").finish();
		settleRecords.close();

		// A copy is iterated to collect ids so groupBySettleRecords stays unread for the reverser.
		DataSet copyOfSettleRecords = groupBySettleRecords.copy();

		Set<Long> reverseableBusIds = new HashSet<>();
		for (Row row : copyOfSettleRecords) {
			reverseableBusIds.add(row.getLong("mainbillid"));
		}
		copyOfSettleRecords.close();

		// 对财务应收单的过滤条件
		List<QFilter> baseFilters = finQueryParam.getFilters();
		// Bills dated up to the query date, not written off, and either still open or settled
		// after that date; a bill fully settled the next day is kept through the id condition.
		baseFilters.add(new QFilter("bizdate", "<=", compareDate));
		baseFilters.add(new QFilter("iswrittenoff", "=", Boolean.FALSE));
		baseFilters.add(new QFilter("settlestatus", "in", new String[] { "unsettle", "partsettle" })
				.or(new QFilter("id", "in", reverseableBusIds)));

		AcctageFinAmtReverser acctageFinAmtReverser = new AcctageFinAmtReverser(groupBySettleRecords, finQueryParam);
		return new ArapAcctageDataProvider(finQueryParam, acctageFinAmtReverser).query();
	}

	/**
	 * Maps bill amount fields to output columns: unsettleamount to balance, plus unsettlelocalamt
	 * to localbalance when local amounts are shown; recamount maps to recamt, and reclocalamt to
	 * localrecamt only with local amounts.
	 */
	private void setFinQueryInfo(AcctageRptParam param) {
		Pair<String, String> balanceField = new MutablePair<>("unsettleamount", "balance");
		if (isShowLocalAmt) {
			Pair<String, String> localBalanceField = new MutablePair<>("unsettlelocalamt", "localbalance");

			param.setAnalysisAmtFields(new Pair[] { balanceField, localBalanceField });
		} else {
			param.setAnalysisAmtFields(new Pair[] { balanceField });
		}

		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
		}

		param.addStatisticalAmtField("recamount", "recamt", true);

		if (isShowLocalAmt) {
			param.addStatisticalAmtField("reclocalamt", "localrecamt", true);
		}

		// Adds one computed column per analysis field per group with no source field, e.g. one
		// group and local amounts shown give two group columns.
		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			for (AcctageGroup group : param.getGroups()) {
				param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()),
						false);
			}
		}
	}

	/**
	 * Returns business receivable data as of the query date: adjusting bills dated after it are
	 * negated, attributed to their source bill, and passed to AcctageBusAmtReverser with the blue
	 * bills they affect.
	 */
	public DataSet queryBusData(AcctageRptParam busQueryParam, boolean autoSum) {
		logger.info("queryBusData : Start query processing the ar_busbill .");
		setBusQueryInfo(busQueryParam);
		busQueryParam.setAutoSum(autoSum);
		busQueryParam.setRecoverHistoryData(true);

		// Adjusting bills after the query date, under the param's existing filters.
		List<QFilter> arBusFilters = getWoffBusFilters(busQueryParam);

		logger.info("查询冲回单条件：" + arBusFilters);
		DataSet adjustBusBillBAndC;

		// Amounts are negated so that reversing them adds back what the adjustment deducted;
		// isOnlyContainsAmount switches to e_amount and e_localamt.
		if (isOnlyContainsAmount) {
			adjustBusBillBAndC = QueryServiceHelper.queryDataSet("commonquery", "ar_busbill",
					"-1 * entry.e_amount e_recamount,-1 * entry.e_localamt e_reclocalamt,entry.e_srcbillid e_srcbillid1",
					arBusFilters.toArray(new QFilter[0]), null);
		} else {
			adjustBusBillBAndC = QueryServiceHelper.queryDataSet("commonquery", "ar_busbill",
					"-1 * entry.e_recamount e_recamount,-1 * entry.e_reclocalamt e_reclocalamt,entry.e_srcbillid e_srcbillid1",
					arBusFilters.toArray(new QFilter[0]), null);
		}

		DataSet copyOfBusBills = adjustBusBillBAndC.copy();
		Set<Long> reverseableBusIds = new HashSet<>(16);
		for (Row row : copyOfBusBills) {
			reverseableBusIds.add(row.getLong("e_srcbillid1"));
		}
		copyOfBusBills.close();

		// Sources that are themselves adjusting bills are removed from the id set, and the join
		// below redirects their amounts to the source's own source.
		DataSet adjustBusBillsB = QueryServiceHelper.queryDataSet("commonquery", "ar_busbill",
				"id,entry.e_srcbillid e_srcbillid2",
				new QFilter[] { new QFilter("id", "in", reverseableBusIds), new QFilter("isadjust", "=", Boolean.TRUE) },
				null);
		copyOfBusBills = adjustBusBillsB.copy();
		for (Row row : copyOfBusBills) {
			reverseableBusIds.remove(row.getLong("id"));
		}
		copyOfBusBills.close();

		JoinDataSet joinDataSet = adjustBusBillBAndC.join(adjustBusBillsB, JoinType.LEFT).on("e_srcbillid1", "id");

		List<String> selectedFields = new LinkedList<>();
		selectedFields.add("e_recamount");
		selectedFields.add("e_reclocalamt");
		// Follows one level of adjustment: if adjustment C's source B is an adjusting bill sourced
		// from A, the row is attributed to A; otherwise it stays on e_srcbillid1.
		selectedFields
				.add("case when e_srcbillid2>0 then e_srcbillid2 else e_srcbillid1 end as e_srcbillid");

		adjustBusBillBAndC = joinDataSet.select(selectedFields.toArray(new String[] {})).finish();

		// 对应蓝字暂估单的过滤条件
		List<QFilter> filters = busQueryParam.getFilters();

		// Blue bills dated up to the query date whose unwritten-off amount is still non-zero.
		filters.add(new QFilter("isadjust", "=", Boolean.FALSE));
		filters.add(new QFilter("bizdate", "<=", busQueryParam.getQueryDate()));

		if (isOnlyContainsAmount) {
			filters.add(new QFilter("unwoffnotaxamt", "<>", 0));
		} else {
			filters.add(new QFilter("unwoffamt", "<>", 0));
		}

		logger.info("查询蓝字暂估单条件：" + filters);
		DataSet busBillForIds = QueryServiceHelper.queryDataSet("commonquery", "ar_busbill", "id",
				filters.toArray(new QFilter[0]), null);
		Set<Long> busBillIds = new HashSet<>();
		for (Row row : busBillForIds) {
			busBillIds.add(row.getLong("id"));
		}

		// Blue bills with later adjustments are added even when their current balance is zero.
		busBillIds.addAll(reverseableBusIds);

		// The param's filters are replaced; org, partner, currency and custom conditions were
		// already applied when selecting these ids.
		busQueryParam.setFilters(Arrays.asList(new QFilter("id", "in", busBillIds),
				new QFilter("bizdate", "<=", busQueryParam.getQueryDate())));
		AcctageBusAmtReverser arAcctageAmtReverser = new AcctageBusAmtReverser(busQueryParam, adjustBusBillBAndC);
		DataSet busData = new ArapAcctageDataProvider(busQueryParam, arAcctageAmtReverser).query();

		return busData;
	}

	/**
	 * Copies the param's filters so that adding the date and adjust conditions leaves the param
	 * unchanged.
	 */
	private List<QFilter> getWoffBusFilters(AcctageRptParam param) {
		Date queryDate = DateUtils.getDataFormat(param.getQueryDate(), false);
		List<QFilter> woffFilters = new LinkedList<>(param.getFilters());

		woffFilters.add(new QFilter("bizdate", ">", queryDate));
		woffFilters.add(new QFilter("isadjust", "=", Boolean.TRUE));
		return woffFilters;
	}


	/**
	 * query ar_busbill data.
	 */
	public DataSet queryBusData2(AcctageRptParam busQueryParam, boolean autoSum) {
		setBusQueryInfo(busQueryParam);
		busQueryParam.setAutoSum(autoSum);
		busQueryParam.setRecoverHistoryData(true);

		List<QFilter> filters = getWoffBusFilters(busQueryParam);

		List<QFilter> woffFilters = new ArrayList<>(8);
		woffFilters.addAll(filters);
		woffFilters.add(new QFilter("entry.e_srcbillid", "<>", 0));
		woffFilters.add(new QFilter("entry.e_mostsrcbusbillid", "=", 0));

		logger.info("查询冲回单条件woffFilters：" + woffFilters);
		DataSet woffDataSet = QueryServiceHelper.queryDataSet("queryWoffBill", "ar_busbill",
				"entry.e_srcbillid e_srcbillid, -1 * entry.e_recamount e_recamount, -1 * entry.e_reclocalamt e_reclocalamt", woffFilters.toArray(new QFilter[0]), null);

		List<QFilter> writeoffFilters = new ArrayList<>(8);
		writeoffFilters.addAll(filters);
		writeoffFilters.add(new QFilter("entry.e_srcbillid", "<>", 0));
		writeoffFilters.add(new QFilter("entry.e_mostsrcbusbillid", "<>", 0));
		logger.info("查询冲回冲销单条件writeoffFilters：" + writeoffFilters);
		DataSet writeoffDataSet = QueryServiceHelper.queryDataSet("queryWriteoffBill", "ar_busbill",
				"entry.e_mostsrcbusbillid e_srcbillid, -1 * entry.e_recamount e_recamount, -1 * entry.e_reclocalamt e_reclocalamt", writeoffFilters.toArray(new QFilter[0]), null);

		// Both sets share the same three columns, so they can be unioned and then grouped per
		// source.
		DataSet woffBills = woffDataSet.union(writeoffDataSet);
		woffDataSet.close();
		writeoffDataSet.close();

		DataSet groupByWoffBills = woffBills.groupBy(new String[] { "e_srcbillid" }).sum("e_recamount").sum("e_reclocalamt").finish();
		woffBills.close();

		DataSet copyOfWoffBills = groupByWoffBills.copy();

		Set<Long> reverseBillIds = new HashSet<>(8);
		for (Row row : copyOfWoffBills) {
			reverseBillIds.add(row.getLong("e_srcbillid"));
		}
		copyOfWoffBills.close();

		// 查询蓝字暂估应收单。
		List<QFilter> busFilters = busQueryParam.getFilters();

		busFilters.add(new QFilter("bizdate", "<=", busQueryParam.getQueryDate()));
		busFilters.add(new QFilter("isadjust", "=", Boolean.FALSE));
		// Blue bills with an open balance, or any bill with later adjustments, so the reverser can
		// restore its amount.
		busFilters.add(new QFilter("unwoffamt", "<>", 0).or(new QFilter("id", "in", reverseBillIds)));

		AcctageBusAmtReverser arAcctageAmtReverser = new AcctageBusAmtReverser(busQueryParam, groupByWoffBills);
		DataSet busData = new ArapAcctageDataProvider(busQueryParam, arAcctageAmtReverser).query();

		return busData;
	}

	/**
	 * Same column layout as setFinQueryInfo, with the source fields picked by
	 * isOnlyContainsAmount; localrecamt is added even when local amounts are not shown.
	 */
	private void setBusQueryInfo(AcctageRptParam param) {
		String balance = isOnlyContainsAmount ? "unwoffnotaxamt" : "unwoffamt";
		String localbalance = isOnlyContainsAmount ? "unwoffnotaxlocamt" : "unwofflocamt";

		Pair<String, String> balanceField = new MutablePair<>(balance,
				"balance");

		if (isShowLocalAmt) {
			Pair<String, String> localBalanceField = new MutablePair<>(localbalance,
					"localbalance");

			param.setAnalysisAmtFields(new Pair[] { balanceField, localBalanceField });
		} else {
			param.setAnalysisAmtFields(new Pair[] { balanceField });
		}

		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
		}

		String recamt = isOnlyContainsAmount ? "amount" : "recamount";
		String localrecamt = isOnlyContainsAmount ? "localamt" : "reclocalamt";

		param.addStatisticalAmtField(recamt, "recamt", true);
		param.addStatisticalAmtField(localrecamt, "localrecamt", true);

		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			for (AcctageGroup group : param.getGroups()) {

				param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()),
						false);
			}
		}

	}

	/**
	 * Finance and business data are built separately, aligned to common columns, unioned, summed
	 * by the fin param's statistical dimensions, then given sum and total rows.
	 */
	protected DataSet queryAll(AcctageRptParam finQueryParam, AcctageRptParam busQueryParam) {
		logger.info("queryAll : Start query processing ar_finarbill and ar_finbusbill.");
		DataSet finData = queryFinData(finQueryParam, false);
		DataSet busData = queryBusData2(busQueryParam, false);
		logger.info("queryAll : end query processing ar_finarbill and ar_finbusbill , and begin to union dataSet.");

		// Business columns absent from the finance data are dropped, so the union works on the
		// columns both sets share.
		List<String> busSelectedFields = DataSetUtils.getSelectedFields(busData, new String[0]);
		HashSet<String> hashSet = new HashSet<>(DataSetUtils.getSelectedFields(finData, new String[0]));

		List<String> busSelectedFields2 = new ArrayList<>();
		for (String f : busSelectedFields) {
			if (hashSet.contains(f)) {
				busSelectedFields2.add(f);
			}
		}
		busData = busData.select(busSelectedFields2.toArray(new String[] {}));
		// union 财务应收单和暂估应收单信息
		DataSet unionData = DataSetUtils.union(finData, busData);
		SumParam statisticalSumParam = finQueryParam.getStatisticalSumParam();
		DataSet groupByUnionData = DataSetUtils.sum(unionData, statisticalSumParam);

		// 获取合计行
		SumParam sumParam = finQueryParam.getSumParam();
		SumParam totalSumParam = finQueryParam.getTotalSumParam();
		return DataSetUtils.sum(groupByUnionData, Arrays.asList(sumParam, totalSumParam));
	}

	/**
	 * Shared bill filters: org, partner type and partners, currency, bill status (B and C with
	 * unaudited bills, else only C) and bill types.
	 */
	public List<QFilter> getBaseFilters(AcctageRptParam param, boolean containsUnaudit) {
		List<QFilter> filters = new ArrayList<>();

		List<Object> orgIds = param.getOrgIds();
		if (!orgIds.isEmpty()) {
			filters.add(new QFilter("org", "in", orgIds));
		}

		String asstactType = param.getAsstactType();
		if (!ObjectUtils.isEmpty(asstactType)) {
			filters.add(new QFilter("asstacttype", "=", asstactType));

			List<Object> asstactPks = param.getAsstactPks();
			if (!ObjectUtils.isEmpty(asstactPks)) {
				filters.add(new QFilter("asstact", "in", asstactPks));
			}
		} else {
			filters.add(new QFilter("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer", "bos_user")));
		}

		List<Object> currencyIds = param.getCurrencyIds();
		if (currencyIds != null && !currencyIds.isEmpty()) {
			filters.add(new QFilter("currency", "in", currencyIds));
		}

		if (containsUnaudit) {
			filters.add(new QFilter("billstatus", "in", new String[] { "B", "C" }));
		} else {
			filters.add(new QFilter("billstatus", "=", "C"));
		}

		List<DynamicObject> billTypes = param.getBillTypes();
		if (!ObjectUtils.isEmpty(billTypes)) {
			List<Object> billTypeIds = DynamicObjectHelper.getIdList(billTypes);
			filters.add(new QFilter("billtype", "in", billTypeIds));
		}

		return filters;
	}

}
