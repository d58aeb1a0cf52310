/*
 * Tests the delivery data report and the plan data history report. They check that required
 * filters are enforced in order, and that the version picker lists mds_mdsplandatahistory rows
 * inside the chosen range and keeps at most ten picks. They also check that export keeps the
 * selected rows in selection order.
 */
package kd.mmc.mds.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportModel;

class PlanHistoryAndDeliveryReportTest {
    @BeforeAll
    static void load() {
        Fixtures.load();
    }

    @Test
    void deliveryQueryNeedsScheme() {
        FormView view = FormView.open("mds_deliverydata_rpt");
        assertFalse(view.query());
        assertEquals("tip: 方案编码必须录入。", Fixtures.lastNotice(view));
        // setid accepts the scheme code DS01 directly.
        view.getModel().setValue("setid", "DS01");
        assertTrue(view.query());
    }

    @Test
    void versionPickerListsTheDateRangeAndTakesAtMostTen() throws Exception {
        FormView view = FormView.open("mds_plandatahistory_rpt");
        view.click("fastphotoverions");
        // Before any range is set, all three fixture versions are listed.
        assertEquals(List.of(20240105001L, 20240210001L, 20240301001L), view.listRows((ListShowParameter) view.shownForms.get(0)));
        view.closeForm(picks(20240105001L, 20240301001L));
        // The picks are stored as one comma-joined string of ids.
        assertEquals("20240105001,20240301001", view.getModel().getValue("fastphotoverions"));

        view.getModel().setValue("fastphotoversion_starttime", Fixtures.day("2024-02-10"));
        view.getModel().setValue("fastphotoversion_endtime", Fixtures.day("2024-03-01"));
        view.click("fastphotoverions");
        ListShowParameter list = (ListShowParameter) view.shownForms.get(0);
        assertEquals("mds_mdsplandatahistory", list.getFormId());
        // Versions outside the chosen range are not listed.
        assertEquals(List.of(20240210001L, 20240301001L), view.listRows(list));
        // Eleven picks exceed the limit, so a message is shown and the previous value is kept.
        view.closeForm(picks(LongStream.rangeClosed(1, 11).boxed().toArray(Long[]::new)));
        assertEquals("message: 最多选中十条数据", Fixtures.lastNotice(view));
        assertEquals("20240105001,20240301001", view.getModel().getValue("fastphotoverions"));
    }

    private static ListSelectedRowCollection picks(Long... ids) {
        return List.of(ids).stream().map(ListSelectedRow::new).collect(Collectors.toCollection(ListSelectedRowCollection::new));
    }

    @Test
    void queryNeedsDatesThenVersions() throws Exception {
        FormView view = FormView.open("mds_plandatahistory_rpt");
        assertFalse(view.query());
        // With no dates, the snapshot check fails. Setting only the end time passes it, and
        // fcvrnnum is then required.
        assertEquals("tip: 快照版本必须录入。", Fixtures.lastNotice(view));
        view.getModel().setValue("fastphotoversion_endtime", Fixtures.day("2024-03-01"));
        assertFalse(view.query());
        assertEquals("tip: 版本编码必须录入。", Fixtures.lastNotice(view));
        view.getModel().setValue("fcvrnnum", List.of(41L));
        assertTrue(view.query());
    }

    @Test
    void exportKeepsTheSelectedRows() {
        FormView view = FormView.open("mds_plandatahistory_rpt");
        // The report model is set straight from a table query ordered by fid, so only the export
        // path runs, not the form's query.
        view.reportList().setReportModel(new ReportModel(DB.queryDataSet("test", Fixtures.ROUTE,
                "select fid as planid, ffcvrnnum from t_mds_fcdatats_kz order by fid"), view.reportList().getColumns()));
        // Selection order is kept: row 3 then row 1 exports the third fid, then the first.
        view.selectRows(3, 1);
        assertEquals(List.of(20240301001L, 20240105001L),
                view.export().rows().stream().map(r -> r.get("planid")).collect(Collectors.toList()));
    }
}
