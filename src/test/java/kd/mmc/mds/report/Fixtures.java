package kd.mmc.mds.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormView;
import kd.bos.report.ReportModel;

/** The example data, loaded once a test class (each runs in a fresh JVM), and short readers of what a view shows. */
final class Fixtures {
    static final DBRoute ROUTE = new DBRoute("test");

    static void load() {
        DB.update(ROUTE, "runscript from 'classpath:/mds_example.sql'", null);
    }

    static Date day(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    static void grant(String permItem) {
        DB.update(ROUTE, "insert into t_perm_grant values (?, 'mds', 'mds_stockupstatus_rpt', ?)",
                new Object[] {RequestContext.get().getCurrUserId(), permItem});
    }

    static long count(String table) {
        return DB.queryDataSet("test", ROUTE, "select count(*) as n from " + table).iterator().next().getLong("n");
    }

    static String lastNotice(FormView view) {
        return view.notices.isEmpty() ? null : view.notices.get(view.notices.size() - 1);
    }

    /** A column of every report row; a base-data value as its number. */
    static List<Object> column(FormView view, String field) {
        ReportModel report = view.reportList().getReportModel();
        List<Object> values = new ArrayList<>();
        for (int row = 1; row <= report.getRowCount(); row++) {
            Object value = report.getRowData(row).get(field);
            values.add(value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value);
        }
        return values;
    }
}
