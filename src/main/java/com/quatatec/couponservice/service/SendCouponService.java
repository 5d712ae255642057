package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponBatchSendDetailPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.List;

/**
 * Issues single coupons and keeps the batch send records.
 */
public interface SendCouponService {

    /**
     * Issues one coupon of the definition to the member: queues it on the simple-send topic.
     */
    ResponseData<String> simple(SendCouponSimpleRequestVO param);

    /**
     * Online stage of a single send: stores the coupon and notifies the member for online
     * channels. Its data is the JSON for the offline stage (the request's fields plus
     * definitionPO and entityPO as JSON strings); blank when nothing was issued.
     */
    ResponseData<String> asyncOnlineSimple(SendCouponSimpleRequestVO param);

    /**
     * Offline stage of a single send: pushes the coupon to the store system for offline and
     * any-channel definitions.
     */
    ResponseData<String> asyncOfflineSimple(SendCouponSimpleRequestVO param, CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO);

    /**
     * Tells the members of a manual batch that its coupons arrived.
     */
    void sendBatchLastCouponArrivalMessage(SendCouponBatchRequestVO requestVO, CouponDefinitionPOWithBLOBs definitionPO, List<CouponEntityPO> entityPOList);

    /**
     * Stores a new batch send record (batch code, business type and code, company, brand) and
     * returns it with its id.
     */
    CouponBatchSendRecordPO saveNewCouponBatchRecord(Long sysCompanyId, Long sysBrandId, String brandCode,
                                                     String couponDefinitionIds, SendCouponBatchRequestVO requestVO);

    /**
     * Stores the batch's detail row of one definition.
     */
    CouponBatchSendDetailPO saveNewCouponBatchRecordDetail(Long sysCompanyId, Long sysBrandId, String brandCode,
                                                           CouponDefinitionPOWithBLOBs definitionPO, SendCouponBatchRequestVO requestVO);
}
