/*
 * Writes one failure log row for a coupon whose send failed and later updates that row's send
 * status, matched either by coupon entity id or by coupon code.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponSendFailLogPO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.BusinessCodeUtil;
import com.quatatec.couponservice.mappers.CouponSendFailLogPOMapper;
import com.quatatec.couponservice.service.CouponSendFailLogService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CouponSendFailLogServiceImpl implements CouponSendFailLogService {
    private static final Logger log = LoggerFactory.getLogger(CouponSendFailLogServiceImpl.class);

    /**
     * 失败原因：1 下传失败，3 没有券号（券号以 "false::" 开头），与批量下传失败时的记法一致。
     */
    private static final String FAIL_REASON_SEND_FAIL = "1";
    private static final String FAIL_REASON_NO_CODE = "3";

    @Autowired
    private CouponSendFailLogPOMapper couponSendFailLogPOMapper;

    @Override
    public int saveCouponSendFailLog(CouponDefinitionPO couponDefinitionPO, CouponEntityPO couponEntityPO, String failDetail) {
        Date now = new Date();
        CouponSendFailLogPO failLog = new CouponSendFailLogPO();
        failLog.setSysCompanyId(couponEntityPO.getSysCompanyId());
        failLog.setSysBrandId(couponEntityPO.getSysBrandId());
        failLog.setCouponEntityId(couponEntityPO.getCouponEntityId());
        failLog.setCouponCode(couponEntityPO.getCouponCode());
        // The entity's own definition id and name win; the definition's values fill in only the
        // ones that are null.
        failLog.setCouponDefinitionId(couponEntityPO.getCouponDefinitionId() != null ? couponEntityPO.getCouponDefinitionId()
                : couponDefinitionPO == null ? null : String.valueOf(couponDefinitionPO.getCouponDefinitionId()));
        failLog.setCouponName(couponEntityPO.getCouponName() != null ? couponEntityPO.getCouponName()
                : couponDefinitionPO == null ? null : couponDefinitionPO.getCouponName());
        failLog.setMemberCode(couponEntityPO.getMemberCode());
        // A new log row starts as not sent, with zero fail times and a valid flag.
        failLog.setSendStatus(SystemConstants.COUPON_SEND_NO);
        // A code starting with the false-code prefix gets reason "3"; any other code, null
        // included, gets "1".
        failLog.setFailReason(couponEntityPO.getCouponCode() != null && couponEntityPO.getCouponCode().startsWith(BusinessCodeUtil.FALSE_CODE_PREFIX)
                ? FAIL_REASON_NO_CODE : FAIL_REASON_SEND_FAIL);
        failLog.setFailDetail(failDetail);
        failLog.setFailTimes(0);
        failLog.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
        failLog.setCreateDate(now);
        failLog.setModifiedDate(now);
        // The mapper's insert count is returned as is.
        int count = couponSendFailLogPOMapper.insertSelective(failLog);
        log.info("saveCouponSendFailLog 券号:{} 下传失败已记录:{}", couponEntityPO.getCouponCode(), failDetail);
        return count;
    }

    @Override
    public int updateSendStatus(Byte sendStatus, Long couponEntityId, String failDetail) {
        // A null entity id returns 0 without an update; the code argument goes to the mapper as
        // null, and the overload below does the reverse.
        if (couponEntityId == null) {
            return 0;
        }
        return couponSendFailLogPOMapper.updateSendStatus(sendStatus, couponEntityId, null, failDetail);
    }

    @Override
    public int updateSendStatus(Byte sendStatus, String couponCode, String failDetail) {
        if (couponCode == null) {
            return 0;
        }
        return couponSendFailLogPOMapper.updateSendStatus(sendStatus, null, couponCode, failDetail);
    }
}
