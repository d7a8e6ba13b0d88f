/*
 * Tests balance and ageing formulas run through the launcher against in-memory data, with the
 * query date at month end. Fin bill cases check that settlements and AR-self AP settlements dated
 * after the query date are added back, and that unaudited, written-off and later-dated bills stay
 * out. Bus bill cases check the same for red write-offs. Further cases cover the ALL scope,
 * inclusive ageing group bounds, custom department dimensions with their error texts, and local
 * amounts at seven times the original.
 */
package kd.fi.ar.report.acctage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.ar.example.Launcher;

class AbstractArBcmFormulaExecutorTest {

    // query date 2026-06-30; fin bill 2 is settled after it, bus bill 11 written off after it
    private static final String DATA = "{'bos_org': [{'id': 1, 'number': 'AR01'}],"
            + " 'bd_currency': [{'id': 1, 'number': 'CNY'}],"
            + " 'bos_adminorg': [{'id': 401, 'number': 'D1'}, {'id': 402, 'number': 'D2'}],"
            + " 'ar_finarbill': [" + fin(1, 401, "C", false, "06-01", "06-30", 100) + ","
            + fin(2, 402, "C", false, "05-01", "05-31", 0) + "," + fin(3, 401, "C", false, "07-01", "07-01", 1000) + ","
            + fin(4, 401, "B", false, "06-01", "06-30", 1000) + "," + fin(5, 401, "C", true, "06-01", "06-30", 1000) + ","
            + fin(6, 402, "C", false, "04-01", "05-30", 10) + "],"
            + " 'ar_settlerecord': [" + settle("07-05", 60) + "," + settle("06-20", 10) + "],"
            + " 'ap_settlerecord': [" + apSettle("arself", 40) + "," + apSettle("apself", 5) + "],"
            + " 'ar_busbill': [" + bus(11, false, "06-01", "06-15", 0, "") + "," + bus(12, false, "06-10", "06-25", 226, "")
            + "," + bus(13, false, "07-03", "07-03", 339, "") + "," + bus(21, true, "07-02", "07-02", 0, adjust(11))
            + "," + bus(22, true, "06-20", "06-20", 0, adjust(12)) + "]}";

    private static final String BALANCE = "'valuetype': 'balance'";

    private static String fin(int id, int department, String status, boolean writtenoff, String bizdate,
            String duedate, int amount) {
        // A bill with amount 0 is marked settled and any other as unsettled. Its local amount is
        // seven times the amount.
        return String.format("{'id': %d, 'org': 1, 'asstacttype': 'bd_customer', 'currency': 1, 'department': %d,"
                + " 'billstatus': '%s', 'iswrittenoff': %b, 'bizdate': '2026-%s', 'duedate': '2026-%s',"
                + " 'settlestatus': '%s', 'unsettleamount': %d, 'unsettlelocalamt': %d}", id, department, status,
                writtenoff, bizdate, duedate, amount == 0 ? "settled" : "unsettle", amount, 7 * amount);
    }

    private static String settle(String date, int amount) {
        return String.format("{'org': 1, 'settledate': '2026-%s', 'maincurrency': 1, 'mainasstacttype': 'bd_customer',"
                + " 'billentity': 'ar_finarbill', 'mainbillid': 2, 'totalsettleamt': %d, 'localtotalsettleamt': %d}",
                date, amount, 7 * amount);
    }

    private static String apSettle(String relation, int amount) {
        return String.format("{'org': 1, 'settledate': '2026-07-06', 'maincurrency': 1, 'settlerelation': '%s',"
                + " 'entry': [{'billid': 2, 'settleamt': %d, 'localsettleamt': %d, 'e_billentity': 'ar_finarbill'}]}",
                relation, amount, 7 * amount);
    }

    // amounts tax included: unwoffnotaxamt = unwoffamt / 1.13, local = 7 times
    private static String bus(int id, boolean adjust, String bizdate, String duedate, int amount, String entry) {
        // The no-tax amount uses integer division, so 226 gives 200 and 339 gives 300.
        return String.format("{'id': %d, 'org': 1, 'asstacttype': 'bd_customer', 'currency': 1, 'department': 401,"
                + " 'billstatus': 'C', 'isadjust': %b, 'bizdate': '2026-%s', 'duedate': '2026-%s', 'unwoffamt': %d,"
                + " 'unwofflocamt': %d, 'unwoffnotaxamt': %d, 'entry': [%s]}", id, adjust, bizdate, duedate, amount,
                7 * amount, amount * 100 / 113, entry);
    }

    // a red write-off of 113 (100 without tax) of the blue bill srcId
    private static String adjust(int srcId) {
        // The red entry points to its blue bill through e_srcbillid.
        return "{'e_srcbillid': " + srcId + ", 'e_mostsrcbusbillid': 0, 'e_recamount': -113, 'e_reclocalamt': -791,"
                + " 'e_amount': -100, 'e_localamt': -700}";
    }

    private static JsonNode json(String text) throws IOException {
        // Single quotes become double quotes so the JSON can be written inside Java strings. No
        // value may therefore contain an apostrophe.
        return new ObjectMapper().readTree(text.replace('\'', '"'));
    }

    private static String formula(String id, String scope, String params) {
        return String.format("'%s': {'org': 'AR01', 'currency': 'CNY', 'datascope': '%s', %s}", id, scope, params);
    }

    private static String group(String id, int beginDay, int endDay) {
        // Group formulas age fin bills by their due date.
        return formula(id, "ar_finarbill", "'valuetype': 'groupbalance', 'comparedatefield': 'duedate',"
                + " 'groupbeginday': " + beginDay + ", 'groupendday': " + endDay);
    }

    private static Map<String, String> run(boolean showLocalAmt, boolean onlyContainsAmount, String... formulas)
            throws IOException {
        // All formulas run as one request that shares the month-end date and the local-amount and
        // amount-only flags. The result maps each formula id to its value or to an error text.
        return Launcher.bcm(json("{'lastdayofmonth': '2026-06-30', 'showlocalamt': " + showLocalAmt
                + ", 'onlycontainsamount': " + onlyContainsAmount + ", 'formulas': {" + String.join(",", formulas)
                + "}}"));
    }

    @BeforeEach
    void load() throws IOException {
        // Each test reloads the data, so the changed load in ageingGroupBounds does not reach the
        // other tests.
        Launcher.loadData(json(DATA));
    }

    @Test
    void finBalanceAddsBackSettlementsAfterQueryDate() throws IOException {
        Map<String, String> results = run(false, false, formula("F", "ar_finarbill", BALANCE),
                formula("MAY", "ar_finarbill", BALANCE + ", 'querydate': '2026-05-31'"));
        // 100 + (60 + 40 arself, not apself nor before the date) + 10; unaudited, written-off, later bills left out
        assertEquals("210.00", results.get("F"));
        // bill 1 is dated after May; the settlement of June 20 counts now
        assertEquals("120.00", results.get("MAY"));
    }

    @Test
    void busBalanceAddsBackWriteOffsAfterQueryDate() throws IOException {
        String bus = formula("B", "ar_busbill", BALANCE);
        // bill 11: 0 + 113 written off in July; bill 12: 226 after its June write-off; bill 13 is later
        assertEquals("339.00", run(false, false, bus).get("B"));
        // With onlyContainsAmount the no-tax amounts count: 100 for bill 11's later write-off plus
        // 200 for bill 12.
        assertEquals("300.00", run(false, true, bus).get("B"));
    }

    @Test
    void allEqualsFinPlusBus() throws IOException {
        // The 210 from fin bills plus the 339 from bus bills.
        assertEquals("549.00", run(false, false, formula("A", "ALL", BALANCE)).get("A"));
    }

    @Test
    void ageingGroupBounds() throws IOException {
        Map<String, String> results = run(false, false, group("G0_30", 0, 30), group("G30", 30, 30),
                group("G31_UP", 31, 0), group("G0", 0, 0), group("G1_29", 1, 29));
        // By due date, bill 1 is 0 days old (100), bill 2 is 30 days old (its 100 added back) and
        // bill 6 is 31 days old (10).
        assertEquals("200.00", results.get("G0_30"));
        assertEquals("100.00", results.get("G30"));
        // Begin 31 with end 0 reaches bill 6 with no upper bound, while 0 to 0 holds only bill 1's
        // age of 0.
        assertEquals("10.00", results.get("G31_UP"));
        assertEquals("100.00", results.get("G0"));
        assertEquals("0.00", results.get("G1_29"));
        // bill 6 without its due date is not yet aged
        Launcher.loadData(json(DATA.replace("'2026-05-30'", "null")));
        // With no due date the bill's age counts as 0, so its 10 joins 0–30.
        assertEquals("210.00", run(false, false, group("G0_30", 0, 30)).get("G0_30"));
    }

    @Test
    void customDimensions() throws IOException {
        String dimension = BALANCE + ", 'customdimension1': ";
        Map<String, String> results = run(false, false,
                formula("D1", "ALL", dimension + "'department', 'customdimensionvalue1': 'D1'"),
                formula("D12", "ar_finarbill", dimension + "'department', 'customdimensionvalue1': 'D1, D2'"),
                formula("NONE", "ALL", dimension + "'department'"), formula("TEXT", "ALL", dimension + "'billno'"),
                formula("UNKNOWN", "ALL", dimension + "'foo'"), formula("F", "ar_finarbill", BALANCE));
        // Department D1 holds fin bill 1 (100) and every bus bill (339).
        assertEquals("439.00", results.get("D1"));
        assertEquals("210.00", results.get("D12"));
        // A dimension with no chosen values matches nothing.
        assertEquals("0.00", results.get("NONE"));
        assertEquals("error: java.lang.IllegalArgumentException: property billno must be a basedata property.",
                results.get("TEXT"));
        assertEquals("error: java.lang.IllegalArgumentException: property foo is not found in ar_finarbill",
                results.get("UNKNOWN"));
        // The failing formulas leave the other formulas of the same run unchanged.
        assertEquals("210.00", results.get("F"));
    }

    @Test
    void localAmounts() throws IOException {
        Map<String, String> results = run(true, false, formula("F", "ar_finarbill", BALANCE),
                formula("A", "ALL", BALANCE), group("G0_30", 0, 30));
        // Each local figure is seven times the original: 7 × 210, 7 × 549 and 7 × 200.
        assertEquals("1470.00", results.get("F"));
        assertEquals("3843.00", results.get("A"));
        assertEquals("1400.00", results.get("G0_30"));
    }
}
