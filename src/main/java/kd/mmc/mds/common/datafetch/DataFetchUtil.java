package kd.mmc.mds.common.datafetch;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据提取：按数据提取方案 mds_datafetchset 从来源实体取数
 */
public class DataFetchUtil {

    /**
     * The rows of the set's source entity, named by its field mapping ("source as target, ..."),
     * plus a field named column that holds the source entity's name.
     */
    public static DataSet fetchDataBySetId(long setId, String column) {
        DynamicObject fetchSet = BusinessDataServiceHelper.loadSingleFromCache(setId, "mds_datafetchset");
        String entity = fetchSet.getString("entity");
        DataSet dataSet = QueryServiceHelper.queryDataSet(DataFetchUtil.class.getName(), entity, fetchSet.getString("fields"), null, null);
        return dataSet.addField("'" + entity + "'", column);
    }
}
