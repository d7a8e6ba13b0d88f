package kd.fi.arapcommon.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgHelper {

    /**
     * 有权限且应收已初始化的组织
     */
    public static List<DynamicObject> getAuthorizedInitializedOrgs(String entityId, String permItemId) {
        throw new UnsupportedOperationException("issue 5");
    }
}
