// Stand-in for the host platform: the rows a report query gave, with the columns they show under.
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ReportModel {
    private final List<Row> rows = new ArrayList<>();
    private final String[] fieldNames;
    private final List<AbstractReportColumn> columns;
    /** The entity of each base-data column, by its field key. */
    private final Map<String, String> entities = new HashMap<>();

    public ReportModel(DataSet data, List<AbstractReportColumn> columns) {
        this.columns = columns;
        fieldNames = data == null ? new String[0] : data.getRowMeta().getFieldNames();
        if (data != null) {
            data.forEach(rows::add);
        }
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn && ((ReportColumn) column).getEntity() != null) {
                entities.putIfAbsent(column.getFieldKey(), ((ReportColumn) column).getEntity());
            }
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    /** Row number row, from 1; a base-data column's value is the loaded object. */
    public DynamicObject getRowData(int row) {
        Row values = rows.get(row - 1);
        DynamicObject result = new DynamicObject();
        for (String name : fieldNames) {
            Object value = values.get(name);
            String entity = entities.get(name);
            result.set(name, entity == null || value == null ? value : BusinessDataServiceHelper.loadSingleFromCache(value, entity));
        }
        return result;
    }
}
