/*
 * Manages cross-brand coupon quotas: saving or updating a quota with one detail row per staff
 * member, listing and viewing quotas, exporting staff detail rows to Excel, and closing a quota so
 * that its reserved manual-coupon stock is released. saveOrUpdate resolves the staff list, checks
 * remaining stock on the manual-coupon batch, writes the master row, rebuilds the detail rows
 * while keeping each staff member's used count, and then asks CouponDifindustryService to reduce
 * stock. If that reduction fails it throws, which rolls back the transaction. updateStatus and
 * releaseDifindustryCouponQuotaQuantity form the reverse path: they invalidate the detail rows and
 * ask the same service to release stock. The export path reaches listCouponQuotaDetailPO by
 * reflection from a background thread.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.centerstageservice.models.bo.StaffSelectAddBO;
import com.quatatec.centerstageservice.models.po.FileTaskPo;
import com.quatatec.centerstageservice.models.po.SysAccountPo;
import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.po.SysStaffPo;
import com.quatatec.centerstageservice.models.vo.StaffVo;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.centerstageservice.rpc.FileTaskServiceRpc;
import com.quatatec.centerstageservice.rpc.StaffServiceRpc;
import com.quatatec.centerstageservice.rpc.SysCacheServiceRpc;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.po.CouponQuotaDetailPO;
import com.quatatec.couponfacade.models.po.CouponQuotaDetailPOExample;
import com.quatatec.couponfacade.models.po.CouponQuotaPO;
import com.quatatec.couponfacade.models.po.CouponQuotaPOExample;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandReqVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandRespVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandSaveVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandUpdateReqVO;
import com.quatatec.couponfacade.models.vo.CouponQuoteDifferentBrandDetailRespVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponfacade.models.vo.StaffCouponQuotaDifferentBrandDetailReqVO;
import com.quatatec.couponfacade.utils.TimeUtils;
import com.quatatec.couponservice.common.utils.ExportExcelUtil;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.common.utils.ResponseUtil;
import com.quatatec.couponservice.common.utils.StreamingExportExcelUtil;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.mappers.CouponQuotaDetailPOMapper;
import com.quatatec.couponservice.mappers.CouponQuotaPOMapper;
import com.quatatec.couponservice.rpc.CenterStageStaffRpc;
import com.quatatec.couponservice.service.CouponDifindustryService;
import com.quatatec.couponservice.service.CouponQuotaDifferentBrandService;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.exception.BizException;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;
import com.github.pagehelper.PageHelper;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ReflectionUtils;

/**
 * Handles only quotas with quotaType 1. saveOrUpdate writes that value, the list query filters on
 * it, and the release path refuses any other type.
 */
@Service
public class CouponQuotaDifferentBrandServiceImpl implements CouponQuotaDifferentBrandService {
    private static final Logger log = LoggerFactory.getLogger(CouponQuotaDifferentBrandServiceImpl.class);

    /**
     * Turns a selected-staff cache key into a list of staff ids inside dealGuide.
     */
    @Autowired
    private SysCacheServiceRpc sysCacheServiceRpc;


    /**
     * Loads staff records and their store names for saveOrUpdate.
     */
    @Autowired
    private StaffServiceRpc staffServiceRpc;

    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPoMapper;

    @Autowired
    private CouponQuotaPOMapper couponQuotaPOMapper;

    /**
     * Supplies memberCount and successCount for the manual-coupon batch. saveOrUpdate checks
     * remaining stock against these two values.
     */
    @Autowired
    private CouponManualPOMapper couponManualPOMapper;

    @Autowired
    private CouponQuotaDetailPOMapper couponQuotaDetailPoMapper;
    
    @Autowired 
    private BrandServiceRpc brandServiceRpc;

    /**
     * Used by the detail view to register the quota's staff ids as a selection and receive a key
     * for it.
     */
    @Autowired
    private CenterStageStaffRpc centerStageStaffRpc;

    /**
     * Reduces manual-coupon stock when a quota is saved and releases it when a quota is closed.
     */
    @Autowired
    private CouponDifindustryService couponDifindustryService;

    /**
     * Records export tasks so that their progress can be tracked after the export call has
     * returned.
     */
    @Autowired
    private FileTaskServiceRpc fileTaskServiceRpc;

    /**
     * rollbackFor = Exception.class means the BizException thrown after a failed stock reduction
     * rolls back the master and detail writes made earlier in the method. The early returns
     * through ResponseUtil.error all happen before any write, so there is nothing to undo at those
     * points.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<Long> saveOrUpdate(CouponQuotaDifferentBrandSaveVO po, SysAccountPo accountPo) {
        log.info("enter CouponQuotaDifferentBrandService add method {}",JSONObject.toJSONString(po));
        // These request-supplied company and brand ids are captured before the account values
        // overwrite them on po. They are still used in the stock-reduction request that is built
        // later.
        Long sysCompanyId = po.getSysCompanyId();
        Long sysBrandId = po.getSysBrandId();
        //配额id
        Long couponQuotaId = po.getCouponQuotaId();
        //优惠券id
        Long couponDefinitionId = po.getCouponDefinitionId();
        //手工券id
        Long couponManualId = po.getCouponManualId();
        //每人异业券配额
        Integer memberAverage = po.getMemberAverage();
        // 处理当前最新的导购信息
        dealGuide(po);
        //最终生成的导购id集合
        List<Long> sysStaffIdList = po.getSysStaffIds();
        // dealGuide must run before this lookup because it may replace sysStaffIds with the cached
        // selection. A failed or empty staff lookup ends the method with an error before anything
        // is written.
        ResponseData<List<StaffVo>> listResponseData = staffServiceRpc.getByStaffIds(sysStaffIdList, sysCompanyId);
        log.info("listResponseData: {}", JacksonUtil.bean2Json(listResponseData));
        List<StaffVo> staffVoList = null;
        if(listResponseData != null && listResponseData.getCode()== SysResponseEnum.SUCCESS.getCode() && CollectionUtils.isNotEmpty(listResponseData.getData())){
            staffVoList = listResponseData.getData();
        }else{
            return ResponseUtil.error("选择导购不能为空");
        }

        // Staff codes are joined with commas, and blank codes are skipped. The resulting map goes
        // from staff code to store name and is read when the detail rows are filled. This lookup
        // uses the account's company id, while the staff lookup used the request's company id.
        String collect = staffVoList.stream().filter(f -> StringUtils.isNotBlank(f.getStaffCode())).map(SysStaffPo::getStaffCode).collect(Collectors.joining(","));
        ResponseData<Map<String, String>> getStoreNamesMap = staffServiceRpc.getStoreNamesByStaffCodes(collect,accountPo.getSysCompanyId());
        log.info("getStoreNamesMap: {}", JacksonUtil.bean2Json(getStoreNamesMap));
        // A null response and a non-success or data-less response are handled separately. The
        // second case passes the remote code and message straight back to the caller.
        if (getStoreNamesMap == null) {
            log.info("staffServiceRpc#getStoreNamesByStaffCodes response is null");
            return new ResponseData<>(SysResponseEnum.FAILED.getCode(), "查询员工所属店铺信息为空");
        }
        if (getStoreNamesMap.getCode() != SysResponseEnum.SUCCESS.getCode() || getStoreNamesMap.getData() == null) {
            log.info("staffServiceRpc#getStoreNamesByStaffCodes response:{}", JSONObject.toJSONString(getStoreNamesMap));
            return new ResponseData<>(getStoreNamesMap.getCode(), getStoreNamesMap.getMessage());
        }

        //优惠券
        CouponDefinitionPOWithBLOBs couponDefinitionPoWithBlobs = couponDefinitionPoMapper.selectByPrimaryKey(couponDefinitionId);
        log.info("save couponDefinitionPoWithBlobs: {}",JacksonUtil.bean2Json(couponDefinitionPoWithBlobs));

        //校验异业券是否足够
        CouponManualPO couponManualPO = couponManualPOMapper.selectByPrimaryKey(couponManualId);
        log.info("couponManualPO: {}", JacksonUtil.bean2Json(couponManualPO));
        // Remaining stock is memberCount minus successCount, and the demand is staff count times
        // the per-person amount. Example: 1000 members with 900 successes leaves 100 remaining; 30
        // staff at 4 each need 120, so the method returns the "insufficient" error.
        Integer remainNum = couponManualPO.getMemberCount() - couponManualPO.getSuccessCount();
        Integer memberCount = staffVoList.size();
        Integer totalNum = memberCount * memberAverage;
        //用后总量比对
        if(remainNum < totalNum) {
            return ResponseUtil.error("异业券剩余数量不足");
        }

        // A missing switch defaults to on. When the switch is off, the day count on the request is
        // set to null.
        if(po.getGetCouponSwitch() == null) {
            po.setGetCouponSwitch(true);
        }
        if(Boolean.FALSE.equals(po.getGetCouponSwitch())) {
            po.setGetCouponDayCount(null);
        }

        //配额主表
        po.setSysCompanyId(accountPo.getSysCompanyId());
        po.setSysBrandId(accountPo.getBrandId());
        po.setCouponBrandId(couponManualPO.getSysBrandId());
        po.setBatchNo(couponManualPO.getBatchNum());
        po.setCreateUserId(accountPo.getSysAccountId());
        po.setCreateUserName(accountPo.getName());
        po.setCreateDate(TimeUtils.getNowTime());
        po.setState(true);
        po.setValid(true);
        po.setSendCount(0);
        po.setQuotaType(1);
        po.setCouponName(couponDefinitionPoWithBlobs.getCouponName());
        po.setMemberCount(memberCount);
        // totalNumber is memberCount times memberAverage, the same figure checked against
        // remaining stock above.
        po.setTotalNumber(po.getMemberCount() * po.getMemberAverage());

        // Maps staff code to the number of coupons already used under the previous allocation. It
        // is filled only on the update path; after an insert it stays empty, so every staff member
        // gets the full amount.
        Map<String, Integer> zhangshuMap = new HashMap<>();

        ResponseData<Long> responseData = new ResponseData<>();
        // Every later step reads po.getCouponQuotaId(). After insertSelective, those steps
        // therefore depend on the generated key having been set on po.
        if(couponQuotaId != null) {
            couponQuotaPOMapper.updateByPrimaryKeySelective(po);
            // 查询之前已分配的导购明细
            CouponQuotaDetailPOExample quotaDetailPOExample = new CouponQuotaDetailPOExample();
            quotaDetailPOExample.createCriteria()
                    .andCouponQuotaIdEqualTo(po.getCouponQuotaId());
            List<CouponQuotaDetailPO> existCouponQuotaDetailList = couponQuotaDetailPoMapper.selectByExample(quotaDetailPOExample);
            log.info("existCouponQuotaDetailList: {}", JacksonUtil.list2Json(existCouponQuotaDetailList));
            // The used count is totalNumber minus unuseNumber. Example: total 5 and unused 2
            // record 3 used for that staff code. A duplicate staff code keeps the last row's
            // value.
            for (CouponQuotaDetailPO couponQuotaDetailPO : existCouponQuotaDetailList) {
                Integer totalNumber = couponQuotaDetailPO.getTotalNumber();
                Integer unuseNumber = couponQuotaDetailPO.getUnuseNumber();
                Integer useNumber = totalNumber - unuseNumber;
                zhangshuMap.put(couponQuotaDetailPO.getStaffCode(), useNumber);
            }
            //删除之前的导购信息
            CouponQuotaDetailPOExample example = new CouponQuotaDetailPOExample();
            example.createCriteria().andCouponQuotaIdEqualTo(po.getCouponQuotaId());
            couponQuotaDetailPoMapper.deleteByExample(example);
        } else {
            couponQuotaPOMapper.insertSelective(po);
        }
        List<CouponQuotaDetailPO> couponQuotaDetailPOList = Lists.newArrayList();
        // Builds each row from the shared template, then adds that staff member's identity and
        // store name. A code that is missing from the store map gets a null store name.
        for (StaffVo staffVo : staffVoList) {
            CouponQuotaDetailPO couponQuotaDetailPo = getCouponQuotaDetailPO(po, accountPo,couponDefinitionPoWithBlobs);
            couponQuotaDetailPo.setStaffCode(staffVo.getStaffCode());
            couponQuotaDetailPo.setStaffName(staffVo.getStaffName());
            couponQuotaDetailPo.setSysStaffId(staffVo.getSysStaffId());
            couponQuotaDetailPo.setStoreName(getStoreNamesMap.getData().get(staffVo.getStaffCode()));
            // 已有导购扣除已使用的张数
            if(zhangshuMap.get(staffVo.getStaffCode()) != null) {
                Integer zhangshu = po.getMemberAverage() - zhangshuMap.get(staffVo.getStaffCode());
                if(zhangshu > 0) {
                    couponQuotaDetailPo.setUnuseNumber(zhangshu);
                }else {
                    couponQuotaDetailPo.setUnuseNumber(0);
                }
            }else {
                couponQuotaDetailPo.setUnuseNumber(po.getMemberAverage());
            }

            couponQuotaDetailPOList.add(couponQuotaDetailPo);
        }
        //新增详情
        couponQuotaDetailPoMapper.batchInsert(couponQuotaDetailPOList);

        // The stock-reduction request carries the request's company and brand ids, the manual
        // batch id, and one entry per staff member. Each entry asks for the full per-person
        // amount, even for staff whose unused count was reduced above.
        CouponDefinitionVO couponDefinitionVO = new CouponDefinitionVO();
        couponDefinitionVO.setSysCompanyId(sysCompanyId);
        couponDefinitionVO.setSysBrandId(sysBrandId);
        couponDefinitionVO.setManualId(couponManualId);

        List<SendCouponSimpleRequestVO> sendCouponSimpleRequestVOList = staffVoList.stream().map(staffVo -> {
            SendCouponSimpleRequestVO sendCouponSimpleRequestVO = new SendCouponSimpleRequestVO();
            sendCouponSimpleRequestVO.setSendGuideId(staffVo.getSysStaffId());
            sendCouponSimpleRequestVO.setSendCouponQuantity(memberAverage);
            sendCouponSimpleRequestVO.setCouponQuotaId(po.getCouponQuotaId());
            return sendCouponSimpleRequestVO;
        }).collect(Collectors.toList());

        couponDefinitionVO.setSendCouponSimpleRequestVOS(sendCouponSimpleRequestVOList);
        couponDefinitionVO.setCouponQuotaId(po.getCouponQuotaId());
        // A non-success result throws BizException. Under the transaction rule this discards the
        // master update or insert and the rebuilt detail rows.
        ResponseData<String> reduceDifindustryCouponQuantityData = couponDifindustryService.reduceDifindustryCouponQuantity(couponDefinitionVO);
        log.info("reduceDifindustryCouponQuantityData: {}", JacksonUtil.bean2Json(reduceDifindustryCouponQuantityData));
        if(reduceDifindustryCouponQuantityData.getCode() != SysResponseEnum.SUCCESS.getCode()) {
            log.info("reduceDifindustryCouponQuantityData " + "异业券配额不足");
            throw new BizException("异业券配额不足");
        }

        // Returns the id of the quota that was saved or updated.
        responseData.setData(po.getCouponQuotaId());
        return responseData;
    }

    /**
     * Adds a condition only for each filter that is present. Date filters must match yyyy-MM-dd
     * HH:mm:ss, are read in the system default zone, and are inclusive at both ends. A date in
     * another format makes LocalDateTime.parse throw.
     */
    @Override
    public ResponseData<PageInfo<CouponQuotaDifferentBrandRespVO>> getCouponQuotaDifferentBrandList(CouponQuotaDifferentBrandReqVO reqVO) {
        Long sysCompanyId = reqVO.getSysCompanyId();
        Long sysBrandId = reqVO.getSysBrandId();

        String quotaTopicOrCouponName = reqVO.getQuotaTopicOrCouponName();
        String couponName =  reqVO.getCouponName();
        String quotaTopic= reqVO.getQuotaTopic();
        String batchNo= reqVO.getBatchNo();
        Long couponBrandId= reqVO.getCouponBrandId();
        String startDateStart= reqVO.getStartDateStart();
        String startDateEnd= reqVO.getStartDateEnd();
        String endDateStart= reqVO.getEndDateStart();
        String endDateEnd= reqVO.getEndDateEnd();
        String createDateStart= reqVO.getCreateDateStart();
        String createDateEnd= reqVO.getCreateDateEnd();

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        CouponQuotaPOExample poExample = new CouponQuotaPOExample();
        CouponQuotaPOExample.Criteria criteria = poExample.createCriteria();

        Date date;
        if(sysCompanyId != null) {
            criteria.andSysCompanyIdEqualTo(sysCompanyId);
        }
        if(sysBrandId != null) {
            criteria.andSysBrandIdEqualTo(sysBrandId);
        }
        if(StringUtils.isNoneBlank(couponName)) {
            criteria.andCouponNameEqualTo(couponName);
        }
        if(StringUtils.isNoneBlank(quotaTopic)) {
            criteria.andQuotaTopicEqualTo(quotaTopic);
        }
        if(StringUtils.isNoneBlank(batchNo)) {
            criteria.andBatchNoEqualTo(batchNo);
        }
        if(couponBrandId != null) {
            criteria.andCouponBrandIdEqualTo(couponBrandId);
        }
        if(StringUtils.isNoneBlank(startDateStart)) {
            date = Date.from(LocalDateTime.parse(startDateStart, dateTimeFormatter).atZone(ZoneId.systemDefault()).toInstant());
            criteria.andStartDateGreaterThanOrEqualTo(date);
        }
        if(StringUtils.isNoneBlank(startDateEnd)) {
            date = Date.from(LocalDateTime.parse(startDateEnd, dateTimeFormatter).atZone(ZoneId.systemDefault()).toInstant());
            criteria.andStartDateLessThanOrEqualTo(date);
        }
        if(StringUtils.isNoneBlank(endDateStart)) {
            date = Date.from(LocalDateTime.parse(endDateStart, dateTimeFormatter).atZone(ZoneId.systemDefault()).toInstant());
            criteria.andEndDateGreaterThanOrEqualTo(date);
        }
        if(StringUtils.isNoneBlank(endDateEnd)) {
            date = Date.from(LocalDateTime.parse(endDateEnd, dateTimeFormatter).atZone(ZoneId.systemDefault()).toInstant());
            criteria.andEndDateLessThanOrEqualTo(date);
        }
        if(StringUtils.isNoneBlank(createDateStart)) {

            date = Date.from(LocalDateTime.parse(createDateStart, dateTimeFormatter).atZone(ZoneId.systemDefault()).toInstant());
            criteria.andCreateDateGreaterThanOrEqualTo(date);
        }
        if(StringUtils.isNoneBlank(createDateEnd)) {
            date = Date.from(LocalDateTime.parse(createDateEnd, dateTimeFormatter).atZone(ZoneId.systemDefault()).toInstant());
            criteria.andCreateDateLessThanOrEqualTo(date);
        }
        // The search text is wrapped in % for a LIKE match on topic or coupon name. Any % or _ the
        // user types also acts as a wildcard.
        if(StringUtils.isNoneBlank(quotaTopicOrCouponName)){
            String value = "%" + quotaTopicOrCouponName + "%";
            criteria.andQuotaTopicOrCouponNameLike(value);
        }
        // Only type-1 quotas are listed. Rows are ordered by state descending so that open quotas
        // come before closed ones, then by newest creation date.
        criteria.andQuotaTypeEqualTo(1);
        poExample.setOrderByClause("state desc, create_date desc");

        // PageHelper pages only the next mapper query, so nothing may run between startPage and
        // selectByExample.
        PageHelper.startPage(reqVO.getPageNo(), reqVO.getPageSize());
        List<CouponQuotaPO> quotaDifferentBrandPOList = couponQuotaPOMapper.selectByExample(poExample);
        // PageInfo is built from the paged result so that it keeps the total and page fields
        // before the rows are mapped to view objects.
        PageInfo<CouponQuotaPO> pageInfo = new PageInfo<>(quotaDifferentBrandPOList);
        log.info("pageInfo: {}", JacksonUtil.bean2Json(pageInfo));
        List<CouponQuotaDifferentBrandRespVO> couponQuotaDifferentBrandRespVOList = quotaDifferentBrandPOList
                .stream()
                .map(po -> {
                    CouponQuotaDifferentBrandRespVO respVO = new CouponQuotaDifferentBrandRespVO();
                    respVO.setBatchNo(po.getBatchNo());
                    respVO.setQuotaTopic(po.getQuotaTopic());
                    respVO.setCouponName(po.getCouponName());
                    respVO.setCouponQuotaId(po.getCouponQuotaId());
                    respVO.setCouponDefinitionId(po.getCouponDefinitionId());
                    respVO.setMemberCount(po.getMemberCount());
                    respVO.setMemberAverage(po.getMemberAverage());
                    respVO.setSendCount(po.getSendCount());
                    respVO.setTotalNumber(po.getTotalNumber());
                    // State becomes 1 for true and 0 for false or null. The dates are formatted
                    // with the same pattern used to parse the filters.
                    respVO.setState(Boolean.TRUE.equals(po.getState()) ? 1 : 0);
                    respVO.setStartDate(po.getStartDate().toInstant().atZone(ZoneId.systemDefault()).format(dateTimeFormatter));
                    respVO.setEndDate(po.getEndDate().toInstant().atZone(ZoneId.systemDefault()).format(dateTimeFormatter));
                    respVO.setCreateDate(po.getCreateDate().toInstant().atZone(ZoneId.systemDefault()).format(dateTimeFormatter));
                    respVO.setGetCouponDayCount(po.getGetCouponDayCount());
                    respVO.setGetCouponEndTime(po.getGetCouponEndTime());
                    respVO.setGetCouponSwitch(po.getGetCouponSwitch());
                    // Each row with a coupon brand makes one brand RPC. If that call fails, the
                    // row is still returned, just without a brand name.
                    if(po.getCouponBrandId() != null) {
                        ResponseData<SysBrandPo> brandPoResponseData = brandServiceRpc.getBrandByID(po.getCouponBrandId());
                        log.info("brandPoResponseData: {}", JacksonUtil.bean2Json(brandPoResponseData));
                        if (brandPoResponseData == null || brandPoResponseData.getCode() != SysResponseEnum.SUCCESS.getCode() || brandPoResponseData.getData() == null) {
                            return respVO;
                        }
                        respVO.setCouponBrandName(brandPoResponseData.getData().getBrandName());
                    }
                    return respVO;
                })
                .collect(Collectors.toList());

        // The list is cleared before the bean copy so that only paging fields move to the typed
        // page. The mapped view objects are set on it afterwards.
        pageInfo.setList(null);
        PageInfo<CouponQuotaDifferentBrandRespVO> resultPage = new PageInfo<>();
        BeanUtils.copyProperties(pageInfo, resultPage);
        resultPage.setList(couponQuotaDifferentBrandRespVOList);

        return ResponseUtil.success(resultPage);
    }

    /**
     * The detail view combines the master row, the coupon definition, and the detail rows keyed by
     * staff id. It also registers those staff ids with the center-stage selection so the front end
     * can show the selection again using the returned key.
     */
    @Override
    public ResponseData<CouponQuoteDifferentBrandDetailRespVO> getCouponQuotaDifferentBrandDetail(Long couponQuotaId) {
        CouponQuoteDifferentBrandDetailRespVO respVO = new CouponQuoteDifferentBrandDetailRespVO();

//        2、查看主表数据
        CouponQuotaPO couponQuotaDifferentBrandPO = couponQuotaPOMapper.selectByPrimaryKey(couponQuotaId);
        log.info("couponQuotaDifferentBrandPO: {}", JacksonUtil.bean2Json(couponQuotaDifferentBrandPO));
        // Properties whose names match are copied from the master row onto the response. The
        // definition, staff map, key and brand name are then set one by one.
        BeanUtils.copyProperties(couponQuotaDifferentBrandPO, respVO);

        Long couponDefinitionId = couponQuotaDifferentBrandPO.getCouponDefinitionId();
        //优惠券
        CouponDefinitionPOWithBLOBs couponDefinitionPoWithBlobs = couponDefinitionPoMapper.selectByPrimaryKey(couponDefinitionId);
        log.info("detail couponDefinitionPoWithBlobs: {}", JacksonUtil.bean2Json(couponDefinitionPoWithBlobs));

        respVO.setCouponDefinitionPOWithBLOBs(couponDefinitionPoWithBlobs);

//        3、查看配额关联的明细表
        CouponQuotaDetailPOExample detailPOExample = new CouponQuotaDetailPOExample();
        detailPOExample.createCriteria()
                .andCouponQuotaIdEqualTo(couponQuotaId);
        List<CouponQuotaDetailPO> couponQuotaDetailPOList = couponQuotaDetailPoMapper.selectByExample(detailPOExample);
        log.info("couponQuotaDetailPOList: {}", JacksonUtil.list2Json(couponQuotaDetailPOList));
        List<Long> sysStaffIdList = couponQuotaDetailPOList.stream().map(po-> po.getSysStaffId()).collect(Collectors.toList());
        // When two detail rows share a staff id, the first one is kept. The id list above still
        // contains both entries.
        Map<Long, CouponQuotaDetailPO>  staffMap = couponQuotaDetailPOList.stream().collect(Collectors.toMap(CouponQuotaDetailPO::getSysStaffId, Function.identity(), (o1, o2) -> o1));
        respVO.setStaffMap(staffMap);
//        4、通过明细中的staff_ids在中台是缓存这些值
        StaffSelectAddBO staffSelectAddBO = new StaffSelectAddBO();
        staffSelectAddBO.setList(sysStaffIdList);
        ResponseData<String> selectedStaffKeyResponseData = centerStageStaffRpc.selectAdd(staffSelectAddBO);
        log.info("selectedStaffKeyResponseData: {}", JacksonUtil.bean2Json(selectedStaffKeyResponseData));
        // The key is set, and confirm is called, only when selectAdd succeeds with a non-blank
        // key. The result of confirm is only logged.
        if(selectedStaffKeyResponseData.getCode()==SysResponseEnum.SUCCESS.getCode()&& StringUtils.isNoneBlank(selectedStaffKeyResponseData.getData())) {
            String selectedStaffKey = selectedStaffKeyResponseData.getData();
//        5、返回前端当前selectStaffKey供前端回显查看
            respVO.setSelectedStaffKey(selectedStaffKey);

//          6、调用中台接口中，通知确认数据回显
            ResponseData<Object> confirmData = centerStageStaffRpc.confirm(selectedStaffKey);
            log.info("confirmData: {}", JacksonUtil.bean2Json(confirmData));
        }

        ResponseData<SysBrandPo> brandPoResponseData = brandServiceRpc.getBrandByID(couponQuotaDifferentBrandPO.getCouponBrandId());
        log.info("brandPoResponseData: {}", JacksonUtil.bean2Json(brandPoResponseData));
        //异业券品牌名称
        if (brandPoResponseData != null && brandPoResponseData.getData() != null) {
            respVO.setCouponBrandName(brandPoResponseData.getData().getBrandName());
        }

        return ResponseUtil.success(respVO);
    }

    @Override
    public ResponseData<PageInfo<CouponQuotaDetailPO>> getStaffCouponQuotaDifferentBrandDetail(StaffCouponQuotaDifferentBrandDetailReqVO reqVO) {
        // startPage must come directly before listCouponQuotaDetailPO, because that method's first
        // query is the one that gets paged.
        PageHelper.startPage(reqVO.getPageNo(), reqVO.getPageSize());

        List<CouponQuotaDetailPO> couponQuotaDetailPOList = listCouponQuotaDetailPO(reqVO, null, null);
        PageInfo<CouponQuotaDetailPO> pageInfo = new PageInfo<>(couponQuotaDetailPOList);
        log.info("pageInfo: {}", JacksonUtil.bean2Json(pageInfo));
        return ResponseUtil.success(pageInfo);
    }

    /**
     * Public, because the export looks it up by reflection using this exact name and parameter
     * types. Renaming it or changing its signature makes that lookup fail at runtime.
     */
    public List<CouponQuotaDetailPO> listCouponQuotaDetailPO(StaffCouponQuotaDifferentBrandDetailReqVO reqVO, final Long limit, final Long to) {
        Long couponQuotaId = reqVO.getCouponQuotaId();
        String storeOrStaffName = reqVO.getStoreOrStaffName();

        CouponQuotaDetailPOExample poExample = new CouponQuotaDetailPOExample();
        CouponQuotaDetailPOExample.Criteria criteria = poExample.createCriteria();
        criteria.andCouponQuotaIdEqualTo(couponQuotaId);
        // The store-or-staff filter is applied as a contains match only when the text is not
        // blank. The quota id condition is always applied.
        if (StringUtils.isNoneBlank(storeOrStaffName)) {
            criteria.andStoreOrStaffNameLike("%" + storeOrStaffName + "%");
        }

        return couponQuotaDetailPoMapper.selectByExample(poExample);
    }

    /**
     * Runs a one-row probe query first to learn the total count, then starts the export in the
     * background and returns true. Whether the file finishes is recorded only through the file
     * task.
     */
    @Override
    public ResponseData<Boolean> exportStaffQuotaDetailList(StaffCouponQuotaDifferentBrandDetailReqVO vo, SysAccountPo accountPo) {
        log.info("CouponQuotaDifferentBrandServiceImpl-exportStaffQuotaDetailList-info,request:{}", JacksonUtil.bean2Json(vo));
        ResponseData<Boolean> responseData = new ResponseData<>();
        // A page size of 1 keeps the probe cheap, since PageInfo still reports the full total.
        vo.setPageNo(1);
        vo.setPageSize(1);
        ResponseData<PageInfo<CouponQuotaDetailPO>> pageInfoRes = getStaffCouponQuotaDifferentBrandDetail(vo);
        if (pageInfoRes == null || pageInfoRes.getCode() != SysResponseEnum.SUCCESS.getCode()) {
            throw new BizException(SysResponseEnum.FAILED.getCode(),"查询异业券分配明细列表失败，请稍后重试");
        }
        if (pageInfoRes.getData() == null || CollectionUtils.isEmpty(pageInfoRes.getData().getList())) {
            throw new BizException(SysResponseEnum.FAILED.getCode(),"查询异业券分配明细列表为空，无异业券分配明细可供导出");
        }
        // More than 500000 rows is refused before any task or thread is created.
        if (pageInfoRes.getData().getTotal() > 500000) {
            throw new BizException(SysResponseEnum.FAILED.getCode(),"导出结果条数大于500000，请添加筛选条件后重新导出");
        }
        try {
            //计算数据条数
            long count = pageInfoRes.getData().getTotal();
            // The task id is the UUID hash code with its minus sign removed. Example: a hash of
            // -12345 gives 12345. A hash of Integer.MIN_VALUE becomes 2147483648, which does not
            // fit in an int; parseInt throws, and the outer catch returns the export error.
            Long taskId = (long) Integer.parseInt(String.valueOf(UUID.randomUUID().hashCode()).replaceAll("-", ""));
            FileTaskPo fileTaskPo = new FileTaskPo();
            fileTaskPo.setTaskId(taskId);
            fileTaskPo.setFileId(String.valueOf(taskId));
            // The task type field holds the row count followed by the "条" suffix rather than a
            // type code.
            fileTaskPo.setTaskTypeCode(count + "条");
            fileTaskPo.setTaskName("异业券分配明细导出");
            if(accountPo != null){
                fileTaskPo.setSysBrandId(accountPo.getBrandId());
                fileTaskPo.setCreateUserId(accountPo.getSysAccountId());
                fileTaskPo.setCreateUserName(accountPo.getName());
            }
            fileTaskPo.setCreateDate(new Date());
            // Status 0 marks a newly created task. Both export threads share this fileTaskPo.
            fileTaskPo.setFileStatus(0L);
            fileTaskPo.setFileType("EXPORT");
            fileTaskPo.setValid(true);
            fileTaskServiceRpc.addFileTask(fileTaskPo);
            //大数据量导出方法
            StreamingExportExcelUtil<CouponQuotaDetailPO> exportExcelUtil = new StreamingExportExcelUtil<>(count);
            new Thread(() -> {
                //业务数据写入excel
                try {
                    exportExcelUtil.setExportProcessId(taskId);
                    // read receives the bean name, the reflected query method and vo, so rows are
                    // pulled through listCouponQuotaDetailPO with the same filters as the probe.
                    Method method = ReflectionUtils.findMethod(getClass(), "listCouponQuotaDetailPO", StaffCouponQuotaDifferentBrandDetailReqVO.class,Long.class, Long.class);
                    exportExcelUtil.read("couponQuotaDifferentBrandServiceImpl", method,(model, row) -> {
                        //首行写入
                        if (row.getRowNum() == 0) {
                            Cell cell0 = row.createCell(0);
                            cell0.setCellValue("姓名");
                            Cell cell1 = row.createCell(1);
                            cell1.setCellValue("编号");
                            Cell cell2 = row.createCell(2);
                            cell2.setCellValue("所属店铺");
                            Cell cell3 = row.createCell(3);
                            cell3.setCellValue("配额总数");
                            Cell cell4 = row.createCell(4);
                            cell4.setCellValue("剩余配额");
                        } else {
                            Cell cell0 = row.createCell(0);
                            cell0.setCellValue(model.getStaffName());
                            Cell cell1 = row.createCell(1);
                            cell1.setCellValue(model.getStaffCode());
                            Cell cell2 = row.createCell(2);
                            cell2.setCellValue(model.getStoreName());
                            Cell cell3 = row.createCell(3);
                            cell3.setCellValue(model.getTotalNumber());
                            Cell cell4 = row.createCell(4);
                            cell4.setCellValue(model.getUnuseNumber());
                        }
                    },vo);
                } catch (Exception e) {
                    log.info("CouponQuotaDifferentBrandServiceImpl-exportStaffQuotaDetailList-info, thread exception:{}", ExceptionUtils.getStackTrace(e));
                }
            }).start();
            // The second thread hands the task, the exporter and the RPC client to
            // exportAndUpdateTask. The file name ends with a yyyyMMddHHmmss timestamp.
            new Thread(() -> {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                ExportExcelUtil.exportAndUpdateTask(fileTaskPo,exportExcelUtil,fileTaskServiceRpc,"异业券分配明细"+format.format(new Date()));
            }).start();
        }catch (Exception e){
            log.info("CouponQuotaDifferentBrandServiceImpl-exportStaffQuotaDetailList-info, export exception:{}", ExceptionUtils.getStackTrace(e));
            responseData.setMessage("导出异常");
            return responseData;
        }
        responseData.setData(true);
        return responseData;
    }
    
    /**
     * Applies the requested fields to the quota and records who changed it. Closing the quota
     * (state false) also releases its reserved stock.
     */
    @Override
    public ResponseData<String> updateStatus(CouponQuotaDifferentBrandUpdateReqVO reqVO, SysAccountPo accountPo) {
        log.info("updateStatus reqVo: {}, accountPo: {}", JacksonUtil.bean2Json(reqVO),JacksonUtil.bean2Json(accountPo));
        Long couponQuotaId = reqVO.getCouponQuotaId();
        Boolean status = reqVO.getState();
        CouponQuotaPO couponPO = couponQuotaPOMapper.selectByPrimaryKey(couponQuotaId);
        log.info("couponPO: {}", JacksonUtil.bean2Json(couponPO));
        // Reopening is refused: a request with state true against a stored state of false returns
        // an error before any update.
        if(status!=null && status && !couponPO.getState()) {
            return ResponseUtil.error("已关闭不能开启");
        }

        CouponQuotaPO couponQuotaDifferentBrandPO = new CouponQuotaPO();
        // Fields copied from the request go into a fresh record, and the update is selective. Null
        // request fields therefore leave the stored values unchanged.
        BeanUtils.copyProperties(reqVO, couponQuotaDifferentBrandPO);
        couponQuotaDifferentBrandPO.setModifiedUserId(accountPo.getSysAccountId());
        couponQuotaDifferentBrandPO.setModifiedUserName(accountPo.getName());
        couponQuotaDifferentBrandPO.setModifiedDate(TimeUtils.getNowTime());

        int updateCount = couponQuotaPOMapper.updateByPrimaryKeySelective(couponQuotaDifferentBrandPO);
        log.info("update: {}", updateCount);

        //回收异业券配额
        if (Boolean.FALSE.equals(status)) {
            releaseDifindustryCouponQuantity(couponQuotaId);
        }

        return ResponseUtil.success("修改成功");
    }

    /**
     * Releases a quota's reserved manual-coupon stock. It marks every detail row of the quota as
     * invalid, then sends the quota's company, brand, manual batch and staff ids to the release
     * service.
     */
    @Override
    public void releaseDifindustryCouponQuantity(Long couponQuotaId) {
        CouponQuotaPO couponPO = couponQuotaPOMapper.selectByPrimaryKey(couponQuotaId);
        log.info("couponPO: {}", JacksonUtil.bean2Json(couponPO));
        // Only type-1 quotas can be released; any other type is logged and skipped.
        if(couponPO.getQuotaType() != 1) {
            log.info("非异业券，不支持释放异业券池: {}", JacksonUtil.bean2Json(couponPO));
            return;
        }
        CouponQuotaDetailPOExample poExample = new CouponQuotaDetailPOExample();
        CouponQuotaDetailPOExample.Criteria criteria = poExample.createCriteria();
        criteria.andCouponQuotaIdEqualTo(couponQuotaId);
        List<CouponQuotaDetailPO> couponQuotaDetailPOList = couponQuotaDetailPoMapper.selectByExample(poExample);
        log.info("couponQuotaDetailPOList: {}", JacksonUtil.list2Json(couponQuotaDetailPOList));

        List<Long> sysStaffIdList = couponQuotaDetailPOList.stream().map(CouponQuotaDetailPO::getSysStaffId).collect(Collectors.toList());

        // 逻辑删除关联的明细 is_valid = 0
        CouponQuotaDetailPO record = new CouponQuotaDetailPO();
        record.setValid(false);
        // This is a logical delete: a selective update writes only valid = false onto every row
        // that matches the quota id.
        couponQuotaDetailPoMapper.updateByExampleSelective(record, poExample);

        SendCouponSimpleRequestVO sendCouponSimpleRequestVO = new SendCouponSimpleRequestVO();
        sendCouponSimpleRequestVO.setCompanyId(couponPO.getSysCompanyId());
        sendCouponSimpleRequestVO.setBrandId(couponPO.getSysBrandId());
        sendCouponSimpleRequestVO.setSendGuideIdList(sysStaffIdList);
        sendCouponSimpleRequestVO.setManualId(couponPO.getCouponManualId());
        sendCouponSimpleRequestVO.setCouponQuotaId(couponQuotaId);
        // The release result is only logged. Neither a failure nor the invalidated rows are
        // reported back to the caller.
        ResponseData<String> stringResponseData = couponDifindustryService.releaseDifindustryCouponQuantity(sendCouponSimpleRequestVO);
        log.info("stringResponseData: {}", JacksonUtil.bean2Json(stringResponseData));
    }

    /**
     * Builds the shared template for one detail row. It fills audit fields from the account, quota
     * fields from the request, and coupon fields from the definition. Total and unused counts both
     * start at the per-person amount, and saveOrUpdate later adjusts the unused count and fills in
     * the staff fields.
     */
    private CouponQuotaDetailPO getCouponQuotaDetailPO(CouponQuotaDifferentBrandSaveVO po, SysAccountPo accountPo, CouponDefinitionPOWithBLOBs couponDefinitionPoWithBlobs) {
        CouponQuotaDetailPO couponQuotaDetailPo = new CouponQuotaDetailPO();
        couponQuotaDetailPo.setSysCompanyId(accountPo.getSysCompanyId());
        couponQuotaDetailPo.setSysBrandId(accountPo.getBrandId());
        couponQuotaDetailPo.setCreateUserId(accountPo.getSysAccountId());
        couponQuotaDetailPo.setCreateUserName(accountPo.getName());
        couponQuotaDetailPo.setCreateDate(TimeUtils.getNowTime());
        couponQuotaDetailPo.setModifiedUserId(accountPo.getSysAccountId());
        couponQuotaDetailPo.setModifiedUserName(accountPo.getName());
        couponQuotaDetailPo.setModifiedDate(TimeUtils.getNowTime());
        //配额id 主
        couponQuotaDetailPo.setCouponQuotaId(po.getCouponQuotaId());
        //配额主题
        couponQuotaDetailPo.setQuotaTopic(po.getQuotaTopic());
        //总配额
        couponQuotaDetailPo.setTotalNumber(po.getMemberAverage());
        //未使用配额
        couponQuotaDetailPo.setUnuseNumber(po.getMemberAverage());
        //优惠券编码
        couponQuotaDetailPo.setCouponDefinitionCode(couponDefinitionPoWithBlobs.getCouponDefinitionCode());
        //优惠券id
        couponQuotaDetailPo.setCouponDefinitionId(po.getCouponDefinitionId());
        //优惠类型
        couponQuotaDetailPo.setPreferentialType(couponDefinitionPoWithBlobs.getPreferentialType());
        // 券名称
        couponQuotaDetailPo.setCouponName(couponDefinitionPoWithBlobs.getCouponName());

        // 立减金额
        couponQuotaDetailPo.setMoney(couponDefinitionPoWithBlobs.getMoney());
        // 折扣金额
        couponQuotaDetailPo.setDiscount(couponDefinitionPoWithBlobs.getDiscount());
        // 券使用说明
        couponQuotaDetailPo.setInfo(couponDefinitionPoWithBlobs.getInfo());
        //发放日期 开始
        couponQuotaDetailPo.setStartDateStart(po.getStartDate());
        //发放日期 结束
        couponQuotaDetailPo.setStartDateEnd(po.getEndDate());
        //生效日期 开始
        couponQuotaDetailPo.setValidDateStart(couponDefinitionPoWithBlobs.getValidDateStart());
        //生效日期 结束
        couponQuotaDetailPo.setValidDateEnd(couponDefinitionPoWithBlobs.getValidDateEnd());
        // 生效类型
        couponQuotaDetailPo.setValidType(couponDefinitionPoWithBlobs.getValidType());
        //有效天数
        couponQuotaDetailPo.setValidDay(couponDefinitionPoWithBlobs.getValidDay());
        //最低消费金额
        couponQuotaDetailPo.setMinConsume(couponDefinitionPoWithBlobs.getMinConsume());

        // New detail rows start valid. The release path later sets this flag to false.
        couponQuotaDetailPo.setValid(true);
        return couponQuotaDetailPo;
    }

    /**
     * When the request carries a non-blank selected-staff key, the cached id list replaces
     * sysStaffIds. Otherwise the ids sent in the request are used as they are.
     */
    private void dealGuide(CouponQuotaDifferentBrandSaveVO couponQuotaVO) {
        String selectedStaffKey = couponQuotaVO.getSelectedStaffKey();
        if(StringUtils.isNoneBlank(selectedStaffKey)) {
            List<Long> selectEdIdList = sysCacheServiceRpc.getSelectEdIdList(selectedStaffKey).getData();
            log.info("selectedStaffKey: {}, selectEdIdList: {}", selectedStaffKey, JacksonUtil.list2Json(selectEdIdList));
            couponQuotaVO.setSysStaffIds(selectEdIdList);
        }
    }
}
