import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.FormView;
import kd.bos.report.ReportModel;

/**
 * The start: plays the host's part for a user on the example data (mds_example.sql). It opens the
 * snapshot data report and the stock-up status report, sets filters, queries, and prints what the
 * user would see.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Runs first so that the forms opened below query the data this script loads.
        DB.update(new DBRoute("example"), "runscript from 'classpath:/mds_example.sql'", null);

        FormView snapshot = FormView.open("mds_fastphoto_rpt");
        IDataModel model = snapshot.getModel();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        model.setValue("fastphotover_startdate", day.parse("2024-01-01"));
        model.setValue("fastphotover_enddate", day.parse("2024-03-31"));
        model.setValue("productline", List.of(1L, 5L));
        // The filters set above are kept across both passes, so the two printouts differ only by
        // display form.
        for (String showtype : new String[] {"material", "line"}) {
            model.setValue("showtype", showtype);
            snapshot.query();
            print("快照数据明细表 mds_fastphoto_rpt, showtype " + showtype, snapshot);
        }

        FormView stockup = FormView.open("mds_stockupstatus_rpt");
        stockup.query();
        // The scheme name is read from the setid value the form holds after querying, and the cast
        // expects that value to be a DynamicObject.
        print("备货状态表 mds_stockupstatus_rpt, scheme " + ((DynamicObject) stockup.getModel().getValue("setid")).getString("name"), stockup);
    }

    private static void print(String title, FormView view) {
        System.out.println("== " + title);
        view.notices.forEach(System.out::println);
        List<ReportColumn> shown = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        // A top-level column may be a group, such as a month of date columns. A group is flattened
        // into its children, while a plain column stands for itself, so shown and headers stay
        // index-aligned.
        for (AbstractReportColumn column : view.reportList().getColumns()) {
            List<AbstractReportColumn> children = column instanceof ReportColumnGroup ? ((ReportColumnGroup) column).getChildren() : List.of(column);
            for (AbstractReportColumn child : children) {
                if (!((ReportColumn) child).isHide()) {
                    shown.add((ReportColumn) child);
                    // child == column is true only for an ungrouped column. A grouped child gets a
                    // header of the form "group caption/child caption".
                    headers.add(child == column ? child.getCaption().toString() : column.getCaption() + "/" + child.getCaption());
                }
            }
        }
        System.out.println(String.join(" | ", headers));
        ReportModel report = view.reportList().getReportModel();
        // Report rows are 1-based, from 1 to getRowCount inclusive.
        for (int row = 1; row <= report.getRowCount(); row++) {
            DynamicObject data = report.getRowData(row);
            System.out.println(shown.stream().map(c -> text(data.get(c.getFieldKey()))).collect(Collectors.joining(" | ")));
        }
        System.out.println();
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            // Base data prints as its name, or as its number when the name is null.
            return object.get("name") != null ? object.getString("name") : object.getString("number");
        }
        // A null value prints as "null".
        return String.valueOf(value);
    }
}
