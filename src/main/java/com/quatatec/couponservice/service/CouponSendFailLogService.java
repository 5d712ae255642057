package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;

/**
 * 券下传线下失败日志。
 */
public interface CouponSendFailLogService {

    /**
     * 首次下传失败：记录一条未发送的失败日志。
     */
    int saveCouponSendFailLog(CouponDefinitionPO couponDefinitionPO, CouponEntityPO couponEntityPO, String failDetail);

    /**
     * 补发结果：按券ID更新失败日志的发送状态与原因，失败次数加一。
     */
    int updateSendStatus(Byte sendStatus, Long couponEntityId, String failDetail);

    /**
     * 补发结果：按券号更新失败日志的发送状态与原因，失败次数加一。
     */
    int updateSendStatus(Byte sendStatus, String couponCode, String failDetail);
}
