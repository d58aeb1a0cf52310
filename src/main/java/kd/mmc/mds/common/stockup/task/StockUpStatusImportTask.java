/*
 * Imports stock-up status codes from the first sheet of the xlsx at the import_url parameter. The
 * header row maps field keys to column indexes. Each later row whose planid cell is all digits is
 * checked against the existing records from StockUpRecorder and against the status numbers of
 * mds_stockupstatus. A valid row then updates the record's polarisstatus and cabinconfig columns;
 * an invalid row is kept along with a reason. The result map holds a success flag, a message and,
 * when any row failed, the link returned by writeFailed, and feedbackCustomdata returns it.
 */
package kd.mmc.mds.common.stockup.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mds.common.stockup.util.StockUpRecorder;

/**
 * 备货状态引入：读取 import_url 的 xlsx，首行为字段标识（planid、projectid、polarisstatusnumber、cabinconfignumber），
 * 计划订单号为数字的行为数据行；按状态编码更新备货状态记录，失败行连同原因另存为 xlsx（failed_url）
 */
public class StockUpStatusImportTask extends AbstractTask {

    /** The status fields the file sets, each by the column field + "number". */
    private static final String[] FIELDS = {"polarisstatus", "cabinconfig"};

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        // Try-with-resources closes the stream and the workbook. Any IOException, from opening the
        // URL through writing the failed file, becomes an IllegalStateException, and
        // feedbackCustomdata is then not reached.
        try (InputStream in = new URL(String.valueOf(params.get("import_url"))).openStream();
            Workbook book = WorkbookFactory.create(in)) {
            Sheet sheet = book.getSheetAt(0);
            Row header = sheet.getRow(0);
            Map<String, Integer> columns = new HashMap<>();
            for (Cell cell : header) {
                columns.put(text(cell), cell.getColumnIndex());
            }
            // Maps each status number to its id, so a code in a cell can become the id stored on
            // the record.
            Map<String, Long> statusIds = new HashMap<>();
            for (DynamicObject status : QueryServiceHelper.query("mds_stockupstatus", "id, number", null, null, 0)) {
                statusIds.put(status.getString("number"), status.getLong("id"));
            }
            // Loaded once before the loop, so existence is checked against the records as they
            // stood at the start of the import.
            Map<String, DynamicObject> records = StockUpRecorder.loadRecords();
            List<Row> failedRows = new ArrayList<>();
            List<String> reasons = new ArrayList<>();
            int succeeded = 0;
            // getLastRowNum is the 0-based index of the last row, so <= includes it. Row 0 is the
            // header and is skipped.
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                // Missing rows, and rows whose planid is empty or not all digits, are skipped
                // silently and counted as neither success nor failure.
                String planId = row == null ? "" : text(row, columns.get("planid"));
                if (!planId.matches("\\d+")) {
                    continue;
                }
                // The key is built from cell text. text prints a whole number such as 20240105001
                // without a decimal point, so the key matches the one StockUpRecorder builds from
                // stored longs.
                String projectId = text(row, columns.get("projectid"));
                String reason = records.containsKey(StockUpRecorder.key(planId, projectId)) ? null
                    : ResManager.loadKDString("备货状态记录不存在。", "StockUpStatusImportTask_0", "mmc-mds-common");
                Long[] statuses = new Long[FIELDS.length];
                // The loop stops at the first bad code, so a row carries at most one reason. An
                // empty code leaves that status null and is not an error.
                for (int i = 0; i < FIELDS.length && reason == null; i++) {
                    String number = text(row, columns.get(FIELDS[i] + "number"));
                    statuses[i] = statusIds.get(number);
                    if (!number.isEmpty() && statuses[i] == null) {
                        reason = ResManager.loadKDString("备货状态编码{0}不存在。", "StockUpStatusImportTask_1", "mmc-mds-common",
                            number);
                    }
                }
                // A failing row updates nothing, even if its other code is valid.
                if (reason != null) {
                    failedRows.add(row);
                    reasons.add(reason);
                    continue;
                }
                // Only non-null statuses are written, so an empty cell keeps the record's current
                // value for that field.
                for (int i = 0; i < FIELDS.length; i++) {
                    if (statuses[i] != null) {
                        StockUpRecorder.updateRecord(Long.parseLong(planId), Long.parseLong(projectId), FIELDS[i], statuses[i]);
                    }
                }
                succeeded++;
            }
            // success is true only when no row failed. This includes the case where no row
            // qualified at all, and the message then reports 0.
            result.put("success", failedRows.isEmpty());
            if (failedRows.isEmpty()) {
                result.put("import_msg", ResManager.loadKDString("引入成功{0}条。", "StockUpStatusImportTask_2", "mmc-mds-common",
                    String.valueOf(succeeded)));
            } else {
                result.put("import_msg", ResManager.loadKDString("引入成功{0}条，失败{1}条，是否下载失败数据？",
                    "StockUpStatusImportTask_3", "mmc-mds-common", String.valueOf(succeeded), String.valueOf(failedRows.size())));
                result.put("failed_url", writeFailed(header, failedRows, reasons));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        feedbackCustomdata(result);
    }

    /** The failed rows under the file's header, each with its reason in a last column; the URL of the file. */
    private static String writeFailed(Row header, List<Row> rows, List<String> reasons) throws IOException {
        // The file is written to a temporary path, and its file: URI becomes the caller's
        // failed_url.
        Path file = Files.createTempFile("stockupstatus_failed", ".xlsx");
        try (Workbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = book.createSheet();
            List<Row> lines = new ArrayList<>(rows);
            // The header goes first, so data line r pairs with reasons.get(r - 1).
            lines.add(0, header);
            for (int r = 0; r < lines.size(); r++) {
                Row line = sheet.createRow(r);
                // getLastCellNum is one past the header's last cell. Every line is therefore cut
                // or padded to the header's width, and the reason lands in the column just after
                // it.
                short width = header.getLastCellNum();
                for (int c = 0; c < width; c++) {
                    line.createCell(c).setCellValue(text(lines.get(r), c));
                }
                line.createCell(width).setCellValue(r == 0 ? "reason" : reasons.get(r - 1));
            }
            book.write(out);
        }
        return file.toUri().toString();
    }

    private static String text(Row row, Integer column) {
        // A field key missing from the header reads as an empty cell.
        return column == null ? "" : text(row.getCell(column));
    }

    /** A cell's text; a number without a fraction has no decimal point. */
    private static String text(Cell cell) {
        if (cell == null) {
            return "";
        }
        if (cell.getCellType() == CellType.NUMERIC) {
            // For example, 2.50 gives "2.5" and 20240105001.0 gives "20240105001". toPlainString
            // keeps large ids out of exponent notation.
            return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
        }
        // Other cells use their string form, trimmed, so a code with padding spaces still matches.
        return cell.toString().trim();
    }
}
