/*
 * Maps a balance field name to its journal field name. The mapper for either ledger returns the
 * name unchanged.
 */
package kd.fi.arapcommon.balance;

/**
 * 余额字段与流水字段的映射
 */
public class BalJouMapper {

    public static BalJouMapper getMapper(boolean isAp) {
        return new BalJouMapper();
    }

    public String getJournalField(String balanceField) {
        return balanceField;
    }
}
