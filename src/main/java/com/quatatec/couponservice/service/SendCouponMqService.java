package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.List;

/**
 * Batch send record ids come in mixed types. isObsolete and removeObsolete take a Long,
 * updateSendCouponBatchException an Integer, and sendPreCouponOrEmpCouponMq a whole
 * CouponBatchSendRecordPO, so callers convert between them. updateSendCouponBatchException also
 * takes a CouponBatchSendRecordPO as its first argument. Most senders take
 * CouponDefinitionPOWithBLOBs, while sendCouponBatchOnline, sendCouponOnline and
 * updateSendCouponBatchException accept the plain CouponDefinitionPO. onLine and allChannelOnLine
 * share one signature. Only sendPreCouponOrEmpCouponMq declares a checked Exception.
 */
public interface SendCouponMqService {

    /**
     * 描述：异步发送优惠券(在线券) 线下时间到了执行
     *
     * @param couponDefinitionPO
     * @param couponEntityPOList
     * @return
     */
    ResponseData<String> sendCouponBatchOnline(CouponDefinitionPO couponDefinitionPO, List<CouponEntityPO> couponEntityPOList);


    /**
     * 描述：发放优惠券(线下)同步调方法
     *
     * @param couponDefinitionPO
     * @param couponEntityPOList
     * @param couponBatchSendRecordPO
     * @param request
     * @return
     */
    ResponseData<CouponStatusUpdateBatchRequestVO> sendCouponBatchOfflineSync(CouponDefinitionPOWithBLOBs couponDefinitionPO,
                                                                              List<CouponEntityPO> couponEntityPOList,
                                                                              CouponBatchSendRecordPO couponBatchSendRecordPO,
                                                                              SendCouponBatchRequestVO request);

    /**
     * 描述：保存优惠券实体
     *
     * @param couponDefinitionPO
     * @param request
     * @param id
     * @param issueType
     * @return java.util.List<com.quatatec.couponfacade.models.po.CouponEntityPO>
     */
    List<CouponEntityPO> saveEntityList(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, Long id, Byte issueType);


    //线上
    List<CouponEntityPO> onLine(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, CouponBatchSendRecordPO couponBatchSendRecordPO, Byte sendStatus);

    //全渠道
    List<CouponEntityPO> allChannelOnLine(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, CouponBatchSendRecordPO couponBatchSendRecordPO, Byte sendStatus);

    /**
     * The trailing long is primitive, so a value must always be passed and null is not possible.
     * Unlike sendCouponBatchOfflineSync, this returns a String result rather than the
     * status-update batch.
     */
    ResponseData<String> sendCouponBatchOfflineNow(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, CouponBatchSendRecordPO couponBatchSendRecordPO, long l);

    /**
     * 描述 ： 单卡发放
     */
    ResponseData<String> sendCouponOnline(CouponDefinitionPO couponDefinitionPO, CouponEntityPO couponEntity);

    /**
     * 描述：异常更新
     *
     * @param iBatchSendRecordStorageService
     * @param batchSendRecordId
     * @param couponDefinitionPO
     */
    void updateSendCouponBatchException(CouponBatchSendRecordPO iBatchSendRecordStorageService, Integer batchSendRecordId, CouponDefinitionPO couponDefinitionPO);

    /**
     * 描述 : 写个公用的检测方法, 根据来源渠道发送
     *
     * @param couponDefinitionPOWithBLOBs
     * @param request
     * @param batchSendRecordId
     * @throws Exception
     */
    void sendPreCouponOrEmpCouponMq(CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs, SendCouponBatchRequestVO request, CouponBatchSendRecordPO batchSendRecordId) throws Exception;

    /**
     * 描述：单条预存卡发放
     *
     * @param couponDefinitionPOWithBLOBs
     * @param request
     * @param memberCode
     * @param issueType
     * @return com.quatatec.couponfacade.models.po.CouponEntityPO
     */
    CouponEntityPO savePreCouponEmpEntitySingle(CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs, SendCouponBatchRequestVO request, Long memberCode, Byte issueType);
    /**
    *  判断是否废弃 单独池
    *  @param batchSendRecordId
    */
    boolean isObsolete(Long batchSendRecordId);
    /**
    *  删除废弃 单独池
    *  @param batchSendRecordId
    */
    void removeObsolete(Long batchSendRecordId);
}
