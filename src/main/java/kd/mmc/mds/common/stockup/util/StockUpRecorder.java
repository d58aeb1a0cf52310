package kd.mmc.mds.common.stockup.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 备货状态手动调整记录：t_mds_stockuprecord 每个计划订单、项目一条，及调整历史 t_mds_stockupadjust
 */
public class StockUpRecorder {

    private static final DBRoute ROUTE = new DBRoute("scm");

    /**
     * A record for every (planid, projectid) of the rows that has none yet.
     */
    public static void initUpdateRecord(DataSet dataSet) {
        Map<String, DynamicObject> records = loadRecords();
        for (Row row : dataSet) {
            String key = key(row.getLong("planid"), row.getLong("projectid"));
            if (!records.containsKey(key)) {
                DB.update(ROUTE, "insert into t_mds_stockuprecord (fplanid, fprojectid) values (?, ?)",
                    new Object[] {row.getLong("planid"), row.getLong("projectid")});
                records.put(key, null);
            }
        }
    }

    /**
     * The record's status column for field takes value: an object's primary key, or the value itself.
     */
    public static void updateRecord(long planId, long projectId, String field, Object value) {
        if (!StockUpStatusHelper.STATUS_FIELDS.contains(field)) {
            throw new IllegalArgumentException("Not a stock-up status field: " + field);
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject)value).getPkValue();
        }
        DB.update(ROUTE, "update t_mds_stockuprecord set f" + field + " = ? where fplanid = ? and fprojectid = ?",
            new Object[] {value, planId, projectId});
    }

    /**
     * A line in the adjust history.
     */
    public static void addAdjustRecord(String field, DynamicObject before, DynamicObject after, String reason, long planId,
        long projectId) {
        DB.update(ROUTE, "insert into t_mds_stockupadjust (ffield, fbeforestatus, fafterstatus, freason, fplanid, fprojectid) "
            + "values (?, ?, ?, ?, ?, ?)", new Object[] {field, before == null ? null : before.getPkValue(),
                after == null ? null : after.getPkValue(), reason, planId, projectId});
    }

    /**
     * Every record, by {@link #key}; each holds planid, projectid and one status id per status field.
     */
    public static Map<String, DynamicObject> loadRecords() {
        Map<String, DynamicObject> records = new HashMap<>();
        String fields = "planid, projectid, " + String.join(", ", StockUpStatusHelper.STATUS_FIELDS);
        for (DynamicObject record : QueryServiceHelper.query("mds_stockuprecord", fields, null, null, 0)) {
            records.put(key(record.getLong("planid"), record.getLong("projectid")), record);
        }
        return records;
    }

    public static String key(Object planId, Object projectId) {
        return planId + "_" + projectId;
    }
}
