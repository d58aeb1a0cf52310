// Stand-in for the host platform: loads one entity row as an object whose properties are its
// columns without the leading f (a reference holds the referenced id).
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        DataSet dataSet = DB.queryDataSet(entity, new DBRoute("orm"), "select * from t_" + entity + " where fid = ?", new Object[] {pk});
        for (Row row : dataSet) {
            DynamicObject object = new DynamicObject();
            for (String column : dataSet.getRowMeta().getFieldNames()) {
                object.set(column.substring(1), row.get(column));
            }
            return object;
        }
        return null;
    }
}
