/*
 * Backs a snapshot data query report. A click on the fastphotoverions text field opens a
 * multi-select list of mds_mdsplandatahistory records, limited by the chosen start and end dates.
 * The keys picked there come back through closedCallBack into that field as comma-separated text.
 * registerListener must add the click listener, or beforeClick never runs. verifyQuery gates the
 * query on the dates and the fcvrnnum version codes, and preProcessExportData limits exports to
 * the ticked rows.
 */
package kd.mmc.mds.report.fastphotoreport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.StringUtils;

/**
 * @description:快照数据查询报表插件
 */
public class MdsPlanHistoryDataRptFormPlugin extends AbstractReportFormPlugin {

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // The control is used without a null check, so the form must contain fastphotoverions.
        TextEdit fastphotoverEdit = this.getControl("fastphotoverions");
        fastphotoverEdit.addClickListener(this);
    }

    @Override
    public void beforeClick(final BeforeClickEvent evt) {

        Control source = (Control) evt.getSource();
        String fieldKey = source.getKey();


        // The dates are read on every click, but the filters built from them are used only when
        // the clicked control is fastphotoverions.
        Object startdate = this.getModel().getValue("fastphotoversion_starttime");
        Object enddate = this.getModel().getValue("fastphotoversion_endtime");

        // 快照版本主键以日期 yyyyMMdd 加三位序号组成，按日期区间限定主键范围
        List<QFilter> filters = new ArrayList<>(2);
        // Both dates must be set for any range; with one missing, the list opens without an id
        // bound. A day formatted as the 8-digit string D gives the inclusive range D001 to D999,
        // both 11-digit values that fit in a Long.
        if (startdate != null && enddate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String startStr = sdf.format(startdate).concat("001");
            String endStr = sdf.format(enddate).concat("999");
            if (StringUtils.isNumeric(startStr) && StringUtils.isNumeric(endStr)) {
                Long start = Long.valueOf(startStr);
                Long end = Long.valueOf(endStr);
                filters.add(new QFilter("id", ">=", start));
                filters.add(new QFilter("id", "<=", end));
            }
        }

        if ("fastphotoverions".equals(fieldKey)) {
            // Tags the close with the action id that closedCallBack matches, then applies the date
            // range filters before showing the list.
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mds_mdsplandatahistory", true, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "setfastphotoverions"));
            listShowParameter.getListFilterParameter().getQFilters().addAll(filters);
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Only returns from this list that carry a row collection are handled; a close without one
        // leaves the field untouched.
        if ("setfastphotoverions".equals(e.getActionId()) && e.getReturnData() instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection col = (ListSelectedRowCollection) e.getReturnData();
            // More than ten picks shows a message and keeps the field's previous text; exactly ten
            // is accepted.
            if (col.size() > 10) {
                this.getView().showMessage(ResManager.loadKDString("最多选中十条数据","mmc-mds-report_0", "mmc-mds-report", new Object[0]));
                return;
            }
            List<String> lstids = new ArrayList<>();
            for (ListSelectedRow listSelectedRow : col) {
                lstids.add(listSelectedRow.getPrimaryKeyValue().toString());
            }
            // Primary keys are joined with commas in the order returned, so three picks give three
            // comma-separated keys.
            this.getModel().setValue("fastphotoverions", String.join(",", lstids));
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        Object startdate = this.getModel().getValue("fastphotoversion_starttime");
        Object enddate = this.getModel().getValue("fastphotoversion_endtime");
        // As in the detail report, a query is blocked only when both dates are missing; the
        // fcvrnnum multi-select must then hold at least one row.
        if (startdate == null && enddate == null) {
            getView().showTipNotification(ResManager.loadKDString("快照版本必须录入。", "MdsPlanHistoryDataRptFormPlugin_0", "mmc-mds-report", new Object[0]));
            return false;
        }
        DynamicObjectCollection fcvrnnum = (DynamicObjectCollection) this.getModel().getValue("fcvrnnum");
        if (fcvrnnum == null || fcvrnnum.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("版本编码必须录入。", "MdsPlanHistoryDataRptFormPlugin_1", "mmc-mds-report", new Object[0]));
            return false;
        }
        return true;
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
        // The trimming is the same as in the detail report: ticked rows are 1-based positions into
        // data, out-of-range values are skipped, and with no usable selection the full data set is
        // exported.
        super.preProcessExportData(exportColumns, data, numberFormatProvider);

        ReportList reportList = this.getView().getControl("reportlistap");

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
            if (!dynamicObjectCollection.isEmpty()) {
                data.clear();
                data.addAll(dynamicObjectCollection);
            }
        }

    }

}
