/*
 * Declares the cross-industry coupon operations: batch and single sends, consuming a queued send
 * together with its batch send record, pool creation, paged and list queries, lookups by
 * send-detail id, and reducing or releasing stock. Every method wraps its result in ResponseData.
 * asyncBatchSendCounpon is the only one that declares the checked CouponException, so its callers
 * must catch or rethrow it. asyncSimpleSendDifindustryCoupon takes a single element of the same
 * request type and declares nothing.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.bo.SendCouponDifindustryBo;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponDetailResponseVO;
import com.quatatec.couponfacade.models.vo.CouponDifindustryVO;
import com.quatatec.couponfacade.models.vo.CouponEntityAndDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponListByMemberCodeRequestVO;
import com.quatatec.couponfacade.models.vo.CouponManualVO;
import com.quatatec.couponfacade.models.vo.CouponSendMemberListRequestVO;
import com.quatatec.couponfacade.models.vo.CouponSendMemberListResponseVO;
import com.quatatec.couponfacade.models.vo.SendCouponAsyncSimpleRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.common.utils.CouponException;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;
import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * findBycouponDifindustrySendDetailId and findCouponByDifindustrySendDetailId both take the same
 * send-detail id. The first returns the definition PO and the second a coupon detail VO.
 */
public interface CouponDifindustryService {
   /**
    * Takes the items to send together with the batch request they belong to. consumeMqSendCoupon
    * returns this same SendCouponBatchRequestVO type.
    */
   ResponseData<String>  sendDifindustryCouponBySendType(List<SendCouponDifindustryBo> sendCouponDifindustryBoList, SendCouponBatchRequestVO sendCouponBatchRequestVO );
   /**
    * Same argument types as sendDifindustryCouponBySendType above; both return a String result,
    * and only the method chosen differs.
    */
   ResponseData<String>  sendDifindustryCouponByUseChannel(List<SendCouponDifindustryBo> sendCouponDifindustryBoList, SendCouponBatchRequestVO sendCouponBatchRequestVO);

   /**
    * Takes a full definition VO. reduceDifindustryCouponQuantity also takes a CouponDefinitionVO,
    * while releaseDifindustryCouponQuantity takes a SendCouponSimpleRequestVO, so a release is
    * described by a send request rather than a definition.
    */
   ResponseData<String> createCouponPool(CouponDefinitionVO couponDefinitionVO);
    /**
     * 方法描述：消费跨行业卡券mq
     * @param sendCouponDifindustryBo
     * @param couponBatchSendRecordPO
     * @return com.quatatec.utils.responseinfo.ResponseData<com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO>
     */
   ResponseData<SendCouponBatchRequestVO> consumeMqSendCoupon(SendCouponDifindustryBo sendCouponDifindustryBo, CouponBatchSendRecordPO couponBatchSendRecordPO);

   /**
    * @param: [couponDifindustryVO, loginInfo]
    * @return: com.quatatec.utils.responseinfo.ResponseData<com.github.pagehelper.PageInfo<com.quatatec.couponfacade.models.vo.CouponDifindustryVO>>
    * 方法描述：分页查询跨行业券吊牌详情
    */
   ResponseData<PageInfo<CouponDifindustryVO>> selectDetailPage(CouponDifindustryVO couponDifindustryVO, SysAccountPO loginInfo);

   /**
    * 方法描述：分页查询跨行业券定义
    *
    * @param couponManualVO
    * @param loginInfo
    * @return com.quatatec.utils.responseinfo.ResponseData<com.github.pagehelper.PageInfo < com.quatatec.couponfacade.models.vo.CouponDefinitionVO>>
    */
   ResponseData<PageInfo<CouponDefinitionVO>> selectCouponDifindustryPage(CouponManualVO couponManualVO, SysAccountPO loginInfo);
   /**
    * 方法描述：会员注册吊牌触发接口
    *
    * @param couponListByPhone
    * @return com.quatatec.utils.responseinfo.ResponseData<java.lang.Boolean>
    */
    ResponseData<Boolean> registerSendDifindustryCoupon(CouponListByMemberCodeRequestVO couponListByPhone);


    /**
     * 方法描述：异步批量发券
     *
     * @param sendCouponAsyncSimpleRequestVOList
     * @return com.quatatec.utils.responseinfo.ResponseData<java.lang.String>
     */
    ResponseData<String> asyncBatchSendCounpon(List<SendCouponAsyncSimpleRequestVO> sendCouponAsyncSimpleRequestVOList) throws CouponException;

    /**
     * 方法描述：findBycouponDifindustrySendDetailId查询行业吊牌定义Po
     *
     * @param couponDifindustrySendDetailId
     * @return com.quatatec.utils.responseinfo.ResponseData<com.quatatec.couponfacade.models.po.CouponDefinitionPO>
     */
    ResponseData<CouponDefinitionPO> findBycouponDifindustrySendDetailId(Long couponDifindustrySendDetailId);

    /**
     * 方法描述：查询券详情
     *
     * @param couponDifindustrySendDetailId
     * @return com.quatatec.utils.responseinfo.ResponseData<com.quatatec.couponfacade.models.vo.CouponDetailResponseVO>
     */
    ResponseData<CouponDetailResponseVO>  findCouponByDifindustrySendDetailId(Long couponDifindustrySendDetailId);

    /**
     * 方法描述：异步单会员发行业券
     *
     * @param sendCouponAsyncSimpleRequestVO
     * @return com.quatatec.utils.responseinfo.ResponseData<java.lang.String>
     */
    ResponseData<String>  asyncSimpleSendDifindustryCoupon(SendCouponAsyncSimpleRequestVO sendCouponAsyncSimpleRequestVO);

    /**
     * 方法描述：根据吊牌活动业务表id获取跨行业子券分析
     *
     * @param: [couponDifindustryVO]
     * @return: com.quatatec.utils.responseinfo.ResponseData<java.util.List<com.quatatec.couponfacade.models.vo.CouponDifindustryVO>>
     */
    ResponseData<List<CouponDifindustryVO>> getDifindustryAnalysisByBusinessIdList(CouponDifindustryVO couponDifindustryVO);

   /**
    * Returns one PageInfo page of member rows for the request. The other paged queries take
    * different inputs. selectDetailPage filters by a CouponDifindustryVO plus the login account.
    * selectCouponDifindustryPage filters by a CouponManualVO yet pages CouponDefinitionVO rows.
    * getOtherBrandDifindustryCoupon takes the same member-code request as
    * registerSendDifindustryCoupon, which returns a Boolean instead.
    * getDifindustryAnalysisByBusinessIdList returns an unpaged list.
    */
   ResponseData<PageInfo<CouponSendMemberListResponseVO>>  findCouponSendMemberList(CouponSendMemberListRequestVO couponSendMemberListRequestVO);

   /**
    * 方法描述：跨行业拉取其他品牌优惠券
    *
    * @param couponListByMemberCodeRequestVO
    * @return com.quatatec.utils.responseinfo.ResponseData<com.github.pagehelper.PageInfo<com.quatatec.couponfacade.models.vo.CouponEntityAndDefinitionVO>>
    */
   ResponseData<PageInfo<CouponEntityAndDefinitionVO>>  getOtherBrandDifindustryCoupon(CouponListByMemberCodeRequestVO couponListByMemberCodeRequestVO);

   /**
    * 方法描述：吊牌定义篇子券-发券扣减库存
    *
    * @param couponDefinitionPO
    * @return com.quatatec.utils.responseinfo.ResponseData<java.lang.String>
    */
   ResponseData<String> reduceDifindustryCouponQuantity(CouponDefinitionVO couponDefinitionPO);

   /**
    * 方法描述：吊牌定义篇子券-恢复券库存数量
    *
    * @param couponDefinitionPO
    * @return com.quatatec.utils.responseinfo.ResponseData<java.lang.String>
    */
   ResponseData<String> releaseDifindustryCouponQuantity(SendCouponSimpleRequestVO couponDefinitionPO);
}
