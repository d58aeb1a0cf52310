/*
 * Drives the query form of a snapshot data detail report: it checks the query conditions before a
 * query runs, narrows the lookup lists of a product hierarchy, and cuts exports down to the ticked
 * rows. The hierarchy runs product line, field, family and series. Opening a lower level's lookup
 * filters it by the keys picked one level up, and picking an upper level clears the level just
 * below it. Requirement type plays the same parent role for version number. registerListener must
 * attach the plugin to the lookup controls, or neither F7 handler fires.
 */
package kd.mmc.mds.report.fastphotoreport;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * @description: 快照数据明细表
 */
public class FastFhotoReportFormPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    private static final String KEY_FASTPHOTOVER_STARTDATE = "fastphotover_startdate";
    private static final String KEY_FASTPHOTOVER_ENDDATE = "fastphotover_enddate";
    private static final String KEY_PRODUCTLINE = "productline";
    private static final String KEY_PRODUCTFIELD = "productfield";
    private static final String KEY_PRODUCTFAMILY = "productfamily";
    private static final String KEY_PRODUCTSERIES = "productseries";
    private static final String KEY_PRODUCTMODEL = "productmodel";
    private static final String KEY_MATERIAL = "material";
    private static final String KEY_REQUIRETYPE = "requiretype";
    private static final String KEY_VERNUMBER = "vernumber";
    private static final String KEY_SHOWTYPE = "showtype";
    private static final String KEY_FBASEDATAID = "fbasedataid";

    /**
     * Property names that beforeF7Select filters on: parent for the hierarchy levels and dtype for
     * version numbers.
     */
    private static final String KEY_PARENT = "parent";
    private static final String KEY_DTYPE = "dtype";

    private static final String KEY_REPORTLISTAP = "reportlistap";

    /**
     * The conditions validateData scans; a query needs at least one of them filled, and the array
     * order only decides which filled field ends the scan first.
     */
    private static final String[] fields = new String[]{KEY_PRODUCTLINE, KEY_PRODUCTFIELD, KEY_PRODUCTFAMILY, KEY_PRODUCTSERIES, KEY_PRODUCTMODEL, KEY_MATERIAL, KEY_VERNUMBER, KEY_REQUIRETYPE};

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        Object startdate = this.getModel().getValue(KEY_FASTPHOTOVER_STARTDATE);
        Object enddate = this.getModel().getValue(KEY_FASTPHOTOVER_ENDDATE);
        // A query is blocked only when both snapshot dates are missing; one date alone passes this
        // check.
        if (startdate == null && enddate == null) {
            getView().showTipNotification(ResManager.loadKDString("快照版本必须录入。", "FastFhotoReportFormPlugin_0", "mmc-mds-report", new Object[0]));
            return false;
        }

        Object showtype = this.getModel().getValue(KEY_SHOWTYPE);
        if (showtype == null) {
            getView().showTipNotification(ResManager.loadKDString("展现形式必须录入。", "FastFhotoReportFormPlugin_1", "mmc-mds-report", new Object[0]));
            return false;
        }

        // Runs last, so the user is told about missing dates or display type before the
        // at-least-one-condition tip.
        boolean result = validateData();
        if (!result) {
            String errTip = ResManager.loadKDString("产品线、产品域、产品族、产品系列、产品型号、物料编码、需求类型、版本号至少录一个。", "FastFhotoReportFormPlugin_2", "mmc-mds-report", new Object[0]);
            getView().showTipNotification(errTip);
        }
        return result;
    }

    /**
     * Returns true at the first filled condition. Requirement type is a single base data value, so
     * it counts when non-null; every other field is a multi-select collection and counts only when
     * it has at least one row. With all eight empty it returns false.
     */
    private boolean validateData() {
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (KEY_REQUIRETYPE.equals(field)) {
                DynamicObject requiretype = (DynamicObject) this.getModel().getValue(field);
                if (requiretype != null) {
                    return true;
                }
            } else {
                DynamicObjectCollection fieldCollection = (DynamicObjectCollection) this.getModel().getValue(field);
                if (fieldCollection != null && !fieldCollection.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 按已选上级数据过滤下级F7
     *
     * @param e
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        IDataModel model = this.getModel();
        if (model == null) {
            return;
        }
        ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
        // New conditions are appended to the lookup's own filter list, so they combine with any
        // filters the lookup already carries.
        List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
        List<QFilter> qFilterList = new ArrayList<QFilter>(16);

        String name = e.getProperty().getName();
        // Each level is filtered only by its direct parent level; for example, a product family
        // lookup with two product fields picked shows only families whose parent is one of those
        // two keys. Fields without a case, such as productmodel, get no extra filter.
        switch (name) {
            // 产品域过滤
            case KEY_PRODUCTFIELD:
                DynamicObjectCollection productlines = (DynamicObjectCollection) model.getValue(KEY_PRODUCTLINE);
                QFilter qFilterLine = getQFilter(productlines);
                if (qFilterLine != null) {
                    qFilterList.add(qFilterLine);
                }
                break;
            // 产品族过滤
            case KEY_PRODUCTFAMILY:
                DynamicObjectCollection productfields = (DynamicObjectCollection) model.getValue(KEY_PRODUCTFIELD);
                QFilter qFilterFields = getQFilter(productfields);
                if (qFilterFields != null) {
                    qFilterList.add(qFilterFields);
                }
                break;
            // 产品系列过滤
            case KEY_PRODUCTSERIES:
                DynamicObjectCollection productfamilys = (DynamicObjectCollection) model.getValue(KEY_PRODUCTFAMILY);
                QFilter qFilterFamilys = getQFilter(productfamilys);
                if (qFilterFamilys != null) {
                    qFilterList.add(qFilterFamilys);
                }
                break;
            // 版本号过滤
            case KEY_VERNUMBER:
                // Version numbers are limited to the picked requirement type by its key; with none
                // picked, all versions show.
                DynamicObject requiretype = (DynamicObject) model.getValue(KEY_REQUIRETYPE);
                if (requiretype != null) {
                    qFilterList.add(new QFilter(KEY_DTYPE, "=", requiretype.getPkValue()));
                }
                break;
            default:
                break;
        }

        // If the lookup has no filter list, the built conditions are dropped and the list opens
        // unfiltered.
        if (qFilters != null && !qFilterList.isEmpty()) {
            qFilters.addAll(qFilterList);
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent e) {
        // Only base data lookups are handled; the field key decides which dependent field to
        // clear.
        Object source = e.getSource();
        if (source instanceof BasedataEdit) {
            BasedataEdit basedataEdit = (BasedataEdit) source;
            String key = basedataEdit.getFieldKey();
            // Clearing the child keeps it from holding keys that were picked under the old parent.
            // Only the immediate child is cleared here, so picking a product line empties product
            // field but leaves family and series as they were.
            switch (key) {
                // 产品线
                case KEY_PRODUCTLINE:
                    this.getModel().setValue(KEY_PRODUCTFIELD, null);
                    break;
                // 产品域
                case KEY_PRODUCTFIELD:
                    this.getModel().setValue(KEY_PRODUCTFAMILY, null);
                    break;
                // 产品族
                case KEY_PRODUCTFAMILY:
                    this.getModel().setValue(KEY_PRODUCTSERIES, null);
                    break;
                // 需求类型
                case KEY_REQUIRETYPE:
                    this.getModel().setValue(KEY_VERNUMBER, null);
                    break;
            }
        }
    }

    // 以所选上级数据的主键构造 parent 过滤条件
    private QFilter getQFilter(DynamicObjectCollection dynamicObjectCollection) {
        // Null or empty means no parent is picked; the caller then adds no filter and the child
        // list is left open.
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
            return null;
        }

        // Each collection row wraps the picked record under fbasedataid, and its primary key is
        // taken. Duplicates collapse in the set, so rows with keys 7, 7 and 9 give the condition
        // parent in {7, 9}.
        Set<Object> idSet = dynamicObjectCollection.stream().map(p -> p.getDynamicObject(KEY_FBASEDATAID).getPkValue()).collect(Collectors.toSet());
        if (idSet == null || idSet.isEmpty()) {
            return null;
        }

        return new QFilter(KEY_PARENT, "in", idSet);
    }

    @Override
    public void registerListener(EventObject e) {
        // Before-select listeners go on field, family, series, model and version number.
        // After-select listeners go on line, field, family, series and requirement type. A control
        // that is absent from the view is skipped.
        super.registerListener(e);
        BasedataEdit productline = this.getView().getControl(KEY_PRODUCTLINE);
        if (productline != null) {
            productline.addAfterF7SelectListener(this);
        }
        BasedataEdit productfield = this.getView().getControl(KEY_PRODUCTFIELD);
        if (productfield != null) {
            productfield.addBeforeF7SelectListener(this);
            productfield.addAfterF7SelectListener(this);
        }
        BasedataEdit productfamily = this.getView().getControl(KEY_PRODUCTFAMILY);
        if (productfamily != null) {
            productfamily.addBeforeF7SelectListener(this);
            productfamily.addAfterF7SelectListener(this);
        }
        BasedataEdit productseries = this.getView().getControl(KEY_PRODUCTSERIES);
        if (productseries != null) {
            productseries.addBeforeF7SelectListener(this);
            productseries.addAfterF7SelectListener(this);
        }
        BasedataEdit productmodel = this.getView().getControl(KEY_PRODUCTMODEL);
        if (productmodel != null) {
            productmodel.addBeforeF7SelectListener(this);
        }
        BasedataEdit vernumber = this.getView().getControl(KEY_VERNUMBER);
        if (vernumber != null) {
            vernumber.addBeforeF7SelectListener(this);
        }
        BasedataEdit requiretype = this.getView().getControl(KEY_REQUIRETYPE);
        if (requiretype != null) {
            requiretype.addAfterF7SelectListener(this);
        }
    }

    /**
     * 导出过滤勾选行数据
     *
     * @param exportColumns
     * @param data
     * @param numberFormatProvider
     */
    @Override
    public void preProcessExportData(final List<AbstractReportColumn> exportColumns, final DynamicObjectCollection data, final NumberFormatProvider numberFormatProvider) {
        // The parent processing runs first; the code below then narrows data in place to the rows
        // ticked in the report list.
        super.preProcessExportData(exportColumns, data, numberFormatProvider);

        ReportList reportList = this.getView().getControl(KEY_REPORTLISTAP);

        // Selected rows are treated as 1-based positions into data. For selections {1, 3} over
        // five rows, the items at indexes 0 and 2 are kept. A value of 0, or one above
        // data.size(), is skipped.
        int[] rows = reportList.getEntryState().getSelectedRows();
        if (rows != null && rows.length > 0) {
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                if (row > 0 && row <= data.size()) {
                    int index = row - 1;
                    DynamicObject dynamicObject = data.get(index);
                    dynamicObjectCollection.add(dynamicObject);
                }
            }
            // If nothing is ticked, or no selection maps to a row, data is left whole and every
            // row is exported.
            if (!dynamicObjectCollection.isEmpty()) {
                data.clear();
                data.addAll(dynamicObjectCollection);
            }
        }

    }
}
