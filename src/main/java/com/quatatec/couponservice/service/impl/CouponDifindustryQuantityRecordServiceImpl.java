/*
 * Hands out coupon pool rows for a manual coupon task and keeps the task's counters in step with
 * them. The transactional overload serialises callers with a Redisson lock keyed on company, brand
 * and batch, with the quota added in some modes. It then picks pool rows by status and guide id,
 * reassigns or claims them in one batch update and adjusts the task's success count, and the lock
 * is released after the transaction completes. The second overload claims one random pool row for
 * a member and uses a conditional update to detect that another caller took it first. The read
 * methods derive surplus as member count minus success count, and the top-up method raises the
 * member count, records the addition and asks the difindustry service to build the extra pool
 * rows.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.core.facade.enums.ActionLogEnum;
import com.quatatec.core.facade.interfaces.SysCommonActionLogService;
import com.quatatec.couponfacade.enums.CouponManualTaskStatusEnum;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponDifindustryQuantityRecordPO;
import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPO;
import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPOExample;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.po.CouponManualPOExample;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponDifindustryQuantityRecordVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponDifindustryQuantityRecordPOMapper;
import com.quatatec.couponservice.mappers.CouponDifindustrySendDetailPOMapper;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.service.CouponDifindustryQuantityRecordService;
import com.quatatec.couponservice.service.CouponDifindustryService;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.exception.BizException;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class CouponDifindustryQuantityRecordServiceImpl implements CouponDifindustryQuantityRecordService {
    private static final Logger log = LoggerFactory.getLogger(CouponDifindustryQuantityRecordServiceImpl.class);
    @Autowired
    private CouponDifindustryQuantityRecordPOMapper couponDifindustryQuantityRecordPOMapper;

    @Autowired
    private CouponManualPOMapper couponManualPOMapper;

    @Autowired
    private CouponDifindustrySendDetailPOMapper couponDifindustrySendDetailPOMapper;

    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private SysCommonActionLogService sysCommonActionLogService;

    /**
     * Spring injects a lazy proxy here, so the real service bean is resolved on its first call,
     * which happens in addAuantityByManualId.
     */
    @Autowired
    @Lazy
    private CouponDifindustryService couponDifindustryService;

    /**
     * Claims or moves pool rows in one of four modes chosen from the request: release rows held by
     * the listed guides, distribute pool rows among guides, send from one guide's rows, or send
     * straight from the pool. It returns FAILED with "数量不足" when too few rows match, and otherwise
     * SUCCESS carrying the updated rows. A transaction must be active, because the finally block
     * registers a transaction synchronization.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_COMMITTED)
    public ResponseData<List<CouponDifindustrySendDetailPO>> addOrUpdateCouponDifindustryQuantityRecord
            (CouponDefinitionVO record) {
        ResponseData<List<CouponDifindustrySendDetailPO>> responseData
                = new ResponseData(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        CouponManualPO couponManualPO = couponManualPOMapper.selectByPrimaryKey(record.getManualId());
        // The key takes the form
        // CouponDifindustrycompany:<companyId>:bandid:<brandId>:num:<batchNum>, for example
        // CouponDifindustrycompany:7:bandid:3:num:12. When a quota id is given and the request is
        // not a distribute call, ":<quotaId>" is appended. Distribute calls therefore lock the
        // whole batch, while other quota calls lock only their own quota.
        StringBuffer key = new StringBuffer("CouponDifindustry");
        key.append("company:").append(couponManualPO.getSysCompanyId()).append(":");
        key.append("bandid:").append(couponManualPO.getEmpowerBrandId()).append(":");
        key.append("num:").append(couponManualPO.getBatchNum());
        if (record.getCouponQuotaId() != null && SystemConstants.DISTRIBUTE_COUPON_GUIDE != record.getIsdDistributeGuide()){
            key.append(":").append(record.getCouponQuotaId());
        }
        RLock lock = redissonClient.getLock(key.toString());

        try {
            // Holding the lock across the select and the update below, until the transaction
            // completes, keeps two callers on the same key from claiming the same pool rows. Read
            // committed lets the next caller's select see the rows claimed before it got the lock.
            lock.lock();
            // Defaults to one row. The release and distribute modes overwrite this value below.
            Integer quantity = 1;
            if (record.getTotalQuantiy() != null) {
                quantity = record.getTotalQuantiy();
            }
            // Only the guide-send mode sets this to false, so sending from rows already assigned
            // to a guide leaves the task's success count untouched.
            Boolean isdeductQuantity = true;
            Long sendguideId = null;
            Long couponQuotaId = null;
            List<CouponDifindustrySendDetailPO> sendDetailPOS = null;
            //初识转态 生成池
            Byte sendStatus = SystemConstants.COUPON_DIFINDUSTRY_CREATE_POOL;
            //更新发券状态的参数查询
            CouponDifindustrySendDetailPOExample example = new CouponDifindustrySendDetailPOExample();
            CouponDifindustrySendDetailPOExample.Criteria criteria = example.createCriteria();
            criteria.andSysCompanyIdEqualTo(couponManualPO.getSysCompanyId());
            criteria.andSysBrandIdEqualTo(couponManualPO.getEmpowerBrandId());
            // Rows selected here still carry member code "1". The non-distribute update below
            // writes the request's member code and the new status over them.
            criteria.andSendMemberCodeEqualTo("1");
            criteria.andCouponManualIdEqualTo(record.getManualId());
            criteria.andValidEqualTo(SystemConstants.VALID);
            // The criterion captures the pool status at this point. Later modes reassign
            // sendStatus to the sending status that the update writes, and that does not change
            // this filter.
            criteria.andSendStatusEqualTo(sendStatus);
            // In release mode, every pool-status row of the listed guides under this quota is
            // selected, with no size cap. quantity becomes the negative row count, so 4 rows give
            // -4 to the deduction step, and the rows go back to the default pool guide id. The
            // local quota id stays null in this mode.
            if (SystemConstants.RELEASE_COUPON_GUIDE == record.getIsdDistributeGuide()
                    && CollectionUtils.isNotEmpty(record.getSendGuideIdList()) && record.getCouponQuotaId() != null) {
                criteria.andSendGuideIdIn(record.getSendGuideIdList());
                criteria.andCouponQuotaIdEqualTo(record.getCouponQuotaId());
                sendDetailPOS = couponDifindustrySendDetailPOMapper.selectByExample(example);
                quantity = -sendDetailPOS.size();
                sendguideId = SystemConstants.DEFAULT_POOL_SEND_GUIDEID;
                log.info("释放导购数量 - param：{}", JSON.toJSONString(record));
            } else {
                // In distribute mode, pool rows still on the default guide id are taken, as many
                // as the guides' quantities add up to (for example 3 + 2 = 5). The non-empty check
                // above guarantees that reduce(...).get() has a value.
                if (SystemConstants.DISTRIBUTE_COUPON_GUIDE == record.getIsdDistributeGuide()
                        && CollectionUtils.isNotEmpty(record.getSendCouponSimpleRequestVOS())
                        && record.getCouponQuotaId() != null) {
                    criteria.andSendGuideIdEqualTo(SystemConstants.DEFAULT_POOL_SEND_GUIDEID);
                    quantity = record.getSendCouponSimpleRequestVOS().stream().map(e -> e.getSendCouponQuantity()).reduce(Integer::sum).get();
                    couponQuotaId = record.getCouponQuotaId();
                    log.info("分配导购数量 - param：{}", JSON.toJSONString(record));
                } else if (record.getSendGuideId() != null) {
                    criteria.andSendGuideIdEqualTo(record.getSendGuideId());
                    if (record.getCouponQuotaId() != null) {
                        criteria.andCouponQuotaIdEqualTo(record.getCouponQuotaId());
                        couponQuotaId = record.getCouponQuotaId();
                    }
                    isdeductQuantity = false;
                    sendStatus = SystemConstants.COUPON_DIFINDUSTRY_SENDING;
                    sendguideId = record.getSendGuideId();
                    log.info("导购发券 - param：{}", JSON.toJSONString(record));
                } else {
                    criteria.andSendGuideIdEqualTo(SystemConstants.DEFAULT_POOL_SEND_GUIDEID);
                    sendStatus = SystemConstants.COUPON_DIFINDUSTRY_SENDING;
                    log.info("正常发券 - param：{}", JSON.toJSONString(record));
                }
                // PageHelper limits only the next query, so this must stay immediately before
                // selectByExample. It caps the result at quantity rows, and false skips the count
                // query.
                PageHelper.startPage(1, quantity, false);
                sendDetailPOS = couponDifindustrySendDetailPOMapper.selectByExample(example);

                //判断是否足够
                if (sendDetailPOS == null || sendDetailPOS.isEmpty() || sendDetailPOS.size() != quantity) {
                    responseData.setMessage("数量不足");
                    log.info("数量不足------------------------------------");
                    return responseData;
                }
            }


            //更新数据
            if (!CollectionUtils.isEmpty(sendDetailPOS)) {
                if (SystemConstants.DISTRIBUTE_COUPON_GUIDE == record.getIsdDistributeGuide()
                        && CollectionUtils.isNotEmpty(record.getSendCouponSimpleRequestVOS())) {
                    List<SendCouponSimpleRequestVO> sendCouponSimpleRequestVOS = record.getSendCouponSimpleRequestVOS();
                    // The selected rows are cut into consecutive slices, one per guide in list
                    // order. With quantities 3 and 2, rows [0,3) go to the first guide and rows
                    // [3,5) to the second. The slices cover exactly the selected rows, because the
                    // size check above required the count to equal the sum.
                    int start = 0;
                    int end = 0;
                    for (int i = 0; i < sendCouponSimpleRequestVOS.size(); i++) {
                        SendCouponSimpleRequestVO vo = sendCouponSimpleRequestVOS.get(i);
                        end += vo.getSendCouponQuantity();
                        // subList returns a view over the same row objects, so setting fields on
                        // them changes the objects passed to updateBatch.
                        List<CouponDifindustrySendDetailPO> sendDetailPOS1 = sendDetailPOS.subList(start, end);
                        start = end;
                        for (CouponDifindustrySendDetailPO po : sendDetailPOS1) {
                            po.setSendGuideId(vo.getSendGuideId());
                            po.setCouponQuotaId(couponQuotaId);
                        }
                    }
                    // Distributed rows keep their pool status and member code, and only the guide
                    // id and quota id change. Guide-send mode can therefore later select them by
                    // guide id and pool status.
                    couponDifindustrySendDetailPOMapper.updateBatch(sendDetailPOS);
                } else {
                    // Every other mode writes the request's member code, the new status and the
                    // local quota id onto each row. The quota id is null unless guide-send mode
                    // was given a quota. The guide id is replaced only when one was chosen above.
                    for (CouponDifindustrySendDetailPO couponDifindustrySendDetailPO : sendDetailPOS) {
                        couponDifindustrySendDetailPO.setSendMemberCode(record.getMemberCode());
                        couponDifindustrySendDetailPO.setSendStatus(sendStatus);
                        couponDifindustrySendDetailPO.setCouponQuotaId(couponQuotaId);
                        if (sendguideId != null) {
                            couponDifindustrySendDetailPO.setSendGuideId(sendguideId);
                        }
                    }
                    couponDifindustrySendDetailPOMapper.updateBatch(sendDetailPOS);
                }
            }
            // This deducts quantity from the task's remaining count. In the release branch the
            // value is negative.
            if (isdeductQuantity) {
                //扣减券数量
                CouponManualPO po = new CouponManualPO();
                po.setMemberNum(0);
                po.setSuccessCount(quantity);
                po.setCouponManualId(record.getManualId());
                couponManualPOMapper.updateCouponCount(po);
            }
            log.info("执行完成------------------------------------");
            // The returned data is the list of rows as changed in memory, not re-read from the
            // database.
            responseData.setData(sendDetailPOS);
            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());

        } finally {
            // The lock is released once the surrounding transaction has completed, so the next
            // caller on the key reads the rows claimed here as committed. This also covers the early
            // "数量不足" return and exceptions.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    lock.unlock();
                }
            });
        }
        return responseData;
    }

    /**
     * Claims one pool row for a member without taking a lock. It lists up to 100 unclaimed pool
     * rows, picks one at random, and updates that row only if it still matches the pool filter. It
     * then deducts one from the task.
     */
    @Override
    public ResponseData<List<CouponDifindustrySendDetailPO>> addOrUpdateCouponDifindustryQuantityRecord
            (Long couponManualId, String memberCode) {
        ResponseData<List<CouponDifindustrySendDetailPO>> responseData
                = new ResponseData(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        CouponManualPO couponManualPO = couponManualPOMapper.selectByPrimaryKey(couponManualId);
        //初识转态 生成池
        Byte sendStatus = SystemConstants.COUPON_DIFINDUSTRY_CREATE_POOL;
        //更新发券状态的参数查询
        CouponDifindustrySendDetailPOExample example = new CouponDifindustrySendDetailPOExample();
        CouponDifindustrySendDetailPOExample.Criteria criteria = example.createCriteria();
        criteria.andSysCompanyIdEqualTo(couponManualPO.getSysCompanyId());
        criteria.andSysBrandIdEqualTo(couponManualPO.getEmpowerBrandId());
        criteria.andSendMemberCodeEqualTo("1");
        criteria.andCouponManualIdEqualTo(couponManualId);
        criteria.andValidEqualTo(SystemConstants.VALID);
        criteria.andSendStatusEqualTo(sendStatus);
        // Only rows still held by the default pool guide, in pool status and with member code "1"
        // qualify.
        criteria.andSendGuideIdEqualTo(SystemConstants.DEFAULT_POOL_SEND_GUIDEID);
        // This is reassigned after the criteria were built, so the filter keeps the pool status
        // while the update writes the sending status.
        sendStatus = SystemConstants.COUPON_DIFINDUSTRY_SENDING;
        log.info("正常发券 - param：{}", JSON.toJSONString(memberCode));
        // Reads at most 100 candidates and skips the count query. Picking among them at random
        // lets concurrent callers land on different rows more often.
        PageHelper.startPage(1, 100, false);
        List<CouponDifindustrySendDetailPO> sendDetailPOS = couponDifindustrySendDetailPOMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(sendDetailPOS)) {
            log.error("数量不足" + memberCode);
            return new ResponseData(-1, "数量不足");
        }
        CouponDifindustrySendDetailPO sendDetailPO = sendDetailPOS.get(new Random().nextInt(sendDetailPOS.size()));
        // Adding the chosen id to the same example makes the update conditional: it matches the
        // row only while the row still has member code "1", pool status and the default guide. If
        // another caller claimed it first, the count comes back as 0.
        criteria.andCouponDifindustrySendDetailIdEqualTo(sendDetailPO.getCouponDifindustrySendDetailId());
        CouponDifindustrySendDetailPO couponDifindustrySendDetailPO = new CouponDifindustrySendDetailPO();
        couponDifindustrySendDetailPO.setSendMemberCode(memberCode);
        couponDifindustrySendDetailPO.setSendStatus(sendStatus);
        //更新数据
        int count = couponDifindustrySendDetailPOMapper.updateByExampleSelectiveLimitCount(couponDifindustrySendDetailPO,
                example);
        // A zero count raises BizException rather than retrying or picking another row.
        if (count == 0) {
            log.error("多线程更新冲突:" + memberCode);
            throw new BizException(-1, "多线程更新冲突:" + memberCode);
        }
        //扣减券数量
        CouponManualPO po = new CouponManualPO();
        po.setMemberNum(0);
        // Exactly one row was claimed, so the task's success count is adjusted by one.
        po.setSuccessCount(1);
        po.setCouponManualId(couponManualId);
        couponManualPOMapper.updateCouponCount(po);
        log.info("执行完成------------------------------------");
        List<CouponDifindustrySendDetailPO> dataList = new ArrayList<>();
        // The returned row is the object read before the update, so its member code and status
        // hold the values from before the claim.
        dataList.add(sendDetailPO);
        responseData.setData(dataList);
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * Reports the task's total, used and remaining counts. Used is the success count, with null
     * read as 0, and remaining is member count minus used, so 100 and 30 give 70. Matching
     * properties of the task are copied onto the VO first, and then the id and the three counts
     * are set.
     */
    @Override
    public ResponseData<CouponDifindustryQuantityRecordVO> selectByManualId(Long couponManualId, SysAccountPO sysAccountPo) {
        ResponseData<CouponDifindustryQuantityRecordVO> responseData =
                new ResponseData(SysResponseEnum.FAILED.getCode(),
                        SysResponseEnum.FAILED.getMessage());
        CouponManualPO couponManualPO = couponManualPOMapper.selectByPrimaryKey(couponManualId);
        Integer totalQuantity = couponManualPO.getMemberCount();
        Integer useQuantity = couponManualPO.getSuccessCount();
        if (useQuantity == null) {
            useQuantity = 0;
        }
        Integer surplusQuantiy = totalQuantity - useQuantity;

        CouponDifindustryQuantityRecordPO record = new CouponDifindustryQuantityRecordPO();
        record.setCouponManualId(couponManualId);
        record.setSysCompanyId(sysAccountPo.getSysCompanyId());
        record.setValid(true);
        record.setBatchNum(couponManualPO.getBatchNum());
        record.setSourceBrandId(sysAccountPo.getBrandId());
        CouponDifindustryQuantityRecordVO couponDifindustryQuantityRecordVO = new CouponDifindustryQuantityRecordVO();

        BeanUtils.copyProperties(couponManualPO, couponDifindustryQuantityRecordVO);
        couponDifindustryQuantityRecordVO.setCouponManualId(couponManualId);
        couponDifindustryQuantityRecordVO.setTotalQuantiy(totalQuantity);
        couponDifindustryQuantityRecordVO.setSurplusQuantiy(surplusQuantiy);
        couponDifindustryQuantityRecordVO.setUseQuantiy(useQuantity);
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        responseData.setData(couponDifindustryQuantityRecordVO);
        return responseData;
    }

    /**
     * Tops up a finished task. It inserts an addition record, raises the task's member count by
     * the added quantity, has the difindustry service create pool rows for that quantity, and
     * writes an action log. It returns FAILED when the task is missing, is not in the send-success
     * status, or the insert changes no rows.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<CouponDifindustryQuantityRecordPO> addAuantityByManualId(CouponDifindustryQuantityRecordPO couponDifindustryQuantityRecordPO) {
        ResponseData<CouponDifindustryQuantityRecordPO> responseData =
                new ResponseData(SysResponseEnum.FAILED.getCode(),
                        SysResponseEnum.FAILED.getMessage());
        CouponManualPO couponManualPO = couponManualPOMapper.selectByPrimaryKey(couponDifindustryQuantityRecordPO.getCouponManualId());
        if (couponManualPO == null) {
            return responseData;
        }
        Byte taskStatus = couponManualPO.getTaskStatus();
        //只有完成才能执行
        if (CouponManualTaskStatusEnum.TASK_STATUS_SEND_SUCCESS.getCode().byteValue() != taskStatus.byteValue()) {
            responseData.setMessage("执行完成才允许追加数量");
            return responseData;
        }

        // The log captures the counts from before the top-up. They are read through
        // selectByManualId, using an account built from the request's company and brand.
        Map<String, Object> logMap = new HashMap<>();
        SysAccountPO sysAccountPo = new SysAccountPO();
        sysAccountPo.setSysCompanyId(couponDifindustryQuantityRecordPO.getSysCompanyId());
        sysAccountPo.setBrandId(couponDifindustryQuantityRecordPO.getSourceBrandId());
        ResponseData<CouponDifindustryQuantityRecordVO> recordVOResponseData =
                selectByManualId(couponDifindustryQuantityRecordPO.getCouponManualId(), sysAccountPo);
        if (recordVOResponseData != null && SysResponseEnum.SUCCESS.getCode() == recordVOResponseData.getCode()) {
            CouponDifindustryQuantityRecordVO data = recordVOResponseData.getData();
            logMap.put("couponManual", couponDifindustryQuantityRecordPO.getCouponManualId());
            logMap.put("batchNum", data.getBatchNum());
            logMap.put("totalQuantiy", data.getTotalQuantiy());
            logMap.put("surplusQuantiy", data.getSurplusQuantiy());
        }
        //追加数量
        couponDifindustryQuantityRecordPO.setGradationType((byte) 1);
        couponDifindustryQuantityRecordPO.setBatchNum(couponManualPO.getBatchNum());
        // The task stores the definition id as text. A non-numeric value throws here, and
        // rollbackFor = Exception rolls the transaction back.
        couponDifindustryQuantityRecordPO.setCouponDefintionId(Long.parseLong(couponManualPO.getCouponDefinitionId()));
        couponDifindustryQuantityRecordPO.setSourceBrandId(couponManualPO.getSysBrandId());
        couponDifindustryQuantityRecordPO.setValid(true);
        int i = couponDifindustryQuantityRecordPOMapper.insertSelective(couponDifindustryQuantityRecordPO);
        if (i > 0) {
            CouponManualPO po = new CouponManualPO();
            // The member count grows by the added quantity, so 100 + 50 = 150. Only the id and the
            // member count are set, so the selective update leaves the rest of the task row
            // unchanged.
            po.setMemberCount(couponManualPO.getMemberCount() + couponDifindustryQuantityRecordPO.getCouponDefintionQuantity());
            po.setCouponManualId(couponManualPO.getCouponManualId());
            couponManualPOMapper.updateByPrimaryKeySelective(po);
            // The pool request copies the coupon definition and then sets totalQuantiy to the
            // added quantity alone, along with the task's batch, id, company and brands. Pool rows
            // are therefore built only for the top-up amount.
            CouponDefinitionVO couponDefinitionVO = new CouponDefinitionVO();
            CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs = couponDefinitionPOMapper.selectByPrimaryKey(Long.valueOf(couponManualPO.getCouponDefinitionId()));
            BeanUtils.copyProperties(couponDefinitionPOWithBLOBs, couponDefinitionVO);
            couponDefinitionVO.setBatchNum(couponManualPO.getBatchNum());
            couponDefinitionVO.setManualId(couponManualPO.getCouponManualId());
            couponDefinitionVO.setTotalQuantiy(couponDifindustryQuantityRecordPO.getCouponDefintionQuantity());
            couponDefinitionVO.setSysCompanyId(couponManualPO.getSysCompanyId());
            couponDefinitionVO.setSysBrandId(couponManualPO.getEmpowerBrandId());
            couponDefinitionVO.setSourceBrandId(couponManualPO.getSysBrandId());
            couponDifindustryService.createCouponPool(couponDefinitionVO);
            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
            // The action log is written only after the pool call returns. It adds the top-up
            // quantity and the remark to the before-values collected above.
            logMap.put("addQuantiy", couponDifindustryQuantityRecordPO.getCouponDefintionQuantity());
            logMap.put("remark", couponDifindustryQuantityRecordPO.getRemark());
            String logstr = JSONObject.toJSONString(logMap);
            sysCommonActionLogService.collect(logstr, ActionLogEnum.OPERATION_TYPE_MODIFY.getCode(), "COUPONMANUAL");
        }
        return responseData;
    }

    /**
     * Returns the total and surplus for each task id in the input list, using a single query over
     * all the ids.
     */
    @Override
    public ResponseData<List<CouponDefinitionVO>> getSurplusQuantityByList(List<CouponDefinitionVO> list) {
        ResponseData<List<CouponDefinitionVO>> responseData = new ResponseData(SysResponseEnum.FAILED.getCode(),
                SysResponseEnum.FAILED.getMessage());
        CouponManualPOExample example = new CouponManualPOExample();
        CouponManualPOExample.Criteria criteria = example.createCriteria();
        List<Long> collect = list.stream().map(CouponDefinitionVO::getManualId).collect(Collectors.toList());
        criteria.andCouponManualIdIn(collect);
        List<CouponManualPO> couponManualPOS = couponManualPOMapper.selectByExample(example);
        // Results follow the query's row order, not the input order, and ids with no matching task
        // are absent from the output.
        List<CouponDefinitionVO> collect1 = couponManualPOS.stream().map(t -> {
            CouponDefinitionVO couponDefinitionVO = new CouponDefinitionVO();
            couponDefinitionVO.setManualId(t.getCouponManualId());
            couponDefinitionVO.setTotalQuantiy(t.getMemberCount());
            // Surplus = memberCount - successCount for each task, with a null success count treated as 0.
            couponDefinitionVO.setSurplusQuantiy(t.getMemberCount() - (t.getSuccessCount() == null ? 0 : t.getSuccessCount()));
            return couponDefinitionVO;
        }).collect(Collectors.toList());
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setData(collect1);
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }


}
