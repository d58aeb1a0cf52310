/*
 * Checks what a query of the stock-up status report returns: the scheme it requires, the rows and
 * statuses built from the scheme's fetch set, the status rules and the saved records, the filters
 * on fetched and calculated fields, and how bad rules fail it. Data comes from one Fixtures.load
 * per class; each rule test adds a rule row and deletes it in a finally block, so the row does not
 * stay for later tests.
 */
package kd.mmc.mds.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;

class StockUpStatusQueryTest {
    @BeforeAll
    static void load() {
        Fixtures.load();
    }

    @Test
    void queryNeedsScheme() {
        FormView view = FormView.open("mds_stockupstatus_rpt");
        // Clearing the preset scheme makes query return false with a tip and leaves the report
        // with no rows.
        view.getModel().setValue("setid", null);
        assertFalse(view.query());
        assertEquals("tip: 备货方案必须录入。", Fixtures.lastNotice(view));
        assertEquals(0, view.reportList().getReportModel().getRowCount());
    }

    @Test
    void rowsComeFromTheSchemesFetchSetWithStatusesByRuleAndRecord() {
        FormView view = FormView.open("mds_stockupstatus_rpt");
        view.query();
        // Rows come back as plans 1003, 1002, 1001, the order the form test relies on.
        assertEquals(List.of(1003L, 1002L, 1001L), Fixtures.column(view, "planid"));
        assertEquals(List.of(9001L, 9002L, 9001L), Fixtures.column(view, "projectid"));
        assertEquals(List.of("planorder", "planorder", "planorder"), Fixtures.column(view, "sourcebilltype"));
        // the first rule by seq that a row meets gives its status
        assertEquals(List.of("S03", "S03", "S04"), Fixtures.column(view, "polarisstatus"));
        assertEquals(List.of("S03", "S03", "S04"), Fixtures.column(view, "polarisstatusnumber"));
        assertEquals(Arrays.asList(null, null, "S01"), Fixtures.column(view, "cabinconfignumber"));
        assertEquals(List.of("S02", "S02", "S01"), Fixtures.column(view, "backupbom"));
        // the rule gives 1002 S02, its record S01, and the record wins
        assertEquals(Arrays.asList(null, "S01", null), Fixtures.column(view, "backuphis"));
        // every row now has a record
        assertEquals(3L, Fixtures.count("t_mds_stockuprecord"));
    }

    @Test
    void filtersOnFetchedAndCalculatedFieldsApply() throws Exception {
        FormView view = FormView.open("mds_stockupstatus_rpt");
        IDataModel model = view.getModel();
        // Customer 61 keeps plans 1003 and 1001; adding backupbom status 52 (S02) drops 1001,
        // whose backupbom is S01.
        model.setValue("customerfilter", List.of(61L));
        view.query();
        assertEquals(List.of(1003L, 1001L), Fixtures.column(view, "planid"));
        model.setValue("backupbomfilter", List.of(52L));
        view.query();
        assertEquals(List.of(1003L), Fixtures.column(view, "planid"));
        model.setValue("customerfilter", null);
        model.setValue("backupbomfilter", null);
        model.setValue("scheduleinfilter", "1");
        view.query();
        assertEquals(List.of(1001L), Fixtures.column(view, "planid"));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        // A range from 30 to 60 days after today keeps only plan 1002; setting the end date also
        // clears the months-ahead value set above, so only the range applies.
        model.setValue("scheduleintimefilter_startdate", calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        model.setValue("scheduleintimefilter_enddate", calendar.getTime());
        view.query();
        assertEquals(List.of(1002L), Fixtures.column(view, "planid"));
    }

    @Test
    void ruleNamingAMissingFieldGivesTheBusinessError() {
        // The rule names a field the data set lacks; the expression throws an illegal-field error,
        // which the query turns into an error notice and a false result.
        DB.update(Fixtures.ROUTE, "insert into t_mds_stockupstatusrule values (7, 7, 'backuphis', 'nosuchfield = 1', 52)", null);
        try {
            FormView view = FormView.open("mds_stockupstatus_rpt");
            assertFalse(view.query());
            assertEquals("error: 过滤规则配置有误或实体字段映射配置字段缺失，请联系管理员查看错误详情", Fixtures.lastNotice(view));
        } finally {
            DB.update(Fixtures.ROUTE, "delete from t_mds_stockupstatusrule where fid = 7", null);
        }
    }

    @Test
    void ruleThatCannotBeReadFailsTheQuery() {
        // The rule ends after its operator and cannot be parsed, which fails the query with an
        // IllegalStateException instead of a notice.
        DB.update(Fixtures.ROUTE, "insert into t_mds_stockupstatusrule values (8, 8, 'backuphis', 'shortage >', 52)", null);
        try {
            FormView view = FormView.open("mds_stockupstatus_rpt");
            assertThrows(IllegalStateException.class, view::query);
        } finally {
            DB.update(Fixtures.ROUTE, "delete from t_mds_stockupstatusrule where fid = 8", null);
        }
    }
}
