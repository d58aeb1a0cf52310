// Stand-in for the host platform: a report's list: its rows and columns, selection and cell clicks.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryState;
import kd.bos.form.control.events.CellClickListener;

public class ReportList extends Control {
    private final EntryState entryState = new EntryState();
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private ReportModel reportModel;

    public ReportList(String key) {
        super(key);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public ReportModel getReportModel() {
        return reportModel;
    }

    public void setReportModel(ReportModel reportModel) {
        this.reportModel = reportModel;
    }

    public List<AbstractReportColumn> getColumns() {
        return reportModel.getColumns();
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public List<CellClickListener> getCellClickListeners() {
        return cellClickListeners;
    }
}
