/*
 * Derives stock-up statuses for each (planid, projectid) row. Rules from mds_stockupstatusrule are
 * read in seq order, and each one filters a copy of the data set with its condition. The first
 * rule a row matches fills that field's slot in a Long array keyed by StockUpRecorder.key. A
 * second copy is then rebuilt with five status-id columns and two number columns added, and a
 * non-null value in the row's stored record overrides the rule result. The data set passed in is
 * iterated only through copies.
 */
package kd.mmc.mds.common.stockup.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 备货状态计算：按备货状态规则 mds_stockupstatusrule 计算各状态列，手动调整记录优先
 */
public class StockUpStatusHelper {

    /** 北极星状态、柜体配置、P件结构件备货齐套、寿命件历史备货、P件采购件备货齐套 */
    public static final List<String> STATUS_FIELDS =
        List.of("polarisstatus", "cabinconfig", "backupbom", "backuphis", "backupcustmor");

    /** The fields that also get the status number, as field + "number". */
    private static final List<String> NUMBER_FIELDS = List.of("polarisstatus", "cabinconfig");

    /**
     * Adds the status fields (status ids) and their number fields. For each status field a row takes the status of
     * the first rule, by seq, whose condition it meets; a status set in the row's record wins. A condition that names
     * a field the rows lack throws the data set's Illegal field error.
     */
    public static DataSet calcStockUpStatus(DataSet dataSet) {
        // Maps each key to an array with one slot per STATUS_FIELDS entry, in the same order.
        Map<String, Long[]> ruleStatus = new HashMap<>();
        for (DynamicObject rule : QueryServiceHelper.query("mds_stockupstatusrule", "field, condition, status", null, "seq", 0)) {
            // Rules for a field outside STATUS_FIELDS are ignored.
            int index = STATUS_FIELDS.indexOf(rule.getString("field"));
            if (index < 0) {
                continue;
            }
            // Each rule filters its own copy, which leaves dataSet for the build below.
            for (Row row : dataSet.copy().where(rule.getString("condition"), new HashMap<>())) {
                Long[] status = ruleStatus.computeIfAbsent(key(row), k -> new Long[STATUS_FIELDS.size()]);
                // Rules arrive in seq order, so only the first match per field sets the slot. For
                // example, if the rules with seq 1 and seq 2 both match a row, seq 1's status is
                // kept.
                if (status[index] == null) {
                    status[index] = rule.getLong("status");
                }
            }
        }
        Map<Object, String> numbers = new HashMap<>();
        for (DynamicObject status : QueryServiceHelper.query("mds_stockupstatus", "id, number", null, null, 0)) {
            numbers.put(status.getLong("id"), status.getString("number"));
        }
        Map<String, DynamicObject> records = StockUpRecorder.loadRecords();

        // The output layout is the source fields, then STATUS_FIELDS, then NUMBER_FIELDS. With 3
        // source fields, polarisstatus is at index 3 and cabinconfignumber at index 9.
        Field[] source = dataSet.getRowMeta().getFields();
        List<Field> fields = new ArrayList<>(Arrays.asList(source));
        STATUS_FIELDS.forEach(f -> fields.add(new Field(f, DataType.LongType, true)));
        NUMBER_FIELDS.forEach(f -> fields.add(new Field(f + "number", DataType.StringType, true)));
        DataSetBuilder builder = Algo.create(StockUpStatusHelper.class.getName()).createDataSetBuilder(new RowMeta(fields.toArray(new Field[0])));
        for (Row row : dataSet.copy()) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < source.length; i++) {
                values[i] = row.get(source[i].getName());
            }
            // A row that no rule matched gets an all-null array.
            Long[] status = ruleStatus.getOrDefault(key(row), new Long[STATUS_FIELDS.size()]);
            DynamicObject record = records.get(key(row));
            for (int i = 0; i < STATUS_FIELDS.size(); i++) {
                // A manual value wins only when it is non-null. An empty column in the record
                // falls back to the rule result.
                Object manual = record == null ? null : record.get(STATUS_FIELDS.get(i));
                values[source.length + i] = manual != null ? manual : status[i];
            }
            for (int i = 0; i < NUMBER_FIELDS.size(); i++) {
                // The number is looked up from the id actually chosen, so a manual status gets its
                // own number. An id missing from mds_stockupstatus gives null.
                Object id = values[source.length + STATUS_FIELDS.indexOf(NUMBER_FIELDS.get(i))];
                values[source.length + STATUS_FIELDS.size() + i] = id == null ? null : numbers.get(((Number)id).longValue());
            }
            builder.append(values);
        }
        return builder.build();
    }

    private static String key(Row row) {
        return StockUpRecorder.key(row.getLong("planid"), row.getLong("projectid"));
    }
}
