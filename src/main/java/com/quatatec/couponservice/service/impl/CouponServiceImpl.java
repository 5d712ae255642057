/*
 * Undoes the use of a used coupon, from an offline reversal request keyed by company, brand code
 * and coupon code, or from a store return request keyed by coupon id and kdtId. Both paths resolve
 * the brand, find valid entity rows and check the request against them. They then call undoUse,
 * which flips the status from used to unused through a conditional mapper update and, only when a
 * row changed, inserts a reversal record. Every refusal comes back as a FAILED response with a
 * message instead of an exception.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.po.SysYzBrandStoreMapping;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.centerstageservice.rpc.SysYzBrandStoreMappingServiceRpc;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.po.CouponReversqlRecordPO;
import com.quatatec.couponfacade.models.vo.CouponListByMemberCodeRequestVO;
import com.quatatec.couponfacade.models.vo.CouponReversalRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.datavo.CouponCancelUseYzVo;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.common.utils.ResponseUtil;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.mappers.CouponReversqlRecordPOMapper;
import com.quatatec.couponservice.service.CouponDifindustryService;
import com.quatatec.couponservice.service.CouponService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CouponServiceImpl implements CouponService {
    private static final Logger log = LoggerFactory.getLogger(CouponServiceImpl.class);

    @Autowired
    private CouponEntityPOMapper couponEntityPOMapper;

    @Autowired
    private CouponReversqlRecordPOMapper couponReversqlRecordPOMapper;

    @Autowired
    private BrandServiceRpc brandServiceRpc;

    @Autowired
    private SysYzBrandStoreMappingServiceRpc sysYzBrandStoreMappingServiceRpc;

    @Autowired
    private MemberInfoApiService memberInfoApiService;

    @Autowired
    private CouponDifindustryService couponDifindustryService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<Object> reversal(CouponReversalRequestVO vo) {
        log.info("reversal 核销冲正 入参:{}", JacksonUtil.bean2Json(vo));
        if (vo == null || vo.getSysCompanyId() == null || StringUtils.isBlank(vo.getBrandCode()) || StringUtils.isBlank(vo.getCouponCode())) {
            return failed(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
        }
        SysBrandPo brandQuery = new SysBrandPo();
        brandQuery.setSysCompanyId(vo.getSysCompanyId());
        brandQuery.setBrandCode(vo.getBrandCode());
        ResponseData<Long> brandResponse = brandServiceRpc.getBrandIdByCode(brandQuery);
        // Without a brand id the request fails, and the RPC response's message is appended when a
        // response came back.
        Long sysBrandId = ResponseUtil.data(brandResponse);
        if (sysBrandId == null) {
            return failed("品牌:" + vo.getBrandCode() + ",不存在" + (brandResponse == null ? "" : "," + brandResponse.getMessage()));
        }

        CouponEntityPOExample example = new CouponEntityPOExample();
        example.createCriteria()
                .andSysCompanyIdEqualTo(vo.getSysCompanyId())
                .andSysBrandIdEqualTo(sysBrandId)
                .andCouponCodeEqualTo(vo.getCouponCode())
                .andValidEqualTo(SystemConstants.VALID);
        // Newest rows come first, so when a code has several valid rows the most recent used one
        // is reversed.
        example.setOrderByClause("coupon_entity_id desc");
        List<CouponEntityPO> list = couponEntityPOMapper.selectByExample(example);
        if (list.isEmpty()) {
            return failed("券号:" + vo.getCouponCode() + ",不存在,冲正失败");
        }
        // A code whose valid rows are all unused is refused as not used, which is different from a
        // code with no rows.
        CouponEntityPO entity = list.stream()
                .filter(e -> SystemConstants.COUPON_STATUS_USED.equals(e.getCouponStatus()))
                .findFirst().orElse(null);
        if (entity == null) {
            return failed("券号:" + vo.getCouponCode() + ",未核销,无需冲正");
        }
        return undoUse(entity, vo.getBrandCode(), "线下核销冲正");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<Object> cancelUse(CouponCancelUseYzVo vo) {
        log.info("cancelUse 有赞退还凭证 入参:{}", JacksonUtil.bean2Json(vo));
        if (vo == null || vo.getCouponId() == null || vo.getKdtId() == null) {
            return failed(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
        }
        // The numeric kdtId is looked up as a string; the mapping supplies the company, brand id
        // and brand code used below.
        SysYzBrandStoreMapping mapping = ResponseUtil.data(sysYzBrandStoreMappingServiceRpc.getYzStoreInfo(String.valueOf(vo.getKdtId())));
        if (mapping == null) {
            return failed("有赞店铺:" + vo.getKdtId() + ",未关联品牌");
        }

        CouponEntityPOExample example = new CouponEntityPOExample();
        example.createCriteria()
                .andSysCompanyIdEqualTo(mapping.getSysCompanyId())
                .andSysBrandIdEqualTo(mapping.getSysBrandId())
                .andCouponEntityIdEqualTo(vo.getCouponId())
                .andValidEqualTo(SystemConstants.VALID);
        List<CouponEntityPO> list = couponEntityPOMapper.selectByExample(example);
        if (list.isEmpty()) {
            return failed("券ID:" + vo.getCouponId() + ",不存在,退还失败");
        }
        // Filtering on the entity id leaves one row to take.
        CouponEntityPO entity = list.get(0);

        // The phone is optional. When it is given, the member is looked up in this company and
        // brand and must have the coupon's member code; StringUtils.equals also matches two nulls.
        if (StringUtils.isNotBlank(vo.getPhone())) {
            MemberInfoModel query = new MemberInfoModel();
            query.setPhone(vo.getPhone());
            query.setSysCompanyId(mapping.getSysCompanyId());
            query.setBrandId(mapping.getSysBrandId());
            MemberInfoModel member = ResponseUtil.data(memberInfoApiService.getMemberModel(query));
            if (member == null) {
                return failed("手机号:" + vo.getPhone() + ",会员不存在,退还失败");
            }
            if (!StringUtils.equals(member.getMemberCode(), entity.getMemberCode())) {
                return failed("券ID:" + vo.getCouponId() + ",不属于该会员,退还失败");
            }
        }
        if (!SystemConstants.COUPON_STATUS_USED.equals(entity.getCouponStatus())) {
            return failed("券ID:" + vo.getCouponId() + ",未核销,退还失败");
        }
        // The order is checked only when both sides have one; e.g. request "A1" against a coupon
        // used by "B2" is refused, but a blank on either side skips the check.
        if (StringUtils.isNotBlank(vo.getOrderNo()) && StringUtils.isNotBlank(entity.getUseBusinessCode())
                && !vo.getOrderNo().equals(entity.getUseBusinessCode())) {
            return failed("券ID:" + vo.getCouponId() + ",不是订单" + vo.getOrderNo() + "核销的,退还失败");
        }
        return undoUse(entity, mapping.getBrandCode(), "有赞退还凭证,订单:" + StringUtils.defaultString(vo.getOrderNo()));
    }

    @Override
    public ResponseData<Boolean> registerSendDifindustryCoupon(CouponListByMemberCodeRequestVO vo) {
        return couponDifindustryService.registerSendDifindustryCoupon(vo);
    }

    /**
     * 已核销的券恢复为未使用：清空核销信息，记录冲正记录和状态日志。
     */
    private ResponseData<Object> undoUse(CouponEntityPO entity, String brandCode, String remark) {
        Date now = new Date();
        // Passes the expected old status (used), the new status and use flag, and now; the update
        // count decides below whether a record is written.
        int count = couponEntityPOMapper.reversalCouponUse(entity.getCouponEntityId(), SystemConstants.COUPON_STATUS_USED,
                SystemConstants.COUPON_STATUS_UNUSED, SystemConstants.COUPON_USE_UNUSED, now);
        if (count == 0) {
            // 查询之后被别处改了状态
            return failed("券号:" + entity.getCouponCode() + ",状态已变更,冲正失败");
        }

        CouponReversqlRecordPO record = new CouponReversqlRecordPO();
        record.setSysCompanyId(entity.getSysCompanyId());
        record.setSysBrandId(entity.getSysBrandId());
        // The caller's brand code is kept unless it is blank, in which case the entity's is used.
        record.setBrandCode(StringUtils.defaultIfBlank(brandCode, entity.getBrandCode()));
        record.setCouponEntityId(entity.getCouponEntityId());
        record.setCouponCode(entity.getCouponCode());
        record.setMemberCode(entity.getMemberCode());
        // The use details are taken from the entity as read before the update, so the record keeps
        // the store, business code, amount and time of the undone use.
        record.setUseStoreId(entity.getUseStoreId());
        record.setUseBusinessCode(entity.getUseBusinessCode());
        record.setUseBusinessAmount(entity.getUseBusinessAmount());
        record.setUseTime(entity.getUseTime());
        record.setReversalTime(now);
        record.setRemark(remark);
        record.setCreateDate(now);
        couponReversqlRecordPOMapper.insertSelective(record);

        log.info("券号:{} 冲正成功, 冲正记录ID:{}", entity.getCouponCode(), record.getCouponReversqlRecordId());
        // Success carries the coupon code as data.
        return new ResponseData<>(SysResponseEnum.SUCCESS.getCode(), "冲正成功", entity.getCouponCode());
    }

    /**
     * Both reversal and return refusals are logged under this one message; the response has the
     * FAILED code, the message and no data.
     */
    private static ResponseData<Object> failed(String message) {
        log.info("冲正失败:{}", message);
        return new ResponseData<>(SysResponseEnum.FAILED.getCode(), message);
    }
}
