// Stand-in for the host platform: a permission item is held when the host's grant table names it
// for the user, app and entity.
package kd.bos.servicehelper.permission;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        return DB.queryDataSet("permission", new DBRoute("sys"),
                "select 1 from t_perm_grant where fuserid = ? and fappid = ? and fentity = ? and fpermitem = ?",
                new Object[] {userId, appId, entity, permItemId}).iterator().hasNext();
    }
}
