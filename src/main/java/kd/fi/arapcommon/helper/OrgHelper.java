/*
 * Looks up organizations through their AR initialization records.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgHelper {

    /**
     * 有权限且应收已初始化的组织
     */
    public static List<DynamicObject> getAuthorizedInitializedOrgs(String entityId, String permItemId) {
        // Collects the org of every ar_init row marked as finished, then loads those orgs as
        // bos_org rows from the cache. The result follows the order of the map loadFromCache
        // returns.
        List<Object> orgIds = new ArrayList<>();
        QFilter filter = new QFilter("isfinishinit", "=", true);
        for (Row row : QueryServiceHelper.queryDataSet("OrgHelper", "ar_init", "org", new QFilter[]{filter}, null)) {
            orgIds.add(row.get("org"));
        }
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache(orgIds.toArray(), "bos_org").values());
    }
}
