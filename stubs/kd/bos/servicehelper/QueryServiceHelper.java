// Platform stand-in: ORM queries over the data store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Expression;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * algoKey is ignored here and the rows come from the in-memory DataStore, unlike the platform,
     * which runs the query against the database.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        List<Expression> items = Expression.items(selectFields);
        List<Object[]> rows = new ArrayList<>();
        for (Function<String, Object> row : rows(entityName, selectFields, filters)) {
            rows.add(items.stream().map(e -> e.eval(row)).toArray());
        }
        DataSet dataSet = new DataSet(Expression.meta(items), rows);
        return orderBy == null ? dataSet : dataSet.orderBy(orderBy.split(","));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !rows(entityName, "", filters).isEmpty();
    }

    // one per entry row when the query names entry.x
    private static List<Function<String, Object>> rows(String entityName, String selectFields, QFilter[] filters) {
        boolean byEntry = (selectFields + Arrays.toString(filters)).contains("entry.");
        List<Function<String, Object>> rows = new ArrayList<>();
        for (DynamicObject header : DataStore.rows(entityName)) {
            List<DynamicObject> entries = header.getDynamicObjectCollection("entry");
            for (DynamicObject entry : byEntry && entries != null && !entries.isEmpty() ? entries
                    : Collections.<DynamicObject>singletonList(null)) {
                Function<String, Object> row = field -> {
                    String key = field.toLowerCase();
                    return !key.startsWith("entry.") ? header.get(key) : entry == null ? null : entry.get(key.substring(6));
                };
                if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
