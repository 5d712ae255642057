package com.quatatec.couponservice.calls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponservice.ServiceTestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/** Lane calls: ids 16000-16999, codes "P...", with the peer stand-in's company 1 (brands 101, 102, staff 5001-5003, members M0001..). */
abstract class CallsTestSupport extends ServiceTestBase {

    /** A fresh definition (see ServiceTestBase) of the brand and channel. */
    void definition(long id, long brandId, int useChannel) {
        definition(id, "sys_brand_id", brandId, "brand_code", "B" + brandId, "use_channel", useChannel);
    }

    /** Runs the export and waits up to 30 s until the centre stand-in records its file task (taskName, userId) updated; that task. */
    JSONObject exported(String taskName, long userId, Runnable export) throws InterruptedException {
        Predicate<JSONObject> mine = t -> taskName.equals(t.getString("taskName")) && t.getLongValue("createUserId") == userId;
        long before = recorded("FileTaskServiceRpc.updateFileTask", "").stream().filter(mine).count();
        export.run();
        assertTrue(await(30, () -> recorded("FileTaskServiceRpc.updateFileTask", "").stream().filter(mine).count() > before));
        return recorded("FileTaskServiceRpc.updateFileTask", "").stream().filter(mine).reduce((a, b) -> b).get();
    }

    /** A staff/store selection kept by the centre stand-in; its key. */
    String selection(Long... ids) {
        JSONObject body = new JSONObject();
        body.put("list", Arrays.asList(ids));
        return JSON.parseObject(rest.postForObject(PEER + "/centerstage/staff/select/add", body, String.class)).getString("data");
    }

    /** Each sheet of the xlsx file as rows of cell texts. */
    static List<List<List<String>>> sheets(File file) throws Exception {
        List<List<List<String>>> out = new ArrayList<>();
        DataFormatter f = new DataFormatter();
        try (Workbook wb = WorkbookFactory.create(file)) {
            for (Sheet sheet : wb) {
                List<List<String>> rows = new ArrayList<>();
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    row.forEach(c -> cells.add(f.formatCellValue(c)));
                    rows.add(cells);
                }
                out.add(rows);
            }
        }
        return out;
    }
}
