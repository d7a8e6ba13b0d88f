package kd.fi.arapcommon.report;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 合并报表的取数公式：每个公式 id 的参数（文本）与其结果
 */
public class BcmFormula {

    private final Date lastDayOfMonth;
    private final Map<String, Map<String, String>> formulas;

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
        return formulas.get(formulaId).get(key);
    }

    public long getOrgId(String formulaId) {
        throw new UnsupportedOperationException("issue 4");
    }

    public long getBasedataId(String formulaId, String key, String entityName) {
        throw new UnsupportedOperationException("issue 4");
    }

    public List<Object> getBasedataIds(String formulaId, String key, String entityName) {
        throw new UnsupportedOperationException("issue 4");
    }

    public Date getDate(String formulaId, String key) {
        throw new UnsupportedOperationException("issue 4");
    }

    public int getInt(String formulaId, String key) {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean existsParam(String key) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void putResult(String formulaId, Object result) {
        throw new UnsupportedOperationException("issue 4");
    }

    public Object getResult(String formulaId) {
        throw new UnsupportedOperationException("issue 4");
    }
}
