package kd.mmc.mds.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.FormView;

class FastFhotoReportTest {
    @BeforeAll
    static void load() {
        // Loaded once for the class, so a test that changes tables restores them in finally for
        // the tests after it.
        Fixtures.load();
    }

    /** The form with the dates of January to March 2024, product lines 1 and 5, and the display form. */
    private static FormView query(String showtype) throws Exception {
        FormView view = FormView.open("mds_fastphoto_rpt");
        IDataModel model = view.getModel();
        model.setValue("fastphotover_startdate", Fixtures.day("2024-01-01"));
        model.setValue("fastphotover_enddate", Fixtures.day("2024-03-31"));
        model.setValue("productline", List.of(1L, 5L));
        model.setValue("showtype", showtype);
        // Asserting here makes a caller fail at the query itself rather than later on an empty
        // column.
        assertTrue(view.query());
        return view;
    }

    private static List<Object> qty(FormView view, String date) {
        // Quantities are compared as plain text without trailing zeros, so 10.00 reads "10" and
        // 4.50 reads "4.5". A null cell would throw, so every row must hold a BigDecimal in that
        // column.
        return Fixtures.column(view, date).stream().map(q -> ((BigDecimal) q).stripTrailingZeros().toPlainString()).collect(Collectors.toList());
    }

    /**
     * The checks fail one at a time. The end date alone satisfies the snapshot-version check, then
     * the display form is required, and then at least one listed filter, here requiretype 31.
     */
    @Test
    void queryChecksDatesThenDisplayFormThenOneFilter() throws Exception {
        FormView view = FormView.open("mds_fastphoto_rpt");
        assertFalse(view.query());
        assertEquals("tip: 快照版本必须录入。", Fixtures.lastNotice(view));
        view.getModel().setValue("fastphotover_enddate", Fixtures.day("2024-03-31"));
        assertFalse(view.query());
        assertEquals("tip: 展现形式必须录入。", Fixtures.lastNotice(view));
        view.getModel().setValue("showtype", "material");
        assertFalse(view.query());
        assertEquals("tip: 产品线、产品域、产品族、产品系列、产品型号、物料编码、需求类型、版本号至少录一个。", Fixtures.lastNotice(view));
        view.getModel().setValue("requiretype", 31L);
        assertTrue(view.query());
    }

    @Test
    void pickersAreNarrowedByTheUpperLevel() {
        FormView view = FormView.open("mds_fastphoto_rpt");
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L), view.f7("productfield"));
        view.f7("productline", 5L);
        assertEquals(List.of(6L), view.f7("productfield"));
        view.f7("productline", 1L);
        assertEquals(List.of(2L), view.f7("productfield", 2L));
        assertEquals(List.of(3L), view.f7("productfamily", 3L));
        assertEquals(List.of(4L), view.f7("productseries"));
        assertEquals(List.of(41L, 42L, 43L), view.f7("vernumber"));
        view.f7("requiretype", 31L);
        assertEquals(List.of(41L, 43L), view.f7("vernumber"));
    }

    @Test
    void pickingAnUpperLevelClearsItsDirectChild() {
        FormView view = FormView.open("mds_fastphoto_rpt");
        view.f7("productfield", 2L);
        view.f7("productfamily", 3L);
        view.f7("productseries", 4L);
        view.f7("vernumber", 41L);
        // Each pick clears only the level directly below it. Here productfield is cleared, but
        // productfamily keeps its one value.
        view.f7("productline", 1L);
        assertNull(view.getModel().getValue("productfield"));
        assertEquals(1, ((List<?>) view.getModel().getValue("productfamily")).size());
        view.f7("productfamily", 3L);
        assertNull(view.getModel().getValue("productseries"));
        view.f7("productfield", 2L);
        assertNull(view.getModel().getValue("productfamily"));
        view.f7("requiretype", 31L);
        assertNull(view.getModel().getValue("vernumber"));
    }

    @Test
    void materialRowsHoldEachPlansQuantityUnderItsTargetDate() throws Exception {
        FormView view = query("material");
        // version 43 is not of type 0, so plan 20240301001 is left out
        assertEquals(List.of(20240105001L, 20240105001L, 20240105001L, 20240210001L), Fixtures.column(view, "planid"));
        // There is one row per plan and material, ordered by plan, so plan 20240105001 contributes
        // three rows.
        assertEquals(List.of("MAT-001", "MAT-002", "MAT-003", "MAT-002"), Fixtures.column(view, "number"));
        // A plan's quantity appears under its target date's column, and a plan with nothing there
        // shows 0.
        assertEquals(List.of("10", "1", "7", "0"), qty(view, "2024_01_15"));
        assertEquals(List.of("5", "0", "0", "4.5"), qty(view, "2024_02_12"));
        assertEquals(List.of("无线产品线", "无线产品线", "终端产品线", "无线产品线"), Fixtures.column(view, "level1name"));
        // levels follow the group's category: a product on an area has that area as level 2
        assertEquals(Arrays.asList("宏站系列", "宏站系列", null, "宏站系列"), Fixtures.column(view, "level4name"));
        assertEquals("家庭域", Fixtures.column(view, "level2name").get(2));
        // the extension field set up for plan data type 0 is carried under its field name
        assertEquals(List.of("红", "蓝", "白", "蓝"), Fixtures.column(view, "color"));
    }

    @Test
    void everyQuantityColumnKeepsItsFraction() throws Exception {
        // Gives MAT-003 a fraction in quantity slot 8 and maps qty8 of plan 20240105001 to a new
        // target date. The report then gains a column whose value must keep its .5.
        DB.update(Fixtures.ROUTE, "update t_mds_fcdatatsentry_kz set fqty8 = 2.5 where fmaterialid = 23", null);
        DB.update(Fixtures.ROUTE, "insert into t_mds_dateentry_kz (fid, ffieldkey, ftargetdate) values (20240105001, 'qty8', '2024-01-20')", null);
        // The finally block undoes both changes, because the class shares one data load.
        try {
            assertEquals(List.of("0", "0", "2.5", "0"), qty(query("material"), "2024_01_20"));
        } finally {
            DB.update(Fixtures.ROUTE, "delete from t_mds_dateentry_kz where ffieldkey = 'qty8'", null);
            DB.update(Fixtures.ROUTE, "update t_mds_fcdatatsentry_kz set fqty8 = null", null);
        }
    }

    @Test
    void filtersNarrowTheRows() throws Exception {
        FormView view = query("material");
        IDataModel model = view.getModel();
        // Filters combine: material 22 leaves two plans, and adding requiretype 32 leaves one.
        model.setValue("material", List.of(22L));
        view.query();
        assertEquals(List.of(20240105001L, 20240210001L), Fixtures.column(view, "planid"));
        model.setValue("requiretype", 32L);
        view.query();
        assertEquals(List.of(20240210001L), Fixtures.column(view, "planid"));
        // With the other filters cleared, the earlier end date drops plan 20240210001 and
        // productseries 4 drops MAT-003.
        model.setValue("requiretype", null);
        model.setValue("material", null);
        model.setValue("productseries", List.of(4L));
        model.setValue("fastphotover_enddate", Fixtures.day("2024-01-31"));
        view.query();
        assertEquals(List.of("MAT-001", "MAT-002"), Fixtures.column(view, "number"));
    }

    @Test
    void groupedFormsSumEachGroupAndShowAllInTheLostColumns() throws Exception {
        // In line form, rows are summed per plan and product line. Plan 20240105001's MAT-001 and
        // MAT-002 give 10 + 1 = 11, while its MAT-003 is on another line.
        FormView view = query("line");
        assertEquals(List.of(20240105001L, 20240105001L, 20240210001L), Fixtures.column(view, "planid"));
        assertEquals(List.of("无线产品线", "终端产品线", "无线产品线"), Fixtures.column(view, "level1name"));
        assertEquals(List.of("11", "7", "0"), qty(view, "2024_01_15"));
        // Columns finer than the display form show ALL.
        assertEquals(List.of("ALL", "ALL", "ALL"), Fixtures.column(view, "number"));
        assertEquals(List.of("ALL", "ALL", "ALL"), Fixtures.column(view, "level2name"));
        // In family form, the product-family sum for the first plan reaches 22 in that column. The
        // row whose product has no family shows a null level3name.
        view = query("family");
        assertEquals(Arrays.asList("基站族", null, "基站族"), Fixtures.column(view, "level3name"));
        assertEquals(List.of("22", "3", "0"), qty(view, "2024_02_05"));
    }

    @Test
    void dateColumnsAreGroupedByMonth() throws Exception {
        List<AbstractReportColumn> columns = query("material").reportList().getColumns();
        // The last three top-level columns are date columns. A month with one date stays a single
        // column captioned by that date, while February, which has two dates, becomes a group
        // captioned by the month.
        List<AbstractReportColumn> months = columns.subList(columns.size() - 3, columns.size());
        assertEquals(List.of("2024-01-15", "2024_02", "2024-03-04"), months.stream().map(c -> c.getCaption().toString()).collect(Collectors.toList()));
        assertEquals(List.of("2024_02_05", "2024_02_12"),
                ((ReportColumnGroup) months.get(1)).getChildren().stream().map(AbstractReportColumn::getFieldKey).collect(Collectors.toList()));
    }

    @Test
    void aQueryWithNoRowsKeepsNoDateOfTheQueryBefore() throws Exception {
        // The line query builds month groups first. The empty query that follows must rebuild the
        // columns so that none of those groups remains.
        FormView view = query("line");
        view.getModel().setValue("fastphotover_startdate", Fixtures.day("2023-01-01"));
        view.getModel().setValue("fastphotover_enddate", Fixtures.day("2023-01-31"));
        assertTrue(view.query());
        assertEquals(0, view.reportList().getReportModel().getRowCount());
        assertTrue(view.reportList().getColumns().stream().noneMatch(c -> c instanceof ReportColumnGroup));
    }

    @Test
    void exportKeepsTheSelectedRowsOrAllWhenNoneIsUsable() throws Exception {
        FormView view = query("material");
        // Row numbers are 1-based, and rows 4 and 2 are both MAT-002. Selecting 0 and 9, neither
        // of which is a real row, exports all four rows.
        view.selectRows(4, 2);
        assertEquals(List.of("MAT-002", "MAT-002"), view.export().rows().stream().map(r -> r.get("number")).collect(Collectors.toList()));
        view.selectRows(0, 9);
        assertEquals(4, view.export().rows().size());
    }
}
