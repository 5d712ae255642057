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
 * isObsolete and removeObsolete take the manual task id; updateSendCouponBatchException takes
 * the batch record and the number of failures to book. Most senders take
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
     * @param couponStatus
     * @return java.util.List<com.quatatec.couponfacade.models.po.CouponEntityPO>
     */
    List<CouponEntityPO> saveEntityList(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, Long id, Byte couponStatus);


    //线上
    List<CouponEntityPO> onLine(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, CouponBatchSendRecordPO couponBatchSendRecordPO, Byte couponStatus);

    //全渠道
    List<CouponEntityPO> allChannelOnLine(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, CouponBatchSendRecordPO couponBatchSendRecordPO, Byte couponStatus);

    /**
     * The trailing long is primitive, so a value must always be passed and null is not possible.
     * Unlike sendCouponBatchOfflineSync, this returns a String result rather than the
     * status-update batch.
     */
    ResponseData<String> sendCouponBatchOfflineNow(CouponDefinitionPOWithBLOBs couponDefinitionPO, SendCouponBatchRequestVO request, CouponBatchSendRecordPO couponBatchSendRecordPO, long mbrMemberId);

    /**
     * 描述 ： 单卡发放
     */
    ResponseData<String> sendCouponOnline(CouponDefinitionPO couponDefinitionPO, CouponEntityPO couponEntity);

    /**
     * 描述：异常更新
     *
     * @param batchPo
     * @param count
     * @param couponDefinitionPO
     */
    void updateSendCouponBatchException(CouponBatchSendRecordPO batchPo, Integer count, CouponDefinitionPO couponDefinitionPO);

    /**
     * 描述 : 写个公用的检测方法, 根据来源渠道发送
     *
     * @param couponDefinitionPOWithBLOBs
     * @param request
     * @param batchPo
     * @throws Exception
     */
    void sendPreCouponOrEmpCouponMq(CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs, SendCouponBatchRequestVO request, CouponBatchSendRecordPO batchPo) throws Exception;

    /**
     * 描述：单条预存卡发放
     *
     * @param couponDefinitionPOWithBLOBs
     * @param request
     * @param couponBatchSendRecordId
     * @param couponStatus
     * @return com.quatatec.couponfacade.models.po.CouponEntityPO
     */
    CouponEntityPO savePreCouponEmpEntitySingle(CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs, SendCouponBatchRequestVO request, Long couponBatchSendRecordId, Byte couponStatus);
    /**
    *  判断是否废弃 单独池
    *  @param couponManualId
    */
    boolean isObsolete(Long couponManualId);
    /**
    *  删除废弃 单独池
    *  @param couponManualId
    */
    void removeObsolete(Long couponManualId);
}
