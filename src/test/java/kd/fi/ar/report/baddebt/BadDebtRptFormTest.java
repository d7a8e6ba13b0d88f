/*
 * Tests the bad debt report's filter form through a form view. The view writes each tip, update,
 * show, visibility change and query it issues to a log list, and the assertions read the newest
 * entries. The data gives two initialized orgs with their own currencies and period types, ageing
 * schemes of which org 2's only one has status A, and two report rows for hyperlinks. The cases
 * cover defaults on opening, F7 filters, checks before a query and the parameter it sends, column
 * rules on post-back, fields that clear or lock each other, group settings, drill-down links and
 * opening from the accrual list.
 */
package kd.fi.ar.report.baddebt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.fi.ar.example.Launcher;
import kd.fi.arapcommon.report.acctage.AcctageGroup;

class BadDebtRptFormTest {

    /**
     * Org 1 uses currency 1 and period type 1, where period 11 is an adjusting period and 12 is
     * not. Org 2 uses currency 2 and period type 2. Scheme 2 holds the named sections a (0 to 30)
     * and b (from 31, end day 0). Report row 0 points to prepare bill 501 and its source fin bill
     * 601, and row 1 points to bill 502, whose source type is fromeas.
     */
    private static final String DATA = "{'bos_org':[{'id':1},{'id':2}], 'bd_currency':[{'id':1},{'id':2}], 'bd_customer':[{'id':101}],"
            + " 'ar_init':[{'org':1,'standardcurrency':1,'periodtype':1,'isfinishinit':true},"
            + " {'org':2,'standardcurrency':2,'periodtype':2,'isfinishinit':true}],"
            + " 'bd_period':[{'id':11,'periodtype':1,'begindate':'2000-01-01','enddate':'2099-12-31','isadjustperiod':true},"
            + " {'id':12,'periodtype':1,'begindate':'2000-01-01','enddate':'2099-12-31','isadjustperiod':false},"
            + " {'id':21,'periodtype':2,'begindate':'2000-01-01','enddate':'2099-12-31','isadjustperiod':false}],"
            + " 'ar_accrualaging':[{'id':1,'createorg':1,'status':'C','enable':'1','entry':[{'e_startday':0,'e_endday':0}]},"
            + " {'id':2,'createorg':1,'status':'C','enable':'1','entry':[{'e_startday':0,'e_endday':30,'e_section':'a'},"
            + " {'e_startday':31,'e_endday':0,'e_section':'b'},{'e_startday':0,'e_endday':0}]},"
            + " {'id':3,'createorg':2,'status':'A','enable':'1','entry':[{'e_startday':1,'e_endday':9}]}],"
            + " 'ar_baddebtpreparebill':[{'id':501,'billsrctype':'x'},{'id':502,'billsrctype':'fromeas'}],"
            + " 'rows':[{'id':501,'sourceentity':'ar_finarbill','srcid':601,'asstacttype':'bd_customer',"
            + " 'asstact':{'id':101},'currency':{'id':2},'period':{'id':12}},{'id':502}]}";

    /**
     * Receives every message the form view reports, in order.
     */
    private final List<String> log = new ArrayList<>();

    @BeforeEach
    void load() throws Exception {
        load(DATA);
        // Org 1 is the current org in each test unless the test changes it.
        RequestContext.get().setOrgId(1);
    }

    private static void load(String json) throws Exception {
        Launcher.loadData(new ObjectMapper().readTree(json.replace('\'', '"')));
    }

    private FormView open() {
        return open(new HashMap<>());
    }

    private FormView open(Map<String, Object> params) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("ar_baddebtrpt");
        parameter.setCustomParams(params);
        return new FormView(parameter, null, log::add);
    }

    private static String get(FormView view, String... fields) {
        String values = "";
        for (String field : fields) {
            // Values are joined with single spaces and the leading space is cut below, so at least
            // one field must be given.
            values += " " + FormView.display(view.getModel().getValue(field));
        }
        return values.substring(1);
    }

    private static void set(FormView view, String field, Object value) {
        view.getModel().setValue(field, value);
    }

    private String last(int back) {
        // last(0) is the newest log entry and last(1) is the one before it.
        return log.get(log.size() - 1 - back);
    }

    @Test
    void opensWithTheOrgsDefaults() {
        // Org 3 is not initialized, so the form opens with org 1, its non-adjusting period 12 and
        // its currency 1.
        RequestContext.get().setOrgId(3);
        assertEquals("[1] [12] [1]", get(open(), "orgs", "accrualperiod", "q_currency"));
        // Opening also sets the common filter columns.
        assertEquals("commonfs columns [org.name, asstacttype, asstact.name, currency.name]", last(0));
        RequestContext.get().setOrgId(2);
        // Org 2 opens with its own period 21 and currency 2.
        assertEquals("[2] [21] [2]", get(open(), "orgs", "accrualperiod", "q_currency"));
    }

    @Test
    void f7ListsInitializedOrgsAndTheirPeriods() {
        FormView view = open();
        // The org F7 lists only the orgs that finished initialization.
        assertEquals("id in [1, 2]", view.<BasedataEdit>getControl("orgs").showF7().toString());
        set(view, "orgs", new Object[]{1L, 2L});
        // With both orgs chosen, periods of both period types are offered and adjusting periods
        // are left out.
        assertEquals("periodtype in [1, 2] and (isadjustperiod = false)", view.<BasedataEdit>getControl("accrualperiod").showF7().toString());
    }

    @Test
    void queryChecksFiltersThenBuildsTheParam() throws Exception {
        FormView view = open();
        // No data range has been chosen yet, so the query stops with a tip.
        view.query();
        assertEquals("tip: 请选择数据范围。", last(0));
        set(view, "datarange", "ar_finarbill");
        set(view, "bd_customer", new Object[]{101L});
        set(view, "q_asstacttype", "bd_customer");
        view.query();
        // The groups come from scheme 2's named sections. Its unnamed 0–0 entry is left out, and
        // section b, with end day 0, has no endDay. Currency 1 and period 12 are the opening
        // defaults.
        assertEquals("query {\"baddebtparam\":{\"entity\":\"ar_finarbill\",\"orgIds\":[1],\"currencyIds\":[1],"
                + "\"asstactType\":\"bd_customer\",\"asstactPks\":[101],\"groups\":[{\"displayName\":\"a\",\"beginDay\":0,"
                + "\"endDay\":30},{\"displayName\":\"b\",\"beginDay\":31}],\"recoverHistoryData\":false,\"autoSum\":false,"
                + "\"showLocalAmt\":false,\"showByBill\":false,\"hyperLink\":false,\"showPeriodResult\":false,\"periodIds\":[12]}}", last(0));
        set(view, "showperiodresult", true);
        view.query();
        // With period results shown, the accrual period is cleared and sent as 0.
        assertTrue(last(0).endsWith("\"showPeriodResult\":true,\"periodIds\":[0]}}"));
        // org 2 has no group in force
        set(view, "orgs", new Object[]{2L});
        // Org 2's only scheme has status A, so no group is found and the query throws.
        assertEquals("未找到匹配的计提账龄分组，请检查。", assertThrows(KDBizException.class, view::query).getMessage());
        // no org initialized
        load("{}");
        open().query();
        // With no org initialized, the org stays empty and both tips appear in turn.
        assertEquals("tip: 请选择结算组织。 tip: 请选择数据范围。", last(1) + " " + last(0));
    }

    @Test
    void postBackChecksTheColumnsChosen() {
        FormView view = open();
        // Dropping the base amount is refused with a tip, and the field is then updated.
        view.postBack("showqtycols", "baddebtamt");
        assertEquals("tip: “汇总值”中“坏账计提基数”为必选项。 update showqtycols", last(1) + " " + last(0));
        set(view, "showlocalamt", true);
        view.postBack("showqtycols", "standardamt");
        // With local amounts on, the local base amount is required as well.
        assertEquals("tip: “汇总值”中“坏账计提基数(本位币)”为必选项。", last(1));
        view.postBack("showkeycols", "asstact");
        assertEquals("tip: “汇总依据”中选项“往来类型”必选！", last(1));
        // Refused choices are not kept: all four amount columns come back and no key column is
        // set.
        assertEquals("standardamt,standardlocalamt,baddebtamt,baddebtlocalamt null", get(view, "showqtycols", "showkeycols"));
        view.postBack("showqtycols", "standardamt,standardlocalamt");
        view.postBack("showkeycols", "asstacttype");
        // Choices that keep the required columns are accepted.
        assertEquals("standardamt,standardlocalamt asstacttype", get(view, "showqtycols", "showkeycols"));
    }

    @Test
    void fieldsFollowEachOther() {
        FormView view = open();
        set(view, "showlocalamt", true);
        set(view, "showlocalamt", false);
        // Turning local amounts off removes the local columns again.
        assertEquals("standardamt,baddebtamt", get(view, "showqtycols"));
        String[] fields = {"bd_customer", "bd_supplier", "bos_user"};
        for (String type : new String[]{"bd_customer", "bd_supplier", "bos_user", null}) {
            for (String field : fields) {
                set(view, field, new Object[]{1L});
            }
            set(view, "q_asstacttype", type);
            for (String field : fields) {
                // Choosing an account type keeps only its own account field, and a null type
                // clears all three.
                assertEquals(field.equals(type), view.getModel().getValue(field) != null, field);
            }
        }
        set(view, "showperiodresult", true);
        // Showing period results clears and disables the accrual period, and hiding them enables
        // it again.
        assertEquals("null enable false accrualperiod", get(view, "accrualperiod") + " " + last(0));
        set(view, "showperiodresult", false);
        assertEquals("enable true accrualperiod", last(0));
        set(view, "orgs", null);
        // Clearing the orgs restores the default org 1.
        assertEquals("[1]", get(view, "orgs"));
    }

    @Test
    void groupSettingGivesTheQueryItsGroups() {
        FormView view = open();
        set(view, "datarange", "all");
        view.invokeOperation("groupset");
        // The group setting opens as a modal with the AR flag and the setting plugin, and its
        // close callback is named groupset.
        assertEquals("show ap_acctagesetting Modal caption null params {isAr=true} plugins "
                + "[kd.fi.arapcommon.report.acctage.AcctageRptSettingPlugin] callback groupset", last(0));
        view.close("groupset", Arrays.asList(new AcctageGroup("x", 5, null)));
        // Closing with a group list refreshes the report, and the next query carries that group. A
        // null end day is left out of the JSON.
        assertEquals("operation refresh", last(1));
        assertTrue(last(0).contains("\"groups\":[{\"displayName\":\"x\",\"beginDay\":5}]"));
    }

    @Test
    void hyperlinksShowBillsOrDrillDown() {
        FormView view = open();
        set(view, "datarange", "all");
        ReportList list = view.getControl("reportlistap");
        // The report list is filled straight from the stored rows: row 0 is 501 and row 1 is 502.
        list.getRows().addAll(DataStore.rows("rows"));
        list.click("baddebtbillno", 0);
        // The bad debt bill number opens the row's prepare bill in view mode.
        assertEquals("show ar_baddebtpreparebill MainNewTabPage pk 501 VIEW caption null params {} plugins []", last(0));
        list.click("billno", 0);
        // The bill number opens the row's source bill.
        assertEquals("show ar_finarbill MainNewTabPage pk 601 VIEW caption null params {} plugins []", last(0));
        list.click("billno", 1);
        // Row 1's prepare bill came from fromeas, so only a message is shown.
        assertEquals("message: source bill from eas can not show", last(0));
        list.click("standardamt_0_30", 0);
        // An amount column drills into a child view. The child view takes the row's account type,
        // customer, currency and period, shows bills one by one and covers all data ranges.
        assertEquals("bd_customer [101] [2] [12] true all", get(view.getChildView(), "q_asstacttype", "bd_customer",
                "q_currency", "accrualperiod", "showbybill", "datarange"));
        assertTrue(last(4).contains("caption 计提明细"));
        // The child view hides the group setting button and the filter panel.
        assertEquals("visible false groupset_btn visible false reportfilterap", last(2) + " " + last(1));
        assertTrue(last(0).contains("\"hyperLink\":true"));
        // The 0_30 column narrows the groups to section a, and the 31_max column narrows them to
        // section b.
        assertTrue(last(0).contains("\"groups\":[{\"displayName\":\"a\",\"beginDay\":0,\"endDay\":30}],"));
        list.click("standardamt_31_max", 0);
        assertTrue(last(0).contains("\"groups\":[{\"displayName\":\"b\",\"beginDay\":31}],"));
        list.click("baddebtamt_0_30", 0);
        // The bad debt amount column does not narrow the groups, so both remain.
        assertTrue(last(0).contains("\"groups\":[{\"displayName\":\"a\",\"beginDay\":0,\"endDay\":30},{\"displayName\":\"b\",\"beginDay\":31}],"));
    }

    @Test
    void accrueListOpensItsOrgAndPeriod() {
        Map<String, Object> params = new HashMap<>();
        params.put("hyperLinkKey", "baddebtaccruelist");
        params.put("orgId", 1L);
        params.put("periodId", 11L);
        params.put("isPeriod", false);
        // Opening from the accrual list takes the org and period passed in, even the adjusting
        // period 11. It sets no currency, covers all data ranges and leaves period results off.
        assertEquals("[1] [11] null all false", get(open(params), "orgs", "accrualperiod", "q_currency", "datarange", "showperiodresult"));
        assertTrue(last(0).contains("\"entity\":\"all\"") && last(0).contains("\"periodIds\":[11]"));
    }
}
