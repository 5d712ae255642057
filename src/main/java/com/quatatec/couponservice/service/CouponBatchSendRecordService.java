/*
 * Declares a single lookup of a batch send record by its sn.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;

public interface CouponBatchSendRecordService {

    CouponBatchSendRecordPO findBatchSendRecord(String batchSendCouponSn);
}
