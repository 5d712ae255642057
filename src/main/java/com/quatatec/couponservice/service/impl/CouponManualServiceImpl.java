/*
 * Keeps manual coupon task rows up to date as sends and uses are reported. Status, success
 * counters, the resume member id with its state, and usage totals are all written through the task
 * mapper. findAndUpdateTaskStatus passes the new successes to the mapper, rereads the row, and
 * sets a final status once successes plus failures reach total times the number of listed
 * definitions. Imported codes are handed out by selecting an unused code and then claiming it,
 * retrying when the claim does not succeed. sendCouponFailContinue resumes failed batch sends
 * through the lazily injected queue service, marking the task sending before each send and
 * send-fail if the send throws.
 */
package com.quatatec.couponservice.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.quatatec.couponfacade.enums.CouponManualTaskStatusEnum;
import com.quatatec.couponfacade.models.bo.CouponCodeWithPwd;
import com.quatatec.couponfacade.models.bo.SendCouponFailContinueBO;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionCodePO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponManualVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.mappers.CouponBatchSendRecordPOMapper;
import com.quatatec.couponservice.mappers.CouponDefinitionCodePOMapper;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Manual coupon tasks (t_coupon_manual): status, progress and counters, the imported codes of
 * code-type definitions, the staff list of an employee-coupon task, the cross-industry task page
 * and the resend of failed batches.
 */
@Service
public class CouponManualServiceImpl implements CouponManualService {

    private static final Logger logger = LoggerFactory.getLogger(CouponManualServiceImpl.class);

    /** Tries to take a code when another sender took the selected one first. */
    private static final int CODE_TAKE_ATTEMPTS = 5;

    @Autowired
    private CouponManualPOMapper couponManualPOMapper;
    @Autowired
    private CouponDefinitionCodePOMapper couponDefinitionCodePOMapper;
    @Autowired
    private CouponBatchSendRecordPOMapper couponBatchSendRecordPOMapper;
    /**
     * Injected as a lazy proxy, so the SendCouponMqService bean is resolved at first use rather
     * than when this service is created.
     */
    @Lazy
    @Autowired
    private SendCouponMqService sendCouponMqService;

    @Override
    public CouponManualPO getCouponManualPoById(Long couponManualId) {
        // A null id answers null without querying; an id with no row also answers null.
        return couponManualId == null ? null : couponManualPOMapper.selectByPrimaryKey(couponManualId);
    }

    @Override
    public void updateTaskStatus(Long couponManualId, byte taskStatus) {
        // Only the id, status and modified date are set, so the selective update leaves every
        // other column of the task as stored.
        CouponManualPO po = new CouponManualPO();
        po.setCouponManualId(couponManualId);
        po.setTaskStatus(taskStatus);
        po.setModifiedDate(new Date());
        couponManualPOMapper.updateByPrimaryKeySelective(po);
    }

    @Override
    public void findAndUpdateTaskStatus(Integer total, Integer succeeded, Long couponManualId) {
        if (couponManualId == null) {
            return;
        }
        // A null or zero success count skips the counter write, but the completion check below
        // still runs.
        if (succeeded != null && succeeded != 0) {
            CouponManualPO count = new CouponManualPO();
            count.setCouponManualId(couponManualId);
            count.setSuccessCount(succeeded);
            couponManualPOMapper.updateCouponCount(count);
        }
        // Reread after the counter write so the completion check works on the row as stored after
        // it.
        CouponManualPO manualPO = couponManualPOMapper.selectByPrimaryKey(couponManualId);
        if (manualPO == null || total == null) {
            return;
        }
        // total is per definition; the task sends every definition it lists ("12,a_34") to them.
        long expected = (long) total * definitionCount(manualPO.getCouponDefinitionId());
        // Null counters count as 0, so a fresh task with no reported results gives 0 + 0.
        int successCount = manualPO.getSuccessCount() == null ? 0 : manualPO.getSuccessCount();
        int failCount = manualPO.getFailCount() == null ? 0 : manualPO.getFailCount();
        // Not everything is reported yet: with expected 200, 150 sent and 30 failed give 180, and
        // the status is left as it is; reaching or passing 200 finishes.
        if (successCount + failCount < expected) {
            return;
        }
        byte partFail = CouponManualTaskStatusEnum.TASK_STATUS_PART_FAIL.getCode().byteValue();
        // Any failure gives part-fail, and a task already stored as part-fail stays part-fail even
        // if failCount now reads 0; otherwise the task becomes send-success.
        byte finished = failCount > 0 || (manualPO.getTaskStatus() != null && manualPO.getTaskStatus() == partFail)
                ? partFail : CouponManualTaskStatusEnum.TASK_STATUS_SEND_SUCCESS.getCode().byteValue();
        // The null check must come first because the comparison unboxes the stored Byte; repeated
        // calls after completion neither rewrite the status nor log again.
        if (manualPO.getTaskStatus() == null || manualPO.getTaskStatus() != finished) {
            logger.info("coupon manual task {} finished: {} sent, {} failed of {}", couponManualId, successCount, failCount, expected);
            updateTaskStatus(couponManualId, finished);
        }
    }

    /**
     * Counts the non-blank comma-separated pieces: "12,,a_34" gives 2, while null, "" or " , "
     * give 1. This way a task always expects at least total results.
     */
    private static int definitionCount(String couponDefinitionIds) {
        int count = 0;
        if (couponDefinitionIds != null) {
            for (String id : couponDefinitionIds.split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    count++;
                }
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public void updateCouponManualCount(Long useStoreId, Long couponManualId, BigDecimal useBusinessAmount, BigDecimal discountMoney) {
        // A null task id returns without logging or updating; the amounts are passed on without
        // null checks.
        if (couponManualId == null) {
            return;
        }
        logger.info("coupon of manual task {} used in store {}: amount {}, discount {}", couponManualId, useStoreId, useBusinessAmount, discountMoney);
        couponManualPOMapper.updateCouponManualUseCount(couponManualId, useBusinessAmount, discountMoney);
    }

    @Override
    public void updateMqCouponJson(Long couponManualId, String mqCouponJson) {
        CouponManualPO po = new CouponManualPO();
        po.setCouponManualId(couponManualId);
        // Null is stored as an empty string because the selective update skips null fields and
        // would otherwise keep the old JSON.
        po.setMqCouponJson(mqCouponJson == null ? "" : mqCouponJson);
        po.setModifiedDate(new Date());
        couponManualPOMapper.updateByPrimaryKeySelective(po);
    }

    @Override
    public void updateMqMbrMemberId(Long couponManualId, long mqMbrMemberId, int mqState) {
        CouponManualPO po = new CouponManualPO();
        po.setCouponManualId(couponManualId);
        // sendCouponFailContinue passes state 2 before a resend and 0 after the resend throws.
        po.setMqMbrMemberId(mqMbrMemberId);
        po.setMqState(mqState);
        po.setModifiedDate(new Date());
        couponManualPOMapper.updateByPrimaryKeySelective(po);
    }

    @Override
    public ResponseData<CouponCodeWithPwd> getCouponCodeWithPwd(Long couponDefinitionId, Long sysBrandId) {
        if (couponDefinitionId != null) {
            // Each pass selects the next unused code and then tries to claim it. A null code means
            // none is left, so the loop stops at once instead of using up its attempts.
            for (int attempt = 0; attempt < CODE_TAKE_ATTEMPTS; attempt++) {
                CouponDefinitionCodePO code = couponDefinitionCodePOMapper.selectNextUnusedCode(couponDefinitionId, sysBrandId);
                if (code == null) {
                    break;
                }
                // Only a result of exactly 1 counts as taken; any other result makes the loop
                // select again, up to CODE_TAKE_ATTEMPTS times in all.
                if (couponDefinitionCodePOMapper.takeUnusedCode(code.getCouponDefinitionCodeId()) == 1) {
                    // The remaining count is lowered only after a successful claim, so lost claims
                    // do not change it.
                    couponDefinitionCodePOMapper.decreaseRemainingCount(couponDefinitionId, sysBrandId);
                    return new ResponseData<>(new CouponCodeWithPwd(code.getCouponCode(), code.getUsePassword()));
                }
            }
        }
        // Reached for a null definition id, for no unused code, or after five lost claims; all
        // three give the same failure message.
        logger.info("no imported coupon code left for definition {} brand {}", couponDefinitionId, sysBrandId);
        return new ResponseData<>(SysResponseEnum.FAILED.getCode(), "券号已用完");
    }

    /**
     * The condition is the location of the staff list: an http(s)/file URL or a file path. The
     * codes are the first column of the first sheet, below its header row; blank cells are skipped.
     */
    @Override
    public List<String> downloadEmpIdsExcel(String memberCondition) throws Exception {
        // A null condition throws NullPointerException here; surrounding spaces are trimmed before
        // the scheme test.
        String location = memberCondition.trim();
        List<String> staffCodes = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (InputStream in = location.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*") ? new URL(location).openStream()
                : new FileInputStream(location);
             Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                // getFirstRowNum is the first row present, so a sheet without a header row loses
                // its first data row; rows absent from the sheet are not iterated at all.
                if (row.getRowNum() == sheet.getFirstRowNum()) {
                    continue;
                }
                // DataFormatter renders the cell as the sheet displays it, so a numeric 10023
                // becomes "10023". A missing cell formats as empty and is skipped.
                String code = formatter.formatCellValue(row.getCell(0)).trim();
                if (!code.isEmpty()) {
                    staffCodes.add(code);
                }
            }
        }
        logger.info("{} staff codes read from {}", staffCodes.size(), location);
        return staffCodes;
    }

    /**
     * The company's cross-industry tasks with their definitions; sysBrandId keeps the tasks of
     * that brand (as source or as empowered brand). Pages only when page number and size are both
     * positive, otherwise answers all.
     */
    @Override
    public ResponseData<PageInfo<CouponDefinitionVO>> selectCouponDifindustryPage(CouponManualVO vo, SysAccountPO sysAccountPO) {
        // Without a company id the request fails before any query or paging is started.
        if (sysAccountPO == null || sysAccountPO.getSysCompanyId() == null) {
            return new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        }
        // PageHelper.startPage only affects the next query on this thread, which is the mapper
        // call right after it; page 0, size 0 or a null value runs unpaged.
        if (vo.getPageNumber() != null && vo.getPageNumber() > 0 && vo.getPageSize() != null && vo.getPageSize() > 0) {
            PageHelper.startPage(vo.getPageNumber(), vo.getPageSize());
        }
        List<CouponDefinitionVO> list = couponManualPOMapper.selectDifindustryDefinitionList(sysAccountPO.getSysCompanyId(),
                vo.getSysBrandId(), vo.getBatchNum(), vo.getCouponDefinitionName());
        // Unpaged, PageInfo wraps the whole list, and its size becomes the total.
        return new ResponseData<>(new PageInfo<>(list));
    }

    /**
     * Element i of the request list is the send of element i of the definition list. Each goes
     * through the batch send again from the task's last recorded member; the task is set sending
     * meanwhile, and back to send-fail (retried by the job) when the send throws.
     */
    @Override
    public void sendCouponFailContinue(SendCouponFailContinueBO bo) {
        List<CouponDefinitionPOWithBLOBs> definitionPOList = bo.getDefinitionPOList();
        List<SendCouponBatchRequestVO> requestVOList = bo.getRequestVOList();
        // Pairs beyond the shorter list are ignored; e.g. 3 definitions and 2 requests make 2
        // sends.
        int size = Math.min(definitionPOList.size(), requestVOList.size());
        for (int i = 0; i < size; i++) {
            CouponDefinitionPOWithBLOBs definitionPO = definitionPOList.get(i);
            SendCouponBatchRequestVO requestVO = requestVOList.get(i);
            CouponManualPO manualPO = getCouponManualPoById(requestVO.getBusinessId());
            if (manualPO == null) {
                logger.info("sendCouponFailContinue: no manual task {}", requestVO.getBusinessId());
                continue;
            }
            // With no batch send code, or no record for it, a fresh record is built with send
            // count 0 and the task id as its biz code; it is not inserted here.
            CouponBatchSendRecordPO batchPO = requestVO.getBatchSendCode() == null ? null
                    : couponBatchSendRecordPOMapper.selectByBatchSendCode(requestVO.getBatchSendCode());
            if (batchPO == null) {
                batchPO = new CouponBatchSendRecordPO();
                batchPO.setSysCompanyId(requestVO.getSysCompanyId());
                batchPO.setSysBrandId(requestVO.getSysBrandId());
                batchPO.setBrandCode(requestVO.getSysBrandCode());
                batchPO.setBatchSendCode(requestVO.getBatchSendCode());
                batchPO.setBizType(requestVO.getBusinessType());
                batchPO.setBizCode(String.valueOf(manualPO.getCouponManualId()));
                batchPO.setSendNum(0);
            }
            // The send resumes from the member id stored on the task, or from 0 when none is
            // stored.
            long fromMemberId = manualPO.getMqMbrMemberId() == null ? 0L : manualPO.getMqMbrMemberId();
            logger.info("sendCouponFailContinue: task {} definition {} from member {}", manualPO.getCouponManualId(),
                    definitionPO.getCouponDefinitionId(), fromMemberId);
            // Status and state 2 are written before the send, so the row shows sending and the
            // start member while the send runs. On success the status is left at sending.
            updateTaskStatus(manualPO.getCouponManualId(), CouponManualTaskStatusEnum.TASK_STATUS_SENDING.getCode().byteValue());
            updateMqMbrMemberId(manualPO.getCouponManualId(), fromMemberId, 2);
            try {
                sendCouponMqService.sendCouponBatchOfflineNow(definitionPO, requestVO, batchPO, fromMemberId);
            } catch (RuntimeException e) {
                logger.error("sendCouponFailContinue: task " + manualPO.getCouponManualId() + " failed again", e);
                updateMqMbrMemberId(manualPO.getCouponManualId(), fromMemberId, 0);
                updateTaskStatus(manualPO.getCouponManualId(), CouponManualTaskStatusEnum.TASK_STATUS_SEND_FAIL.getCode().byteValue());
            }
        }
    }
}
