/*
 * Tests the AR detail report over journal rows of four customers. Each customer's group starts
 * with its opening balance, lists the dated rows of the period with a running balance, and ends
 * with a sum. A total row closes the report, and local balances are shown only where they differ.
 * The cases cover bill scopes, leaving out receipts, filters for customers that are zero or have
 * no rows, and an opening balance that keeps the closing sums unchanged whatever the start date.
 */
package kd.fi.ar.report.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;
import kd.fi.ar.example.Launcher;

class ArDetailListDataRptTest {

    /**
     * Lenient parsing lets the data use single quotes and bare names. row() leaves a comma after
     * every row, which the trailing-comma feature accepts before the closing bracket.
     */
    private static final ObjectMapper JSON = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES,
                    JsonReadFeature.ALLOW_TRAILING_COMMA).build();

    // 101: bills, receipts, settlements, an estimated bill; 102: zero, no June rows; 103: zero after June rows
    // (local balance 1); 104: nonzero, no June rows
    @BeforeAll
    static void loadData() throws Exception {
        // With receipts counted, customer 101 opens the period at 1000 receivable less 300
        // received, which is 700.
        Launcher.loadData(JSON.readTree("{ar_journal: ["
                + row(101, "05-10", "finarbill", "ar_finarbill", "receivableamt: 1000")
                + row(101, "05-20", "receipt", "cas_recbill", "receivedamt: 300")
                + row(101, "06-05", "finarbill", "ar_finarbill", "receivableamt: 500")
                + row(101, "06-08", "busbill", "ar_busbill", "estimatedamt: 200")
                + row(101, "06-12", "arapsettle", "ap_settlerecord", "receivableamt: -100")
                + row(101, "06-20", "recsettle", "ar_settlerecord", "receivableamt: -300, receivedamt: -300")
                + row(101, "06-25", "receipt", "cas_recbill", "receivedamt: 50")
                + row(101, "07-01", "finarbill", "ar_finarbill", "receivableamt: 9")
                + row(102, "04-01", "finarbill", "ar_finarbill", "receivableamt: 50")
                + row(102, "04-02", "arapsettle", "ar_settlerecord", "receivableamt: -50")
                + row(103, "06-15", "finarbill", "ar_finarbill", "receivableamt: 70")
                + row(103, "06-26", "arapsettle", "ar_settlerecord", "receivableamt: -70, localreceivableamt: -69")
                + row(104, "05-01", "finarbill", "ar_finarbill", "receivableamt: 40") + "]}"));
    }

    // a journal row of org 1, currency 1, billno its date; local amounts equal the amounts unless given (last key wins)
    private static String row(long asstact, String date, String biztype, String source, String amounts) {
        // The regex puts local in front of each amount key that does not already start with it,
        // and the given amounts follow. For 103's settlement this yields localreceivableamt twice,
        // -70 and then -69, so its local amount is -69 and its local balance ends at 1.
        return String.format("{org: 1, asstacttype: 'bd_customer', asstact: %d, currency: 1, bizdate: '2026-%s',"
                + " billno: '%s', biztype: '%s', sourcebilltype: '%s', sourcebillid: 1, %s, %s},", asstact, date, date,
                biztype, source, amounts.replaceAll("\\b(?!local)(\\w+amt)", "local$1"), amounts);
    }

    // the report's rows as "asstact billno-or-type balance[/localbalance when it differs]"
    private static List<String> report(String filter) throws Throwable {
        // The filter text comes after the defaults, so a repeated key such as billscope or
        // startdate replaces the default.
        DataSet result = Launcher.detail(JSON.readTree("{orgs: [1], q_asstacttype: 'bd_customer', bd_customer: [101,"
                + " 102, 103, 104], currencys: [1], startdate: '2026-06-01', stopdate: '2026-06-30', billscope:"
                + " 'ar_finarbill', containsreceived: true, " + filter + "}"));
        List<String> rows = new ArrayList<>();
        for (Row row : result) {
            String balance = row.getBigDecimal("balance").stripTrailingZeros().toPlainString();
            String local = row.getBigDecimal("localbalance").stripTrailingZeros().toPlainString();
            // Detail rows (sumlevel 0) show their bill number, and summary rows show their type.
            rows.add(row.get("asstact") + " " + (row.getInteger("sumlevel") == 0 ? row.get("billno") : row.get("type"))
                    + " " + balance + (balance.equals(local) ? "" : "/" + local));
        }
        return rows;
    }

    private static List<String> groups(String filter) throws Throwable {
        // Keeps each group's first token in report order. The total row gives null.
        return report(filter).stream().map(row -> row.split(" ")[0]).distinct().collect(Collectors.toList());
    }

    @Test
    void detailReportRunsBalanceAcrossGroups() throws Throwable {
        // For 101, 700 + 500 − 100 gives 1100. The receipt settlement moves receivable and
        // received by 300 each and leaves 1100, and the later receipt of 50 leaves 1050. The
        // estimated bus bill and the row after the period are not counted. The total is 40 + 0 + 0
        // + 1050, and locally it is 1091 because of 103.
        assertEquals(Arrays.asList("104 periodbalance 40", "104 sum 40",
                "103 periodbalance 0", "103 06-15 70", "103 06-26 0/1", "103 sum 0/1",
                "102 periodbalance 0", "102 sum 0",
                "101 periodbalance 700", "101 06-05 1200", "101 06-12 1100", "101 06-20 1100", "101 06-25 1050",
                "101 sum 1050", "null totalsum 1090/1091"), report(""));
    }

    @Test
    void billScopes() throws Throwable {
        // Bus bills alone open at −300 from the earlier receipt, go to −100 after the estimated
        // 200, and end at −150 after the 50 received.
        assertEquals(Arrays.asList("101 periodbalance -300", "101 06-08 -100", "101 06-25 -150", "101 sum -150",
                "null totalsum -150"), report("billscope: 'ar_busbill'"));
        // With ALL, 101's estimated 200 joins the fin rows, so every later balance is 200 higher.
        assertEquals(Arrays.asList("101 periodbalance 700", "101 06-05 1200", "101 06-08 1400", "101 06-12 1300",
                "101 06-20 1300", "101 06-25 1250", "101 sum 1250"), report("billscope: 'ALL'").subList(8, 15));
        KDBizException e = assertThrows(KDBizException.class, () -> report("billscope: 'ar_other'"));
        assertEquals("Unsupported Report Data Source : ar_other", e.getMessage());
    }

    @Test
    void withoutReceivedReceiptsAreLeftOutAndTheirSettlementsCountAsSettled() throws Throwable {
        // Without receipts the opening is 1000, the receipt row drops out, and the receipt
        // settlement cuts the receivable by 300.
        assertEquals(Arrays.asList("101 periodbalance 1000", "101 06-05 1500", "101 06-12 1400", "101 06-20 1100",
                "101 sum 1100"), report("containsreceived: false").subList(8, 13));
    }

    @Test
    void zeroAndNullFilters() throws Throwable {
        // A zero balance drops 102 and 103, no rows in the period drops 104 and 102, and only both
        // together drop 102.
        assertEquals(Arrays.asList("104", "101", "null"), groups("notshowzero: true"));
        assertEquals(Arrays.asList("103", "101", "null"), groups("notshownull: true"));
        assertEquals(Arrays.asList("104", "103", "101", "null"), groups("notshownullandzero: true"));
        // the local balance of 103 is not zero
        assertEquals(Arrays.asList("104", "103", "101", "null"), groups("notshowzero: true, showmaincurrency: true"));
    }

    @Test
    void openingBalanceCarriesEarlierMovements() throws Throwable {
        for (String scope : new String[]{"", "billscope: 'ALL', containsreceived: false, ", "billscope: 'ar_busbill', "}) {
            // The sum rows must match for every start date, in each of the three scopes.
            List<String> closing = sums(report(scope));
            for (String start : new String[]{"2026-01-01", "2026-06-12", "2026-06-30"}) {
                assertEquals(closing, sums(report(scope + "startdate: '" + start + "'")));
            }
        }
        // A start in mid-month moves 101's earlier fin bill into the opening balance: 700 + 500.
        assertEquals("101 periodbalance 1200", report("startdate: '2026-06-12'").get(8));
    }

    private static List<String> sums(List<String> rows) {
        return rows.stream().filter(row -> row.contains("sum")).collect(Collectors.toList());
    }
}
