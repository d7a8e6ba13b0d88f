/*
 * Computes the formulas held in a BcmFormula. Callers read the outcomes back from that same object
 * once execute returns.
 */
package kd.fi.arapcommon.report;

/**
 * 合并报表取数公式的执行器
 */
public interface BcmFormulaExecutor {

    void execute(BcmFormula bcmFormula);
}
