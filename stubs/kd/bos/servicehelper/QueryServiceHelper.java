// Platform stand-in: ORM queries over the data store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("issue 3");
    }
}
