/*
 * Drives the filter form of the receivable bad-debt accrual report: it seeds a default
 * organization, accrual period and currency, checks and links filter fields as the user edits
 * them, and packs the filter into a BadDebtRptParam placed under "baddebtparam" in the query's
 * custom parameters before each query. Aging groups for that parameter come from the page cache
 * once the "groupset" dialog has returned some, otherwise from the first enabled, audited
 * accrual-aging setting found for the selected organizations. Hyperlink clicks open the accrual
 * bill, its source bill, or a new instance of this same report carrying hyperLinkKey "baddebtrpt"
 * and the clicked row. That instance copies the row and the parent's filter into its own filter in
 * beforeBindData and narrows the groups to the clicked column, while a "baddebtaccruelist" opening
 * presets organization and period and searches at once.
 */
package kd.fi.ar.report.baddebt;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.helper.FspWapper;
import kd.fi.arapcommon.helper.OrgHelper;
import kd.fi.arapcommon.helper.PeriodHelper;
import kd.fi.arapcommon.report.ReportHelper;
import kd.fi.arapcommon.report.acctage.AcctageGroup;
import kd.fi.arapcommon.report.acctage.AcctageHelper;
import kd.fi.arapcommon.report.acctage.AcctageRptSettingPlugin;
import kd.fi.arapcommon.util.EmptyUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself on its own report list, so hyperLinkClick receives clicks on every linked
 * column and picks one of three drill paths by field name.
 */
public class BadDebtRptForm extends AbstractReportFormPlugin implements HyperLinkClickListener {

    //结算组织
    private Set<Long> orgIds = null;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList list = this.getControl("reportlistap");
        list.addHyperClickListener(this);
        //只显示有权限且已初始化的结算组织
        BasedataEdit orgCtrl = this.getControl("orgs");
        // The organization picker lists only the ids returned by getOrgIds, queried each time the
        // picker opens.
        orgCtrl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", getOrgIds()));
        });

        BasedataEdit periodCtrl = this.getControl("accrualperiod");
        // The period picker shows only non-adjustment periods whose period type belongs to one of
        // the organizations currently selected in orgs.
        periodCtrl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("periodtype", "in", getPeriodTypeIds()).and(new QFilter("isadjustperiod", "=", false)));
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 默认当前结算组织
        long orgId = RequestContext.get().getOrgId();
        // Fills orgs only when it is empty: the context organization is kept if authorized,
        // otherwise the first element in the set's iteration order is used. For example, context
        // org 100 with authorized {200, 300} gives whichever of 200 or 300 iterates first. An
        // empty set leaves orgs blank.
        if (EmptyUtils.isEmpty(this.getModel().getValue("orgs"))) {
            orgIds = getOrgIds();
            if (orgIds != null) {
                if (orgIds.size() > 0) {
                    if (!orgIds.contains(orgId)) {
                        orgId = orgIds.iterator().next();
                    }
                    this.getModel().setValue("orgs", new Object[]{orgId});
                }
            }
        }
        // 默认当前会计期间，赋值到计提会计期间
        DynamicObject period = PeriodHelper.getPeriodByDate(orgId, new Date());
        if (period != null) {
            this.getModel().setValue("accrualperiod", new Object[]{period.getLong("id")});
        }

        // 默认应收本位币
        DynamicObject init = BusinessDataServiceHelper.loadSingle("ar_init", "standardcurrency", new QFilter[]{new QFilter("org", "=", orgId)});
        if (init != null && init.getDynamicObject("standardcurrency") != null) {
            DynamicObject currency = init.getDynamicObject("standardcurrency");
            this.getModel().setValue("q_currency", new Object[]{currency.getLong("id")});
        }

        //常用过滤只保留组织、往来类型、往来单位和币别
        this.resetFilterGrid();
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Starts from the base result and can only turn it false; both tips can show in one call,
        // and either failure blocks the query.
        boolean verify = super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObjectCollection orgs = queryParam.getFilter().getDynamicObjectCollection("orgs");
        if (orgs == null || orgs.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择结算组织。", "BadDebtRptForm_0", "fi-ar-report", new Object[0]));
            verify = false;
        }
        if (filterInfo.getString("datarange") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择数据范围。", "BadDebtRptForm_1", "fi-ar-report", new Object[0]));
            verify = false;
        }
        return verify;
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        // showqtycols arrives as a comma-separated list of column keys. Cancelling the post-back
        // and refreshing the field shows the model's unchanged selection again.
        if ("showqtycols".equals(key)) {
            List<String> qtyCols = Stream.of(((String) value).split(",")).collect(Collectors.toList());
            if (!qtyCols.contains("standardamt")) {
                this.getView().showTipNotification(ResManager.loadKDString("“汇总值”中“坏账计提基数”为必选项。", "BadDebtRptForm_5", "fi-ar-report", new Object[0]));
                e.setCancel(true);
                this.getView().updateView(key);
            }

            // standardlocalamt is required only while showlocalamt is on; if both required keys
            // are missing, both tips appear in the same call.
            if ((Boolean) this.getModel().getValue("showlocalamt") && !qtyCols.contains("standardlocalamt")) {
                this.getView().showTipNotification(ResManager.loadKDString("“汇总值”中“坏账计提基数(本位币)”为必选项。", "BadDebtRptForm_6", "fi-ar-report", new Object[0]));
                e.setCancel(true);
                this.getView().updateView(key);
            }
        } else if ("showkeycols".equals(key)) {
            // Aggregation keys must keep asstacttype; for example "asstact,currency" is rejected
            // and the field is redrawn.
            List<String> keyCols = Stream.of(((String) value).split(",")).collect(Collectors.toList());
            if (!keyCols.contains("asstacttype")) {
                this.getView().showTipNotification(ResManager.loadKDString("“汇总依据”中选项“往来类型”必选！", "AcctageForm_3", "fi-arapcommon", new Object[0]));
                e.setCancel(true);
                this.getView().updateView(key);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        IDataModel m = this.getModel();
        ChangeData[] changeDatas = e.getChangeSet();
        Object newValue = changeDatas[0].getNewValue();
        Object oldValue = changeDatas[0].getOldValue();
        // Turning showlocalamt on or off rebuilds showqtycols from the configured big-table
        // columns of calc type "B", dropping those ending in localamt when it is off. For example,
        // B columns standardamt,standardlocalamt become just standardamt. Any custom selection is
        // replaced.
        if ("showlocalamt".equals(key)) {
            boolean isShowLocalAmt = (boolean) newValue;
            ReportConf conf = ReportDataHandle.loadReportConf(this.getModel().getDataEntityType().getName());
            List<BigTableColConf> bigTableColConfs = conf.getBigTableColConf();
            List<String> cols = bigTableColConfs.stream().filter(colConf -> "B".equals(colConf.getCalType())).map(BigTableColConf::getCol).collect(Collectors.toList());
            if (!isShowLocalAmt) {
                cols.removeIf(col -> StringUtils.endsWith(col, "localamt"));
            }
            m.setValue("showqtycols", String.join(",", cols));
        }


        // 往来类型和往来单位联动
        if ("q_asstacttype".equals(key)) {
            // Leaves at most one counterparty field filled: the field named by the new type keeps
            // its value and the other two are cleared, while an empty type clears all three. The
            // type value is itself the key of the matching counterparty field, which
            // buildReportParam relies on.
            if (newValue == null || "".equals(newValue)) {
                m.setValue("bd_supplier", null);
                m.setValue("bd_customer", null);
                m.setValue("bos_user", null);
            }
            if ("bd_supplier".equals(newValue)) {
                m.setValue("bd_customer", null);
                m.setValue("bos_user", null);
            }
            if ("bd_customer".equals(newValue)) {
                m.setValue("bd_supplier", null);
                m.setValue("bos_user", null);
            }
            if ("bos_user".equals(newValue)) {
                m.setValue("bd_supplier", null);
                m.setValue("bd_customer", null);
            }
        }

        // Period-result mode clears and locks accrualperiod; buildReportParam then sends the
        // single period id 0 instead of the selected periods.
        if ("showperiodresult".equals(key)) {
            if ((boolean) newValue) {
                m.setValue("accrualperiod", null);
                this.getView().setEnable(false, "accrualperiod");
            } else {
                this.getView().setEnable(true, "accrualperiod");

            }
        }
        // 结算组织必输
        if ("orgs".equals(key) && EmptyUtils.isEmpty(newValue)) {
            m.setValue("orgs", oldValue);
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // The parameter is rebuilt on every query, so cached groups and hyperlink state are read
        // fresh each time.
        BadDebtRptParam param = this.buildReportParam(queryParam);
        Object hyperLinkClickLineName = this.getView().getFormShowParameter().getCustomParams().get("hyperLinkKey");
        // Any instance opened with a hyperLinkKey hides its filter panel.
        if (hyperLinkClickLineName != null) {
            this.getView().setVisible(false, new String[]{"reportfilterap"});
        }
        queryParam.getCustomParam().put("baddebtparam", param);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // groupset opens the aging setting dialog modally in receivable mode with only
        // AcctageRptSettingPlugin registered; its result returns to closedCallBack under the same
        // action id.
        if ("groupset".equals(key)) {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("ap_acctagesetting");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setCloseCallBack(new CloseCallBack(this, "groupset"));
            fsp.setCustomParam("isAr", true);
            FspWapper fspWapper = new FspWapper(fsp);
            fspWapper.clearPlugins();
            fspWapper.registerPlugin(AcctageRptSettingPlugin.class.getName());
            this.getView().showForm(fsp);
        }
    }
    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter == null) return;
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams == null) return;
        // A baddebtaccruelist opening expects orgId, periodId and isPeriod in the custom params.
        // It sets organization and period, clears type and currency, selects all data and searches
        // at once. Setting showperiodresult to true runs propertyChanged, which clears the period
        // just set.
        if("baddebtaccruelist".equals(customParams.get("hyperLinkKey")) ){
            boolean isPeriod = (boolean) customParams.get("isPeriod");
            this.getModel().setValue("orgs", new Object[]{customParams.get("orgId")});
            this.getModel().setValue("accrualperiod", new Object[]{customParams.get("periodId")});
            this.getModel().setValue("q_asstacttype", null);
            this.getModel().setValue("q_currency", null);
            this.getModel().setValue("datarange", "all");
            if(isPeriod){
                this.getModel().setValue("showperiodresult", true);
            }
            ReportFilter control = this.getControl( "reportfilterap");
            control.search();
        }
        // A baddebtrpt opening is the detail view opened by hyperLinkClick from a parent instance
        // of this report.
        if("baddebtrpt".equals(customParams.get("hyperLinkKey")) ){
            setQueryConditionDeassign(customParams);
        }
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // The accrual bill number opens that bill in view mode in a new main tab, keyed by the row
        // id.
        if ("baddebtbillno".equals(fieldName)) {
            ReportList list = this.getControl("reportlistap");
            DynamicObject rowData = list.getReportModel().getRowData(evt.getRowIndex());
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId("ar_baddebtpreparebill");
            parameter.setPkId(rowData.getLong("id"));
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setHasRight(true);
            this.getView().showForm(parameter);
        } else if ("billno".equals(fieldName)) {
            ReportList list = this.getControl("reportlistap");
            DynamicObject rowData = list.getReportModel().getRowData(evt.getRowIndex());

            // 来自EAS的计提单没有源单，不能联查
            boolean exists = QueryServiceHelper.exists("ar_baddebtpreparebill", new QFilter[]{new QFilter("id", "=", rowData.getLong("id")), new QFilter("billsrctype", "!=", "fromeas")});
            if (!exists) {
                this.getView().showMessage("source bill from eas can not show");
                return;
            }

            BillShowParameter parameter = new BillShowParameter();
            // The source form and its key come from the row's sourceentity and srcid columns.
            parameter.setFormId(rowData.getString("sourceentity"));
            parameter.setPkId(rowData.getLong("srcid"));
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setHasRight(true);
            this.getView().showForm(parameter);
        } else {

            // Any other linked column reopens this report form as a detail view in the same
            // target. It passes the row's type, counterparty, currency and period, plus the
            // clicked field name as groupname, which getGroups later matches against each group's
            // amount field.
            ReportShowParameter parameter = new ReportShowParameter();
            FormShowParameter reportParameter = this.getView().getFormShowParameter();
            parameter.setFormId(reportParameter.getFormId());
            parameter.getOpenStyle().setTargetKey(reportParameter.getOpenStyle().getTargetKey());
            parameter.getOpenStyle().setShowType(reportParameter.getFormConfig().getShowType());
            parameter.setCaption(ResManager.loadKDString("计提明细", "BadDebtRptForm_4", "fi-ar-report", new Object[0]));
            ReportList reportList = (ReportList)evt.getSource();
            IReportListModel reportModel = reportList.getReportModel();
            DynamicObject rowData = reportModel.getRowData(evt.getRowIndex());
            Map<String, Object> customParams = getCustomParams(rowData);
            customParams.put("hyperLinkKey","baddebtrpt");
            customParams.put("groupname", fieldName);
            parameter.setCustomParams(customParams);
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("groupset".equals(actionId)) {
            // A non-null list replaces the cached groups as JSON and refreshes the report, so the
            // next buildReportParam uses them instead of the ar_accrualaging settings. A null
            // result leaves the cache unchanged.
            List<AcctageGroup> groups = (List<AcctageGroup>) closedCallBackEvent.getReturnData();
            if (groups != null) {
                this.getPageCache().put("groups", SerializationUtils.toJsonString(groups));
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * 构造计提清单报表查询参数
     * @param queryParam
     */
    private BadDebtRptParam buildReportParam(ReportQueryParam queryParam) {
        // 取出报表所需过滤项
        BadDebtRptParam param = new BadDebtRptParam();
        FilterInfo filterInfo = queryParam.getFilter();
        //数据范围.
        String entity = filterInfo.getString("datarange");
        param.setEntity(entity);
        //结算组织.
        List<Object> orgIds = DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("orgs"));
        param.setOrgIds(orgIds);
        //应收本位币
        param.setCurrencyIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("q_currency")));
        //往来类型
        String asstactType = filterInfo.getString("q_asstacttype");
        // The type value doubles as the key of the filter field holding the chosen counterparties;
        // for example, type bd_customer reads the bd_customer collection. With no type, no
        // counterparty ids are set.
        if (!ObjectUtils.isEmpty(asstactType)) {
            param.setAsstactType(asstactType);
            DynamicObjectCollection acctacts = filterInfo.getDynamicObjectCollection(param.getAsstactType());
            param.setAsstactPks(ReportHelper.getBasedataIds(acctacts));
        }
        //显示本位币金额字段.
        param.setShowLocalAmt(filterInfo.getBoolean("showlocalamt"));
        //单据维度展示
        param.setShowByBill(filterInfo.getBoolean("showbybill"));
        // The hyperlink flag is true only in an instance opened with hyperLinkKey baddebtrpt.
        param.setHyperLink(false);


        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter != null) {
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            if (customParams != null && "baddebtrpt".equals(customParams.get("hyperLinkKey"))) {
                param.setHyperLink(true);
            }
        }

        //计提会计期间
        DynamicObjectCollection accrualperiod = filterInfo.getDynamicObjectCollection("accrualperiod");
        List<Object> periodIds = new ArrayList<>(8);
        boolean showPeriodResult = filterInfo.getBoolean("showperiodresult");
        param.setShowPeriodResult(showPeriodResult);
        // Period-result mode sends the single id 0L and ignores accrualperiod. Otherwise each
        // selected period id is sent, and no selection gives an empty list.
        if (showPeriodResult) {
            periodIds.add(0L);
        } else {
            if (accrualperiod != null && accrualperiod.size() > 0) {
                accrualperiod.forEach(period -> {
                    Object id = period.get("id");
                    periodIds.add(id);
                });
            }

        }
        param.setPeriodIds(periodIds);

        // Groups are resolved last; getGroups throws when no aging group is found, which aborts
        // the query.
        param.setGroups(getGroups(orgIds));
        return param;
    }

    private Set<Long> getOrgIds() {
        // Returns, as a set, the ids of the organizations that OrgHelper reports as authorized and
        // initialized for this entity, called with the fixed second argument shown.
        List<DynamicObject> orgs = OrgHelper.getAuthorizedInitializedOrgs(this.getView().getEntityId(),
                "47150e89000000ac");
        return orgs.stream().map(org -> org.getLong("id")).collect(Collectors.toSet());
    }

    private Set<Long> getPeriodTypeIds(){
        Set<Long> periodTypeIdSet = new HashSet<>(8);
        // orgs is a multi-select collection whose rows hold the organization under fbasedataid;
        // organizations that share a period type add one id.
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("orgs");
        if (EmptyUtils.isNotEmpty(orgs)){
            for (DynamicObject org:orgs){
                long orgId = ((DynamicObject)org.get("fbasedataid")).getLong("id");
                long periodTypeId = PeriodHelper.getPeriodTypeId(orgId);
                periodTypeIdSet.add(periodTypeId);
            }
        }
        return periodTypeIdSet;
    }

    private List<AcctageGroup> getGroups(List<Object> orgIds) {
        List<AcctageGroup> groups = new ArrayList<>(8);
        // A cached groups string from the groupset dialog takes priority; otherwise settings are
        // searched organization by organization in orgIds order.
        String groupStr = this.getPageCache().get("groups");
        if (ObjectUtils.isEmpty(groupStr)) {
            orgFor: for (Object orgId : orgIds){
                QFilter enableFilter = new QFilter("enable", "=", "1");
                QFilter statusFilter = new QFilter("status", "=", "C");
                // Loads only the audited (status C) and enabled ar_accrualaging settings available
                // to that organization, then reads them in full from cache to reach their entry
                // rows.
                DynamicObjectCollection accrualAgingGroups = BaseDataServiceHelper.queryBaseData("ar_accrualaging", (Long)orgId, statusFilter.and(enableFilter), "id");
                List<Object> accrualAgingGroupIds = DynamicObjectHelper.getIdList(accrualAgingGroups);
                Map<Object, DynamicObject> accrualAgings = BusinessDataServiceHelper.loadFromCache(accrualAgingGroupIds.toArray(), "ar_accrualaging");
                for (Map.Entry<Object, DynamicObject> accrualAgingMap : accrualAgings.entrySet()) {
                    DynamicObject accrualAging = accrualAgingMap.getValue();
                    DynamicObjectCollection entry = accrualAging.getDynamicObjectCollection("entry");
                    // 取第一个有分组的计提账龄组
                    for (DynamicObject row : entry) {
                        AcctageGroup acctageGroup = new AcctageGroup();
                        Integer startDay = row.getInt("e_startday");
                        Integer endDay = row.getInt("e_endday");
                        // 起止天数都为0的行结束分组
                        boolean isEndDayZero = endDay.equals(0);
                        if (startDay.equals(0) && isEndDayZero) {
                            break;
                        }
                        acctageGroup.setBeginDay(startDay);
                        if(!isEndDayZero){
                            acctageGroup.setEndDay(endDay);
                        }
                        acctageGroup.setDisplayName(row.getString("e_section"));
                        groups.add(acctageGroup);
                    }
                    // The first setting that yields any group ends the search across all
                    // organizations. Within one organization, the map's iteration order decides
                    // which setting comes first.
                    if(!groups.isEmpty()){
                        break orgFor;
                    }
                }
            }
            // If no setting of any organization yields a group, the query stops with a business
            // exception.
            if(groups.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("未找到匹配的计提账龄分组，请检查。", "BadDebtRptForm_3", "fi-ar-report", new Object[0]));
            }
        } else {
            groups = SerializationUtils.fromJsonStringToList(groupStr, AcctageGroup.class);
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter == null) return groups;
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams == null) return groups;
        List<AcctageGroup> hyperLinkClickGroups = new ArrayList<>(8);
        // In a baddebtrpt instance, only groups whose standardamt amount field name equals the
        // clicked column are kept; if none match, all groups are returned.
        if("baddebtrpt".equals(customParams.get("hyperLinkKey"))){
            for(int i=0;i<groups.size();i++){
                AcctageGroup agingGroup = groups.get(i);
                if(AcctageHelper.getAmountFieldName(agingGroup, "standardamt").equals(customParams.get("groupname"))) {
                    hyperLinkClickGroups.add(agingGroup);
                }
            }
        }
        if(hyperLinkClickGroups.size() > 0) {
            return hyperLinkClickGroups;
        }else {
            return groups;
        }

    }
    private void setQueryConditionDeassign(Map<String,Object> customParams){
        // Requires a parent view, namely the report instance whose hyperlink opened this one.
        IDataModel parentModel = this.getView().getParentView().getModel();

        List<String> filterFieldKeys = getFilterFieldKeys();
        IDataModel m = this.getModel();
        DataEntityPropertyCollection properties = m.getDataEntityType().getProperties();
        //钻取行的往来类型、往来单位、币别、期间
        Map<String, Object> rowData = (Map<String, Object>)customParams.get("rowData");
        String propKey = null;
        Object value = null;
        // Looks up each filter key in the row under the key with q_ stripped, or under asstact for
        // the three counterparty fields. For example, q_currency reads the row's currency and
        // bd_customer reads its asstact. A key with no row value, such as orgs, takes the parent's
        // current filter value.
        for(String originalFieldKey:filterFieldKeys){
            propKey = originalFieldKey;
            value = null;
            if (originalFieldKey.startsWith("q_")) {
                propKey = originalFieldKey.substring(2);
            }else if("bd_customer".equals(originalFieldKey) || "bd_supplier".equals(originalFieldKey) || "bos_user".equals(originalFieldKey)){
                propKey = "asstact";
            }
            if(rowData.get(propKey) != null){
                value = rowData.get(propKey);
            }
            if(ObjectUtils.isEmpty(value)){
                value = parentModel.getValue(originalFieldKey);
            }
            // Multi-select fields receive an array of primary keys and multi-type base-data fields
            // receive the id taken from a Map; other values are set unchanged.
            IDataEntityProperty prop = (IDataEntityProperty) properties.get(originalFieldKey);
            if(prop instanceof MulBasedataProp){
                value = getMutlBasedataPks(value);
            }else if (prop instanceof ItemClassProp) {
                //多类别基础资料取主键
                if (value instanceof Map) {
                    Object id = ((Map) value).get("id");
                    value = id;
                }
            }
            m.setValue(originalFieldKey, value);
        }

        // The detail view forces bill-level rows, hides the group setting button and runs the
        // search immediately.
        m.setValue("showbybill", true);
        this.getView().setVisible(false, new String[]{"groupset_btn"});
        ReportFilter control = this.getControl( "reportfilterap");
        control.search();
    }

    private Map<String,Object> getCustomParams(DynamicObject rowData){
        //钻取打开模式
        Map<String,Object> customParams = new HashMap<>(8);
        // Holds the four drill columns; the row's period column is stored as accrualperiod so it
        // matches the filter key read in setQueryConditionDeassign.
        Map<String,Object> rowDataMap = new HashMap<>(8);
        customParams.put("isopenbyhyperlink",true);
        rowDataMap.put("asstacttype",rowData.get("asstacttype"));
        rowDataMap.put("asstact",rowData.get("asstact"));
        rowDataMap.put("currency",rowData.get("currency"));
        rowDataMap.put("accrualperiod",rowData.get("period"));
        customParams.put("rowData",rowDataMap);
        return customParams;
    }
    private List<String> getFilterFieldKeys(){
        // Collects control keys from the fixed, common, display and more filter panels in that
        // order; a key present in two panels appears twice and is assigned twice.
        Container fixFilterContainer = this.getView().getControl("fsap");
        Container commFilterContainer = this.getView().getControl("commonfs");
        Container showFilterContainer = this.getView().getControl("flexpanelap1");
        Container moreFilterContainer = this.getView().getControl("reportmorefilterpanelap");
        List<Control> filterItems = new ArrayList<>(8);
        filterItems.addAll(fixFilterContainer.getItems());
        filterItems.addAll(commFilterContainer.getItems());
        filterItems.addAll(showFilterContainer.getItems());
        filterItems.addAll(moreFilterContainer.getItems());
        return filterItems.stream().map(Control::getKey).collect(Collectors.toList());
    }
    //获取多选基础资料主键数组
    private Object getMutlBasedataPks(Object value){
        // Accepts a collection of multi-select rows (reading fbasedataid), a single object, or a
        // Map with an id; for example, a Map with id "42" becomes [42L]. Any other value passes
        // through unchanged.
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection temCollectionValue = (DynamicObjectCollection)value;
            List<Object> pks = new ArrayList<>(((DynamicObjectCollection) value).size());
            for (DynamicObject eachValue : temCollectionValue) {
                pks.add(eachValue.getDynamicObject("fbasedataid").getPkValue());
            }
            value = pks.toArray(new Object[0]);
        }else if (value instanceof DynamicObject){
            value = new Object[] {((DynamicObject) value).getPkValue()};

        }else if (value instanceof Map){
            Object id = ((Map) value).get("id");
            value = new Object[]{ Long.valueOf(id.toString() )};
        }

        return  value;
    }

    /**
     * 常用过滤只保留组织、往来类型、往来单位和币别
     */
    private void resetFilterGrid(){
        // Rebuilds the common filter grid, keeping only the columns that filterGrid accepts, in
        // their original order.
        FilterGrid filterGrid = this.getView().getControl("commonfs");
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
        List<Map<String, Object>> cols = new ArrayList<>(filterColumns.size());
        String fieldName = null;
        for(Map<String, Object> info : filterColumns){
            fieldName = (String) info.get("fieldName");
            if(this.filterGrid(fieldName)){
                cols.add(info);
            }
        }
        filterGrid.setFilterColumns(cols);
    }
    private boolean filterGrid(String fieldName){
        // Only the part before the first dot is compared, so org.name and currency.number are kept
        // while billno is dropped; removedPros holds the properties that are kept.
        String[] split = fieldName.split("\\.");
        Set<String> removedPros = new HashSet<>();
        removedPros.add("org");
        removedPros.add("asstacttype");
        removedPros.add("asstact");
        removedPros.add("currency");

        return removedPros.contains(split[0]);
    }
}
