package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;

import org.apache.ibatis.annotations.Param;

public interface CouponBatchSendRecordPOMapper {

    /**
     * Stores the generated id in couponBatchSendRecordId.
     */
    int insertSelective(CouponBatchSendRecordPO record);

    /**
     * Adds sendNum to the record's number of members to send.
     */
    int updateSendNum(@Param("sendNum") int sendNum, @Param("couponBatchSendRecordId") Long couponBatchSendRecordId);

    /**
     * Adds failNum to the record's failed count.
     */
    int updateFailNum(@Param("failNum") Integer failNum, @Param("couponBatchSendRecordId") Long couponBatchSendRecordId);

    /**
     * The record with this batch code (CouponManualServiceImpl.sendCouponFailContinue).
     */
    CouponBatchSendRecordPO selectByBatchSendCode(@Param("batchSendCode") String batchSendCode);
}
