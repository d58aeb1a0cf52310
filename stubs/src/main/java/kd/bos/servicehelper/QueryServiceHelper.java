// Stand-in for the host platform: entity queries over the one database. Entity x is table t_x,
// property p is column fp, id is fid; a dotted path follows the foreign keys with left joins and
// keeps its dotted text as the result's field name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Tables and columns come straight from naming rules here, while the platform's query helper
 * resolves entities and properties through their metadata.
 */
public class QueryServiceHelper {
    private static final DBRoute ROUTE = new DBRoute("orm");

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return query(entity, selectFields, filters, orderBy, 0, algoKey);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        DataSet dataSet = query(entity, selectFields, filters, orderBy, top, entity);
        String[] names = dataSet.getRowMeta().getFieldNames();
        for (Row row : dataSet) {
            DynamicObject object = new DynamicObject();
            for (String name : names) {
                object.set(name, row.get(name));
            }
            result.add(object);
        }
        return result;
    }

    private static DataSet query(String entity, String selectFields, QFilter[] filters, String orderBy, int top, String algoKey) {
        Map<String, String> aliases = new HashMap<>();
        StringBuilder joins = new StringBuilder();
        List<String> columns = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            if (!item.isBlank()) {
                String[] parts = item.trim().split("(?i)\\s+as\\s+");
                columns.add(column(entity, parts[0], aliases, joins) + " as \"" + parts[parts.length - 1] + "\"");
            }
        }
        List<String> conditions = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (int i = 0; filters != null && i < filters.length; i++) {
            if (filters[i] != null) {
                conditions.add(filters[i].toSql(p -> column(entity, p, aliases, joins), params));
            }
        }
        List<String> orders = new ArrayList<>();
        if (orderBy != null && !orderBy.isBlank()) {
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                orders.add(column(entity, parts[0], aliases, joins) + (parts.length > 1 ? " " + parts[1] : ""));
            }
        }
        String sql = "select " + String.join(", ", columns) + " from t_" + entity + " t0" + joins
                + (conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions))
                + (orders.isEmpty() ? "" : " order by " + String.join(", ", orders))
                + (top > 0 ? " limit " + top : "");
        return DB.queryDataSet(algoKey, ROUTE, sql, params.toArray());
    }

    /** The column of a property path, joining the tables its references lead through. */
    private static String column(String entity, String path, Map<String, String> aliases, StringBuilder joins) {
        String[] parts = path.trim().split("\\.");
        String alias = "t0";
        String table = "t_" + entity;
        String prefix = "";
        for (int i = 0; i < parts.length - 1; i++) {
            String reference = "f" + parts[i];
            String target = DB.foreignKeys(table).get(reference);
            if (target == null) {
                throw new IllegalArgumentException("Illegal field: " + path);
            }
            prefix += "." + parts[i];
            String next = aliases.get(prefix);
            if (next == null) {
                next = "t" + (aliases.size() + 1);
                aliases.put(prefix, next);
                joins.append(" left join ").append(target).append(' ').append(next)
                        .append(" on ").append(next).append(".fid = ").append(alias).append('.').append(reference);
            }
            alias = next;
            table = target;
        }
        return alias + ".f" + parts[parts.length - 1];
    }
}
