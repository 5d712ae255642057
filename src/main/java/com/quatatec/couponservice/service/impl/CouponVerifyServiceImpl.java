/*
 * Decides whether one coupon can be redeemed against an offline order, and lists a member's
 * coupons split by that decision. verifyCouponRules loads the coupon entity and its definition,
 * then runs a fixed chain of checks: validity window, lock, status, owner, channel, spend, maximum
 * preferential, minimum discount, item counts, goods lists and properties, stores and
 * organizations. The first failure returns through assembleResult with a reason. The goods helpers
 * write into two lists owned by verifyCouponRules, suitGoodlist and notSuitGoodList, which end up
 * in the returned VO. mbrAvailableCouponList resolves brand and member, searches Elasticsearch
 * through getESWhere, calls verifyCouponRules once per coupon and pages the outcome.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.po.SysDimSkuPo;
import com.quatatec.centerstageservice.models.po.SysOnlineOrgPo;
import com.quatatec.centerstageservice.models.po.SysSkuPropertyPO;
import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.centerstageservice.models.vo.GetOnlineOrgStoresRequestVo;
import com.quatatec.centerstageservice.models.vo.OnlineOrgStoreInfoResponseVo;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.centerstageservice.rpc.StoreServiceRpc;
import com.quatatec.centerstageservice.rpc.SysDimSkuServiceRpc;
import com.quatatec.centerstageservice.rpc.SysOnlineOrgServcieRpc;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.enums.TypeEnum;
import com.quatatec.couponfacade.es.CouponEntityInfoSearchPojo;
import com.quatatec.couponfacade.models.bo.CouponEntityAvailResponseBO;
import com.quatatec.couponfacade.models.bo.CouponOrderAvailableBO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.po.CouponOrderEntityPO;
import com.quatatec.couponfacade.models.po.OrderDetailInfoPO;
import com.quatatec.couponfacade.models.po.OrderInfoPO;
import com.quatatec.couponfacade.models.vo.CouponEntityVO;
import com.quatatec.couponfacade.models.vo.CouponOrderEntityVO;
import com.quatatec.couponservice.common.constants.CouponConstants;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.DateUtil;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.es.repository.CouponEntityserviceRepository;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.service.CouponVerifyService;
import com.quatatec.members.facade.exception.MemberException;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 优惠券校验具体实现
 */
@Service
public class CouponVerifyServiceImpl implements CouponVerifyService {

    private static final Logger logger = LoggerFactory.getLogger(CouponVerifyServiceImpl.class);
    @Autowired
    private CouponEntityPOMapper couponEntityPOMapper;
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;
    @Autowired
    private MemberInfoApiService memberInfoApiService;
    @Autowired
    private StoreServiceRpc storeServiceRpc;
    @Autowired
    private  BrandServiceRpc brandServiceRpc;
    @Autowired
    private CouponEntityserviceRepository couponEntityserviceRepository;
    @Autowired
    private SysDimSkuServiceRpc sysDimSkuServiceRpc;

    /**
     * Online-organization RPC used by two checks: the organization store limit and the exact
     * organization-code match at the end of verifyCouponRules.
     */
    @Autowired
    private SysOnlineOrgServcieRpc sysOnlineOrgServcieRpc;

    /**
     * Company id compared with the definition's sysCompanyId. When they match, the
     * maximum-preferential check derives the preferential from the coupon discount instead of from
     * the order's price difference.
     */
    @Value("${361wm.wmCompanyId}")
    private Long wmCompanyId;

    /**
     * Runs the checks in a fixed order and stops at the first failure. Every verdict except a
     * missing definition comes back with SUCCESS as the response code; the outcome is in the VO's
     * type (COUPON_ABLE_TO_USE_YES / _NO) and the reason text. Later checks read values set up by
     * earlier ones, such as money, discount, maxOffsetAmount and the filtered detail list, so
     * reordering steps changes what failure results carry. Remote lookups can throw, and callers
     * must handle the declared Exception.
     */
    @Override
    public ResponseData<CouponOrderEntityVO> verifyCouponRules(CouponOrderEntityPO couponOrderEntity) throws Exception {

        logger.info("verifyCouponRules couponOrderEntity :{}", JSONObject.toJSONString(couponOrderEntity));

        // Created before any check so every result, including early rejections, carries the list.
        // Only the two white-list helpers add to it: codes of order items that are not on a white
        // list.
        ArrayList<String> notSuitGoodList = Lists.newArrayList();

        //条件入参为空
        if (null == couponOrderEntity) {
            // A null request yields type code "2" with all numeric fields zeroed and the same
            // not-found reason as a missing coupon.
            return assembleResult("2", "", "", "", new BigDecimal(0), 0.0, new BigDecimal(0), 0, 0, "", new ArrayList<>(), new BigDecimal(0), "此优惠券不存在", null, null,notSuitGoodList, 0,null,null);
        }
        // 校验优惠券信息
        CouponEntityPO couponEntityPO = findCouponEntityPO(couponOrderEntity.getCouponCode());
        logger.info("verifyCouponRules couponEntityPO :{}", JSONObject.toJSONString(couponEntityPO));
        //优惠券不存在
        if (null == couponEntityPO) {
            // findCouponEntityPO returns null when no row has this code with the valid flag set.
            return assembleResult(TypeEnum.COUPON_NOT_EXISTS.getCode(), "", "", "", new BigDecimal(0), 0.0, new BigDecimal(0), 0, 0, "", new ArrayList<>(), new BigDecimal(0), "此优惠券不存在", null, null,notSuitGoodList, 0,null,null);
        }
        // 优惠券未到活动有效期
        if (couponEntityPO.getValidDateStart().compareTo(new Date()) > 0) {
            // A start time later than now rejects. A start exactly equal to now passes. Both
            // validity dates must be non-null, since compareTo is called on them directly.
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(), "", "", "", new BigDecimal(0), 0.0, new BigDecimal(0), 0, 0, "", new ArrayList<>(), new BigDecimal(0), "此优惠券不能使用，未到活动开始时间", null, null, notSuitGoodList, 0,null,null);
        }

        //优惠券过期了
        if (couponEntityPO.getValidDateEnd().compareTo(new Date()) < 0) {
            // Only an end time already in the past rejects, so a coupon whose end equals the
            // current instant is still usable.
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(), "", "", "", new BigDecimal(0), 0.0, new BigDecimal(0), 0, 0, "", new ArrayList<>(), new BigDecimal(0), "此优惠券已过期", null, null,notSuitGoodList, 0,null,null);
        }

        //优惠券是冻结状态
        if (couponEntityPO.getIsLock()) {
            // The lock flag is unboxed here, so the entity must carry a non-null value.
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(), "", "", "", new BigDecimal(0), 0.0, new BigDecimal(0), 0, 0, "", new ArrayList<>(), new BigDecimal(0), "此优惠券已被冻结", null, null,notSuitGoodList, 0,null,null);
        }

        // These defaults are what failure results report until later steps overwrite them.
        // maxOffsetAmount stays 0 unless the maximum-preferential check runs.
        BigDecimal maxOffsetAmount = new BigDecimal(0); //最大抵扣金额，默认0
        String couponCode= couponEntityPO.getCouponCode();
        String couponName= couponEntityPO.getCouponName();
        // couponSize uses 2 for not stackable and 1 for stackable. couponSizeNum uses 0 for any
        // number of coupons and n for n coupons.
        int couponSize = 2; // 优惠券是否叠加使用 默认2:不可叠加
        int couponSizeNum = 0; // 优惠券叠加数量(0全部 n表示n张) 默认0
        int doubleDiscountState = 0; //是否可叠加活动, 默认不可
        BigDecimal money = new BigDecimal(0);
        BigDecimal minMoney = new BigDecimal(0);
        Double discount = 0.0;
        // 校验优惠券定义中的使用条件
        CouponDefinitionPOWithBLOBs couponDefinition = couponDefinitionPOMapper.selectByPrimaryKey(Long.parseLong(couponEntityPO.getCouponDefinitionId()));
        logger.info("verifyCouponRules couponDefinition :{}", JSONObject.toJSONString(couponDefinition));

        // The definition is looked up by parsing the entity's couponDefinitionId as a long; a
        // non-numeric id throws NumberFormatException before this check.
        if (null == couponDefinition) {
            // This is the only failure that returns an error code with no CouponOrderEntityVO, so
            // callers reading getData() get null.
            return new ResponseData<>(SysResponseEnum.COUPON_NOT_EXIST.getCode(), SysResponseEnum.COUPON_NOT_EXIST.getMessage());
        }

        // Any preferential type other than the money type is treated as a discount coupon. It
        // takes the entity's discount (null becomes 0.0) and leaves money at 0. The money type
        // takes the entity's money and keeps discount at 0.0. minMoney comes from the definition
        // in both cases.
        byte couponType = couponDefinition.getPreferentialType();
        String couponTypeStr=String.valueOf(couponType);
        if (couponType != SystemConstants.PREFERENTIAL_TYPE_MONEY.byteValue()) {
            discount = (couponEntityPO.getDiscount() == null) ? 0.0 : couponEntityPO.getDiscount().doubleValue();
            minMoney = couponDefinition.getMinConsume();
        } else {
            money = couponEntityPO.getMoney();
            minMoney = couponDefinition.getMinConsume();
        }
        // 置入优惠券叠加量
        if (null != couponDefinition.getIsSuperposition() && couponDefinition.getIsSuperposition() == false) {
            couponSize = 2;
            couponSizeNum = 1;
        } else {
            couponSize = 1;
            couponSizeNum = 0;
        }

        // doubleDiscountState becomes 1 only when the activity-superposition type equals the YES
        // constant; null or any other value keeps 0.
        if(couponDefinition.getActivitySuperpositionType() !=null ){
            byte activitySuperpositionType = couponDefinition.getActivitySuperpositionType();
            if(activitySuperpositionType == SystemConstants.ACTIVITY_SUPERPOSITION_TYPE_YES.byteValue()){
                doubleDiscountState=1;
            }
        }

        // Status checks run after the definition is loaded so their results carry the definition's
        // id, value and limits. getCouponStatus must not be null.
        if (couponEntityPO.getCouponStatus().equals(SystemConstants.COUPON_STATUS_OVERDUE)) {
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(), couponCode,couponName, couponTypeStr,money,discount,minMoney,couponSize,couponSizeNum,"", new ArrayList<>(), maxOffsetAmount, "此优惠券已过期", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
        }

        // A used status rejects only when isUse is also true; a used status with isUse false
        // passes on.
        if (couponEntityPO.getCouponStatus().equals(SystemConstants.COUPON_STATUS_USED) && couponEntityPO.getIsUse()) {
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr,money,discount,minMoney,couponSize,couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券已核销", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
        }

        //会员购买者身份校验
        boolean isSendTypeFlag = true;
        //指定发券类型的优惠券 不进行购买会员身份校验
        if(SendTypeEnum.SEND_COUPON_PRE.getCode().equals(couponEntityPO.getSendType()) || SendTypeEnum.SEND_ALIPAY_VOUCHER.getCode().equals(couponEntityPO.getSendType() ) || SendTypeEnum.SEND_COUPON_STAFF.getCode().equals(couponEntityPO.getSendType())){
            // Coupons issued through the pre-send, Alipay voucher or staff send types skip the
            // owner check below.
            isSendTypeFlag = false;
        }

        // The owner check runs only for coupons bound to a member code. It fetches that member and
        // compares the member's ERP id with the order's.
        if(StringUtils.isNotEmpty(couponEntityPO.getMemberCode()) &&  isSendTypeFlag){
            MemberInfoModel model = new MemberInfoModel();
            model.setMemberCode(couponEntityPO.getMemberCode());
            ResponseData<MemberInfoModel> memberInfo = memberInfoApiService.getSingleMemberModel(model);
            //没有查询到对应的会员信息
            if(null == memberInfo.getData()){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr,money,discount,minMoney,couponSize,couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券未查询到对应会员", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
            // Compares ERP ids ignoring case. The order info and its ERP id must be non-null here.
            // mbrAvailableCouponList writes the looked-up member's ERP id into the order before
            // calling.
            if(!couponOrderEntity.getOrderInfoPO().getErpId().equalsIgnoreCase(memberInfo.getData().getErpId())){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr,money,discount,minMoney,couponSize,couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券只限本人使用", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
        }

        //使用渠道校验
        if (SystemConstants.USE_CHANNEL_ONLINE.equals(couponDefinition.getUseChannel()) || SystemConstants.USE_CHANNEL_EMP.equals(couponDefinition.getUseChannel()) || SystemConstants.USE_CHANNEL_TMALL.equals(couponDefinition.getUseChannel())) {
            // Definitions whose use channel is online, EMP or Tmall are rejected outright, since
            // this path validates offline redemption.
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr,money,discount,minMoney,couponSize,couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券为线上券,线下不能核销", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
        }

        //1没有最低消费金额限制或者实付金额大于优惠券最低消费金额(减优惠券之前的金额)  2扣除的总金额没有超过优惠券可以抵扣的最大值
        //最低消费金额校验
        if (couponOrderEntity.getOrderInfoPO().getOrderMoney().compareTo(couponDefinition.getMinConsume()) < 0) {
            // The order money (the amount before the coupon) must be at least minConsume; equal
            // passes. minConsume must be non-null because compareTo is called with it directly.
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr,money,discount,minMoney,couponSize,couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券不符合最低消费金额", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
        }

        // Runs only when maxPreferential is set and positive. maxOffsetAmount is then set to
        // maxPreferential whether the check passes or fails.
        if (null != couponDefinition.getMaxPreferential() && couponDefinition.getMaxPreferential().compareTo(new BigDecimal(0)) > 0) {
            BigDecimal allGoodsMoney = new BigDecimal(0);
            ArrayList<OrderDetailInfoPO> orderDetailInfoPOList = couponOrderEntity.getOrderDetailInfoPOList();
            for (OrderDetailInfoPO po : orderDetailInfoPOList) {
                // List total is the sum of goodsMoney times goodsNumber over every detail line.
                // For example, lines of 100×2 and 50×1 give 250. goodsNumber goes through the
                // BigDecimal constructor, so it must be numeric.
                allGoodsMoney = allGoodsMoney.add(po.getGoodsMoney().multiply(new BigDecimal(po.getGoodsNumber())));
            }
            BigDecimal preferentialgoods = new BigDecimal(0);
            // For this company, the preferential is total minus total times discount/10, with the
            // factor rounded to 2 places HALF_UP. For example, a total of 250 with discount 8
            // gives 250 − 250×0.80 = 50.
            if(wmCompanyId.equals(couponDefinition.getSysCompanyId())){
                //该企业的券用  (单品原价-单品原价*折扣) 相加为优惠
                preferentialgoods=preferentialgoods.add(allGoodsMoney.subtract(allGoodsMoney.multiply(new BigDecimal(discount).divide(new BigDecimal(10), 2, RoundingMode.HALF_UP))));
                logger.info("wmCompanyId:{},preferentialgoods:{}",wmCompanyId,preferentialgoods);
            }else{
                // For other companies, the preferential is the list total minus the order money.
                // For example, 250 − 220 = 30.
                preferentialgoods=preferentialgoods.add(allGoodsMoney.subtract(couponOrderEntity.getOrderInfoPO().getOrderMoney()));
                logger.info("preferentialgoods:{}",preferentialgoods);
            }
            // Only a preferential strictly greater than the limit rejects. For example, 50 against
            // a limit of 50 passes.
            if (preferentialgoods.compareTo(couponDefinition.getMaxPreferential()) > 0) {
                maxOffsetAmount = couponDefinition.getMaxPreferential();
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券不能使用，已超出最大优惠额度", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }else {
                maxOffsetAmount = couponDefinition.getMaxPreferential();
            }
        }

        //商品最低折扣率限制校验 如果最低折扣率为0 表示为全场适用
        //不能使用商品最低折扣率限制的单品优惠券
        ArrayList<OrderDetailInfoPO> minDiscountFilterList = new ArrayList<>();
        Boolean minDiscountFlag = true;
        // A null or zero minDiscount skips this check, meaning the coupon applies regardless of
        // item discount.
        if (null != couponDefinition.getMinDiscount() && couponDefinition.getMinDiscount().compareTo(BigDecimal.valueOf(0)) != 0) {
            ArrayList<OrderDetailInfoPO> orderDetailInfoPOList = couponOrderEntity.getOrderDetailInfoPOList();
            Boolean flag = false;
            minDiscountFlag = false;
            JSONObject suitGoodCode = new JSONObject();
            for (OrderDetailInfoPO po : orderDetailInfoPOList) {
                // The item rebate is scaled by 10 to match the definition's ten-point scale. For
                // example, a rebate of 0.75 becomes 7.5, which passes a minDiscount of 7 and fails
                // a minDiscount of 8.
                BigDecimal goodsRebate = new BigDecimal(po.getGoodsRebate()).multiply(new BigDecimal("10"));
                if (goodsRebate.compareTo(couponDefinition.getMinDiscount()) > 0 || goodsRebate.compareTo(couponDefinition.getMinDiscount()) == 0) {
                    // Qualifying lines are copied into new objects, so the filtered list does not
                    // share line instances with the request.
                    OrderDetailInfoPO orderDetailInfoPO = new OrderDetailInfoPO();
                    orderDetailInfoPO.setGoodsCode(po.getGoodsCode());
                    orderDetailInfoPO.setGoodsMoney(po.getGoodsMoney());
                    orderDetailInfoPO.setGoodsNumber(po.getGoodsNumber());
                    orderDetailInfoPO.setGoodsRebate(po.getGoodsRebate());
                    orderDetailInfoPO.setMoney(po.getMoney());
                    orderDetailInfoPO.setSkuCode(po.getSkuCode());
                    minDiscountFilterList.add(orderDetailInfoPO);
                    suitGoodCode.put(po.getGoodsCode(), po.getSkuCode());
                } else {
                    flag = true;
                }
            }
            // One item below the limit rejects the whole coupon. Past this point, every detail
            // line has therefore been copied into minDiscountFilterList.
            if (flag) {
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "订单中有商品折扣小于优惠券最低折扣限制", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
        }
        //未进行最低折扣率校验时，后续校验直接使用原订单明细
        if(minDiscountFlag){
            // This assigns the request's own list, not a copy, so the goods helpers below iterate
            // the caller's detail list directly.
            minDiscountFilterList=couponOrderEntity.getOrderDetailInfoPOList();
        }
        // 不能使用商品最小数量限制的单品优惠券，<最低数量
        if (null != couponDefinition.getMinCommodityNum() && couponOrderEntity.getOrderInfoPO().getOrderNumber().intValue() < couponDefinition.getMinCommodityNum().intValue()) {
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券不符合商品数量最低限制", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
        }
        //不能使用商品最小数量限制的单品优惠券，>最高数量
        if (null != couponDefinition.getMaxCommodityNum() && couponOrderEntity.getOrderInfoPO().getOrderNumber().intValue() > couponDefinition.getMaxCommodityNum().intValue()) {
            return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券不符合商品数量最高限制", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
        }

        // The check runs when goodsCondition is set unless the request's switch is explicitly
        // FALSE; a null switch counts as on. It sums the units on lines with a positive goodsMoney
        // and rejects when the sum reaches goodsCondition. For example, with a limit of 3, lines
        // of 2 and 1 units give 3, which rejects. goodsNumber is parsed as an int, so a
        // non-integer string throws.
        if (null != couponDefinition.getGoodsCondition() && !Boolean.FALSE.equals(couponOrderEntity.getGoodsNumConditionSwitch())) {
            int size = couponOrderEntity.getOrderDetailInfoPOList().stream().filter(f->f.getGoodsMoney()!=null&&f.getGoodsMoney().compareTo(new BigDecimal(0))>0).mapToInt(f -> Integer.parseInt(f.getGoodsNumber())).sum();
            if (size >= couponDefinition.getGoodsCondition()) {
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券不符合商品数量限制", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
        }
        // Codes collected here are joined into goodsSKUCodes by assembleResult. A code can appear
        // more than once, because blackCommodityCheck and compoundWhiteGoodCheck add without
        // checking for duplicates.
        ArrayList<String> suitGoodlist = new ArrayList<>();
        //适用商品类型 2:按黑白名单及商品属性校验 1:订单商品全部适用
        if (couponDefinition.getApplianceCommodityType() == 2) {
            ArrayList<OrderDetailInfoPO> orderDetailInfoPOList=minDiscountFilterList;
            ArrayList<String> blackGoodCodeList = new ArrayList<>();
            if(blackCommodityCheck(couponDefinition,orderDetailInfoPOList,suitGoodlist,blackGoodCodeList)){
                // A blacklist rejection reports an empty list rather than suitGoodlist.
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", new ArrayList<>(), maxOffsetAmount, "此优惠券不能应用于订单中的商品", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
            // Fails only when no order item is on a non-empty single white list.
            if(singleWhiteGoodCheck(couponDefinition,suitGoodlist,orderDetailInfoPOList,notSuitGoodList)){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不能应用于订单中的商品", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
            // Fails when any order item is missing from a non-empty compound white list.
            if(compoundWhiteGoodCheck(couponDefinition,suitGoodlist,orderDetailInfoPOList,notSuitGoodList)){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不能应用于订单中的商品", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
            //不支持所有商品
            if(goodsPropertyCheck(couponOrderEntity,couponDefinition,suitGoodlist)){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "部分商品不在券商品属性适用范围", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
        }else if(couponDefinition.getApplianceCommodityType()==1) {
            ArrayList<OrderDetailInfoPO> orderDetailInfoPOList=minDiscountFilterList;
            for (OrderDetailInfoPO po : orderDetailInfoPOList) {
               suitGoodlist.add(po.getGoodsCode());
            }
        }
        // Store type 2 applies blacklist and whitelist rules. The blank check and the whitelist
        // read getOrderInfo(), while the blacklist lookup reads getOrderInfoPO();
        // mbrAvailableCouponList sets both to the same object.
        if (couponDefinition.getApplianceStoreType() == 2) {
            //门店黑名单逻辑
            if(StringUtils.isBlank(couponOrderEntity.getOrderInfo().getStoreCode())){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不符合适用此门店",  couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
            if(StringUtils.isNotEmpty(couponDefinition.getStoreBlacklist())){
                Boolean flag=false;
                String[] blackListStores=couponDefinition.getStoreBlacklist().split(",");
                // Resolves the order's store within the coupon entity's company, then compares
                // that store's offline code with each comma-separated blacklist entry exactly,
                // with no trimming.
                ResponseData<SysStorePo> responseData=getStoreByOfflineCode(couponEntityPO.getSysCompanyId(),couponOrderEntity.getOrderInfoPO().getStoreCode());
                // A store the RPC cannot find rejects, even if the blacklist would not have
                // matched it.
                if(null==responseData.getData()){
                    return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此订单店铺未能查询到", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
                }
                // The loop does not break, so it only records whether any entry matched.
                for(String store:blackListStores){
                    if(store.equals(responseData.getData().getSysStoreOfflineCode())){
                        flag=true;
                    }
                }
                logger.info("店铺:{}",flag);
                if(flag){
                    return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不符合适用此门店", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
                }
            }
            if (StringUtils.isNotEmpty(couponDefinition.getStoreWhitelist())) {
                // Whitelist entries are passed to getStoreListByOnlineCode, which maps them to
                // offline store codes. The order's store code must appear among those codes.
                String[] suitStore = couponDefinition.getStoreWhitelist().split(",");
                Boolean flag = true;
                // 订单门店编号
                String storeOnlineCode = couponOrderEntity.getOrderInfo().getStoreCode();
                List<String> storeListByOnlineCode = getStoreListByOnlineCode(couponEntityPO.getSysCompanyId(), Arrays.asList(suitStore));
                // An empty lookup result leaves flag true and rejects the order.
                if(CollectionUtils.isNotEmpty(storeListByOnlineCode) && storeListByOnlineCode.contains(storeOnlineCode)){
                    flag = false;
                }
                if (flag) {
                    return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(), couponCode, couponName, couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不符合适用此门店", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
                }
            }
        }

        //组织机构限制校验  目前使用线上的 组织编码，去验证券使用组织
        if(CouponConstants.PART_ORG.equals(couponDefinition.getApplianceOrgType())
                && StringUtils.isNotBlank(couponDefinition.getApplianceOrgCodes())){
            //适用组织
            String[] orgCodes = couponDefinition.getApplianceOrgCodes().split(",");
            // Asks for every store belonging to the configured organization codes, scoped to the
            // definition's company and brand.
            GetOnlineOrgStoresRequestVo requestVo = new GetOnlineOrgStoresRequestVo();
            requestVo.setSysCompanyId(couponDefinition.getSysCompanyId());
            requestVo.setBrandId(couponDefinition.getSysBrandId());
            requestVo.setOnlineOrgCodes(Arrays.asList(orgCodes));
            ResponseData<List<OnlineOrgStoreInfoResponseVo>> storesResp = sysOnlineOrgServcieRpc.getStoresByOnlineOrgCodes(requestVo);
            // A null response or a FAILED code throws instead of returning a verdict.
            // mbrAvailableCouponList catches this per coupon.
            if (storesResp == null || storesResp.getCode() == SysResponseEnum.FAILED.getCode()) {
                throw new RuntimeException();
            }
            //订单门店不在适用组织的门店内 返回无法使用
            if(!storesResp.getData().isEmpty() && couponOrderEntity.getOrderInfo()!=null &&
                    StringUtils.isNotBlank(couponOrderEntity.getOrderInfo().getStoreCode())) {
                // Reached only when the organizations have stores and the order has a store code;
                // otherwise the organization limit passes. For example, codes [S1, S2] with order
                // store S3 reject.
                List<String> appliance = storesResp.getData().stream().map(OnlineOrgStoreInfoResponseVo::getSysStoreOfflineCode).collect(Collectors.toList());
                if (!appliance.contains(couponOrderEntity.getOrderInfo().getStoreCode())) {
                    return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(), couponCode, couponName, couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不符合适用此门店(组织限制)", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
                }
            }
        }

        //校验用券组织code——不继承组织
        if(StringUtils.isNotBlank(couponDefinition.getOrganizationCode())){
            // An organization-code rule needs the order's store, so a blank store code rejects.
            if(StringUtils.isBlank(couponOrderEntity.getOrderInfo().getStoreCode())){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不符合适用此门店",  couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
            // Looks up the online organization that directly owns the order's store. It must equal
            // the definition's organizationCode exactly; parent organizations are not considered.
            // A null response or null data also rejects.
            ResponseData<SysOnlineOrgPo> onlineOrgRes = sysOnlineOrgServcieRpc.getOnlineOrgByOfflineStoreCode(couponDefinition.getSysCompanyId(),couponOrderEntity.getOrderInfo().getStoreCode() );
            logger.info("创建人运营组织校验,onlineOrgRes:{}", JacksonUtil.bean2Json(onlineOrgRes));
            if(onlineOrgRes==null || onlineOrgRes.getData()==null ||
                    !(couponDefinition.getOrganizationCode().equals(onlineOrgRes.getData().getOnlineOrgCode()))){
                return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "此优惠券不符合适用此门店",  couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
            }
        }
        // Every check passed. suitGoodlist and maxOffsetAmount hold whatever the goods and
        // preferential steps produced.
        return assembleResult(TypeEnum.COUPON_ABLE_TO_USE_YES.getCode(),couponCode,couponName,couponTypeStr, money, discount, minMoney, couponSize, couponSizeNum, "", suitGoodlist, maxOffsetAmount, "", couponDefinition.getCouponDefinitionId(), couponDefinition.getMoney(), notSuitGoodList, doubleDiscountState,couponDefinition.getGoodsCondition(),couponDefinition.getMaxPreferential());
    }


    /**
     * Requires every order item to be on the compound white list. Matching codes go into
     * suitGoodlist and the rest into notSuitGoodList, both without de-duplication. Returns true
     * (reject) when at least one item is outside the list. An empty or null whitelist returns
     * false and touches neither list. Entries are split on commas without trimming.
     */
    private boolean compoundWhiteGoodCheck(CouponDefinitionPOWithBLOBs couponDefinition, ArrayList<String> suitGoodlist, ArrayList<OrderDetailInfoPO> orderDetailInfoPOList, ArrayList<String> notSuitGoodList) {
        //复合商品白名单
        if (StringUtils.isNotEmpty(couponDefinition.getCommodityCompoundWhitelist())) {
            logger.info("compoundWhiteGoodCheck orderDetailInfoPOList:{}", JSONArray.toJSON(orderDetailInfoPOList));
            String[] commoditys = couponDefinition.getCommodityCompoundWhitelist().split(",");
            Boolean notWhiteGoodCheck = false;//默认为全部在白名单里
            for (OrderDetailInfoPO po : orderDetailInfoPOList) {
                if (Arrays.asList(commoditys).contains(po.getGoodsCode())) {
                    suitGoodlist.add(po.getGoodsCode());
                } else {
                    notWhiteGoodCheck = true;
                    notSuitGoodList.add(po.getGoodsCode());
                }
            }
            //订单中存在非白名单商品
            return notWhiteGoodCheck;
        }
        return false;
    }

    /**
     * Passes as soon as any order item is on the single white list. Items on the list are added to
     * suitGoodlist and the others to notSuitGoodList, each only if not already present. An empty
     * or null whitelist returns false.
     */
    private boolean singleWhiteGoodCheck(CouponDefinitionPOWithBLOBs couponDefinition, ArrayList<String> suitGoodlist, ArrayList<OrderDetailInfoPO> orderDetailInfoPOList, ArrayList<String> notSuitGoodList) {
        //  单品商品白名单
        if (StringUtils.isNotEmpty(couponDefinition.getCommodityWhitelist())) {
            logger.info("singleWhiteGoodCheck orderDetailInfoPOList:{}", JSONArray.toJSON(orderDetailInfoPOList));
            Boolean whiteGoodCheck = false;//默认为不在白名单里
            String[] commoditys = couponDefinition.getCommodityWhitelist().split(",");
            for (OrderDetailInfoPO po : orderDetailInfoPOList) {
                //若存在一个在白名单内容,不返回错误
                if (Arrays.asList(commoditys).contains(po.getGoodsCode())) {
                    whiteGoodCheck = true;
                    //用于提示
                    if(!suitGoodlist.contains(po.getGoodsCode())){
                        suitGoodlist.add(po.getGoodsCode());
                    }
                } else {
                    if( !notSuitGoodList.contains(po.getGoodsCode())){
                        notSuitGoodList.add(po.getGoodsCode());
                    }
                }
            }
            // Returns true (reject) only when no item matched. An empty detail list with a
            // non-empty whitelist therefore rejects.
            return !whiteGoodCheck;
        }
        return false;
    }

    /**
     * 不为0进行，单品黑名单
     * 不符合返回错
     * 1，校验订单商品，符合黑名单和不符合黑名单数量
     * 2，若都不符合黑名单，返回正常
     * 3，若有一个在黑名单里返回错
     *
     * @param couponDefinition
     * @return
     */
    private boolean blackCommodityCheck(CouponDefinitionPOWithBLOBs couponDefinition, ArrayList<OrderDetailInfoPO> minDiscountFilterList, ArrayList<String> suitGoodlist, ArrayList<String> blackGoodCodeList) {

        // An empty or null blacklist returns false without adding anything to suitGoodlist,
        // leaving later checks to fill it.
        if (StringUtils.isNotEmpty(couponDefinition.getCommodityBlacklist())) {
            logger.info("blackCommodityCheck minDiscountFilterList:{}", JSONArray.toJSON(minDiscountFilterList));
            //初始默认为false     是否在excludelist
            Boolean blackGoodListCheck = false;
            String[] commoditys = couponDefinition.getCommodityBlacklist().split(",");
            for (OrderDetailInfoPO po : minDiscountFilterList) {
                // Exact match of goodsCode against the comma-split entries; the first blacklisted
                // item is enough to reject, but the loop still records every match in
                // blackGoodCodeList.
                if (Arrays.asList(commoditys).contains(po.getGoodsCode())) {
                    blackGoodCodeList.add(po.getGoodsCode());
                    blackGoodListCheck = true;
                }
            }
            //只要其中一条 在黑名单里 返回 优惠券不符合使用条件
            if(blackGoodListCheck){
               return true;
            }
            //其他情况默认所有商品都适用
            //去除 minDiscountFilterList 黑名单内的商品
            ArrayList<OrderDetailInfoPO> orderDetailInfoPOListFilter = minDiscountFilterList;
            Iterator<OrderDetailInfoPO> ite = orderDetailInfoPOListFilter.iterator();
            while (ite.hasNext()) {
                OrderDetailInfoPO po = ite.next();
                for (int i = 0; i < blackGoodCodeList.size(); i++) {
                    if (blackGoodCodeList.get(i).equals(po.getGoodsCode())) {
                        ite.remove();
                    }
                }
            }

           // Reached only when no item is blacklisted, so every detail code is added to
           // suitGoodlist.
           for (OrderDetailInfoPO po : orderDetailInfoPOListFilter) {
              suitGoodlist.add(po.getGoodsCode());
           }
        }
        return false;
    }

    /**
     * @Description: 校验商品属性
     * @Param: [couponOrderEntity, couponDefinition, suitGoodlist]
     * @return: boolean
     */
    private boolean goodsPropertyCheck(CouponOrderEntityPO couponOrderEntity, CouponDefinitionPOWithBLOBs couponDefinition, ArrayList<String> suitGoodlist) throws Exception {
        // Runs only when offlinePrdCode holds a non-empty JSON array and the order has details.
        // Details are read from getOrderDetailInfo(), not from the list filtered by the
        // minimum-discount step.
        if(CollectionUtils.isNotEmpty(JSONArray.parseArray(couponDefinition.getOfflinePrdCode())) && CollectionUtils.isNotEmpty(couponOrderEntity.getOrderDetailInfo())){
            ArrayList<OrderDetailInfoPO> orderDetailInfo = couponOrderEntity.getOrderDetailInfo();
            ArrayList<String> cate1CodeList = Lists.newArrayList();
            ArrayList<String> cate2CodeList = Lists.newArrayList();
            ArrayList<String> cate3CodeList = Lists.newArrayList();
            ArrayList<String> yearCodeList = Lists.newArrayList();
            ArrayList<String> seasonCodeList = Lists.newArrayList();
            JSONArray goodsPropertiesLimit = JSONArray.parseArray(couponDefinition.getOfflinePrdCode());
            // Each limit entry carries a comma list in "str" and a label in "prdParentName". The
            // label 大类, 中类, 小类, 年份 or 季节 chooses the bucket the codes go into; other labels are
            // ignored. An entry without "str" throws on toString().
            for(int i=0; i<goodsPropertiesLimit.size(); i++){
                //适用分类
                String prdCodes = goodsPropertiesLimit.getJSONObject(i).get("str").toString();
                if(StringUtils.isNotBlank(prdCodes)){
                    List<String> list = Arrays.asList(prdCodes.split(","));
                    if("大类".equals(goodsPropertiesLimit.getJSONObject(i).get("prdParentName"))){
                        cate1CodeList.addAll(list);
                    }else if("中类".equals(goodsPropertiesLimit.getJSONObject(i).get("prdParentName"))){
                        cate2CodeList.addAll(list);
                    }else if("小类".equals(goodsPropertiesLimit.getJSONObject(i).get("prdParentName"))){
                        cate3CodeList.addAll(list);
                    }else if("年份".equals(goodsPropertiesLimit.getJSONObject(i).get("prdParentName"))){
                        yearCodeList.addAll(list);
                    }else if("季节".equals(goodsPropertiesLimit.getJSONObject(i).get("prdParentName"))){
                        seasonCodeList.addAll(list);
                    }
                }
            }
            logger.info("cate1CodeList:{}", JSONArray.toJSON(cate1CodeList));
            logger.info("cate2CodeList:{}", JSONArray.toJSON(cate2CodeList));
            logger.info("cate3CodeList:{}", JSONArray.toJSON(cate3CodeList));
            logger.info("yearCodeList:{}", JSONArray.toJSON(yearCodeList));
            logger.info("seasonCodeList:{}", JSONArray.toJSON(seasonCodeList));
            //初始默认为false     是否商品属性超出限制
            Boolean goodsPropertyLimit = false;
            //获取订单所有商品信息
            String skuCodes = orderDetailInfo.stream().map(OrderDetailInfoPO::getSkuCode).distinct().collect(Collectors.joining(","));
            ResponseData<List<SysDimSkuPo>> skuListResp = sysDimSkuServiceRpc.getSkuBySkuCodeStrBrandCompanyId(skuCodes,
                    couponDefinition.getSysBrandId(), couponDefinition.getSysCompanyId());
           if(skuListResp.getCode()== SysResponseEnum.FAILED.getCode()){
                throw new RuntimeException("查询商品信息失败");
           }
            List<SysDimSkuPo> skuListData = skuListResp.getData();

            // Iterates the SKUs the RPC returned, not the order lines, so an order SKU missing
            // from the response is neither checked nor added to suitGoodlist.
            for(SysDimSkuPo commodity : skuListData){
                //初始默认为false     是否商品属性超出限制
                Boolean singleCommodityLimit = false;
                // A bucket limits only when it is non-empty; a SKU fails if its value is absent
                // from any non-empty bucket. For example, with cate1 [A] and an empty year bucket,
                // a SKU in category B fails while its year is ignored.
                if((CollectionUtils.isNotEmpty(cate1CodeList) && !cate1CodeList.contains(commodity.getCata1Code())) ||
                        (CollectionUtils.isNotEmpty(cate2CodeList) && !cate2CodeList.contains(commodity.getCata2Code())) ||
                        (CollectionUtils.isNotEmpty(cate3CodeList) && !cate3CodeList.contains(commodity.getCata3Code())) ||
                        (CollectionUtils.isNotEmpty(yearCodeList) && !yearCodeList.contains(commodity.getYearPrd())) ){
                    goodsPropertyLimit = true;
                    singleCommodityLimit = true;
                    logger.info("commodity:{}",JSONObject.toJSONString(commodity));
                }
                // Properties are a JSON array on the SKU. Entries of type 2 are seasons, and their
                // offline code must be in a non-empty season bucket. Entries without an offline
                // code are skipped.
                JSONArray properties = (JSONArray) JSON.parse(commodity.getProperties());
                if(CollectionUtils.isNotEmpty(properties)){
                    for(int i=0; i<properties.size(); i++){
                        JSONObject property =  properties.getJSONObject(i);
                        SysSkuPropertyPO.SkuProperty skuProperty = JSON.toJavaObject(property, SysSkuPropertyPO.SkuProperty.class);
                        if (skuProperty != null && StringUtils.isNotEmpty(skuProperty.getOfflineCode())) {
                            if (skuProperty.getType() == 2) {//季节
                                if (CollectionUtils.isNotEmpty(seasonCodeList) && !seasonCodeList.contains(skuProperty.getOfflineCode())) {
                                    goodsPropertyLimit = true;
                                    singleCommodityLimit = true;
                                    logger.info("season 判断:{}",JSONObject.toJSONString(property));
                                }
                            }
                        }
                    }
                }
                // Only SKUs that passed every bucket contribute their productCode to suitGoodlist.
                if(!singleCommodityLimit){
                    suitGoodlist.add(commodity.getProductCode());
                }
            }
            // True if at least one returned SKU broke a limit, which rejects the whole coupon.
            return goodsPropertyLimit;
        }
        return false;
    }

    /**
     * Resolves the brand, then the member, then lists the member's valid coupons for that brand
     * and company from Elasticsearch, each tagged as usable or not by verifyCouponRules. Available
     * type 1 or 2 verifies every coupon first and then pages only the matching codes. An empty
     * type or "3" pages all coupons and verifies only the current page. Any other type returns an
     * empty page with zero totals. The page number must be 1 or more and the page size positive,
     * because PageRequest rejects a negative index or zero size.
     */
    @Override
    public ResponseData<PageInfo<CouponEntityAvailResponseBO>> mbrAvailableCouponList(CouponOrderAvailableBO bo) {
        logger.info("CouponVerifyServiceImpl mbrAvailableCouponList method");
        ResponseData<PageInfo<CouponEntityAvailResponseBO>> responseData = new ResponseData<>();

        //获取品牌及会员
        SysBrandPo brandPo = new SysBrandPo();
        brandPo.setBrandCode(bo.getBrandCode());
        // The brand code resolves to the brand and company ids that scope both the member lookup
        // and the coupon search.
        ResponseData<SysBrandPo> brandPoResponseData = brandServiceRpc.getBrandIdAndCompanyIdByCode(brandPo);
        if(brandPoResponseData.getCode() == SysResponseEnum.SUCCESS.getCode() && brandPoResponseData.getData() != null){
            SysBrandPo sysBrandPo = brandPoResponseData.getData();
            // The member is looked up by phone, ERP id and card number within the resolved company
            // and brand.
            MemberInfoModel model = MemberInfoModel.builder().phone(bo.getPhone()).erpId(bo.getErpId())
                              .cardNo(bo.getCardNo()).sysCompanyId(sysBrandPo.getSysCompanyId()).brandId(sysBrandPo.getSysBrandId()).build();
            ResponseData<MemberInfoModel> memberInfoResponseData =  memberInfoApiService.getMemberModel(model);
            if(memberInfoResponseData.getCode() == SysResponseEnum.SUCCESS.getCode() && memberInfoResponseData.getData() != null){
                MemberInfoModel memberInfoModel = memberInfoResponseData.getData();


                List<String> ableCouponList = new ArrayList<>();
                List<String> notAbleCouponList = new ArrayList<>();
                //若为可用券或者全部券,校验逻辑方法需用
                CouponOrderEntityPO couponOrderEntityPO =  new CouponOrderEntityPO();
                couponOrderEntityPO.setSysCompanyId(sysBrandPo.getSysCompanyId());
                couponOrderEntityPO.setSysBrandId(sysBrandPo.getSysBrandId());
                // The caller's OrderInfoPO is modified in place: its ERP id is replaced by the
                // member's. This makes the owner check in verifyCouponRules compare against the
                // member found here. One request object is reused for every coupon, with only the
                // coupon code changed between calls.
                OrderInfoPO orderInfo = bo.getOrderInfo();
                orderInfo.setErpId(memberInfoModel.getErpId());
                couponOrderEntityPO.setOrderInfoPO(orderInfo);
                couponOrderEntityPO.setOrderInfo(orderInfo);
                couponOrderEntityPO.setOrderDetailInfoPOList(bo.getOrderDetailInfo());
                couponOrderEntityPO.setOrderDetailInfo(bo.getOrderDetailInfo());

                // The base filter limits hits to valid coupons of this member, brand and company.
                // entityParam is reused later with a code list added.
                BoolQueryBuilder builderCoupon = QueryBuilders.boolQuery();
                CouponEntityVO entityParam = new CouponEntityVO();
                entityParam.setMemberCode(memberInfoModel.getMemberCode());
                entityParam.setSysBrandId(sysBrandPo.getSysBrandId());
                entityParam.setSysCompanyId(sysBrandPo.getSysCompanyId());
                entityParam.setValid(true);
                builderCoupon = getESWhere(entityParam, builderCoupon);
                List<CouponEntityAvailResponseBO> couponEntityAvailResponseBOList = new ArrayList<>();
                long total = 0L;
                int pageNo = 0;
                int pageSize = 0;
                if(!StringUtils.isEmpty(bo.getAvailableType()) && !"3".equals(bo.getAvailableType())){
                    //1.可用券 2.不可用券
                    if("1".equals(bo.getAvailableType()) || "2".equals(bo.getAvailableType())){
                        logger.info("mbrAvailableCouponList ES DSL builder2{}", builderCoupon);

                        // The first pass searches without a page so it can classify every hit the
                        // repository returns, not just one page.
                        Iterable<CouponEntityInfoSearchPojo> iterable = couponEntityserviceRepository.search(builderCoupon);
                        Iterator<CouponEntityInfoSearchPojo> iterator = iterable.iterator();
                        while (iterator.hasNext()){
                            String couponCode = iterator.next().getCouponCode();
                            couponOrderEntityPO.setCouponCode(couponCode);
                            try {
                                // Any exception, including the null data returned when a
                                // definition is missing, drops the coupon from both lists.
                                ResponseData<CouponOrderEntityVO> couponOrderEntityVOResponseData = verifyCouponRules(couponOrderEntityPO);
                                String couponType =  couponOrderEntityVOResponseData.getData().getType();
                                if(TypeEnum.COUPON_ABLE_TO_USE_YES.getCode().equals(couponType)){
                                    //可用优惠券
                                    ableCouponList.add(couponCode);
                                }else if(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode().equals(couponType)){
                                    //不可用优惠券
                                    notAbleCouponList.add(couponCode);
                                }
                            }catch (Exception e){
                                logger.info("mbrAvailableCouponList verifyCouponRules error couponCode:{}", couponCode);
                                continue;
                            }

                        }

                        BoolQueryBuilder builderCouponfinal = QueryBuilders.boolQuery();
                        if("1".equals(bo.getAvailableType())){
                            // An empty chosen list returns responseData with no data and without
                            // setting a code or message.
                            if(CollectionUtils.isEmpty(ableCouponList)){
                                logger.info("mbrAvailableCouponList ableCouponList 查询券列表为空");
                                return responseData;
                            }
                            // Adding the code list to the reused entityParam and building a fresh
                            // query repeats the base filters and narrows the hits to the chosen
                            // codes.
                            entityParam.setCouponCodeList(ableCouponList);
                            builderCouponfinal = getESWhere(entityParam, builderCouponfinal);
                        }else if("2".equals(bo.getAvailableType())){
                            if(CollectionUtils.isEmpty(notAbleCouponList)){
                                logger.info("mbrAvailableCouponList notAbleCouponList 查询券列表为空");
                                return responseData;
                            }
                            entityParam.setCouponCodeList(notAbleCouponList);
                            builderCouponfinal = getESWhere(entityParam, builderCouponfinal);
                        }
                        // The request's 1-based page number becomes Spring's 0-based index. For
                        // example, page 1 becomes index 0. Results are sorted by couponEntityId
                        // descending.
                        Pageable pageable = PageRequest.of(bo.getPageNo() - 1, bo.getPageSize(),
                                Sort.by(Sort.Direction.DESC, new String[]{"couponEntityId"}));
                        logger.info("mbrAvailableCouponList ES DSL builder3{}", builderCouponfinal);

                        logger.info("mbrAvailableCouponList es券查询开始--" + DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss SSS"));
                        Page<CouponEntityInfoSearchPojo> pageCoupon = couponEntityserviceRepository.search(builderCouponfinal, pageable);
                        logger.info("mbrAvailableCouponList es券查询结束--" + DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss SSS"));


                        List<CouponEntityInfoSearchPojo> entityVOList = pageCoupon.getContent();

                        if (CollectionUtils.isEmpty(entityVOList)) {
                            logger.info("mbrAvailableCouponList 查询券列表为空");
                            return responseData;
                        }

                        // The total counts hits of the narrowed query, so it reflects the chosen
                        // list as far as the index still finds those codes.
                        total = pageCoupon.getTotalElements();
                        // getNumber() is the zero-based page index; pageNum in the response is 1-based.
                        pageNo = pageCoupon.getNumber() + 1;
                        pageSize = pageCoupon.getSize();

                        for (CouponEntityInfoSearchPojo entity : entityVOList) {
                            CouponEntityAvailResponseBO entityResponseBO = new CouponEntityAvailResponseBO();
                            // Same-named properties are copied. useStoreId is copied into
                            // useStoreCode, and every row gets the requested type because the list
                            // was already filtered by it.
                            BeanUtils.copyProperties(entity, entityResponseBO);
                            entityResponseBO.setUseStoreCode(entity.getUseStoreId());
                            entityResponseBO.setAvailableType(bo.getAvailableType());
                            couponEntityAvailResponseBOList.add(entityResponseBO);
                        }
                    }

                }else{
                    // Empty or "3": page first, then verify only this page's coupons, so the total
                    // covers all of the member's valid coupons whatever their verdict.
                    Pageable pageable = PageRequest.of(bo.getPageNo() - 1, bo.getPageSize(),
                            Sort.by(Sort.Direction.DESC, new String[]{"couponEntityId"}));
                    logger.info("mbrAvailableCouponList ES DSL builder1{}", builderCoupon);
                    Page<CouponEntityInfoSearchPojo> pageCoupon = couponEntityserviceRepository.search(builderCoupon, pageable);


                    List<CouponEntityInfoSearchPojo> entityVOList = pageCoupon.getContent();

                    if (CollectionUtils.isEmpty(entityVOList)) {
                        logger.info("mbrAvailableCouponList 查询券列表为空");
                        return responseData;
                    }

                    total = pageCoupon.getTotalElements();
                    pageNo = pageCoupon.getNumber() + 1;
                    pageSize = pageCoupon.getSize();

                    for (CouponEntityInfoSearchPojo entity : entityVOList) {
                        CouponEntityAvailResponseBO entityResponseBO = new CouponEntityAvailResponseBO();
                        BeanUtils.copyProperties(entity, entityResponseBO);
                        entityResponseBO.setUseStoreCode(entity.getUseStoreId());
                        //进行,优惠券校验 标识优惠券是否可用
                        try {
                            couponOrderEntityPO.setCouponCode(entity.getCouponCode());
                            // Each row's type is the verdict itself. A thrown exception marks the
                            // coupon unusable instead of dropping it.
                            ResponseData<CouponOrderEntityVO> couponOrderEntityVOResponseData = verifyCouponRules(couponOrderEntityPO);
                            String couponType =  couponOrderEntityVOResponseData.getData().getType();
                            entityResponseBO.setAvailableType(couponType);
                        }catch (Exception e){
                            logger.info("mbrAvailableCouponList verifyCouponRules error couponCode:{}", entity.getCouponCode());
                            entityResponseBO.setAvailableType(TypeEnum.COUPON_ABLE_TO_USE_NO.getCode());
                        }
                        couponEntityAvailResponseBOList.add(entityResponseBO);
                    }
                }

                //组装分页参数
                PageInfo<CouponEntityAvailResponseBO> pageinfo = new PageInfo(couponEntityAvailResponseBOList);
                // For an unrecognized available type, total, page number and size stay 0 and the
                // list is empty.
                pageinfo.setTotal(total);
                pageinfo.setPageNum(pageNo);
                pageinfo.setPageSize(pageSize);
                responseData.setData(pageinfo);
                return responseData;

            }else{
                logger.info("mbrAvailableCouponList getMemberModel 根据传入的phone:{},erpId:{},cardNo:{},brandCode:{}查询不到会员信息",bo.getPhone(), bo.getErpId(), bo.getCardNo(), bo.getBrandCode());
                // Unknown member: the response gets the data-not-exists code and the fixed message
                // 会员不存在.
                responseData.setCode(SysResponseEnum.OPERATE_FAILED_DATA_NOT_EXISTS.getCode());
                responseData.setMessage("会员不存在");
                return responseData;
            }

        }else{
            logger.info("mbrAvailableCouponList getBrandIdAndCompanyIdByCode 根据传入的brandCode:{}查询不到品牌信息",bo.getBrandCode());
            // Unknown brand: the message is copied from the brand RPC's response rather than
            // fixed.
            responseData.setCode(SysResponseEnum.OPERATE_FAILED_DATA_NOT_EXISTS.getCode());
            responseData.setMessage(brandPoResponseData.getMessage());
            return responseData;
        }


    }

    /**
     * Builds every verifyCouponRules result with a SUCCESS response code; the verdict travels in
     * the VO's type and reason. suitGoodlist is stripped of nulls in place and joined with commas
     * into goodsSKUCodes. The discount is rescaled from the ten-point scale to a fraction with 2
     * decimals, HALF_UP. For example, 8.5 becomes 0.85 and 0.0 stays 0.0. exchangeValue receives
     * the definition's money. The discount must be non-null because it is unboxed.
     */
    private ResponseData<CouponOrderEntityVO> assembleResult(String type, String couponCode,String couponName, String couponType, BigDecimal money, Double discount, BigDecimal minMoney, int couponSize, int couponSizeNum, String storeCodes, List<String> suitGoodlist, BigDecimal maxOffsetAmount, String reason, Long couponDefinitionId, BigDecimal exchangeValue, ArrayList<String> notSuitGoodList, int doubleDiscountState,Integer goodsNumCondition,BigDecimal maxPreferential) {
        ResponseData result = new ResponseData();
        suitGoodlist = removeNull(suitGoodlist);
        result.setCode(SysResponseEnum.SUCCESS.getCode());
        result.setMessage(SysResponseEnum.SUCCESS.getMessage());
        String join = Joiner.on(",").join(suitGoodlist);
        CouponOrderEntityVO vo = new CouponOrderEntityVO();
        vo.setType(type);
        vo.setCouponCode(couponCode);
        vo.setCouponName(couponName);
        vo.setCouponType(couponType);
        vo.setMaxOffsetAmount(maxOffsetAmount);
        vo.setMoney(money);
        //转换成10折
        BigDecimal discountTemp=new BigDecimal(discount);
        vo.setDiscount(discountTemp.divide(new BigDecimal(10),2,RoundingMode.HALF_UP).doubleValue());
        vo.setMinMoney(minMoney);
        vo.setCouponSize(couponSize);
        vo.setCouponSizeNum(couponSizeNum);
        vo.setStoreCodes(storeCodes);
        vo.setGoodsSKUCodes(join);
        vo.setReason(reason);
        vo.setCouponDefinitionId(couponDefinitionId);
        vo.setExchangeValue(exchangeValue);
        vo.setGoodsSKUCodesNot(notSuitGoodList);
        vo.setDoubleDiscountState(doubleDiscountState);
        vo.setGoodsCondition(goodsNumCondition);
        vo.setMaxPreferential(maxPreferential);

        result.setData(vo);
        return result;
    }

    /**
     * Matches the coupon code together with the valid-table flag. If several rows match, the first
     * one the mapper returns is used; no rows gives null.
     */
    private CouponEntityPO findCouponEntityPO(String couponCode) {
        logger.info("enter  CouponVerifyServiceImpl findCouponEntityPO method");
        CouponEntityPOExample entityExample = new CouponEntityPOExample();
        entityExample.createCriteria().andCouponCodeEqualTo(couponCode).andValidEqualTo(SystemConstants.TABLE_VALID_EFFECTIVE);
        List<CouponEntityPO> entityList = couponEntityPOMapper.selectByExample(entityExample);
        CouponEntityPO entityPO = null;
        if (CollectionUtils.isNotEmpty(entityList)) {
            entityPO = entityList.get(0);
        }
        return entityPO;
    }

    /**
     * 获取 门店 实体
     *
     * @param sysCompanyId
     * @param storeOfflineCode
     * @return
     */
    private ResponseData<SysStorePo> getStoreByOfflineCode(Long sysCompanyId, String storeOfflineCode){
        // The RPC takes the store code first and the company id second, the reverse of this
        // wrapper's parameters.
        return storeServiceRpc.getStoreByOfflineCode(storeOfflineCode,sysCompanyId);
    }

    /**
     * 获取线下门店编码list
     *
     * @param sysCompanyId
     * @param storeOnlineCodeList
     * @return
     */
    private List<String> getStoreListByOnlineCode(Long sysCompanyId, List<String> storeOnlineCodeList) {
        // Maps the given online store codes to their offline codes within the company. When the
        // RPC returns no stores, the result is an empty list, which the whitelist check treats as
        // no match.
        List<String> storeOfflineCodeList = new ArrayList<>();
        ResponseData<List<SysStorePo>> storeListByOnlineCode = storeServiceRpc.getStoreListByOnlineCode(storeOnlineCodeList, sysCompanyId);
        List<SysStorePo> storeList = storeListByOnlineCode.getData();
        if (CollectionUtils.isNotEmpty(storeList)) {
            storeOfflineCodeList = storeList.stream().map(SysStorePo::getSysStoreOfflineCode).collect(Collectors.toList());
        }
        return storeOfflineCodeList;
    }

    private List<String> removeNull(List<String> oldList) {
        // Removes every null occurrence from the list itself and returns the same instance, so the
        // caller's list is changed too.
        oldList.removeAll(Collections.singleton(null));// 从oldList中移除全部的null
        return oldList;
    }

    /**
     * Each non-null field adds a filter clause, so results must satisfy all of them. Fields left
     * null or blank add nothing. The builder passed in is modified and returned.
     */
    public BoolQueryBuilder getESWhere(CouponEntityVO infoSearchVo, BoolQueryBuilder builder) throws MemberException {


        if (infoSearchVo.getValid() != null) {
            builder.filter(QueryBuilders.matchQuery("valid", infoSearchVo.getValid()));
        }
        if (null != infoSearchVo.getSysCompanyId()) {
            builder.filter(QueryBuilders.matchQuery("sysCompanyId", infoSearchVo.getSysCompanyId()));
        }
        if (null != infoSearchVo.getSysBrandId()) {
            builder.filter(QueryBuilders.matchQuery("sysBrandId", infoSearchVo.getSysBrandId()));
        }
        if (infoSearchVo.getCouponCodeList() != null) {
            BoolQueryBuilder couponBuilder = QueryBuilders.boolQuery();
            List<String> couponCodeList = infoSearchVo.getCouponCodeList();
            // Splits the code list into terms queries of at most 1000 codes, each a should clause,
            // so a coupon matching any chunk passes. For example, 2500 codes give chunks of 1000,
            // 1000 and 500. The chunks are subList views rather than copies. An empty list adds no
            // clause, and the shown callers return before passing one.
            while (couponCodeList != null && couponCodeList.size() > 0) {
                if (couponCodeList.size() > 1000) {
                    couponBuilder.should(QueryBuilders.termsQuery("couponCode.keyword", couponCodeList.subList(0, 1000)));
                    couponCodeList = couponCodeList.subList(1000, couponCodeList.size());
                } else {
                    couponBuilder.should(QueryBuilders.termsQuery("couponCode.keyword", couponCodeList.subList(0, couponCodeList.size())));
                    couponCodeList = null;
                }
            }
            builder.filter(couponBuilder);
        }
        if (StringUtils.isNotBlank(infoSearchVo.getCouponCode())) {
            // A single coupon code is matched against the keyword subfield, the same field the
            // code-list filter uses.
            builder.filter(QueryBuilders.matchQuery("couponCode.keyword", infoSearchVo.getCouponCode()));
        }
        if (StringUtils.isNotBlank(infoSearchVo.getMemberCode())) {
            // The member code filter restricts hits to coupons bound to that member.
            builder.filter(QueryBuilders.matchQuery("memberCode", infoSearchVo.getMemberCode()));
        }
        return builder;
    }

}
