package kd.mmc.mds.common.plandata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计划数据扩展字段设置：mds_plandatafields 中按计划数据类型配置的扩展字段
 */
public class PlanDataFieldsSetter {

    /**
     * The aliases of the extension fields set up for a plan data type, in the order they were set up.
     */
    public static List<String> getNewFieldsAlias(String type) {
        return new ArrayList<>(getExtAliasRelFields(type).keySet());
    }

    /**
     * Alias -> field name of the extension fields set up for a plan data type.
     */
    public static Map<String, String> getExtAliasRelFields(String type) {
        Map<String, String> aliasRelFields = new LinkedHashMap<>();
        QFilter filter = new QFilter("type", "=", type);
        for (DynamicObject field : QueryServiceHelper.query("mds_plandatafields", "alias, fieldname", new QFilter[] {filter}, "id", 0)) {
            aliasRelFields.put(field.getString("alias"), field.getString("fieldname"));
        }
        return aliasRelFields;
    }
}
