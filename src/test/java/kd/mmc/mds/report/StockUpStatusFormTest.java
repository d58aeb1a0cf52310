/*
 * Drives the stock-up status report form through its harness: import visibility and the preset
 * scheme at opening, schedule filters that clear each other, the double-click adjust dialog and
 * batch edit, Excel import with a download of the failed rows, and the export's header layout.
 * Fixtures.load runs once for the class, and each case that needs rows runs a fresh query through
 * queried(). Statuses are read back by their numbers; the cases show status 51 as S01, 52 as S02
 * and 54 as S04.
 */
package kd.mmc.mds.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class StockUpStatusFormTest {
    @BeforeAll
    static void load() {
        Fixtures.load();
    }

    /** The report opened and queried: rows 1, 2, 3 are plans 1003, 1002, 1001. */
    private static FormView queried() {
        FormView view = FormView.open("mds_stockupstatus_rpt");
        view.query();
        return view;
    }

    private static DynamicObject status(long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "mds_stockupstatus");
    }

    @Test
    void openingShowsImportOnlyWithItsPermissionAndPresetsTheNewestAuditedScheme() {
        FormView view = FormView.open("mds_stockupstatus_rpt");
        assertFalse(view.visible.get("import"));
        // Opening the form alone fills the scheme with 112; the import check after the grant needs
        // a view opened after that grant.
        assertEquals(112L, ((DynamicObject) view.getModel().getValue("setid")).getPkValue());
        Fixtures.grant("4730fc9f000003ae");
        assertTrue(FormView.open("mds_stockupstatus_rpt").visible.get("import"));
    }

    @Test
    void monthsAheadAndDateRangeExcludeEachOther() throws Exception {
        FormView view = FormView.open("mds_stockupstatus_rpt");
        view.getModel().setValue("scheduleintimefilter_startdate", Fixtures.day("2026-01-01"));
        view.getModel().setValue("scheduleintimefilter_enddate", Fixtures.day("2026-02-01"));
        // Choosing months ahead "3" clears both dates, and a date set afterwards clears months
        // ahead again, so only the last kind chosen stays.
        view.getModel().setValue("scheduleinfilter", "3");
        assertNull(view.getModel().getValue("scheduleintimefilter_startdate"));
        assertNull(view.getModel().getValue("scheduleintimefilter_enddate"));
        view.getModel().setValue("scheduleintimefilter_enddate", Fixtures.day("2026-02-01"));
        assertNull(view.getModel().getValue("scheduleinfilter"));
    }

    @Test
    void doubleClickOnAStatusAdjustsItWithThePermission() {
        FormView view = queried();
        // Row 2 is plan 1002; without the row-edit permission, the double click only gives the
        // error notice and opens nothing.
        view.doubleClickCell("backupbom", 2);
        assertEquals("error: 无“备货状态确认”的“行编辑”权限，请联系管理员。", Fixtures.lastNotice(view));
        assertTrue(view.shownForms.isEmpty());

        Fixtures.grant("2LE1ZB=1Z98L");
        // Row 3 (plan 1001) has no backupcustmor rule, so only a tip appears; row 2's backupbom is
        // S02, so its dialog gets status 52 with that row's plan and project.
        view.doubleClickCell("backupcustmor", 3);
        assertEquals("tip: 未找到对应的备货状态规则，请调整备货状态规则设置。", Fixtures.lastNotice(view));
        view.doubleClickCell("backupbom", 2);
        FormShowParameter dialog = view.shownForms.get(0);
        assertEquals("mds_stockstatusadjust", dialog.getFormId());
        assertEquals(Map.of("currentstatus", 52L, "field", "backupbom", "adjustfield", "P件结构件备货齐套分析", "planid", 1002L,
                "projectid", 9002L), dialog.getCustomParams());
        // This map is handed back as the dialog's result, with planid as the text "1002"; moving
        // 52 to 51 turns row 2 from S02 to S01 and logs one adjust row.
        view.closeForm(Map.of("field", "backupbom", "beforeadjstus", status(52), "afteradjstus", status(51), "adjustreason", "到料",
                "planid", "1002", "projectid", 9002L));
        assertEquals(List.of("S02", "S01", "S01"), Fixtures.column(view, "backupbom"));
        assertEquals(1L, Fixtures.count("t_mds_stockupadjust where fbeforestatus = 52 and fafterstatus = 51 and freason = '到料' and fplanid = 1002"));
    }

    @Test
    void batchEditSetsTheChosenStatusOnEverySelectedRow() {
        FormView view = queried();
        // Batch edit without selected rows stops at a tip; rows 1 and 2 are plans 1003 and 1002,
        // and only they take S04.
        view.invokeOperation("batchedit");
        assertEquals("tip: 请选择要执行的数据。", Fixtures.lastNotice(view));
        view.selectRows(1, 2);
        view.invokeOperation("batchedit");
        assertEquals("mds_stockupmode", view.shownForms.get(0).getFormId());
        view.closeForm(Map.of("field", "backupcustmor", "value", status(54)));
        assertEquals(Arrays.asList("S04", "S04", null), Fixtures.column(view, "backupcustmor"));
    }

    /**
     * Writes each array as one sheet row of a new temp workbook and returns the file URI that
     * view.upload takes; empty strings become empty text cells.
     */
    private static String xlsx(String[]... rows) throws Exception {
        Path file = Files.createTempFile("stockup_import", ".xlsx");
        try (Workbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // ids as numbers, as an export writes them
                    if (rows[r][c].matches("\\d+")) {
                        row.createCell(c).setCellValue(Double.parseDouble(rows[r][c]));
                    } else {
                        row.createCell(c).setCellValue(rows[r][c]);
                    }
                }
            }
            book.write(out);
        }
        return file.toUri().toString();
    }

    @Test
    void importSetsTheGoodRowsAndOffersTheFailedOnes() throws Exception {
        FormView view = queried();
        // Keys first and captions second, the two header rows the export produces; data starts on
        // the third row.
        String[] keys = {"planid", "projectid", "polarisstatusnumber", "cabinconfignumber"};
        String[] captions = {"计划订单", "项目", "评审状态编码", "寿命件结构件配置状态编码"};
        // Plan 1001 is valid, 1002 names status code S09, which has no status, and 1009 has no
        // stock-up record: one success and two failures.
        view.upload(xlsx(keys, captions, new String[] {"1001", "9001", "S01", "S02"}, new String[] {"1002", "9002", "S09", ""},
                new String[] {"1009", "9009", "S01", ""}));
        assertEquals("confirm: 引入成功1条，失败2条，是否下载失败数据？", Fixtures.lastNotice(view));
        // Only row 3 (plan 1001) changes: polaris goes from S04 to S01 and cabin config from S01
        // to S02.
        assertEquals(List.of("S03", "S03", "S01"), Fixtures.column(view, "polarisstatusnumber"));
        assertEquals(Arrays.asList(null, null, "S02"), Fixtures.column(view, "cabinconfignumber"));
        // The failed-row download has a single header row, so its last row index is 2; the reason
        // sits in column index 4 after the four keys, and ids come back as text.
        view.answer(MessageBoxResult.Yes);
        try (InputStream in = new URL(view.downloads.get(0)).openStream(); Workbook failed = WorkbookFactory.create(in)) {
            Sheet sheet = failed.getSheetAt(0);
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("备货状态编码S09不存在。", sheet.getRow(1).getCell(4).getStringCellValue());
            assertEquals("1009", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("备货状态记录不存在。", sheet.getRow(2).getCell(4).getStringCellValue());
        }

        // A file with only the key row imports too; plan 1001 keeps the S01 written by the first
        // upload.
        view.upload(xlsx(keys, new String[] {"1002", "9002", "S04", ""}));
        assertEquals("success: 引入成功1条。", Fixtures.lastNotice(view));
        assertEquals(List.of("S03", "S04", "S01"), Fixtures.column(view, "polarisstatusnumber"));
    }

    @Test
    void exportHasTwoHeaderRowsAndShowsTheIdAndNumberColumns() {
        // Each top-level column is a group headed by the field key (planid, keyed planid_key)
        // whose first child carries the caption, giving two header rows; only those first children
        // are checked for being shown.
        List<AbstractReportColumn> columns = queried().export().columns();
        assertEquals("planid", columns.get(0).getCaption().toString());
        assertEquals("planid_key", columns.get(0).getFieldKey());
        List<ReportColumn> children = columns.stream().map(g -> (ReportColumn) ((ReportColumnGroup) g).getChildren().get(0)).collect(Collectors.toList());
        assertEquals("计划订单", children.get(0).getCaption().toString());
        assertTrue(children.stream().noneMatch(ReportColumn::isHide));
    }
}
