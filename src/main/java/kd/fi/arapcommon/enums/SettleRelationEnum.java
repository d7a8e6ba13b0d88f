/*
 * Settlement relation kinds, each carrying the lowercase code that getValue returns, e.g. ARSELF
 * gives "arself".
 */
package kd.fi.arapcommon.enums;

/**
 * 结算关系
 */
public enum SettleRelationEnum {
    APARSETTLE("aparsettle"), ARSELF("arself");

    private final String value;

    SettleRelationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
