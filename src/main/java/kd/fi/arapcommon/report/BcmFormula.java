/*
 * Holds consolidation formula parameters as text by formula id, together with one result slot per
 * id. Typed getters parse the text: basedata numbers are looked up as ids, dates are read as ISO
 * dates, and ints default to 0. An executor reads the parameters and stores each outcome with
 * putResult, and callers read it back with getResult.
 */
package kd.fi.arapcommon.report;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 合并报表的取数公式：每个公式 id 的参数（文本）与其结果
 */
public class BcmFormula {

    private final Date lastDayOfMonth;
    private final Map<String, Map<String, String>> formulas;
    /**
     * Holds each formula's computed value or the exception it raised, keyed by formula id.
     */
    private final Map<String, Object> results = new HashMap<>();

    public BcmFormula(Date lastDayOfMonth, Map<String, Map<String, String>> formulas) {
        this.lastDayOfMonth = lastDayOfMonth;
        this.formulas = formulas;
    }

    public Set<String> formulaIdSet() {
        return formulas.keySet();
    }

    public Date getLastDayOfMonth() {
        return lastDayOfMonth;
    }

    public String getString(String formulaId, String key) {
        // An unknown formula id fails with a NullPointerException. A missing key returns null.
        return formulas.get(formulaId).get(key);
    }

    public long getOrgId(String formulaId) {
        return getBasedataId(formulaId, "org", "bos_org");
    }

    public long getBasedataId(String formulaId, String key, String entityName) {
        List<Object> ids = getBasedataIds(formulaId, key, entityName);
        // Returns the first matched id, or 0 when no number matches or the parameter is absent.
        return ids.isEmpty() ? 0L : (Long) ids.get(0);
    }

    // comma-separated numbers
    public List<Object> getBasedataIds(String formulaId, String key, String entityName) {
        // Splits on commas and spaces together and drops empty parts, so "01, 02" gives two
        // numbers. An absent parameter gives none.
        String[] numbers = StringUtils.split(StringUtils.defaultString(getString(formulaId, key)), ", ");
        List<Object> ids = new ArrayList<>();
        for (Row row : QueryServiceHelper.queryDataSet("bcm", entityName, "id",
                new QFilter[] { new QFilter("number", "in", numbers) }, null)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    public Date getDate(String formulaId, String key) {
        String date = getString(formulaId, key);
        // Blank text gives null. Otherwise the trimmed ISO date is taken at the start of that day
        // in the system time zone.
        return StringUtils.isBlank(date) ? null
                : Date.from(LocalDate.parse(date.trim()).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public int getInt(String formulaId, String key) {
        // Blank or absent gives 0. Text that is not an integer throws NumberFormatException.
        return Integer.parseInt(StringUtils.defaultIfBlank(getString(formulaId, key), "0").trim());
    }

    public boolean existsParam(String key) {
        // True when at least one formula has the key, whatever its value.
        return formulas.values().stream().anyMatch(params -> params.containsKey(key));
    }

    public void putResult(String formulaId, Object result) {
        results.put(formulaId, result);
    }

    public Object getResult(String formulaId) {
        return results.get(formulaId);
    }
}
