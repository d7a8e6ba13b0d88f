/*
 * Names the source bills a balance reads. BalanceQuerier reads the FIN, BUS and RECEIVED parts
 * from the constant's name.
 */
package kd.fi.arapcommon.balance;

/**
 * 余额类型：取哪些源单的流水计算余额
 */
public enum BalanceType {
    AR_FIN, AR_FIN_RECEIVED, AR_BUS, AR_BUS_RECEIVED, AR_FIN_BUS, AR_FIN_BUS_RECEIVED
}
