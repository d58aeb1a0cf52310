/*
 * Looks up one stock-up scheme by id, reading at most one row with its id, number, name and the id
 * of its data-fetch set. Returns null when no scheme has that id.
 */
package kd.mmc.mds.common.stockup.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class StockUpUtil {

    /**
     * 备货方案, carrying datafetchset.id; null when there is none with that id.
     */
    public static DynamicObject getStockUpScheme(long id) {
        DynamicObjectCollection schemes = QueryServiceHelper.query("mds_stockupscheme", "id, number, name, datafetchset.id",
            new QFilter[] {new QFilter("id", "=", id)}, null, 1);
        return schemes.isEmpty() ? null : schemes.get(0);
    }
}
