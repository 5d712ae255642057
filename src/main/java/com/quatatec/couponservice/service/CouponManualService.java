package com.quatatec.couponservice.service;

import com.github.pagehelper.PageInfo;
import com.quatatec.couponfacade.models.bo.CouponCodeWithPwd;
import com.quatatec.couponfacade.models.bo.SendCouponFailContinueBO;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponManualVO;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;

import java.math.BigDecimal;
import java.util.List;

/**
 * Manual coupon tasks (t_coupon_manual): their status and progress, the imported codes of
 * code-type definitions, and the resend of failed batches.
 */
public interface CouponManualService {

    CouponManualPO getCouponManualPoById(Long couponManualId);

    void updateTaskStatus(Long couponManualId, byte taskStatus);

    /**
     * Adds succeeded to the task's success count; once success + fail reach total for every
     * definition of the task, the task is finished (send success, or part fail if any failed).
     */
    void findAndUpdateTaskStatus(Integer total, Integer succeeded, Long couponManualId);

    /**
     * Counts one use of a coupon of the task, with the order amount and the discount.
     */
    void updateCouponManualCount(Long useStoreId, Long couponManualId, BigDecimal useBusinessAmount, BigDecimal discountMoney);

    void updateMqCouponJson(Long couponManualId, String mqCouponJson);

    void updateMqMbrMemberId(Long couponManualId, long mqMbrMemberId, int mqState);

    /**
     * The next unused imported code and password of a code-type definition; code 0 with the code,
     * FAILED when none is left.
     */
    ResponseData<CouponCodeWithPwd> getCouponCodeWithPwd(Long couponDefinitionId, Long sysBrandId);

    /**
     * The staff codes listed in the Excel file that the task's member condition names.
     */
    List<String> downloadEmpIdsExcel(String memberCondition) throws Exception;

    ResponseData<PageInfo<CouponDefinitionVO>> selectCouponDifindustryPage(CouponManualVO vo, SysAccountPO sysAccountPO);

    /**
     * Sends a failed batch again through the normal batch send.
     */
    void sendCouponFailContinue(SendCouponFailContinueBO bo);
}
