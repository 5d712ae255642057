/*
 * Drives the paged xlsx export with an in-test row source registered as a Spring singleton, then
 * reads the workbook back. The util is given the bean name and a reflective Method. Per the
 * expectations, it pulls pages of rows through that method and hands each row, and a null for each
 * sheet's header, to the row writer. The tests check sheet splitting, that each row is written
 * once across a 1,000,000-row sheet boundary, a large custom sheet limit, and the zip output.
 */
package com.quatatec.couponservice.calls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.pagehelper.PageInfo;
import com.quatatec.couponservice.common.utils.StreamingExportExcelPageInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/** P9 StreamingExportExcelPageInfoUtil: a PageInfo-returning query paged into an xlsx, sheet by sheet. */
class PageInfoExportTest extends CallsTestSupport {

    /** The row source the export reads by bean name: the numbers 0..total-1, one page per Pageable. */
    public static class NumberPages {
        /**
         * Both ends are clamped to total, so a page past the end is empty and the last page is cut
         * short. For example, total 25 with offset 24 and size 12 yields [24].
         */
        public PageInfo<Integer> page(Long total, Pageable p) {
            return new PageInfo<>(IntStream.range((int) Math.min(total, p.getOffset()), (int) Math.min(total, p.getOffset() + p.getPageSize()))
                    .boxed().collect(Collectors.toList()));
        }
    }

    private static final String BEAN = "callsNumberPages";

    @Autowired
    ConfigurableApplicationContext context;

    /**
     * The application context is shared between tests, so the bean is registered only once;
     * registering a singleton twice under one name throws.
     */
    private Method rowSource() throws Exception {
        if (!context.containsBean(BEAN)) {
            context.getBeanFactory().registerSingleton(BEAN, new NumberPages());
        }
        // The signature (Long, Pageable) must match the arguments the export passes when it
        // invokes the method.
        return NumberPages.class.getMethod("page", Long.class, Pageable.class);
    }

    @Test
    void rowsArePagedIntoSheetsInOrder() throws Exception {
        // With these arguments and 25 rows, the expected layout is 12 data rows per sheet: 0–11,
        // 12–23, then 24. Each block sits under a header row.
        StreamingExportExcelPageInfoUtil<Integer> util = new StreamingExportExcelPageInfoUtil<>(10, 3, 25L);
        // The header row arrives with a null element, written as "n", so every sheet is expected
        // to start with "n".
        util.read(BEAN, rowSource(), (n, row) -> row.createCell(0).setCellValue(n == null ? "n" : String.valueOf(n)), Sort.unsorted(), 25L);
        File file = File.createTempFile("calls-p9-", ".xlsx");
        try (OutputStream out = new FileOutputStream(file)) {
            util.exportToOutputStream(out);
        }
        List<List<String>> sheets = new ArrayList<>();
        // Only the first column of each sheet is kept, since the writer fills just cell 0.
        for (List<List<String>> sheet : sheets(file)) {
            sheets.add(sheet.stream().map(r -> r.get(0)).collect(Collectors.toList()));
        }
        file.delete();
        List<String> first = new ArrayList<>(Arrays.asList("n"));
        IntStream.range(0, 12).forEach(i -> first.add(String.valueOf(i)));
        assertEquals(3, sheets.size());
        assertEquals(first, sheets.get(0));
        assertEquals(Arrays.asList("n", "12", "13"), sheets.get(1).subList(0, 3));
        assertEquals(13, sheets.get(1).size());
        assertEquals(Arrays.asList("n", "24"), sheets.get(2));
    }

    /** Beyond one sheet of 1000000 rows each row is written once, for pages that divide the sheet or not. */
    @Test
    void rowsBeyondOneSheetAreWrittenOnce() throws Exception {
        // One row past 1,000,000 forces the last row onto a second sheet.
        long total = 1_000_001L;
        // 100,000 divides the sheet size exactly, while 300,000 does not, so one page straddles
        // the sheet boundary.
        for (int perReadNum : new int[] {100_000, 300_000}) {
            int[] seen = new int[(int) total];
            StreamingExportExcelPageInfoUtil<Integer> util = new StreamingExportExcelPageInfoUtil<>(perReadNum, total);
            util.read(BEAN, rowSource(), (n, row) -> {
                if (n != null) {
                    seen[n]++;
                }
            }, Sort.unsorted(), total);
            // The bytes are discarded; only the writer's per-row counts matter here.
            util.exportToOutputStream(OutputStream.nullOutputStream());
            // The distinct per-row counts must be exactly [1]. A skipped row would add a 0 and a
            // doubled row a 2.
            assertEquals("[1]", Arrays.toString(Arrays.stream(seen).distinct().toArray()), "rows written per number, " + perReadNum + " per page");
        }
    }

    /** A sheet limit from 512K rows on is kept: 600000 rows a sheet at 300000 a page puts row 600000 on a second sheet. */
    @Test
    void aLargeSheetLimitIsKept() throws Exception {
        Map<String, Integer> rows = new TreeMap<>();
        // Per the test's own doc comment, the sheet limit is 600,000 and the page size 300,000,
        // over 600,001 rows.
        StreamingExportExcelPageInfoUtil<Integer> util = new StreamingExportExcelPageInfoUtil<>(600_000, 300_000, 600_001L);
        // The writer counts calls per sheet name, so header rows are included in each total.
        util.read(BEAN, rowSource(), (n, row) -> rows.merge(row.getSheet().getSheetName(), 1, Integer::sum), Sort.unsorted(), 600_001L);
        util.exportToOutputStream(OutputStream.nullOutputStream());
        // Sheet0 holds the header plus rows 0–599,999 (600,001), and sheet1 holds the header plus
        // row 600,000 (2).
        assertEquals("{sheet0=600001, sheet1=2}", rows.toString(), "rows per sheet with the header");
    }

    /** The zip export is a whole archive whose one entry is the workbook. */
    @Test
    void theZipHoldsTheWorkbook() throws Exception {
        StreamingExportExcelPageInfoUtil<Integer> util = new StreamingExportExcelPageInfoUtil<>(10, 3, 2L);
        util.read(BEAN, rowSource(), (n, row) -> row.createCell(0).setCellValue(n == null ? "n" : String.valueOf(n)), Sort.unsorted(), 2L);
        File zip = File.createTempFile("calls-p9-", ".zip"), file = File.createTempFile("calls-p9-", ".xlsx");
        try (OutputStream out = new FileOutputStream(zip)) {
            // The null last argument is passed as is; the entry name given here is looked up in
            // the archive below.
            util.exprotToZipOutputStream(out, "rows.xlsx", null);
        }
        try (ZipFile archive = new ZipFile(zip)) {
            // The entry is copied to a file because sheets() opens a workbook from a File.
            Files.copy(archive.getInputStream(archive.getEntry("rows.xlsx")), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A single sheet with the header and the two rows 0 and 1.
        assertEquals("[[[n], [0], [1]]]", sheets(file).toString());
        zip.delete();
        file.delete();
    }
}
