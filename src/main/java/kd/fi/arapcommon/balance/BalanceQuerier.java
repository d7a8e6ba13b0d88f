package kd.fi.arapcommon.balance;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * 期初余额查询
 */
public class BalanceQuerier {

    private final BalanceType balanceType;

    public BalanceQuerier(BalanceType balanceType) {
        this.balanceType = balanceType;
    }

    public DataSet queryBalance(List<Long> orgIds, Date startDate, List<String> dimensions, List<QFilter> filters) {
        throw new UnsupportedOperationException("issue 3");
    }
}
