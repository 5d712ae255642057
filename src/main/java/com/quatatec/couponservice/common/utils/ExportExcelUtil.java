package com.quatatec.couponservice.common.utils;

import com.quatatec.centerstageservice.models.po.FileTaskPo;
import com.quatatec.centerstageservice.rpc.FileTaskServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Writes a filled streaming workbook to the export folder (property export.file.path) and
 * finishes its file task in the centre service.
 */
@Component
public class ExportExcelUtil {

    private static final Logger log = LoggerFactory.getLogger(ExportExcelUtil.class);

    /** fileStatus of FileTaskPo: 1 done, 2 failed. */
    private static final long FILE_STATUS_DONE = 1L;
    private static final long FILE_STATUS_FAILED = 2L;
    /** How long the export waits for the reading thread. */
    private static final long FILL_TIMEOUT_MINUTES = 60L;

    private static volatile String exportFilePath = "/tmp/coupon-export";

    @Value("${export.file.path:/tmp/coupon-export}")
    public void setExportFilePath(String path) {
        exportFilePath = path;
    }

    /**
     * Waits until the workbook is filled, writes it to export.file.path/fileName.xlsx and updates
     * the file task: fileStatus 1 and fileUrl = the file's path, or fileStatus 2 when the rows
     * could not be read or the file not written.
     */
    public static void exportAndUpdateTask(FileTaskPo fileTaskPo, StreamingExportExcelUtil<?> exportExcelUtil,
                                           FileTaskServiceRpc fileTaskServiceRpc, String fileName) {
        File file = new File(exportFilePath, fileName + ".xlsx");
        boolean done = false;
        try {
            if (exportExcelUtil.awaitFilled(FILL_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
                try (OutputStream os = new FileOutputStream(file)) {
                    exportExcelUtil.exportToOutputStream(os);
                }
                done = true;
                log.info("export task {} written to {}", fileTaskPo.getTaskId(), file.getAbsolutePath());
            } else {
                log.error("export task {}: the rows could not be read", fileTaskPo.getTaskId());
            }
        } catch (Exception e) {
            log.error("export task " + fileTaskPo.getTaskId() + ": writing " + file + " failed", e);
        }
        fileTaskPo.setFileStatus(done ? FILE_STATUS_DONE : FILE_STATUS_FAILED);
        if (done) {
            fileTaskPo.setFileUrl(file.getAbsolutePath());
        }
        try {
            ResponseData<Boolean> result = fileTaskServiceRpc.updateFileTask(fileTaskPo);
            log.info("export task {} updated: code {} {}", fileTaskPo.getTaskId(),
                    result == null ? null : result.getCode(), result == null ? null : result.getMessage());
        } catch (Exception e) {
            log.error("export task " + fileTaskPo.getTaskId() + ": updating the file task failed", e);
        }
    }
}
