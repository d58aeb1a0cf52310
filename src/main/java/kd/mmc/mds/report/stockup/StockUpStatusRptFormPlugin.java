/*
 * Runs the stock-up status report page. Before data binds, it shows the import button only when
 * the user has the import permission, and it preselects the newest approved, enabled scheme.
 * Double-clicking one of three status cells opens a modal adjustment form. Batch edit opens a
 * stock-up mode form, and uploading a file starts a background import task. Every dialog and task
 * reports back through closedCallBack, keyed by its callback id. The selected report rows and the
 * page cache entry "failed_url" are the state shared between one event handler and a later one.
 */
package kd.mmc.mds.report.stockup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mds.common.schedule.TaskTrigger;
import kd.mmc.mds.common.stockup.task.StockUpStatusImportTask;
import kd.mmc.mds.common.stockup.util.StockUpRecorder;

/**
 * 备货状态表（报表列表类型）
 * 
 *
 */
public class StockUpStatusRptFormPlugin extends AbstractReportFormPlugin implements UploadListener, CellClickListener {

    /**
     * Wires the toolbar clicks and uploads and the report list cell clicks to this plugin. Without
     * this registration, afterUpload, cellDoubleClick and the toolbar handlers are never called.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addClickListener(this);
        toolbar.addUploadListener(this);
        ReportList reportList = this.getControl("reportlistap");
        reportList.addCellClickListener(this);// 注册单元格鼠标双击事件
    }

    /**
     * The import button visibility follows a permission check on the report. The default scheme is
     * the single row with status C and enable 1 that has the latest createtime. If no scheme
     * matches, setid stays empty and verifyQuery blocks the first query.
     */
    @Override
    public void beforeBindData(EventObject e) {
        boolean checkPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "mds",
                "mds_stockupstatus_rpt", "4730fc9f000003ae");
        if (checkPermission) {
            getView().setVisible(Boolean.TRUE, "import");
        } else {
            getView().setVisible(Boolean.FALSE, "import");
        }

        // 缺省备货方案
        QFilter filter = new QFilter("status", "=", 'C');// 审批状态为C
        filter.and("enable", "=", "1");// 生效状态为生效
        DynamicObjectCollection setColl =
            QueryServiceHelper.query("mds_stockupscheme", "id", new QFilter[] {filter}, "createtime desc", 1);

        if (setColl != null && setColl.size() > 0) {
            Object id = setColl.get(0).get("id");
            // Stores the whole scheme object, loaded from cache, instead of the bare id returned
            // by the query.
            getModel().setValue("setid", BusinessDataServiceHelper.loadSingleFromCache(id, "mds_stockupscheme"));
        }
    }

    /**
     * Returning false stops the report query. Only the scheme is mandatory, and every other filter
     * may stay empty.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Object setid = getModel().getValue("setid");
        if (setid == null) {
            getView().showTipNotification(ResManager
                .loadKDString("备货方案必须录入。", "StockUpStatusRptFormPlugin_0", "mmc-mds-report", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void cellClick(CellClickEvent evt) {
        // 接口不处理单击
    }

    /**
     * Only the three status columns react to a double-click, and row -1 is skipped because it is
     * not a data row. This permission code differs from the import one, so a user may be able to
     * import but not adjust rows, or the reverse.
     */
    @Override
    public void cellDoubleClick(CellClickEvent evt) {
        // 过滤哪些列可以触发
        String fieldKey = evt.getFieldKey();
        int row = evt.getRow();
        List<String> listKey = Arrays.asList("backupbom", "backuphis", "backupcustmor");
        if (listKey.contains(fieldKey) && row != -1) {
            boolean checkPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "mds", "mds_stockupstatus_rpt", "2LE1ZB=1Z98L");
            if (checkPermission) {
                stockStatusAdjust(fieldKey, row, (ReportList)evt.getSource());
            } else {
                getView().showErrorNotification(ResManager.loadKDString("无“备货状态确认”的“行编辑”权限，请联系管理员。",
                    "StockUpStatusRptFormPlugin_4", "mmc-mds-report", new Object[0]));
            }
        }
    }

    /**
     * Opens the adjustment form only when the clicked cell holds a status object. An empty cell
     * means no status rule matched the row, so a tip is shown instead. The planid and projectid
     * passed to the form come back in the statusadjcallback result and choose the record to
     * update.
     */
    private void stockStatusAdjust(String fieldKey, int row, ReportList reportList) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("mds_stockstatusadjust");
        showParameter.setCloseCallBack(new CloseCallBack(this, "statusadjcallback"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> params = new HashMap<>(16);
        DynamicObject dynamicObject = reportList.getReportModel().getRowData(row);
        DynamicObject currentStatus = dynamicObject.getDynamicObject(fieldKey);
        if (currentStatus != null) {
            params.put("currentstatus", currentStatus.getPkValue());
            params.put("field", fieldKey);
            // Collects the captions of every column whose key matches the clicked field, joined by
            // commas. With one match, such as the backupbom column, the value is just that
            // column's localized caption.
            String adjustField = reportList.getColumns().stream()
                .filter(f -> Objects.equals(((ReportColumn)f).getFieldKey(), fieldKey))
                .map(m -> m.getCaption().getLocaleValue()).collect(Collectors.joining(","));
            params.put("adjustfield", adjustField);
            long planId = dynamicObject.getLong("planid");
            params.put("planid", planId);
            long projectId = dynamicObject.getLong("projectid");
            params.put("projectid", projectId);
            showParameter.setCustomParams(params);
            getView().showForm(showParameter);
        } else {
            getView().showTipNotification(ResManager.loadKDString("未找到对应的备货状态规则，请调整备货状态规则设置。",
                "StockUpStatusRptFormPlugin_3", "mmc-mds-report", new Object[0]));
        }
    }

    /**
     * Keeps the two scheduled-in-date filters mutually exclusive. Picking a relative month count
     * clears the explicit start and end dates, and setting an end date clears the month count.
     * Clearing a field (new value null) resets nothing, and changing only the start date leaves
     * the month count as it is.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        if (newValue != null && "scheduleinfilter".equals(name)) {
            getModel().setValue("scheduleintimefilter_startdate", null);
            getModel().setValue("scheduleintimefilter_enddate", null);
        } else if (newValue != null && "scheduleintimefilter_enddate".equals(name)) {
            getModel().setValue("scheduleinfilter", null);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String operatekey = e.getOperateKey();
        // The batch edit dialog opens only when the batchedit operation finished with no
        // validation errors. Other operation keys are ignored here.
        if ("batchedit".equals(operatekey)) {
            ValidateResultCollection resultCollection = e.getOperationResult().getValidateResult();
            List<ValidateResult> errResults = resultCollection.getValidateErrors();
            if (errResults == null || errResults.size() == 0) {
                doBatchEdit();
            }
        }
    }

    /**
     * 批量编辑
     */
    private void doBatchEdit() {
        ReportList reportList = this.getControl("reportlistap");

        // Checks the selection before opening the dialog. The selected rows are read again in
        // closedCallBack, so the rows selected when the dialog closes are the ones that get
        // updated.
        int[] rows = reportList.getEntryState().getSelectedRows();
        if (rows.length == 0) {
            String showMsg = ResManager.loadKDString("请选择要执行的数据。", "StockUpStatusRptFormPlugin_1", "mmc-mds-report",
                new Object[0]);
            this.getView().showTipNotification(showMsg);
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("mds_stockupmode");
        showParameter.setCloseCallBack(new CloseCallBack(this, "stockupmodecallback"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Handles three callback ids. Each branch runs only when the returned data is a Map, so a
        // dialog closed without returning data changes nothing.
        Object returndata = e.getReturnData();

        if (returndata instanceof Map && StringUtils.equals(e.getActionId(), "stockupmodecallback")) {// 备货方式批量更新
            Map<String, Object> result = (Map<String, Object>)returndata;
            String field = String.valueOf(result.get("field"));
            Object value = result.get("value");
            // A reference value chosen in the dialog is stored by its primary key, and plain
            // values are passed on unchanged.
            if (value instanceof DynamicObject) {
                value = ((DynamicObject)value).getPkValue();
            }
            ReportList reportList = this.getControl("reportlistap");

            int[] rows = reportList.getEntryState().getSelectedRows();
            // Each selected row's planid and projectid pair receives the same field and value. The
            // refresh afterwards runs the query again, so the grid shows the updated records.
            for (int i : rows) {
                DynamicObject dynamicObject = reportList.getReportModel().getRowData(i);
                long planid = dynamicObject.getLong("planid");
                long projectid = dynamicObject.getLong("projectid");
                StockUpRecorder.updateRecord(planid, projectid, field, value);
            }
            this.getView().invokeOperation("refresh");
        } else if (returndata instanceof Map
            && StringUtils.equals(e.getActionId(), "StockUpStatusImportTaskCallBack")) {
            Map<String, Object> result = (Map<String, Object>)returndata;
            if (result.containsKey("taskinfo")) {
                String taskInfoStr = (String)result.get("taskinfo");
                if (StringUtils.isNotBlank(taskInfoStr)) {
                    // The task result arrives as JSON text and is turned back into a TaskInfo.
                    // Only a finished task with non-empty data and a "success" key produces a
                    // message.
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    if (taskInfo.isTaskEnd()) {
                        String data = taskInfo.getData();
                        if (StringUtils.isNotEmpty(data)) {
                            Map dataMap = SerializationUtils.fromJsonString(data, Map.class);
                            if (dataMap.containsKey("success")) {
                                boolean isSuccess = (Boolean)dataMap.get("success");
                                if (isSuccess) {
                                    getView().showSuccessNotification(String.valueOf(dataMap.get("import_msg")));
                                    getView().invokeOperation("refresh");
                                } else {
                                    // When the import produced a file of failed rows, its URL is
                                    // kept in the page cache so confirmCallBack can download it
                                    // after the user answers. The report refreshes while the
                                    // confirm box is still open.
                                    if (dataMap.containsKey("failed_url")) {
                                        getView().showConfirm(String.valueOf(dataMap.get("import_msg")),
                                            MessageBoxOptions.OKCancel,
                                            new ConfirmCallBackListener("importfailedcallback"));
                                        String url = String.valueOf(dataMap.get("failed_url"));
                                        this.getPageCache().put("failed_url", url);
                                        getView().invokeOperation("refresh");
                                    } else {
                                        // A failed import with no failed-row file only shows its
                                        // message, and the report is not refreshed.
                                        getView().showMessage(String.valueOf(dataMap.get("import_msg")), null,
                                            MessageTypes.Default);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else if (returndata instanceof Map && StringUtils.equals(e.getActionId(), "statusadjcallback")) {// 备货状态调整
            Map<String, Object> result = (Map<String, Object>)returndata;
            String field = (String)result.get("field");
            DynamicObject beforeAdjustStatus = (DynamicObject)result.get("beforeadjstus");
            DynamicObject afterAdjustStatus = (DynamicObject)result.get("afteradjstus");
            String adjustReason = (String)result.get("adjustreason");
            // The ids pass through String.valueOf before parsing, so a returned Long 1001 and a
            // returned String "1001" both give 1001.
            long planId = Long.parseLong(String.valueOf(result.get("planid")));
            long projectId = Long.parseLong(String.valueOf(result.get("projectid")));
            // The new status is written to the record first, and then an adjustment entry stores
            // the before and after status and the reason for the same plan and project.
            StockUpRecorder.updateRecord(planId, projectId, field, afterAdjustStatus);
            StockUpRecorder.addAdjustRecord(field, beforeAdjustStatus, afterAdjustStatus, adjustReason, planId, projectId);
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 跨行表头调整
     * 报表列表多维表 自行封装多维表头。跨行分组导出时，需要对表头重新进行包装。
     */
    @Override
    public void preProcessExportData(List<AbstractReportColumn> exportColumns, DynamicObjectCollection data,
        NumberFormatProvider numberFormatProvider) {
        // Prepares export columns in two passes. First it unhides planid, projectid,
        // cabinconfignumber and polarisstatusnumber so those columns appear in the file. Then it
        // wraps each column in its own group. For example, the column "planid" becomes a group
        // with key "planid_key" and caption "planid", holding the original column.
        List<AbstractReportColumn> newExportColumn = new ArrayList(16);
        List<AbstractReportColumn> children = null;

        List<String> list = new LinkedList<>();
        list.add("planid");
        list.add("projectid");
        list.add("cabinconfignumber");
        list.add("polarisstatusnumber");
        for (AbstractReportColumn exportColumn : exportColumns) {
            ReportColumn reportColumn = (ReportColumn)exportColumn;
            if (list.contains(reportColumn.getFieldKey())) {
                reportColumn.setHide(false);
            }
        }
        // 跨行分组导出时，需要对表头重新进行包装
        for (AbstractReportColumn column : exportColumns) {
            ReportColumnGroup colg = new ReportColumnGroup();
            String fieldKey = ((ReportColumn)column).getFieldKey();
            colg.setCaption(new LocaleString(fieldKey));
            colg.setFieldKey(fieldKey + "_key");
            colg.getChildren().add(column);
            newExportColumn.add(colg);
        }

        // 列信息覆盖，返回调整后的结果
        exportColumns.clear();
        exportColumns.addAll(newExportColumn);
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Only the first uploaded file is imported. With no URL, or an empty one, no task starts.
        String fileUrl = null;
        Object[] urls = evt.getUrls();
        if (urls != null && urls.length > 0) {
            fileUrl = String.valueOf(urls[0]);
        }
        if (StringUtils.isNotEmpty(fileUrl)) {
            Map<String, Object> params = new HashMap<>(16);
            params.put("import_url", fileUrl);
            triggerImportTask(params);
        }
    }

    /**
     * 消息弹框回调监听器
     * 
     * @param messageBoxClosedEvent：回调数据
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Downloads the failed-row file saved by closedCallBack, but only for the import-failure
        // confirm and only when its result is Yes. Any other answer leaves the cached URL unused.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 导入时 失败的数据 文件导出
        if ("importfailedcallback".equals(callBackId)
            && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            // 失败的数据 文件导出下载
            String url = this.getPageCache().get("failed_url");
            getView().download(url);
        }
    }

    /**
     * Runs StockUpStatusImportTask in the background with the uploaded file URL as its
     * "import_url" parameter. The close callback id sends the task result to the import branch of
     * closedCallBack.
     */
    private void triggerImportTask(Map<String, Object> params) {
        TaskTrigger trigger = new TaskTrigger(StockUpStatusImportTask.class, this.getView(),
            ResManager.loadKDString("引入", "StockUpStatusRptFormPlugin_2", "mmc-mds-report", new Object[0]));
        CloseCallBack closeCallBack = new CloseCallBack(this, "StockUpStatusImportTaskCallBack");
        trigger.setCloseCallBack(closeCallBack);

        trigger.run(params);
    }

}
