/*
 * Backs the coupon-entity service by combining the local coupon tables with remote calls: Youzan
 * store mappings, the member API, the store center and a member search index. Youzan lookups turn
 * a store id (kdtId) into a company and brand, resolve the member there, and then query coupons
 * under a PageHelper page. ERP-issued coupons go through fillErpFields on both insert and by-id
 * update, so one ERP payload maps onto the same columns either way. The expiry reminder pages
 * member codes from the coupon table and then enriches each code from the search index, keeping
 * the order and totals of the code query.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.centerstageservice.models.po.SysYzBrandStoreMapping;
import com.quatatec.centerstageservice.rpc.StoreServiceRpc;
import com.quatatec.centerstageservice.rpc.SysYzBrandStoreMappingServiceRpc;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.bo.CompanyBrandBO;
import com.quatatec.couponfacade.models.bo.CreateErpCouponBO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.po.CouponEntityYzDtoPO;
import com.quatatec.couponfacade.models.po.SysCodeValuePO;
import com.quatatec.couponfacade.models.po.YzCouponDefinitionPO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.datavo.YouzanCouponBO;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.common.utils.ResponseUtil;
import com.quatatec.couponservice.es.repository.CouponserviceRepository;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.DictService;
import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.members.facade.vo.MemberCouponExpireRequestVo;
import com.quatatec.messagebase.model.po.MsgCoupontimePO;
import com.quatatec.utils.responseinfo.ResponseData;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CouponEntityServiceImpl implements CouponEntityService {
    private static final Logger log = LoggerFactory.getLogger(CouponEntityServiceImpl.class);

    /**
     * 数据字典组：codeValue 为账号ID的有效行表示该账号查看会员数据时要脱敏（codeName 为 "0" 时不脱敏）。
     */
    public static final String DICT_GROUP_MEMBER_DATA_DESENSITIZE = "MEMBER_DATA_DESENSITIZE";

    /**
     * Paging used for the Youzan coupon list when the caller passes no page number or size: page 1
     * with 20 rows.
     */
    private static final int YZ_DEFAULT_PAGE_NUM = 1;
    private static final int YZ_DEFAULT_PAGE_SIZE = 20;

    @Autowired
    private CouponEntityPOMapper couponEntityPOMapper;

    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    @Autowired
    private SysYzBrandStoreMappingServiceRpc sysYzBrandStoreMappingServiceRpc;

    @Autowired
    private StoreServiceRpc storeServiceRpc;

    @Autowired
    private MemberInfoApiService memberInfoApiService;

    @Autowired
    private CouponserviceRepository couponserviceRepository;

    @Autowired
    private DictService dictService;

    @Override
    public List<CouponEntityYzDtoPO> findCouponByMemberCode(String kdtId, String yzOpenId, Integer couponStatus, Integer pageNum, Integer pageSize, List<String> activityIds) {
        // The store mapping gives the company and brand that scope both the member lookup and the
        // coupon query. An unknown or blank kdtId, or a blank openId, returns an empty list rather
        // than null.
        SysYzBrandStoreMapping storeMapping = getYzStoreInfo(kdtId);
        if (storeMapping == null || StringUtils.isBlank(yzOpenId)) {
            log.info("findCouponByMemberCode 有赞店铺或openId无效 kdtId:{}, yzOpenId:{}", kdtId, yzOpenId);
            return new ArrayList<>();
        }
        MemberInfoModel query = new MemberInfoModel();
        query.setYzOpenId(yzOpenId);
        query.setSysCompanyId(storeMapping.getSysCompanyId());
        query.setBrandId(storeMapping.getSysBrandId());
        MemberInfoModel member = ResponseUtil.data(memberInfoApiService.getMemberModel(query));
        if (member == null || StringUtils.isBlank(member.getMemberCode())) {
            log.info("findCouponByMemberCode 会员不存在 kdtId:{}, yzOpenId:{}", kdtId, yzOpenId);
            return new ArrayList<>();
        }
        // PageHelper pages the next query run on this thread, so nothing may run between this call
        // and selectYzCouponList. For example, pageNum null and pageSize 5 give page 1 with 5
        // rows.
        PageHelper.startPage(pageNum == null ? YZ_DEFAULT_PAGE_NUM : pageNum, pageSize == null ? YZ_DEFAULT_PAGE_SIZE : pageSize);
        List<CouponEntityYzDtoPO> list = couponEntityPOMapper.selectYzCouponList(storeMapping.getSysCompanyId(),
                storeMapping.getSysBrandId(), member.getMemberCode(), couponStatus, null, activityIds);
        // Every row belongs to the one member found above, so that member's phone is copied onto
        // each row.
        for (CouponEntityYzDtoPO dto : list) {
            dto.setPhone(member.getPhone());
        }
        return list;
    }

    @Override
    public CouponEntityYzDtoPO findCouponDetailByPhoneAuthority(Long kdtId, Long couponEntityId) {
        if (couponEntityId == null) {
            return null;
        }
        // A null kdtId leaves company and brand null, so the coupon is looked up by id alone. A
        // kdtId with no store mapping returns null instead.
        Long sysCompanyId = null;
        Long sysBrandId = null;
        if (kdtId != null) {
            SysYzBrandStoreMapping storeMapping = getYzStoreInfo(String.valueOf(kdtId));
            if (storeMapping == null) {
                return null;
            }
            sysCompanyId = storeMapping.getSysCompanyId();
            sysBrandId = storeMapping.getSysBrandId();
        }
        List<CouponEntityYzDtoPO> list = couponEntityPOMapper.selectYzCouponList(sysCompanyId, sysBrandId, null, null, couponEntityId, null);
        if (list.isEmpty()) {
            return null;
        }
        // Only the first row is used. Its phone comes from a member lookup scoped like the coupon
        // query, and the phone stays unset when the coupon has no member code or the member is not
        // found.
        CouponEntityYzDtoPO dto = list.get(0);
        if (StringUtils.isNotBlank(dto.getMemberCode())) {
            MemberInfoModel query = new MemberInfoModel();
            query.setMemberCode(dto.getMemberCode());
            query.setSysCompanyId(sysCompanyId);
            query.setBrandId(sysBrandId);
            MemberInfoModel member = ResponseUtil.data(memberInfoApiService.getSingleMemberModel(query));
            if (member != null) {
                dto.setPhone(member.getPhone());
            }
        }
        return dto;
    }

    @Override
    public String getYzOpenId(String memberCode) {
        if (StringUtils.isBlank(memberCode)) {
            return null;
        }
        MemberInfoModel query = new MemberInfoModel();
        query.setMemberCode(memberCode);
        MemberInfoModel member = ResponseUtil.data(memberInfoApiService.getSingleMemberModel(query));
        return member == null ? null : member.getYzOpenId();
    }

    @Override
    public MemberInfoModel getMemberByYzOpenId(String yzOpenId) {
        if (StringUtils.isBlank(yzOpenId)) {
            return null;
        }
        MemberInfoModel query = new MemberInfoModel();
        query.setYzOpenId(yzOpenId);
        return ResponseUtil.data(memberInfoApiService.getMemberModel(query));
    }

    private SysYzBrandStoreMapping getYzStoreInfo(String kdtId) {
        // A blank kdtId returns null without calling the mapping service.
        if (StringUtils.isBlank(kdtId)) {
            return null;
        }
        return ResponseUtil.data(sysYzBrandStoreMappingServiceRpc.getYzStoreInfo(kdtId));
    }

    @Override
    public YouzanCouponBO isSyncYouzan(Long sysBrandId, CouponEntityPO couponEntityPO, CouponDefinitionPO couponDefinitionPO) {
        // The definition id comes from couponDefinitionPO when one is given, and otherwise from
        // the entity's string field when it holds digits only. For example, "12" gives 12, while
        // "", "-1" and "12a" give null, so the method returns null. A digit string beyond the long
        // range makes Long.valueOf throw NumberFormatException.
        Long couponDefinitionId = null;
        if (couponDefinitionPO != null) {
            couponDefinitionId = couponDefinitionPO.getCouponDefinitionId();
        } else if (couponEntityPO != null && StringUtils.isNumeric(couponEntityPO.getCouponDefinitionId())) {
            couponDefinitionId = Long.valueOf(couponEntityPO.getCouponDefinitionId());
        }
        if (couponDefinitionId == null) {
            return null;
        }
        // A null result means the definition has no Youzan link under this brand, and the method
        // then returns null.
        YzCouponDefinitionPO yzCouponDefinition = couponDefinitionPOMapper.selectYzCouponDefinition(couponDefinitionId, sysBrandId);
        if (yzCouponDefinition == null) {
            return null;
        }
        return new YouzanCouponBO(yzCouponDefinition.getAuthorityId(), yzCouponDefinition.getActivityId());
    }

    @Override
    public CouponEntityPO findCouponEntityByCouponCode(String couponCode, Long sysCompanyId) {
        if (StringUtils.isBlank(couponCode) || sysCompanyId == null) {
            return null;
        }
        // Only valid coupons of the company match here, and the highest id comes first. The
        // CompanyBrandBO overload below also matches invalid coupons but requires the brand as
        // well.
        CouponEntityPOExample example = new CouponEntityPOExample();
        example.createCriteria()
                .andCouponCodeEqualTo(couponCode)
                .andSysCompanyIdEqualTo(sysCompanyId)
                .andValidEqualTo(SystemConstants.VALID);
        example.setOrderByClause("coupon_entity_id desc");
        return first(couponEntityPOMapper.selectByExample(example));
    }

    @Override
    public CouponEntityPO findCouponEntityByCouponCode(String couponCode, CompanyBrandBO companyBrandBO) {
        if (StringUtils.isBlank(couponCode) || companyBrandBO == null
                || companyBrandBO.getCompanyId() == null || companyBrandBO.getBrandId() == null) {
            return null;
        }
        CouponEntityPOExample example = new CouponEntityPOExample();
        example.createCriteria()
                .andCouponCodeEqualTo(couponCode)
                .andSysCompanyIdEqualTo(companyBrandBO.getCompanyId())
                .andSysBrandIdEqualTo(companyBrandBO.getBrandId());
        example.setOrderByClause("coupon_entity_id desc");
        return first(couponEntityPOMapper.selectByExample(example));
    }

    @Override
    public boolean updateCouponEntitySelective(CouponEntityPO couponEntityPO) {
        // A null record or a missing id returns false without touching the database.
        if (couponEntityPO == null || couponEntityPO.getCouponEntityId() == null) {
            return false;
        }
        return couponEntityPOMapper.updateByPrimaryKeySelective(couponEntityPO) > 0;
    }

    @Override
    public CouponEntityPO saveErpSendCouponEntity(CreateErpCouponBO bo) {
        // The definition and the CompanyBrandBO must both be non-null here, while fillErpFields
        // itself tolerates a missing CompanyBrandBO.
        CouponDefinitionPO definition = bo.getCouponDefinitionPO();
        Date now = new Date();
        CouponEntityPO entity = new CouponEntityPO();
        // ERP fields are filled first, and the definition copies come after them. The defaults
        // below apply only where the ERP payload left a value null; for example, a null
        // expiredDate makes validDateEnd fall back to the definition's end date.
        fillErpFields(entity, bo);
        entity.setSysCompanyId(bo.getCompanyBrandBO().getCompanyId());
        entity.setSysBrandId(bo.getCompanyBrandBO().getBrandId());
        entity.setCouponCode(bo.getCouponCode());
        entity.setCouponDefinitionId(String.valueOf(definition.getCouponDefinitionId()));
        entity.setBrandCode(definition.getBrandCode());
        entity.setCouponName(definition.getCouponName());
        entity.setPreferentialType(definition.getPreferentialType());
        entity.setMoney(definition.getMoney());
        entity.setDiscount(definition.getDiscount());
        entity.setImg(definition.getImg());
        entity.setInfo(definition.getInfo());
        entity.setRemark(definition.getRemark());
        entity.setTransferSend(definition.getTransferSend());
        entity.setTransferCouponDefinitionId(definition.getTransferCouponDefinitionId());
        entity.setTransferInfo(definition.getTransferInfo());
        entity.setBindStatus(SystemConstants.COUPON_BIND_STATUS_UNBIND);
        entity.setIsLock(SystemConstants.COUPON_STATUS_CHANGE_IS_UNLOCK);
        entity.setSendType(SendTypeEnum.SEND_COUPON_FROM_ERP.getCode());
        entity.setBusinessName(SendTypeEnum.SEND_COUPON_FROM_ERP.getMessage());
        if (entity.getIsUse() == null) {
            entity.setIsUse(SystemConstants.COUPON_USE_UNUSED);
        }
        if (entity.getValid() == null) {
            entity.setValid(SystemConstants.VALID);
        }
        if (entity.getValidDateStart() == null) {
            entity.setValidDateStart(definition.getValidDateStart());
        }
        if (entity.getValidDateEnd() == null) {
            entity.setValidDateEnd(definition.getValidDateEnd());
        }
        entity.setCreateDate(now);
        entity.setModifiedDate(now);
        couponEntityPOMapper.insertSelective(entity);
        log.info("saveErpSendCouponEntity 新增ERP发券:{}", JacksonUtil.bean2Json(entity));
        return entity;
    }

    @Override
    public int updateErpSendCouponEntity(CreateErpCouponBO bo) {
        // Without a coupon id nothing is updated and 0 is returned.
        if (bo.getCouponEntityId() == null) {
            return 0;
        }
        // The record starts empty apart from the id, so company, brand, code and the definition
        // copies set on insert are not written by this update.
        CouponEntityPO record = new CouponEntityPO();
        record.setCouponEntityId(bo.getCouponEntityId());
        fillErpFields(record, bo);
        record.setModifiedDate(new Date());
        return couponEntityPOMapper.updateByPrimaryKeySelective(record);
    }

    /**
     * ERP 同步来的字段：会员、有效期、使用状态、核销信息、密码、是否有效。核销门店按门店编码查中台得到门店ID。
     */
    private void fillErpFields(CouponEntityPO entity, CreateErpCouponBO bo) {
        entity.setMemberCode(bo.getMemberCode());
        entity.setValidDateStart(bo.getSendDate());
        entity.setValidDateEnd(bo.getExpiredDate());
        entity.setIsUse(bo.getIsUse());
        entity.setCouponStatus(bo.getCouponStatus());
        entity.setUseTime(bo.getUseTime());
        // trimToNull turns a blank ERP value into null, so "  " leaves the field unset instead of
        // storing spaces.
        entity.setUseBusinessCode(StringUtils.trimToNull(bo.getUseBuinessCode()));
        entity.setUsePassword(StringUtils.trimToNull(bo.getUsePassword()));
        entity.setValid(bo.getValid());
        // The store center resolves the store code within the company. The lookup is skipped for a
        // blank code or a missing CompanyBrandBO, and an unknown store leaves useStoreId unset.
        if (StringUtils.isNotBlank(bo.getUseStoreCode()) && bo.getCompanyBrandBO() != null) {
            SysStorePo store = ResponseUtil.data(storeServiceRpc.getStoreInfoByCodeAndSysCompanyId(bo.getUseStoreCode(), bo.getCompanyBrandBO().getCompanyId()));
            if (store != null) {
                entity.setUseStoreId(store.getStoreId());
            }
        }
    }

    @Override
    public void updateCouponStatusBatch(SendCouponBatchRequestVO requestVO, CouponStatusUpdateBatchRequestVO statusVO) {
        if (statusVO == null) {
            return;
        }
        // Each list is applied only when it is non-empty. Successes become unused with a null
        // reason, and failures become sync-failed with the shared failReason. requestVO only
        // supplies the batch code for the log and may be null.
        if (!CollectionUtils.isEmpty(statusVO.getSuccessCouponCodeList())) {
            int count = couponEntityPOMapper.updateCouponStatusBatch(statusVO.getSuccessCouponCodeList(), SystemConstants.COUPON_STATUS_UNUSED, null);
            log.info("updateCouponStatusBatch 同步成功 {} 张, 更新 {} 行, batch:{}", statusVO.getSuccessCouponCodeList().size(), count,
                    requestVO == null ? null : requestVO.getBatchSendCode());
        }
        if (!CollectionUtils.isEmpty(statusVO.getFailCouponCodeList())) {
            int count = couponEntityPOMapper.updateCouponStatusBatch(statusVO.getFailCouponCodeList(), SystemConstants.COUPON_STATUS_SYNC_FAIL, statusVO.getFailReason());
            log.info("updateCouponStatusBatch 同步失败 {} 张, 更新 {} 行, 原因:{}, batch:{}", statusVO.getFailCouponCodeList().size(), count,
                    statusVO.getFailReason(), requestVO == null ? null : requestVO.getBatchSendCode());
        }
    }

    @Override
    public boolean getMemberDataDesensitizeByAccountConfig(Long sysAccountId) {
        if (sysAccountId == null) {
            return false;
        }
        // No dictionary row means no masking. With a row, any codeName other than "0" after
        // trimming masks the data: " 0 " gives false, while "1" or a null codeName give true.
        SysCodeValuePO config = dictService.getSysCodeValue(DICT_GROUP_MEMBER_DATA_DESENSITIZE, String.valueOf(sysAccountId));
        return config != null && !"0".equals(StringUtils.trim(config.getCodeName()));
    }

    @Override
    public ResponseData<PageInfo<MembersInfoSearchPojo>> selectCouponExpireMember(MemberCouponExpireRequestVo requestVo) {
        // A missing company, a missing expire day or a negative expire day yields
        // SYSTEM_DATA_NOT_EMPTY, and no query runs.
        if (requestVo == null || requestVo.getSysCompanyId() == null || requestVo.getExpireDay() == null || requestVo.getExpireDay() < 0) {
            return new ResponseData<>(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getCode(), SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
        }
        // The window runs from now to the last millisecond of the day expireDay days ahead. For
        // example, expireDay 0 ends at 23:59:59.999 today, and expireDay 3 ends at the same time
        // three days later.
        Date start = new Date();
        Calendar end = Calendar.getInstance();
        end.setTime(start);
        end.add(Calendar.DAY_OF_MONTH, requestVo.getExpireDay());
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);

        // Defaults to page 1 with 10 rows. startPage must sit right before selectExpireMemberCodes
        // so that the page applies to that query.
        int pageNumber = requestVo.getPageNumber() == null ? 1 : requestVo.getPageNumber();
        int pageSize = requestVo.getPageSize() == null ? 10 : requestVo.getPageSize();
        PageHelper.startPage(pageNumber, pageSize);
        List<String> memberCodes = couponEntityPOMapper.selectExpireMemberCodes(requestVo.getSysCompanyId(), requestVo.getSysBrandId(),
                SystemConstants.COUPON_STATUS_UNUSED, start, end.getTime());
        // Built straight from the paged result, so it holds the total and page numbers of the
        // member-code query; the list is replaced by members further down.
        PageInfo<String> codePage = new PageInfo<>(memberCodes);

        Map<String, MembersInfoSearchPojo> found = new HashMap<>();
        if (!memberCodes.isEmpty()) {
            // Restricts the search to the company and matches the page's codes on either
            // memberCode or its keyword subfield, requiring at least one of the two to match.
            BoolQueryBuilder query = QueryBuilders.boolQuery()
                    .filter(QueryBuilders.termQuery("sysCompanyId", requestVo.getSysCompanyId()))
                    .filter(QueryBuilders.boolQuery()
                            .should(QueryBuilders.termsQuery("memberCode", memberCodes))
                            .should(QueryBuilders.termsQuery("memberCode.keyword", memberCodes))
                            .minimumShouldMatch(1));
            for (MembersInfoSearchPojo pojo : couponserviceRepository.search(query)) {
                // Hits are checked again in memory: the member code must be exactly one on this
                // page, and the brand must match when one is given. putIfAbsent keeps the first
                // hit per code.
                if (memberCodes.contains(pojo.getMemberCode())
                        && (requestVo.getSysBrandId() == null || Objects.equals(requestVo.getSysBrandId(), pojo.getBrandId()))) {
                    found.putIfAbsent(pojo.getMemberCode(), pojo);
                }
            }
        }
        List<MembersInfoSearchPojo> members = new ArrayList<>();
        // The output follows the order of memberCodes, so members line up with the paged codes.
        for (String memberCode : memberCodes) {
            MembersInfoSearchPojo pojo = found.get(memberCode);
            if (pojo == null) {
                // 会员索引里没有的会员只带会员号返回，保证分页与总数一致
                pojo = new MembersInfoSearchPojo();
                pojo.setMemberCode(memberCode);
                pojo.setSysCompanyId(requestVo.getSysCompanyId());
                pojo.setBrandId(requestVo.getSysBrandId());
            }
            members.add(pojo);
        }
        PageInfo<MembersInfoSearchPojo> page = new PageInfo<>();
        // Copies every paging property except the list, then sets the enriched members, so the
        // total and page count still describe the code query.
        BeanUtils.copyProperties(codePage, page, "list");
        page.setList(members);
        return new ResponseData<>(page);
    }

    @Override
    public ResponseData<MsgCoupontimePO> selectDefaultExpireDay(Long sysCompanyId, Long sysBrandId) {
        // The company and brand are passed as given, even when null, and a missing setting comes
        // back as null data inside the response.
        MsgCoupontimePO setting = couponEntityPOMapper.selectMsgCoupontime(sysCompanyId, sysBrandId);
        return new ResponseData<>(setting);
    }

    /**
     * Returns null for a null or empty list and the first element otherwise; the callers order by
     * id descending, so this yields the newest row.
     */
    private static <T> T first(List<T> list) {
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }
}
