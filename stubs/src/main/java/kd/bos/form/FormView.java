// Stand-in for the host platform: an open form. Its fields, controls, columns and plug-ins come
// from its form file (/form/<formId>.properties); it records what the user is shown, and its
// public flow methods do what the host does when the user acts.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProperty;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportModel;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormView {
    private final Map<String, FieldProperty> fields = new LinkedHashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final List<AbstractReportFormPlugin> plugins = new ArrayList<>();
    private AbstractReportListDataPlugin dataPlugin;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final IDataModel model = new IDataModel() {
        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            edit(key, value);
        }
    };
    private ConfirmCallBackListener confirm;

    /** What the user was shown, each as "tip: ", "error: ", "success: ", "message: " or "confirm: " and the text. */
    public final List<String> notices = new ArrayList<>();
    /** The forms shown and not yet closed, the last on top. */
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final List<String> operations = new ArrayList<>();
    public final List<String> downloads = new ArrayList<>();

    /** What an export would write: the columns and rows after the plug-ins' processing. */
    public record Export(List<AbstractReportColumn> columns, DynamicObjectCollection rows) {
    }

    private FormView(String formId) {
        String text;
        try (InputStream in = FormView.class.getResourceAsStream("/form/" + formId + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("No form file for " + formId);
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String key = line.substring(0, line.indexOf('=')).trim();
            String[] value = line.substring(line.indexOf('=') + 1).trim().split("\\s*,\\s*");
            String name = key.substring(key.indexOf('.') + 1);
            if (key.equals("plugin")) {
                AbstractReportFormPlugin plugin = create(value[0]);
                plugin.setView(this);
                plugins.add(plugin);
            } else if (key.equals("dataplugin")) {
                dataPlugin = create(value[0]);
            } else if (key.startsWith("field.")) {
                fields.put(name, new FieldProperty(name, value.length > 1 ? value[1] : null, value.length > 2));
                controls.put(name, value[0].equals("basedata") ? new BasedataEdit(name) : value[0].equals("text") ? new TextEdit(name) : new Control(name));
            } else if (key.startsWith("control.")) {
                controls.put(name, value[0].equals("reportlist") ? new ReportList(name) : new Toolbar(name));
            } else if (key.startsWith("column.")) {
                ReportColumn column = new ReportColumn();
                column.setFieldKey(name);
                column.setCaption(new LocaleString(value[0]));
                for (int i = 1; i < value.length; i++) {
                    if (value[i].equals("hide")) {
                        column.setHide(true);
                    } else {
                        column.setEntity(value[i]);
                    }
                }
                columns.add(column);
            }
        }
        if (reportList() != null) {
            reportList().setReportModel(new ReportModel(null, new ArrayList<>(columns)));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- what the plug-ins call

    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public void showTipNotification(String text) {
        notices.add("tip: " + text);
    }

    public void showErrorNotification(String text) {
        notices.add("error: " + text);
    }

    public void showSuccessNotification(String text) {
        notices.add("success: " + text);
    }

    public void showMessage(String text) {
        notices.add("message: " + text);
    }

    /**
     * The detail and type are dropped here, and only the text is recorded as a plain message,
     * whereas the host also shows the detail in its message box.
     */
    public void showMessage(String text, String detail, MessageTypes type) {
        showMessage(text);
    }

    /**
     * The options are ignored, and only the latest listener is kept, so answer() reaches the
     * plug-ins with the callback id of the last confirm box shown.
     */
    public void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener) {
        notices.add("confirm: " + text);
        confirm = listener;
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public void download(String url) {
        downloads.add(url);
    }

    /** Runs an operation: refresh queries again; then every plug-in hears it has run. */
    public void invokeOperation(String key) {
        operations.add(key);
        // Only refresh does anything here, and the OperationResult never holds validation errors,
        // whereas the host runs each operation's own logic and checks before afterDoOperation.
        if ("refresh".equals(key)) {
            query();
        }
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(key, new OperationResult());
        plugins.forEach(p -> p.afterDoOperation(args));
    }

    // ---- the host flows

    /** Opens a form: the plug-ins register their listeners, then bind data. */
    public static FormView open(String formId) {
        FormView view = new FormView(formId);
        EventObject e = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(e));
        view.plugins.forEach(p -> p.beforeBindData(e));
        return view;
    }

    /** A field takes a value, then the plug-ins hear of it. A base-data value may be given as its id, several as a collection. */
    private void edit(String key, Object value) {
        FieldProperty field = fields.get(key);
        if (value != null && field.getEntity() != null) {
            if (field.isMulti()) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                for (Object picked : (Collection<?>) value) {
                    DynamicObject entry = new DynamicObject();
                    entry.set("fbasedataid", load(field, picked));
                    entries.add(entry);
                }
                value = entries;
            } else {
                value = load(field, value);
            }
        }
        values.put(key, value);
        PropertyChangedArgs args = new PropertyChangedArgs(field, new ChangeData[] {new ChangeData(value)});
        plugins.forEach(p -> p.propertyChanged(args));
    }

    private static DynamicObject load(FieldProperty field, Object value) {
        return value instanceof DynamicObject ? (DynamicObject) value : BusinessDataServiceHelper.loadSingleFromCache(value, field.getEntity());
    }

    /** F7 on a base-data field: the plug-ins narrow the list, the user picks those of picks that it lists. Gives the listed ids. */
    public List<Object> f7(String key, Object... picks) {
        BasedataEdit edit = getControl(key);
        FieldProperty field = fields.get(key);
        ListShowParameter list = ShowFormHelper.createShowListForm(field.getEntity(), field.isMulti(), 0);
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, field, list);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(before));
        List<Object> rows = listRows(list);
        List<Object> picked = Arrays.stream(picks).filter(rows::contains).collect(Collectors.toList());
        model.setValue(key, field.isMulti() ? picked : picked.isEmpty() ? null : picked.get(0));
        AfterF7SelectEvent after = new AfterF7SelectEvent(edit);
        edit.getAfterF7SelectListeners().forEach(l -> l.afterF7Select(after));
        return rows;
    }

    /** The ids of the rows a list form shows: its entity's rows that pass its filters. */
    public List<Object> listRows(ListShowParameter list) {
        QFilter[] filters = list.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        return QueryServiceHelper.query(list.getFormId(), "id", filters, "id", 0).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    public void click(String key) {
        Control control = controls.get(key);
        BeforeClickEvent e = new BeforeClickEvent(control);
        control.getClickListeners().forEach(l -> l.beforeClick(e));
    }

    /**
     * Query: every form plug-in checks; only when all say yes, the data plug-in queries on the
     * model's values and gives the columns, and the report list keeps both. A business error is
     * shown to the user.
     */
    public boolean query() {
        Map<String, Object> filterValues = new HashMap<>(values);
        fields.values().stream().filter(f -> f.isMulti() && values.get(f.getName()) != null).forEach(f -> filterValues.put(f.getName(),
                ((DynamicObjectCollection) values.get(f.getName())).stream().map(e -> e.getDynamicObject("fbasedataid"))
                        .collect(Collectors.toCollection(DynamicObjectCollection::new))));
        ReportQueryParam param = new ReportQueryParam(new FilterInfo(filterValues));
        boolean passed = true;
        for (AbstractReportFormPlugin plugin : plugins) {
            passed &= plugin.verifyQuery(param);
        }
        if (!passed || dataPlugin == null) {
            return passed;
        }
        try {
            DataSet data = dataPlugin.query(param, null);
            reportList().setReportModel(new ReportModel(data, dataPlugin.getColumns(new ArrayList<>(columns))));
            return true;
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
            return false;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    public ReportList reportList() {
        return getControl("reportlistap");
    }

    public void selectRows(int... rows) {
        reportList().getEntryState().setSelectedRows(rows);
    }

    public void doubleClickCell(String fieldKey, int row) {
        CellClickEvent e = new CellClickEvent(reportList(), fieldKey, row);
        reportList().getCellClickListeners().forEach(l -> l.cellDoubleClick(e));
    }

    /** The user closes the top shown form with return data; its close callback's plug-in hears it. */
    public void closeForm(Object returnData) {
        CloseCallBack callBack = shownForms.remove(shownForms.size() - 1).getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    /** The user answers the last confirm box. */
    public void answer(MessageBoxResult result) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(confirm.getCallBackId(), result);
        plugins.forEach(p -> p.confirmCallBack(e));
    }

    /** A file uploaded on the toolbar, given by its URL. */
    public void upload(String url) {
        Toolbar toolbar = getControl("toolbarap");
        UploadEvent e = new UploadEvent(toolbar, new Object[] {url});
        toolbar.getUploadListeners().forEach(l -> l.afterUpload(e));
    }

    /** Export: the report's columns and rows go through every form plug-in. */
    public Export export() {
        ReportModel report = reportList().getReportModel();
        List<AbstractReportColumn> exportColumns = new ArrayList<>(report.getColumns());
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int row = 1; row <= report.getRowCount(); row++) {
            rows.add(report.getRowData(row));
        }
        plugins.forEach(p -> p.preProcessExportData(exportColumns, rows, new NumberFormatProvider()));
        return new Export(exportColumns, rows);
    }
}
