/*
 * Builds the quota-analysis detail for one coupon manual record (a distribution task). It reads
 * the record and counts its stores from the storeids JSON. It then turns the record's
 * comma-separated coupon definition tokens into definition VOs: plain numeric ids are looked up
 * directly, while underscore tokens point at other manual records, whose definitions are flagged
 * as multi-format and labelled with a brand name fetched over the brand RPC. Last, it loads the
 * record's batch-send details, computes each detail's validity window from the definition's valid
 * type, and copies that window back onto the matching definition VOs.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.centerstageservice.models.po.SysAccountPo;
import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.vo.SysBrandVo;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.couponfacade.models.po.CouponBatchSendDetailPO;
import com.quatatec.couponfacade.models.po.CouponBatchSendDetailPOExample;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOExample;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.po.CouponManualPOExample;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.datavo.BitDataRequestVO;
import com.quatatec.couponservice.common.datavo.BitDataVO;
import com.quatatec.couponservice.common.datavo.BitDataXiaLaiVO;
import com.quatatec.couponservice.common.utils.DigitalJudgmentUtil;
import com.quatatec.couponservice.mappers.CouponBatchSendDetailPOMapper;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.service.BitDataAnalysisService;
import com.quatatec.couponservice.service.CouponDifindustryQuantityRecordService;
import com.quatatec.utils.responseinfo.ResponseData;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BitDataQuotaAnalysisServiceServiceImpl implements BitDataAnalysisService {

    @Autowired
    private CouponManualPOMapper couponManualPoMapper;

    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPoMapper;

    @Autowired
    private CouponBatchSendDetailPOMapper couponBatchSendDetailPoMapper;

    @Autowired
    private CouponDifindustryQuantityRecordService couponDifindustryQuantityRecordService;


    @Autowired
    private BrandServiceRpc brandServiceRpc;

    @Override
    public ResponseData<BitDataRequestVO> getCouponQuotaAnalysisDetail(BitDataVO vo, SysAccountPo accountPo) {
        ResponseData<BitDataRequestVO> bitDataRequestVoResponse = new ResponseData<>();
        BitDataRequestVO bitDataRequestVO = new BitDataRequestVO();

        //获取券分配信息
        CouponManualPO couponManualPo = couponManualPoMapper.selectByPrimaryKey(vo.getCouponManualId());

        bitDataRequestVO.setTaskName(couponManualPo.getTaskName());
        bitDataRequestVO.setCreateDate(couponManualPo.getCreateDate());
        // storeids holds a JSON object, and the store count is its number of top-level keys, so
        // {"12":…,"15":…} gives "2". A null column gives "0" rather than failing.
        if (couponManualPo.getStoreids() != null) {
            JSONObject jsonObject = JSONObject.parseObject(couponManualPo.getStoreids());
            bitDataRequestVO.setStoresSum(String.valueOf(jsonObject.size()));
        } else {
            bitDataRequestVO.setStoresSum("0");
        }

        // Collects VOs from both lookups below, multi-format entries first and then direct ones.
        // It is later patched with validity windows and returned as the definition list.
        List<CouponDefinitionVO> couponDefinitionPoList = new ArrayList<>();

        //获取多业态情况
        List<Long> idList = new ArrayList<>();
        List<Long> couponIdList = new ArrayList<>();
        // Numeric tokens are definition ids. Any other token is split on "_" and the part after
        // the first underscore is read as a manual record id, so "101,d_55" gives couponIdList
        // [101] and idList [55]. A non-numeric token with no underscore throws
        // ArrayIndexOutOfBoundsException at split[1].
        for (String couponDefinitionId : couponManualPo.getCouponDefinitionId().split(",")) {
            boolean numeric = DigitalJudgmentUtil.isNumeric(couponDefinitionId);
            if (numeric) {
                couponIdList.add(Long.parseLong(couponDefinitionId));
            } else {
                String[] split = couponDefinitionId.split("_");
                String id = split[1];
                idList.add(Long.valueOf(id));
            }
        }
        if (!idList.isEmpty()) {
            CouponManualPOExample example = new CouponManualPOExample();
            CouponManualPOExample.Criteria criteria = example.createCriteria();
            // Only referenced records still marked valid are loaded, so ids of invalidated records
            // drop out silently.
            criteria.andValidEqualTo(Boolean.TRUE);
            criteria.andCouponManualIdIn(idList);
            List<CouponManualPO> manualPOS = couponManualPoMapper.selectByExample(example);
            if (manualPOS != null) {
                // All brand ids go out in one RPC call, scoped to the company of the outer record
                // rather than of the referenced records.
                List<Long> brandList = manualPOS.stream().map(CouponManualPO::getSysBrandId).collect(Collectors.toList());
                SysBrandVo sysBrandVo = new SysBrandVo();
                sysBrandVo.setSysBrandIdList(brandList);
                sysBrandVo.setSysCompanyId(couponManualPo.getSysCompanyId());
                ResponseData<List<SysBrandPo>> barndListByBrandIds = brandServiceRpc.getBarndListByBrandIds(sysBrandVo);
                List<SysBrandPo> data = barndListByBrandIds.getData();
                // Keyed by brand id; if the RPC returns the same brand twice, the first one is
                // kept.
                Map<Long, SysBrandPo> collectMap = data.stream().collect(Collectors.toMap(SysBrandPo::getSysBrandId, Function.identity(), (a, b) -> a));
                for (CouponManualPO manualPo : manualPOS) {
                    // The referenced record's own couponDefinitionId is parsed as a single Long,
                    // so it must hold exactly one numeric id, not a comma list.
                    CouponDefinitionPO couponDefinitionPO = couponDefinitionPoMapper.selectByPrimaryKey(Long.valueOf(manualPo.getCouponDefinitionId()));
                    CouponDefinitionVO couponDefinitionPOVO = new CouponDefinitionVO();
                    BeanUtils.copyProperties(couponDefinitionPO, couponDefinitionPOVO);
                    couponDefinitionPOVO.setBatchNum(manualPo.getBatchNum());
                    // Carries the referenced record's batch number and marks the VO as a
                    // multi-format coupon with flag 1. The source brand name is set only when the
                    // RPC returned that brand.
                    couponDefinitionPOVO.setIsDifindustryCoupon((byte) 1);
                    couponDefinitionPoList.add(couponDefinitionPOVO);
                    if (collectMap.containsKey(manualPo.getSysBrandId())) {
                        SysBrandPo sysBrandPo = collectMap.get(manualPo.getSysBrandId());
                        couponDefinitionPOVO.setSourceBrandName(sysBrandPo.getBrandName());
                    }
                }
            }
        }
        // Direct definitions come from a single IN query and are copied as they are, without the
        // multi-format flag or a batch number.
        if (!couponIdList.isEmpty()) {
            CouponDefinitionPOExample poExample = new CouponDefinitionPOExample();
            CouponDefinitionPOExample.Criteria criteria = poExample.createCriteria();
            criteria.andCouponDefinitionIdIn(couponIdList);
            List<CouponDefinitionPO> couponDefinitionPos = couponDefinitionPoMapper.selectByExample(poExample);
            List<CouponDefinitionVO> collect = couponDefinitionPos.stream().map(po -> {
                CouponDefinitionVO couponDefinitionVO = new CouponDefinitionVO();
                BeanUtils.copyProperties(po, couponDefinitionVO);
                return couponDefinitionVO;
            }).collect(Collectors.toList());
            couponDefinitionPoList.addAll(collect);
        }

        CouponBatchSendDetailPOExample example = new CouponBatchSendDetailPOExample();
        // The detail table stores the manual id as a string, so the Long key is converted before
        // matching.
        example.createCriteria().andCouponManualIdEqualTo(couponManualPo.getCouponManualId().toString());
        List<CouponBatchSendDetailPO> selectByExamplelist = couponBatchSendDetailPoMapper.selectByExample(example);

        if (selectByExamplelist != null && !selectByExamplelist.isEmpty()){
            // Each detail's definition id is parsed from a string and all of them are fetched in
            // one query. Duplicate ids in this list do no harm to the IN clause.
            List<Long> collect = selectByExamplelist.stream().map(detail -> Long.valueOf(detail.getCouponDefinitionId())).collect(Collectors.toList());
            CouponDefinitionPOExample poExample = new CouponDefinitionPOExample();
            CouponDefinitionPOExample.Criteria criteria1 = poExample.createCriteria();
            criteria1.andCouponDefinitionIdIn(collect);
            List<CouponDefinitionPO> couponDefinitionPOS = couponDefinitionPoMapper.selectByExample(poExample);
            // poMap is built only when the query returns rows. The loop below dereferences it and
            // each looked-up definition, so every detail's definition id must exist in the
            // definition table.
            Map<Long, CouponDefinitionPO> poMap = null;
            if (couponDefinitionPOS != null && !couponDefinitionPOS.isEmpty()) {
                poMap = couponDefinitionPOS.stream().collect(Collectors.toMap(CouponDefinitionPO::getCouponDefinitionId, Function.identity(), (a, b) -> a));
            }
            List<BitDataXiaLaiVO> bitDataXiaLaiVoList = new ArrayList<>();
            for (CouponBatchSendDetailPO sendDetail : selectByExamplelist) {
                BitDataXiaLaiVO bitDataXiaLaiVO = new BitDataXiaLaiVO();
                bitDataXiaLaiVO.setCode(sendDetail.getBatchSendCodeDetail());
                bitDataXiaLaiVO.setName(sendDetail.getCouponName());
                CouponDefinitionPO couponDefinitionPo = poMap.get(Long.valueOf(sendDetail.getCouponDefinitionId()));
                // A fresh Calendar in the default zone for each detail; it is used only by the
                // fixed-days branch.
                Calendar calendar = Calendar.getInstance();
                // Fixed-days type. The window starts at the detail's create (send) date and ends at
                // 23:59:59 on that date + validDay. For example, validDay 7 sent on the 1st ends on
                // the 8th at 23:59:59.
                if (couponDefinitionPo.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)) {
                    calendar.setTime(sendDetail.getCreateDate());
                    calendar.add(Calendar.DAY_OF_MONTH, couponDefinitionPo.getValidDay().intValue());
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.MILLISECOND, 59);
                    // In this branch the window start is the exact send timestamp, not midnight of
                    // the send day.
                    bitDataXiaLaiVO.setValidDateStart(sendDetail.getCreateDate());
                    bitDataXiaLaiVO.setValidDateEnd(calendar.getTime());
                } else if (SystemConstants.VALID_TYPE_DELAY.equals(couponDefinitionPo.getValidType())) {
                    // The delayed-start window is computed from the current time, not from the send
                    // time.
                    // 生效日 = 今天 + 延迟天数；失效日 = 生效日 + 有效天数 - 1
                    ZoneId zoneId = ZoneId.systemDefault();
                    // Example: today is the 10th, delayDay is 2 and delayValidDay is 5, so the
                    // window runs from the 12th at 00:00:00 to the 16th at 23:59:59.
                    LocalDate startDate = LocalDate.now().plusDays(couponDefinitionPo.getDelayDay().intValue());
                    LocalDateTime validDateStart = startDate.atTime(0, 0, 0);
                    ZonedDateTime startTime = validDateStart.atZone(zoneId);

                    // The "- 1" counts the start day as the first valid day, so a delayValidDay of
                    // 1 makes start and end the same date.
                    LocalDate endDate = startDate.plusDays(couponDefinitionPo.getDelayValidDay().intValue() - 1L);
                    LocalDateTime validEndDate = endDate.atTime(23, 59, 59);
                    ZonedDateTime endTime = validEndDate.atZone(zoneId);
                    // The local times are tied to the system default zone before conversion, so
                    // the stored instants depend on the server's zone setting.
                    bitDataXiaLaiVO.setValidDateStart(Date.from(startTime.toInstant()));
                    bitDataXiaLaiVO.setValidDateEnd(Date.from(endTime.toInstant()));
                } else {
                    // For any other valid type, the fixed start and end dates stored on the
                    // definition are used directly.
                    bitDataXiaLaiVO.setValidDateStart(couponDefinitionPo.getValidDateStart());
                    bitDataXiaLaiVO.setValidDateEnd(couponDefinitionPo.getValidDateEnd());
                }
                bitDataXiaLaiVoList.add(bitDataXiaLaiVO);

                // CouponDefinitionVO entries are read through their CouponDefinitionPO type. Each
                // VO whose definition id matches gets this window, so when several details share
                // one definition, the detail processed last decides the dates shown.
                for (CouponDefinitionPO couponDefinitionvo : couponDefinitionPoList) {
                    if (couponDefinitionvo.getCouponDefinitionId().equals(couponDefinitionPo.getCouponDefinitionId())) {
                        couponDefinitionvo.setValidDateStart(bitDataXiaLaiVO.getValidDateStart());
                        couponDefinitionvo.setValidDateEnd(bitDataXiaLaiVO.getValidDateEnd());
                    }
                }
            }
            // The per-detail list is set only when send details exist; otherwise the field is left
            // as the new VO had it.
            bitDataRequestVO.setBitDataXiaLaiVOList(bitDataXiaLaiVoList);
        }
        bitDataRequestVO.setCouponDefinitionPOList(couponDefinitionPoList);
        bitDataRequestVoResponse.setData(bitDataRequestVO);
        return bitDataRequestVoResponse;
    }


}
