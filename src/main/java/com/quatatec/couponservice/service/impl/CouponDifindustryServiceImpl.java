/*
 * Sends difindustry coupons, pre-generates their code pools and serves send-detail queries. A
 * batch request either runs at once or is scheduled. The immediate path saves batch and detail
 * records, then after commit starts sendDifindustryCouponContinue through the bean's own proxy,
 * which passes each definition to sendCouponBatchDifindustryNow to publish MQ messages. Single
 * sends reach the same publisher through setSendCouponByMq, and consumeMqSendCoupon turns a
 * message into entity and detail rows behind a Redis duplicate key. Rows for members not found in
 * the source brand are parked under member code "1" with reason "5" until
 * registerSendDifindustryCoupon binds them.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.openservices.shade.com.alibaba.fastjson.JSON;
import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.vo.SysBrandVo;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.couponfacade.enums.CouponEnum;
import com.quatatec.couponfacade.enums.CouponManualTaskStatusEnum;
import com.quatatec.couponfacade.enums.CouponSendTypeEnum;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.bo.CouponCodeWithPwd;
import com.quatatec.couponfacade.models.bo.SendCouponDifindustryBo;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOExample;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPO;
import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPOExample;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.po.CouponManualPOExample;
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
import com.quatatec.couponfacade.utils.TimeUtils;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.BusinessCodeUtil;
import com.quatatec.couponservice.common.utils.CouponException;
import com.quatatec.couponservice.common.utils.JobUtil;
import com.quatatec.couponservice.common.utils.RedisLock;
import com.quatatec.couponservice.mappers.CouponBatchSendRecordPOMapper;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponDifindustrySendDetailPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.rocketmq.MQSendCouponService;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQConstants;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQProducerService;
import com.quatatec.couponservice.rocketmq.rocketutils.TopicEnum;
import com.quatatec.couponservice.service.CouponDifindustryQuantityRecordService;
import com.quatatec.couponservice.service.CouponDifindustryService;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.members.facade.enums.DirectionEnum;
import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;
import com.quatatec.members.facade.es.vo.MembersInfoSearchVo;
import com.quatatec.members.facade.es.vo.Order;
import com.quatatec.members.facade.es.vo.SearchRangRequest;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.models.bo.CompanyMemberInfoBo;
import com.quatatec.members.facade.models.bo.GetMemberDeductionInfo;
import com.quatatec.members.facade.models.query.CouponMemberPo;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.members.facade.service.api.MembersAdvancedSearchApiService;
import com.quatatec.members.facade.utils.DesensitizeUtil;
import com.quatatec.members.facade.vo.MemberInfoApiModel;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;
import com.quatatec.wechatfacade.interfaces.WxMiniprgmServiceFeign;
import com.quatatec.wechatfacade.models.po.WxPublicPO;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class CouponDifindustryServiceImpl implements CouponDifindustryService {

    private static final Logger log = LoggerFactory.getLogger(CouponDifindustryServiceImpl.class);

    /**
     * Saves the batch send record and its per-definition detail records in
     * sendDifindustryCouponByUseChannel.
     */
    @Autowired
    @Lazy
    private SendCouponService sendCouponService;

    /**
     * couponManualService
     */
    @Autowired
    @Lazy
    private CouponManualService couponManualService;

    /**
     * Publishes one send message per call in sendCouponBatchDifindustryNow; the returned
     * SendResult is logged by its message id, so the call has to return a non-null result.
     */
    @Autowired
    private MQSendCouponService mqSendCouponService;

    /**
     * Reserves or releases pool quantity. On success, callers read the first element of the
     * returned detail list for the coupon code, the password kept in remark and the reserved row's
     * id.
     */
    @Autowired
    @Lazy
    private CouponDifindustryQuantityRecordService couponDifindustryQuantityRecordService;

    /**
     * Sends the online and offline sync messages built in
     * registerSendDifindustryCouponSendMessage, each tagged with the definition's company id.
     */
    @Autowired
    private RocketMQProducerService rocketMQProducerService;

    /**
     * couponBatchSendRecordPOMapper
     */
    @Autowired
    private CouponBatchSendRecordPOMapper couponBatchSendRecordPOMapper;

    /**
     * couponManualPOMapper
     */
    @Autowired
    private CouponManualPOMapper couponManualPOMapper;

    /**
     * couponEntityPOMapper
     */
    @Autowired
    private CouponEntityPOMapper couponEntityPOMapper;

    /**
     * couponDifindustrySendDetailPOMapper
     */
    @Autowired
    private CouponDifindustrySendDetailPOMapper couponDifindustrySendDetailPOMapper;

    /**
     * couponDefinitionPOMapper
     */
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    /**
     * RedisLock
     */
    @Autowired
    private RedisLock redisLock;

    /**
     * RedisTemplate
     */
    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * Registers the scheduled job for a timed batch send; it receives the whole request VO.
     */
    @Autowired
    private JobUtil jobUtil;

    /**
     * Member search: advancedSearch gives the total for a stored member condition, and
     * advancedSimpleSearch returns pages of members ordered and bounded by mbrMemberId, which is
     * how batch sends walk through a large audience.
     */
    @Autowired
    private MembersAdvancedSearchApiService membersAdvancedSearchApiService;

    /**
     * Member lookups by phone, card number, member code or name, plus the list of members of other
     * brands tied to a member, used by the send, registration and query paths.
     */
    @Autowired
    private MemberInfoApiService memberInfoApiService;

    /**
     * Resolves source brand names for the send-detail page.
     */
    @Autowired
    private BrandServiceRpc brandServiceRpc;

    /**
     * Resolves the mini-program app id per brand for the other-brand coupon list.
     */
    @Autowired
    private WxMiniprgmServiceFeign wxMiniprgmServiceFeign;


    /**
     * Supplies the per-account switch that decides whether card numbers and phones on the detail
     * page are masked.
     */
    @Autowired
    private CouponEntityService couponEntityService;

    /**
     * This bean through its proxy, so that @Async applies to the send run
     */
    @Autowired
    @Lazy
    private CouponDifindustryServiceImpl couponDifindustryServiceImpl;

    /**
     * Routes a batch request. It sends now when the send type matches the now code, or when a send
     * time is set and already past whatever the type; a someday request whose time lapsed an hour
     * ago runs at once. A someday request with a future or missing time registers a job instead,
     * first moving a batch-type manual task to check-pass. Any other send type schedules nothing
     * and returns FAILED with the send-type-not-exists message.
     */
    @Override
    public ResponseData<String> sendDifindustryCouponBySendType(List<SendCouponDifindustryBo> boList, SendCouponBatchRequestVO requestVO) {

        // Starts as success; only the unknown-type branch turns it into a failure. The response of
        // sendDifindustryCouponByUseChannel is not read, so only an exception from it reaches the
        // caller. That call is a plain this-call, so Spring's transactional proxy is not involved
        // on this path: the saves and the after-commit hook use whatever transaction the caller
        // already has, and the run starts at once when there is none.
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.SUCCESS.getCode(), SysResponseEnum.SUCCESS.getMessage());

        // 立即发送或发送时间已过
        if (CouponEnum.COUPON_MANUAL_SEND_TYPE_NOW.getCode().equals(requestVO.getSendType() + "") || checkSendDateBeforeNow(requestVO)) {
            //立即发送
            sendDifindustryCouponByUseChannel(boList, requestVO); //处理对应渠道的优惠券的发放功能
        } else if (CouponEnum.COUPON_MANUAL_SEND_TYPE_SOMEDAY.getCode().equals(String.valueOf(requestVO.getSendType()))) {
            //定时发送,添加定时任务
            if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(requestVO.getBusinessType())) {
                //非导购端发优惠券
                couponManualService.updateTaskStatus(requestVO.getBusinessId(), CouponManualTaskStatusEnum.TASK_STATUS_CHECK_PASS.getCode().byteValue());
            }

            // The job receives the full request; what runs at the scheduled time is decided by
            // JobUtil, and this path saves no batch record itself.
            jobUtil.addSendCouponBatchJob(requestVO);
        } else {
            // No job, task update or send happens for an unknown type.
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.SEND_TYPE_NOT_EXISTS.getMessage());
        }
        return responseData;
    }

    /**
     * True only when a send time exists and is strictly before the current instant; a null time
     * gives false, so a someday request without a time goes to the job branch.
     */
    private boolean checkSendDateBeforeNow(SendCouponBatchRequestVO requestVO) {
        return requestVO.getSendTime() != null && requestVO.getSendTime().before(new Date());
    }


    /**
     * Prepares a multi-definition send and hands it off. The list is sorted by definition id, one
     * batch record is saved for all definitions, then each definition gets its own copy of the
     * request, a fresh detail code and a saved detail record, and the last one is flagged with
     * isSendLastCoupon 1. For definitions 42 and 7 the order becomes 7, 42, the record lists
     * "7,42", and only 42 carries the flag. A batch-type task is then marked sending and the async
     * run is started.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<String> sendDifindustryCouponByUseChannel(List<SendCouponDifindustryBo> sendCouponDifindustryBoList, SendCouponBatchRequestVO param) {
        // Every normal return reaches the success lines at the end; a failure surfaces as an
        // exception, which under the transaction rolls back the records saved here.
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        // Sorts the caller's list in place, so the async run later walks definitions in ascending
        // id order; every element needs a definition with a non-null id for compareTo.
        Collections.sort(sendCouponDifindustryBoList, new Comparator<SendCouponDifindustryBo>() {
            @Override
            public int compare(SendCouponDifindustryBo o1, SendCouponDifindustryBo o2) {
                return o1.getCouponDefinitionPOWithBLOBs().getCouponDefinitionId().compareTo(o2.getCouponDefinitionPOWithBLOBs().getCouponDefinitionId());
            }
        });
        // Company and brand come from the top-level request and are passed unchanged to every
        // record saved below.
        Long sysCompanyId = param.getSysCompanyId();
        Long brandId = param.getSysBrandId();
        String brandCode = param.getSysBrandCode();
        // Built after the sort, so the ids appear ascending and comma-separated in the batch
        // record.
        String ids = sendCouponDifindustryBoList.stream().map(t -> {
            Long couponDefinitionId = t.getCouponDefinitionPOWithBLOBs().getCouponDefinitionId();
            return String.valueOf(couponDefinitionId);
        }).collect(Collectors.joining(","));

        //保存记录
        CouponBatchSendRecordPO couponBatchSendRecordPO = sendCouponService.saveNewCouponBatchRecord(sysCompanyId, brandId, brandCode, ids, param);
        for (int i = 0; i < sendCouponDifindustryBoList.size(); i++) {
            SendCouponDifindustryBo obj = sendCouponDifindustryBoList.get(i);
            CouponDefinitionPOWithBLOBs t = obj.getCouponDefinitionPOWithBLOBs();
            // A separate request per definition: copyProperties brings over the shared fields,
            // then the batch code, the definition id and the detail code are set, so the messages
            // for one definition carry only its own id.
            SendCouponBatchRequestVO requestVO = new SendCouponBatchRequestVO();
            BeanUtils.copyProperties(param, requestVO);
            requestVO.setBatchSendCode(couponBatchSendRecordPO.getBatchSendCode());
            requestVO.setCouponDefinitionId(t.getCouponDefinitionId());
            //获取批次号
            requestVO.setBatchSendCodeDetail(BusinessCodeUtil.getCouponBatchSendCodelong());
            // The same detail code is written onto the definition object, so the saved detail
            // record and later processing agree whether they read it from the request or from the
            // definition.
            t.setBatchSendCodeDetail(requestVO.getBatchSendCodeDetail());
            //保存详情
            sendCouponService.saveNewCouponBatchRecordDetail(sysCompanyId, brandId, brandCode, t, requestVO);
            // Only the final element gets the flag; with a single definition that one element is
            // both first and last.
            if (i == sendCouponDifindustryBoList.size() - 1) {
                requestVO.setIsSendLastCoupon((byte) 1);
            }
            // The async run and sendCouponBatchDifindustryNow read the request from the bo, so it
            // has to be attached before the hand-off.
            obj.setRequestVO(requestVO);
        }
        // Only the batch business type has a manual task to update; when a transaction is active
        // the status change commits together with the records.
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(param.getBusinessType())) {
            couponManualService.updateTaskStatus(param.getBusinessId(), CouponManualTaskStatusEnum.TASK_STATUS_SENDING.getCode().byteValue());
        }

        // 执行发券任务
        Long businessId = param.getBusinessId();
        // Called through the proxy, so the run is @Async. Inside a transaction it starts only after
        // the commit, so the messages never reach a batch record or task status not yet committed.
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            // afterCommit fires only when the surrounding transaction commits, so a rollback of
            // the records also drops the send run.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    // Goes through the proxy field, not this, which is what makes the run
                    // asynchronous; it receives the sorted, enriched list and the saved batch
                    // record.
                    couponDifindustryServiceImpl.sendDifindustryCouponContinue(businessId, sendCouponDifindustryBoList, couponBatchSendRecordPO);
                }
            });
        } else {
            // Without an active synchronization there is no commit to wait for, so the run is
            // started right away.
            couponDifindustryServiceImpl.sendDifindustryCouponContinue(businessId, sendCouponDifindustryBoList, couponBatchSendRecordPO);
        }

        // Success means the run has been started or registered, not that any message was sent.
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * Fills a coupon pool for a manual task in chunks through addBatch. The task is marked sending
     * first, and send-success after the loop, or send-failed when a chunk fails.
     */
    @Override
    @Async
    public ResponseData<String> createCouponPool(CouponDefinitionVO couponDefinitionVO) {
        // Through the Spring proxy an @Async method whose return type is not a Future hands null
        // to its caller, so this response matters only to direct calls; it stays FAILED only when
        // a chunk fails.
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        Long manualId = couponDefinitionVO.getManualId();
        // Set before any row is created, so the task reads as sending during the whole fill.
        couponManualService.updateTaskStatus(manualId, CouponManualTaskStatusEnum.TASK_STATUS_SENDING.getCode().byteValue());
        try {
            Integer totalQuantiy = couponDefinitionVO.getTotalQuantiy();
            // Each pass creates at most 1000 and takes that off the remaining quantity. The loop
            // stops once nothing remains; a failed addBatch ends the run with the task send-failed.
            int batchSize = 1000;
            // 每批最多生成1000张
            while (totalQuantiy > 0) {
                int size = Math.min(totalQuantiy, batchSize);
                try {
                    addBatch(couponDefinitionVO, size);
                } catch (Exception e) {
                    log.error("生成券池失败,任务id=" + manualId, e);
                    // No transaction spans the chunks, so rows from chunks before the failing one
                    // stay inserted and counted on the task while the task is marked send-failed.
                    couponManualService.updateTaskStatus(manualId, CouponManualTaskStatusEnum.TASK_STATUS_SEND_FAIL.getCode().byteValue());
                    return responseData;
                }
                // Subtracts the full chunk size rather than size, so the last pass drives the
                // counter to zero or below. For 2500 the passes create 1000, 1000 and 500 rows
                // while the counter goes 1500, 500, -500.
                totalQuantiy = totalQuantiy - batchSize;
            }
        } catch (Exception e) {
        }
        // Reached after the last chunk; the task moves from sending to send-success.
        couponManualService.updateTaskStatus(manualId, CouponManualTaskStatusEnum.TASK_STATUS_SEND_SUCCESS.getCode().byteValue());
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * Creates size pool rows for one chunk. Every row shares the company, brands, batch number,
     * definition, manual id and create time, gets member code "1" and the default pool guide, and
     * differs only in coupon code and password. The rows go in with one insertBatch, then the
     * chunk size is passed to updateCouponCount for the task.
     */
    public void addBatch(CouponDefinitionVO couponDefinitionVO, Integer size) {

        List<CouponDifindustrySendDetailPO> list = new ArrayList<>();
        Integer totalQuantiy = couponDefinitionVO.getTotalQuantiy();
        //公共字段
        Long sysCompanyId = couponDefinitionVO.getSysCompanyId();
        Long sourceBrandId = couponDefinitionVO.getSourceBrandId();
        Long sysBrandId = couponDefinitionVO.getSysBrandId();
        Long couponDefinitionId = couponDefinitionVO.getCouponDefinitionId();
        Long manualId = couponDefinitionVO.getManualId();
        String batchNum = couponDefinitionVO.getBatchNum();
        // One timestamp for the whole chunk.
        Date now = new Date();
        for (int i = 0; i < size; i++) {

            CouponDifindustrySendDetailPO couponDifindustrySendDetailPO = new CouponDifindustrySendDetailPO();
            couponDifindustrySendDetailPO.setSysCompanyId(sysCompanyId);
            couponDifindustrySendDetailPO.setSysBrandId(sysBrandId);
            couponDifindustrySendDetailPO.setSourceBrandId(sourceBrandId);
            couponDifindustrySendDetailPO.setBatchNum(batchNum);
            // Pool status sets these rows apart from sent rows; selectDetailPage lists only
            // success and failed statuses, so pool rows stay out of it.
            couponDifindustrySendDetailPO.setSendStatus(SystemConstants.COUPON_DIFINDUSTRY_CREATE_POOL);
            couponDifindustrySendDetailPO.setValid(SystemConstants.VALID);
            couponDifindustrySendDetailPO.setCreateDate(now);
            // Member code "1" is the value selectDetailPage and findCouponSendMemberList exclude,
            // so unsent pool rows are not listed as sends.
            couponDifindustrySendDetailPO.setSendMemberCode("1");

            couponDifindustrySendDetailPO.setCouponDefinitionId(String.valueOf(couponDefinitionId));
            couponDifindustrySendDetailPO.setCouponManualId(manualId);
            // Pool rows carry the default pool guide id rather than a real guide.
            couponDifindustrySendDetailPO.setSendGuideId(SystemConstants.DEFAULT_POOL_SEND_GUIDEID);

            //优惠券编码
            String couponCode = null;
            //密码
            String usePassword = null;
            // Definitions of type 2 take a stored code and password from couponManualService, one
            // call per row, so a 1000-row chunk makes 1000 calls; other types get a generated code
            // built from the company id and the definition's ERP code. The type must be non-null
            // for this equals call.
            if (couponDefinitionVO.getCouponDefinitionType().equals((byte) 2)) {
                ResponseData<CouponCodeWithPwd> couponCodeWithPwdResponseData =
                        couponManualService.getCouponCodeWithPwd(couponDefinitionVO.getCouponDefinitionId(), couponDefinitionVO.getSysBrandId());
                if (couponCodeWithPwdResponseData.getCode() == SysResponseEnum.SUCCESS.getCode()) {
                    CouponCodeWithPwd data = couponCodeWithPwdResponseData.getData();
                    couponCode = data.getCouponCode();
                    usePassword = data.getUsePwd();
                } else {
                    log.info("enter SendCouponServiceImpl saveEntityList method 没有券号了,默认给个假的券号");
                    // When no stored code comes back the row still gets a generated code and no
                    // password, so the chunk keeps its full size.
                    couponCode = BusinessCodeUtil.getCouponCodeFalseCode();
                }
            } else {
                couponCode = BusinessCodeUtil.getCouponCodeForSysCompany(couponDefinitionVO.getSysCompanyId(), couponDefinitionVO.getErpCouponDefinitionCode());
            }
            couponDifindustrySendDetailPO.setCouponCode(couponCode);
            // The password travels in remark; consumeMqSendCoupon reads remark back as the
            // entity's usePassword.
            couponDifindustrySendDetailPO.setRemark(usePassword);
            list.add(couponDifindustrySendDetailPO);
        }
        // One multi-row insert per chunk, at most 1000 rows given the sizes createCouponPool
        // passes.
        couponDifindustrySendDetailPOMapper.insertBatch(list);

        // The chunk size goes to updateCouponCount as memberNum, once per chunk.
        CouponManualPO po = new CouponManualPO();
        po.setMemberNum(list.size());
        po.setCouponManualId(manualId);
        couponManualPOMapper.updateCouponCount(po);
    }

    /**
     * Turns one published send into rows. For each member in the request it builds a coupon entity
     * and a send-detail row from the definition, looks the member up by phone in the source brand,
     * takes a coupon code either by reserving one now or from the detail row reserved earlier, and
     * marks expired coupons failed. A Redis key then rejects duplicates before anything is
     * written; entities are inserted, detail rows updated or inserted, and the counts and the key
     * are returned.
     */
    @Override
    public ResponseData<SendCouponBatchRequestVO> consumeMqSendCoupon(SendCouponDifindustryBo sendCouponDifindustryBo, CouponBatchSendRecordPO batchPo) {
        ResponseData<SendCouponBatchRequestVO> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());

        SendCouponBatchRequestVO requestVO = sendCouponDifindustryBo.getRequestVO();

        CouponDefinitionPOWithBLOBs definitionPo = sendCouponDifindustryBo.getCouponDefinitionPOWithBLOBs();

        // Company and sending brand come from the batch record, while the entity's own company and
        // brand come from the definition; sysBrandId is stored as the entity's send brand.
        Long sysCompanyId = batchPo.getSysCompanyId();
        Long sysBrandId = batchPo.getSysBrandId();
        // Batch number, source brand and source business id come from the bo; setSendCouponByMq
        // puts the manual task id in sourceBusinessId, and the quantity reservation below is keyed
        // on it.
        String batchNum = sendCouponDifindustryBo.getBatchNum();
        Long sourceBrandId = sendCouponDifindustryBo.getSourceBrandId();
        Long sourceBusinessId = sendCouponDifindustryBo.getSourceBusinessId();
        sendCouponDifindustryBo.getSourceBusinessType();
        // The list must not be empty, because the key builder reads element 0.
        List<MemberInfoSimpleVO> memberList = requestVO.getMemberListManual();
        //处理数据
        List<String> phoneList = memberList.stream().map(MemberInfoSimpleVO::getPhone).collect(Collectors.toList());

        Map<String, MemberInfoSimpleVO> collectMap = null;
        List<MemberInfoSimpleVO> memberListManual = null;
        // Each member's phone is looked up in the source brand. A member not found there falls
        // into the placeholder branch below.
        List<MemberInfoSimpleVO> list = new ArrayList<>();
        // One remote lookup per phone in the source brand; members not found there are not added.
        for (String phone : phoneList) {
            //查询单个推送来源品牌会员基础信息
            MemberInfoModel searchModel = MemberInfoModel.builder().phone(phone).brandId(sourceBrandId).build();
            // The response must be non-null; only its data may be null.
            MemberInfoModel memberInfoThis = memberInfoApiService.getSingleMemberModel(searchModel).getData();
            if (memberInfoThis != null) {
                MemberInfoSimpleVO memberTemp = new MemberInfoSimpleVO();
                BeanUtils.copyProperties(memberInfoThis, memberTemp);
                list.add(memberTemp);
            }
        }
        // With no member found, both the map and the returned member list stay null and every
        // member takes the placeholder branch.
        if (!list.isEmpty()) {
            //存入map中
            collectMap = list.stream().collect(Collectors.toMap(MemberInfoSimpleVO::getPhone, Function.identity(), (a, b) -> b));
            // Separate copies of the found members are returned in the response's
            // memberListManual.
            memberListManual = list.stream().map(t1 -> {
                MemberInfoSimpleVO memberInfoSimpleVO1 = new MemberInfoSimpleVO();
                BeanUtils.copyProperties(t1, memberInfoSimpleVO1);
                return memberInfoSimpleVO1;
            }).collect(Collectors.toList());
        }

        Map<String, MemberInfoSimpleVO> finalCollectMap = collectMap;

        //异业券实体表
        List<CouponEntityPO> entityPOList = new ArrayList<>();

        //发券明细表
        List<CouponDifindustrySendDetailPO> sendDetailPOList = new ArrayList<>();
        List<CouponDifindustrySendDetailPO> insertSendDetailPOList = new ArrayList<>();

        // Maps a position in sendDetailPOList to the entity saved for that row, so generated ids
        // can be copied across after the batch insert.
        Map<Integer, CouponEntityPO> indexMap = new HashMap<>();

        // One reference time for every expiry check in this call.
        Date nowDate = new Date();
        // Walks the request's members, not only the found ones, so each member yields either a
        // detail row or a reservation-failure row.
        for (int i = 0; i < memberList.size(); i++) {
            MemberInfoSimpleVO t = memberList.get(i);
            CouponEntityPO entityPO = new CouponEntityPO();
            entityPO.setSysCompanyId(definitionPo.getSysCompanyId());
            entityPO.setSysBrandId(definitionPo.getSysBrandId());
            entityPO.setSendBrandId(sysBrandId);
            entityPO.setBatchNum(batchNum);
            entityPO.setBrandCode(definitionPo.getBrandCode());
            entityPO.setCouponDefinitionId(definitionPo.getCouponDefinitionId() + "");
            // Uses the batch record id when present, else the definition id.
            entityPO.setCouponBatchSendRecordId(batchPo.getCouponBatchSendRecordId() != null ? batchPo.getCouponBatchSendRecordId() : definitionPo.getCouponDefinitionId());
            entityPO.setCouponName(definitionPo.getCouponName());
            entityPO.setMoney(definitionPo.getMoney());
            entityPO.setDiscount(definitionPo.getDiscount());
            entityPO.setImg(definitionPo.getImg());
            entityPO.setInfo(definitionPo.getInfo());
            //绑定状态
            entityPO.setBindStatus(SystemConstants.COUPON_BIND_STATUS_UNBIND);
            // Validity window. Someday type: starts now, ends validDay days after today at
            // 23:59:59 with 59 milliseconds. Delay type: starts delayDay days after today at
            // midnight in the system zone and ends delayValidDay minus one days later at 23:59:59.
            // Other types: start copied from the definition, end on the definition's end day at
            // 23:59:59 with 59 milliseconds. For delayDay 2 and delayValidDay 3 on day D, the
            // window runs from D+2 at 00:00 to D+4 at 23:59:59.
            Calendar calendar = Calendar.getInstance();
            // 获取日历对象日期
            if (definitionPo.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)) {
                // Adding to DATE rolls over month and year boundaries.
                calendar.add(Calendar.DATE, definitionPo.getValidDay());
                //定义优惠券为指定从今天起多少天，结束日期 = 开始日期 + 指定天数
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 59);
                entityPO.setValidDateStart(TimeUtils.getNowTime());
                entityPO.setValidDateEnd(calendar.getTime());
            } else if (SystemConstants.VALID_TYPE_DELAY.equals(definitionPo.getValidType())) {
                ZoneId zoneId = ZoneId.systemDefault();
                //延迟生效
                LocalDate startDate = LocalDate.now().plusDays(definitionPo.getDelayDay());
                LocalDateTime validDateStart = startDate.atTime(0, 0, 0);
                ZonedDateTime startTime = validDateStart.atZone(zoneId);

                // The minus one makes the start day the first valid day; delayValidDay 1 gives a
                // one-day window.
                LocalDate endDate = startDate.plusDays(definitionPo.getDelayValidDay() - 1);
                LocalDateTime validEndDate = endDate.atTime(23, 59, 59);
                ZonedDateTime endTime = validEndDate.atZone(zoneId);

                entityPO.setValidDateStart(Date.from(startTime.toInstant()));
                entityPO.setValidDateEnd(Date.from(endTime.toInstant()));
            } else {
                // Fixed dates need a non-null definition end date.
                entityPO.setValidDateStart(definitionPo.getValidDateStart());
                //固定日期,结束日期=定义优惠券结束日期
                calendar.setTime(definitionPo.getValidDateEnd());
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 59);
                entityPO.setValidDateEnd(calendar.getTime());
            }
            entityPO.setIsLock(SystemConstants.COUPON_STATUS_CHANGE_IS_UNLOCK);
            entityPO.setSendType(SendTypeEnum.SEND_COUPON_DIF.getCode());
            entityPO.setSendBusinessId(requestVO.getBusinessId());
            entityPO.setIsUse(SystemConstants.COUPON_USE_UNUSED);
            entityPO.setCouponStatus(SystemConstants.COUPON_STATUS_UNUSED);
            entityPO.setInfo(definitionPo.getInfo());
            entityPO.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
            entityPO.setPreferentialType(definitionPo.getPreferentialType());
            entityPO.setCreateDate(TimeUtils.getNowTime());
            entityPO.setModifiedDate(TimeUtils.getNowTime());
            entityPO.setCreateUserId(requestVO.getCreateUserId());
            entityPO.setCreateUserName(requestVO.getCreateUserName());
            entityPO.setBusinessName(requestVO.getBusinessName());
            entityPO.setTransferSend(definitionPo.getTransferSend());
            entityPO.setTransferCouponDefinitionId(definitionPo.getTransferCouponDefinitionId());
            entityPO.setTransferInfo(definitionPo.getTransferInfo());
            // The detail row starts as a property copy of the entity, so it carries the same
            // validity dates, names and amounts; member, business and brand fields are then set
            // for the detail.
            CouponDifindustrySendDetailPO couponDifindustrySendDetail = new CouponDifindustrySendDetailPO();
            BeanUtils.copyProperties(entityPO, couponDifindustrySendDetail);
            couponDifindustrySendDetail.setSendMemberCode(t.getMemberCode());
            couponDifindustrySendDetail.setBusinessType(requestVO.getBusinessType());
            couponDifindustrySendDetail.setBusinessId(requestVO.getBusinessId());
            couponDifindustrySendDetail.setSysBrandId(sysBrandId);
            couponDifindustrySendDetail.setSourceBrandId(sourceBrandId);
            // Decides whether the entity is inserted; a failed reservation or an expired window
            // clears it.
            Boolean isSave = true;
            // Found member: both the entity and the detail get the source-brand member code.
            if (null != finalCollectMap && finalCollectMap.containsKey(t.getPhone())) {
                MemberInfoSimpleVO memberInfoSimpleVO = finalCollectMap.get(t.getPhone());
                entityPO.setMemberCode(memberInfoSimpleVO.getMemberCode());
                couponDifindustrySendDetail.setMemberCode(memberInfoSimpleVO.getMemberCode());
            } else {
                // Placeholder path: the detail is success with member code "1" and reason "5", the
                // entity also takes code "1" and is still saved. registerSendDifindustryCoupon
                // later selects exactly such success rows with reason "5" to bind them to a
                // registering member. The JSON stored here is replaced by the later serialization
                // once the coupon code is set.
                couponDifindustrySendDetail.setSendStatus(SystemConstants.COUPON_DIFINDUSTRY_SEND_SUCCESS);
                couponDifindustrySendDetail.setMemberCode("1");
                couponDifindustrySendDetail.setSendFailReason("5");
                String couponEntityStr = JSONObject.toJSONString(entityPO);
                entityPO.setMemberCode(couponDifindustrySendDetail.getMemberCode());
                couponDifindustrySendDetail.setCouponEntityJson(couponEntityStr);
            }

            //是否扣减数量
            if (sendCouponDifindustryBo.getIsDeductionQuantity() == 1) {
                // Reserve-now path, taken when isDeductionQuantity is 1; the Byte must be non-null
                // since it is unboxed. A null or non-success result marks the detail failed with
                // reason "4", keeps it out of sendDetailPOList and entityPOList, queues it for
                // insertion as a new row and skips the expiry check.
                ResponseData<List<CouponDifindustrySendDetailPO>> quantityRecord = couponDifindustryQuantityRecordService.addOrUpdateCouponDifindustryQuantityRecord(sourceBusinessId, t.getMemberCode());
                log.info("quantityRecord:{}", JSON.toJSON(quantityRecord));
                if (quantityRecord == null || SysResponseEnum.SUCCESS.getCode() != quantityRecord.getCode()) {
                    couponDifindustrySendDetail.setSendStatus(SystemConstants.COUPON_DIFINDUSTRY_SEND_FAILE);
                    couponDifindustrySendDetail.setSendFailReason("4");
                    isSave = false;
                    insertSendDetailPOList.add(couponDifindustrySendDetail);
                    continue;
                } else {
                    // The first reserved row supplies the code, the password from remark and its
                    // id, so the later updateBatch rewrites that row rather than adding one.
                    CouponDifindustrySendDetailPO data = quantityRecord.getData().get(0);
                    entityPO.setCouponCode(data.getCouponCode());
                    entityPO.setUsePassword(data.getRemark());
                    couponDifindustrySendDetail.setCouponDifindustrySendDetailId(data.getCouponDifindustrySendDetailId());
                }
            } else {
                // Already-reserved path, used by asyncBatchSendCounpon, which passes
                // isDeductionQuantity 0 and the reserved row's id; that row must exist.
                CouponDifindustrySendDetailPO data = couponDifindustrySendDetailPOMapper.selectByPrimaryKey(sendCouponDifindustryBo.getCouponDifindustrySendDetailId());
                entityPO.setCouponCode(data.getCouponCode());
                entityPO.setUsePassword(data.getRemark());
                couponDifindustrySendDetail.setCouponDifindustrySendDetailId(data.getCouponDifindustrySendDetailId());
            }

            //判断是否过期
            if (nowDate.after(entityPO.getValidDateEnd())) {
                // Expired on arrival: the entity is overdue and not inserted, the detail is failed
                // with reason "6"; the detail is still updated so the reserved row records the
                // failure.
                entityPO.setCouponStatus(SystemConstants.COUPON_STATUS_OVERDUE);
                couponDifindustrySendDetail.setSendStatus(SystemConstants.COUPON_DIFINDUSTRY_SEND_FAILE);
                couponDifindustrySendDetail.setSendFailReason("6");
                isSave = false;
            }
            // Serialized once code, password and status are final, so
            // registerSendDifindustryCoupon can rebuild the same entity from it; it holds no
            // entity id, because the insert comes later.
            String couponEntityStr = JSONObject.toJSONString(entityPO);
            couponDifindustrySendDetail.setCouponEntityJson(couponEntityStr);
            sendDetailPOList.add(couponDifindustrySendDetail);
            // Success status is set only here. Members A expired and B valid give sendDetailPOList
            // [A, B], entityPOList [B] and indexMap {1 → B's entity}.
            if (isSave) {
                couponDifindustrySendDetail.setSendStatus(SystemConstants.COUPON_DIFINDUSTRY_SEND_SUCCESS);
                entityPOList.add(entityPO);
                indexMap.put(sendDetailPOList.size() - 1, entityPO);
            }
        }

        //由业务id、品牌、券定义、批次号、会员码等组成的防重复key
        StringBuffer key = new StringBuffer("coupon:mqConsumer:difindustry:create:");
        // Key parts: business id and type, sending brand, definition, detail code, the first
        // member's code, source business id and the bo's guid. The first member is read from the
        // request list, which must be non-empty. Because setSendCouponByMq sets a fresh UUID per
        // call, the key repeats only when the same bo is processed again.
        key.append(requestVO.getBusinessId())
                .append(":")
                .append(requestVO.getBusinessType());
        key.append(":")
                .append(sysBrandId)
                .append(":")
                .append(definitionPo.getCouponDefinitionId());
        key.append(":")
                .append(requestVO.getBatchSendCodeDetail())
                .append(":")
                .append(requestVO.getMemberListManual().get(0).getMemberCode());
        key.append(":")
                .append(sourceBusinessId)
                .append(":")
                .append(sendCouponDifindustryBo.getGuid());

        //判断key重复
        if (redisTemplate.opsForValue().get(key.toString()) != null) {
            // A key already set returns FAILED with no data and writes nothing; if setNx then
            // still fails, another run set the key after the read, and BizException is thrown.
            log.error("异业券重复发放2:" + key.toString());
            return responseData;
        }
        if (!redisLock.setNx(key.toString(), 259200L)) {
            log.error("异业券重复发放:" + key.toString());
            throw new BizException(-1, "券重复发放");
        }

        //保存异业券
        if (!entityPOList.isEmpty()) {
            // Entities go in first so their generated ids, read from the same objects through
            // indexMap, exist before the detail rows are written.
            couponEntityPOMapper.insertBatch(entityPOList);
        }

        // Counts success detail rows, placeholders included.
        Integer sucessCount = 0;
        //保存明细
        if (!sendDetailPOList.isEmpty()) {

            // indexMap holds the same entity objects that were batch-inserted above, keyed by their
            // detail row's position in sendDetailPOList, and their ids are read back onto those rows.
            for (int i = 0; i < sendDetailPOList.size(); i++) {
                if (indexMap.containsKey(i)) {
                    CouponEntityPO couponEntityPO = indexMap.get(i);
                    sendDetailPOList.get(i).setCouponEntityId(couponEntityPO.getCouponEntityId());
                }
            }

            // Every row here carries a reserved row's id, so this updates existing rows.
            couponDifindustrySendDetailPOMapper.updateBatch(sendDetailPOList);
            Long count = sendDetailPOList.stream().filter(t -> SystemConstants.COUPON_DIFINDUSTRY_SEND_SUCCESS.equals(t.getSendStatus())).count();
            sucessCount = count.intValue();
        }

        //保存异常信息,没有券信息
        if (!insertSendDetailPOList.isEmpty()) {
            // Reservation failures have no row to update, so they are inserted as new detail rows
            // without an entity.
            couponDifindustrySendDetailPOMapper.insertBatch(insertSendDetailPOList);
        }
        Integer totalNumber = memberList.size();
        // The total counts every requested member, reservation failures included. Four members
        // with one reservation failure, one expired, one placeholder and one found give three rows
        // in sendDetailPOList, two of them success, so sucessCount 2 and failCount 4 - 2 = 2.
        Integer failCount = totalNumber - sucessCount;


        SendCouponBatchRequestVO sendCouponBatchRequestVO = new SendCouponBatchRequestVO();
        sendCouponBatchRequestVO.setTotalNumber(totalNumber);
        sendCouponBatchRequestVO.setSucessCount(sucessCount);
        sendCouponBatchRequestVO.setFailCount(failCount);
        // The duplicate-check key is handed back with the counts and the saved entities.
        sendCouponBatchRequestVO.setRedisKey(key.toString());
        sendCouponBatchRequestVO.setEntityPOList(entityPOList);
        sendCouponBatchRequestVO.setMemberListManual(memberListManual);

        responseData.setData(sendCouponBatchRequestVO);
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * Paged send details for the account's company and brand. Filters are built from type codes,
     * card number and phone, then the page is queried and each row gets the member phone, the
     * source brand name and optional masking.
     */
    @Override
    public ResponseData<PageInfo<CouponDifindustryVO>> selectDetailPage(CouponDifindustryVO vo, SysAccountPO sysAccountPo) {
        ResponseData responseData = new ResponseData(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        // PageHelper pages the next MyBatis query run on this thread. The remote member calls
        // before the detail query are not MyBatis queries, so the page still applies to
        // selectDetailPage; a mapper call added in between would take the page instead.
        PageHelper.startPage(vo.getPageNumber(), vo.getPageSize());
        // Account values overwrite any company or brand sent in vo.
        vo.setSysCompanyId(sysAccountPo.getSysCompanyId());
        vo.setSysBrandId(sysAccountPo.getBrandId());
        List<String> businessTypeList = new ArrayList<>();
        // Each type code adds the detail types of every matching CouponSendTypeEnum; codes with no
        // match add nothing.
        if (vo.getTypeList() != null && !vo.getTypeList().isEmpty()) {
            for (Integer key : vo.getTypeList()) {
                CouponSendTypeEnum[] values = CouponSendTypeEnum.values();
                for (CouponSendTypeEnum value : values) {

                    if (value.getCode().equals(key)) {
                        businessTypeList.addAll(value.getDetailTypes());
                    }
                }
            }
            vo.setBusinessTypeList(businessTypeList);
        }

        if (StringUtil.isNotBlank(vo.getSendCardNo())) {
            // Until a member is found the filter is the pool code "1", which the query excludes, so
            // a card or phone that matches no member lists nothing.
            vo.setSendMemberCode("1");
            // The card lookup is scoped to the account's brand; only a success response with data
            // replaces the placeholder code.
            ResponseData<GetMemberDeductionInfo> memberInfoByCardNo = memberInfoApiService.getMemberInfoByCardNo(vo.getSendCardNo(), sysAccountPo.getBrandId());
            if (memberInfoByCardNo != null && SysResponseEnum.SUCCESS.getCode() == memberInfoByCardNo.getCode()) {
                GetMemberDeductionInfo data = memberInfoByCardNo.getData();
                if (data != null) {
                    vo.setSendMemberCode(data.getMemberCode());
                }
            }
        }

        if (StringUtil.isNotBlank(vo.getSendMenberPhone())) {
            // Runs after the card filter and resets it to "1", so when both are given only the
            // phone decides, and a phone with no member lists nothing even if the card matched.
            vo.setSendMemberCode("1");
            MemberInfoModel memberInfoModel = new MemberInfoModel();
            memberInfoModel.setPhone(vo.getSendMenberPhone());
            memberInfoModel.setBrandId(sysAccountPo.getBrandId());
            memberInfoModel.setSysCompanyId(sysAccountPo.getSysCompanyId());
            ResponseData<MemberInfoModel> memberModel = memberInfoApiService.getMemberModel(memberInfoModel);
            if (memberModel != null && SysResponseEnum.SUCCESS.getCode() == memberModel.getCode()) {
                MemberInfoModel data = memberModel.getData();
                if (data != null) {
                    vo.setSendMemberCode(data.getMemberCode());
                }
            }
        }
        vo.setValid(SystemConstants.VALID);
        // Only sent and failed rows are listed, which leaves pool-status rows out.
        vo.setSendStautsList(Arrays.asList(SystemConstants.COUPON_DIFINDUSTRY_SEND_SUCCESS, SystemConstants.COUPON_DIFINDUSTRY_SEND_FAILE));
        // Also excludes rows whose send member code is the placeholder.
        vo.setNotSendMemberCode("1");
        List<CouponDifindustryVO> list = couponDifindustrySendDetailPOMapper.selectDetailPage(vo);
        PageInfo pageInfo = new PageInfo(list);

        //查询 会员信息
        if (list != null && list.size() > 0) {
            // 填充会员手机号 相关数据
            List<String> collect = list.stream().map(CouponDifindustrySendDetailPO::getSendMemberCode).collect(Collectors.toList());
            // One batch lookup for all member codes on the page; phones are filled in place on the
            // page's rows.
            if (collect != null && !collect.isEmpty()) {
                CouponMemberPo couponMemberPo = new CouponMemberPo();
                couponMemberPo.setBrandId(sysAccountPo.getBrandId());
                couponMemberPo.setSysCompanyId(sysAccountPo.getSysCompanyId());
                couponMemberPo.setMemberCodeList(collect);
                ResponseData<List<MemberInfoModel>> memberInfoByCodeList = memberInfoApiService.getMemberInfoByCodeList(couponMemberPo);
                if (memberInfoByCodeList != null && SysResponseEnum.SUCCESS.getCode() == memberInfoByCodeList.getCode()) {
                    List<MemberInfoModel> data = memberInfoByCodeList.getData();
                    if (data != null && !data.isEmpty()) {
                        // Repeated member codes keep the first model.
                        Map<String, MemberInfoModel> modelMap = data.stream().collect(Collectors.toMap(MemberInfoModel::getMemberCode, Function.identity(), (a, b) -> a));
                        list.forEach(t -> {
                            if (modelMap != null && modelMap.containsKey(t.getSendMemberCode())) {
                                MemberInfoModel memberInfoModel1 = modelMap.get(t.getSendMemberCode());
                                t.setSendMenberPhone(memberInfoModel1.getPhone());
                            }
                        });
                    }
                }
            }
            // 查询品牌
            List<Long> longList = list.stream().map(CouponDifindustrySendDetailPO::getSourceBrandId).collect(Collectors.toList());
            // Source brand names come from one batch call scoped to the account's company.
            SysBrandVo sysBrandVo = new SysBrandVo();
            sysBrandVo.setSysCompanyId(sysAccountPo.getSysCompanyId());
            sysBrandVo.setSysBrandIdList(longList);
            ResponseData<List<SysBrandPo>> barndListByBrandIds = brandServiceRpc.getBarndListByBrandIds(sysBrandVo);
            if (barndListByBrandIds != null && SysResponseEnum.SUCCESS.getCode() == barndListByBrandIds.getCode()) {
                List<SysBrandPo> data = barndListByBrandIds.getData();
                if (data != null && !data.isEmpty()) {
                    Map<Long, SysBrandPo> modelMap = data.stream().collect(Collectors.toMap(SysBrandPo::getSysBrandId, Function.identity(), (a, b) -> a));
                    list.forEach(t -> {
                        if (modelMap != null && modelMap.containsKey(t.getSourceBrandId())) {
                            SysBrandPo sourceBrand = modelMap.get(t.getSourceBrandId());
                            t.setSourceBrandName(sourceBrand.getBrandName());
                        }
                    });
                }
            }
            //是否需要脱敏
            boolean result = couponEntityService.getMemberDataDesensitizeByAccountConfig(sysAccountPo.getSysAccountId());
            // Masking runs after enrichment, so the phone filled in above is masked too.
            if (result) {
                for (CouponDifindustryVO resetVo : list) {
                    resetVo.setSendCardNo(DesensitizeUtil.encrypt(resetVo.getSendCardNo()));
                    resetVo.setSendMenberPhone(DesensitizeUtil.encrypt(resetVo.getSendMenberPhone()));
                }
            }
        }


        responseData.setData(pageInfo);
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * Delegates to couponManualService with the same arguments.
     */
    @Override
    public ResponseData<PageInfo<CouponDefinitionVO>> selectCouponDifindustryPage(CouponManualVO vo, SysAccountPO sysAccountPo) {
        return couponManualService.selectCouponDifindustryPage(vo, sysAccountPo);
    }

    /**
     * Binds parked coupons to a registering member. It finds the other-brand members returned by
     * getOtherBrandMember, selects valid success details sent to them from this brand with reason
     * "5", rebuilds each entity from its stored JSON with the new member code, updates existing
     * unused entities or inserts missing ones, sends sync messages per definition and rewrites the
     * details as bound.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public ResponseData<Boolean> registerSendDifindustryCoupon(CouponListByMemberCodeRequestVO vo) {
        log.info("开始调用registerSendDifindustryCoupon param:{}" + JacksonUtil.bean2Json(vo));
        // Data starts false.
        ResponseData<Boolean> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage(), false);
        //查询同一个手机号的所有品牌
        MemberInfoModel memberInfoModel = new MemberInfoModel();
        memberInfoModel.setMemberCode(vo.getMemberCode());
        memberInfoModel.setBrandId(vo.getSysBrandId());
        memberInfoModel.setSysCompanyId(vo.getSysCompanyId());
        // 使用memberCode查询其他品牌的会员
        ResponseData<List<MemberInfoModel>> otherBrandMember = memberInfoApiService.getOtherBrandMember(memberInfoModel);
        log.info("调用memberInfoApiService.getOtherBrandMember 结果:" + JacksonUtil.bean2Json(otherBrandMember));
        // Success code in both branches; data is true whenever other-brand members exist, even if
        // no detail row matched.
        if (otherBrandMember != null && SysResponseEnum.SUCCESS.getCode() == otherBrandMember.getCode() && otherBrandMember.getData() != null && !otherBrandMember.getData().isEmpty()) {
            List<MemberInfoModel> data = otherBrandMember.getData();
            List<String> collect = data.stream().map(MemberInfoModel::getMemberCode).collect(Collectors.toList());
            //批量查询同一个手机号对应的其他品牌会员发的异业券
            CouponDifindustrySendDetailPOExample example = new CouponDifindustrySendDetailPOExample();
            CouponDifindustrySendDetailPOExample.Criteria criteria = example.createCriteria();
            criteria.andSendMemberCodeIn(collect);
            criteria.andSysCompanyIdEqualTo(vo.getSysCompanyId());
            // The registering brand must be the source brand of the parked send.
            criteria.andSourceBrandIdEqualTo(vo.getSysBrandId());
            criteria.andValidEqualTo(SystemConstants.VALID);
            criteria.andSendStatusEqualTo(SystemConstants.COUPON_DIFINDUSTRY_SEND_SUCCESS);
            // Success status with reason "5" is exactly what consumeMqSendCoupon writes on its
            // placeholder path.
            criteria.andSendFailReasonEqualTo("5");
            List<CouponDifindustrySendDetailPO> list = couponDifindustrySendDetailPOMapper.selectByExampleWithBLOBs(example);
            log.info("调用registerSendDifindustryCoupon方法 需要同步异业券:" + JacksonUtil.bean2Json(list));

            if (list != null && !list.isEmpty()) {

                Date nowDate = new Date();

                Map<Long, CouponEntityPO> entityPOMap = null;
                // Rows carrying an entity id are checked against valid entities; rows without one,
                // or whose entity is not valid, go to the insert path.
                List<Long> entityIds = list.stream().filter(t -> t.getCouponEntityId() != null).map(CouponDifindustrySendDetailPO::getCouponEntityId).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(entityIds)) {
                    CouponEntityPOExample entityPOExample = new CouponEntityPOExample();
                    CouponEntityPOExample.Criteria poExampleCriteria = entityPOExample.createCriteria();
                    poExampleCriteria.andCouponEntityIdIn(entityIds);
                    poExampleCriteria.andValidEqualTo(true);
                    List<CouponEntityPO> couponEntityPOList = couponEntityPOMapper.selectByExample(entityPOExample);
                    if (CollectionUtils.isNotEmpty(couponEntityPOList)) {
                        // Duplicate ids keep the later entity.
                        entityPOMap = couponEntityPOList.stream().collect(Collectors.toMap(CouponEntityPO::getCouponEntityId, Function.identity(), (a, b) -> b));
                    }
                }
                List<CouponEntityPO> insertEntityPOList = new ArrayList<>();
                List<CouponEntityPO> updateEntityPOList = new ArrayList<>();
                Map<String, List<CouponEntityPO>> syncOfflineMap = new HashMap<>();
                Map<String, List<CouponEntityPO>> syncOnlineMap = new HashMap<>();
                Map<Integer, CouponEntityPO> indexMap = new HashMap<>();
                for (int i = 0; i < list.size(); i++) {
                    CouponDifindustrySendDetailPO been = list.get(i);
                    String couponEntityJson = been.getCouponEntityJson();
                    // The stored JSON must be present and hold a validity end date.
                    JSONObject jsonObject = JSONObject.parseObject(couponEntityJson);
                    CouponEntityPO entityPO = JSONObject.toJavaObject(jsonObject, CouponEntityPO.class);
                    entityPO.setMemberCode(vo.getMemberCode());

                    // A coupon whose window passed while parked is rebuilt as overdue.
                    if (nowDate.after(entityPO.getValidDateEnd())) {
                        entityPO.setCouponStatus(SystemConstants.COUPON_STATUS_OVERDUE);
                    }

                    // Every matched detail is rewritten as bound to the new member with its reason
                    // cleared, including those whose entity is already used and is left alone.
                    been.setSendStatus(SystemConstants.COUPON_DIFINDUSTRY_SEND_SUCCESS);
                    been.setSendFailReason(null);
                    been.setMemberCode(vo.getMemberCode());

                    indexMap.put(i, entityPO);
                    //实体表中已存在
                    if (null != entityPOMap && entityPOMap.containsKey(been.getCouponEntityId())) {
                        CouponEntityPO coupon = entityPOMap.get(been.getCouponEntityId());
                        // A used entity is neither reassigned nor synced.
                        if (!coupon.getCouponStatus().equals(SystemConstants.COUPON_STATUS_USED)) {
                            CouponEntityPO couponEntityPO = new CouponEntityPO();
                            couponEntityPO.setCouponEntityId(been.getCouponEntityId());
                            // Partial object: only the id and the new member code are set for the
                            // update.
                            couponEntityPO.setMemberCode(vo.getMemberCode());
                            updateEntityPOList.add(couponEntityPO);

                            // Groups by definition id so one sync pass covers a definition.
                            if (syncOnlineMap.containsKey(entityPO.getCouponDefinitionId())) {
                                List<CouponEntityPO> entityPOList = syncOnlineMap.get(entityPO.getCouponDefinitionId());
                                entityPOList.add(entityPO);
                            } else {
                                List<CouponEntityPO> entityPOList = new ArrayList<>();
                                entityPOList.add(entityPO);
                                syncOnlineMap.put(entityPO.getCouponDefinitionId(), entityPOList);
                            }
                        }
                    } else {
                        // No valid entity found: the rebuilt entity is inserted and queued for
                        // offline sync.
                        insertEntityPOList.add(entityPO);

                        if (syncOfflineMap.containsKey(entityPO.getCouponDefinitionId())) {
                            List<CouponEntityPO> entityPOList = syncOfflineMap.get(entityPO.getCouponDefinitionId());
                            entityPOList.add(entityPO);
                        } else {
                            List<CouponEntityPO> entityPOList = new ArrayList<>();
                            entityPOList.add(entityPO);
                            syncOfflineMap.put(entityPO.getCouponDefinitionId(), entityPOList);
                        }

                    }

                }

                //插入异业券
                if (!insertEntityPOList.isEmpty()) {
                    // insertBatch fills ids on the inserted objects, and the loop below copies ids
                    // from indexMap onto detail rows by position. The sync call after it is a
                    // this-call, so its @Async does not apply; it runs on this thread inside this
                    // transaction.
                    couponEntityPOMapper.insertBatch(insertEntityPOList);
                    //保存异业券id到发放明细
                    for (int i = 0; i < list.size(); i++) {
                        if (indexMap.containsKey(i)) {
                            CouponEntityPO couponEntityPO = indexMap.get(i);
                            //异业券id
                            list.get(i).setCouponEntityId(couponEntityPO.getCouponEntityId());
                        }
                    }

                    //插入异业券,需要发送线下消息，需要同步
                    registerSendDifindustryCouponSendMessage(syncOfflineMap, true, memberInfoModel);
                }

                //修改异业券
                if (!updateEntityPOList.isEmpty()) {
                    // Reassigned entities are then synced with isSyncOffline false, so only online
                    // and integral definitions produce messages for them.
                    couponEntityPOMapper.updateBatchByPrimaryKey(updateEntityPOList);
                    //修改异业券，只同步线上券
                    registerSendDifindustryCouponSendMessage(syncOnlineMap, false, memberInfoModel);
                }

                //修改发券明细
                couponDifindustrySendDetailPOMapper.updateBatch(list);
            }

            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
            responseData.setData(true);
            log.info("结束调用registerSendDifindustryCoupon 发异业券结果:{}", JacksonUtil.bean2Json(responseData));
        } else {
            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
            log.info("调用registerSendDifindustryCoupon 没有查询到同手机号其他品牌的会员");
        }

        return responseData;
    }

    /**
     * Reserves one coupon per item from its manual task and then sends each item through MQ. An
     * unknown manual id fails the whole list. Read committed, so that each reservation sees the
     * pool rows that other callers have claimed and committed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_COMMITTED)
    public ResponseData<String> asyncBatchSendCounpon(List<SendCouponAsyncSimpleRequestVO> list) throws CouponException {
        // FAILED is returned only for a null or empty list; other failures throw.
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        if (list != null && !list.isEmpty()) {
            Map<Long, CouponManualPO> collectmap = null;
            // Manual ids may repeat; the IN query and the merge below keep one task per id.
            List<Long> collect = list.stream().map(SendCouponAsyncSimpleRequestVO::getManualId).collect(Collectors.toList());
            List<Long> couponIdList = new ArrayList<>();
            if (collect != null && !collect.isEmpty()) {
                CouponManualPOExample example = new CouponManualPOExample();
                CouponManualPOExample.Criteria criteria = example.createCriteria();
                criteria.andCouponManualIdIn(collect);
                List<CouponManualPO> couponManualPOS = couponManualPOMapper.selectByExample(example);
                collectmap = couponManualPOS.stream().collect(Collectors.toMap(CouponManualPO::getCouponManualId, Function.identity(), (a, b) -> a));
                // Each task's definition id string becomes a Long for the definition query.
                couponIdList = couponManualPOS.stream().map(t -> Long.valueOf(t.getCouponDefinitionId())).collect(Collectors.toList());
            }


            Map<Integer, Long> sendDetailIdMap = new HashMap<>();

            // All reservations happen before any send, so when the method runs through its
            // transactional proxy a CouponException for a later item rolls back the earlier
            // reservations and nothing is published. For items [A, B] with B's task unknown, A's
            // reservation is undone and no message goes out.
            for (int i = 0; i < list.size(); i++) {
                SendCouponAsyncSimpleRequestVO vo = list.get(i);
                if (collectmap != null && collectmap.containsKey(vo.getManualId())) {
                    //获取到一个转化券,在转化券中校验数量
                    CouponDefinitionVO recordPO = new CouponDefinitionVO();
                    recordPO.setManualId(vo.getManualId());
                    // One coupon per item.
                    recordPO.setTotalQuantiy(1);
                    recordPO.setSendGuideId(vo.getSendGuideId());
                    recordPO.setCouponQuotaId(vo.getCouponQuotaId());
                    recordPO.setMemberCode(vo.getMemberCode());
                    ResponseData<List<CouponDifindustrySendDetailPO>> quantityRecord = couponDifindustryQuantityRecordService.addOrUpdateCouponDifindustryQuantityRecord(recordPO);
                    // Only the FAILED code aborts. Any other code falls
                    // through to getData().get(0), which needs at least one returned detail row.
                    if (SysResponseEnum.FAILED.getCode() == quantityRecord.getCode()) {
                        throw new CouponException("超出兑换券数量限制");
                    }
                    // The reserved row id is kept by index for the send step.
                    CouponDifindustrySendDetailPO data = quantityRecord.getData().get(0);
                    sendDetailIdMap.put(i, data.getCouponDifindustrySendDetailId());
                } else {
                    // An unknown manual id fails all items, including ones already reserved in
                    // this call.
                    throw new CouponException(SysResponseEnum.OPERATE_FAILED_DATA_NOT_EXISTS.getMessage());
                }
            }

            // One query loads every definition; repeated definition ids yield one row each.
            CouponDefinitionPOExample example = new CouponDefinitionPOExample();
            CouponDefinitionPOExample.Criteria criteria = example.createCriteria();
            criteria.andCouponDefinitionIdIn(couponIdList);
            List<CouponDefinitionPO> couponDefinitionPOS = couponDefinitionPOMapper.selectByExample(example);
            Map<Long, CouponDefinitionPOWithBLOBs> couponMap = couponDefinitionPOS.stream().collect(Collectors.toMap(CouponDefinitionPO::getCouponDefinitionId, t -> {
                CouponDefinitionPOWithBLOBs coupon = new CouponDefinitionPOWithBLOBs();
                BeanUtils.copyProperties(t, coupon);
                return coupon;
            }));
            for (int i = 0; i < list.size(); i++) {
                SendCouponAsyncSimpleRequestVO vo = list.get(i);
                // Every index reaching this loop has a reserved id, since the first loop either
                // stored one or threw; so isDeductionQuantity is 0 here and consumeMqSendCoupon
                // reads the reserved row instead of reserving again.
                Byte isDeductionQuantity = sendDetailIdMap.containsKey(i) ? (byte) 0 : (byte) 1;
                //通过MQ发券
                setSendCouponByMq(vo, collectmap, couponMap, isDeductionQuantity, sendDetailIdMap.get(i));
                // Set inside the loop, so it is success once the first item has been handed to
                // setSendCouponByMq.
                responseData.setCode(SysResponseEnum.SUCCESS.getCode());
                responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
            }

        }
        return responseData;
    }

    /**
     * Returns the definition behind a send detail with its validity dates replaced by the detail's
     * own, which consumeMqSendCoupon copied from the per-member entity. A missing detail returns
     * FAILED with no data.
     */
    @Override
    public ResponseData<CouponDefinitionPO> findBycouponDifindustrySendDetailId(Long couponDifindustrySendDetailId) {
        ResponseData<CouponDefinitionPO> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        CouponDifindustrySendDetailPO couponDifindustrySendDetailPO = couponDifindustrySendDetailPOMapper.selectByPrimaryKey(couponDifindustrySendDetailId);
        if (couponDifindustrySendDetailPO != null) {
            String couponDefinitionId = couponDifindustrySendDetailPO.getCouponDefinitionId();
            // The detail stores the definition id as a string; it must parse as a long.
            Long id = Long.valueOf(couponDefinitionId);
            CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs = couponDefinitionPOMapper.selectByPrimaryKey(id);
            CouponDefinitionPO couponDefinitionPO = new CouponDefinitionPO();
            BeanUtils.copyProperties(couponDefinitionPOWithBLOBs, couponDefinitionPO);
            couponDefinitionPO.setValidDateStart(couponDifindustrySendDetailPO.getValidDateStart());
            couponDefinitionPO.setValidDateEnd(couponDifindustrySendDetailPO.getValidDateEnd());
            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
            responseData.setData(couponDefinitionPO);
        }
        return responseData;
    }

    /**
     * Like findBycouponDifindustrySendDetailId, and also attaches the coupon entity when the
     * detail references one; a detail without an entity id returns the definition alone.
     */
    @Override
    public ResponseData<CouponDetailResponseVO> findCouponByDifindustrySendDetailId(Long couponDifindustrySendDetailId) {
        ResponseData<CouponDetailResponseVO> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        CouponDifindustrySendDetailPO couponDifindustrySendDetailPO = couponDifindustrySendDetailPOMapper.selectByPrimaryKey(couponDifindustrySendDetailId);
        if (couponDifindustrySendDetailPO != null) {
            CouponDetailResponseVO vo = new CouponDetailResponseVO();

            String couponDefinitionId = couponDifindustrySendDetailPO.getCouponDefinitionId();
            Long id = Long.valueOf(couponDefinitionId);
            CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs = couponDefinitionPOMapper.selectByPrimaryKey(id);
            CouponDefinitionPO couponDefinitionPO = new CouponDefinitionPO();
            BeanUtils.copyProperties(couponDefinitionPOWithBLOBs, couponDefinitionPO);
            couponDefinitionPO.setValidDateStart(couponDifindustrySendDetailPO.getValidDateStart());
            couponDefinitionPO.setValidDateEnd(couponDifindustrySendDetailPO.getValidDateEnd());
            if (couponDifindustrySendDetailPO.getCouponEntityId() != null) {
                Long couponEntityId = couponDifindustrySendDetailPO.getCouponEntityId();
                CouponEntityPO couponEntityPO = couponEntityPOMapper.selectByPrimaryKey(couponEntityId);
                vo.setCouponEntityPO(couponEntityPO);
            }

            vo.setCouponDefinitionPO(couponDefinitionPO);
            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
            responseData.setData(vo);
        }
        return responseData;
    }

    /**
     * Sends one coupon to one member without a prior reservation. The task and its definition must
     * exist and the definition must not be stopped; a null status counts as active. The send goes
     * through setSendCouponByMq with isDeductionQuantity 1, so the reservation happens when
     * consumeMqSendCoupon processes the message.
     */
    @Override
    public ResponseData<String> asyncSimpleSendDifindustryCoupon(SendCouponAsyncSimpleRequestVO vo) {
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        CouponManualPO couponManualPO = couponManualPOMapper.selectByPrimaryKey(vo.getManualId());
        if (couponManualPO == null) {
            responseData.setMessage(SysResponseEnum.OPERATE_FAILED_DATA_NOT_EXISTS.getMessage());
            return responseData;
        }
        Map<Long, CouponManualPO> collectmap = new HashMap<>();
        collectmap.put(vo.getManualId(), couponManualPO);
        // The task stores the definition id as a string.
        Long couponId = Long.valueOf(couponManualPO.getCouponDefinitionId());
        //查询券定义校验是否停用
        CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs = couponDefinitionPOMapper.selectByPrimaryKey(couponId);
        if (couponDefinitionPOWithBLOBs == null) {
            responseData.setMessage(SysResponseEnum.OPERATE_FAILED_DATA_NOT_EXISTS.getMessage());
            return responseData;
        }
        if (Boolean.FALSE.equals(couponDefinitionPOWithBLOBs.getStatus())) {
            log.info("券定义被停用,不允许发券,券定义id={}", couponDefinitionPOWithBLOBs.getCouponDefinitionId());
            responseData.setCode(SysResponseEnum.COUPON_ALREADY_DEACTIVATE.getCode());
            responseData.setMessage(SysResponseEnum.COUPON_ALREADY_DEACTIVATE.getMessage());
            return responseData;
        }

        Map<Long, CouponDefinitionPOWithBLOBs> couponMap = new HashMap<>();
        couponMap.put(couponId, couponDefinitionPOWithBLOBs);

        //通过MQ发券
        setSendCouponByMq(vo, collectmap, couponMap, (byte) 1, null);
        // Success means the send was handed on, not that a coupon was created.
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * Returns the mapper's analysis rows for valid details, with whatever filters vo carries.
     */
    @Override
    public ResponseData<List<CouponDifindustryVO>> getDifindustryAnalysisByBusinessIdList(CouponDifindustryVO vo) {
        ResponseData<List<CouponDifindustryVO>> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        vo.setValid(SystemConstants.VALID);
        List<CouponDifindustryVO> list = couponDifindustrySendDetailPOMapper.getDifindustryAnalysisByBusinessIdList(vo);
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        responseData.setData(list);
        return responseData;
    }

    /**
     * Lists the members a business sent to. A name or card number is first turned into member
     * codes; then valid detail rows for the company, brand, business id and type are paged newest
     * first with placeholder code "1" excluded, and each row is returned with its send date and
     * the member's card, name and level where found.
     */
    @Override
    public ResponseData<PageInfo<CouponSendMemberListResponseVO>> findCouponSendMemberList(CouponSendMemberListRequestVO param) {
        ResponseData<PageInfo<CouponSendMemberListResponseVO>> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());

        List<String> memberCodeList = new ArrayList<>();
        // 将姓名转化成查询条件
        if (StringUtils.isNotEmpty(param.getName()) || StringUtils.isNotEmpty(param.getCardNo())) {
            MemberInfoApiModel memberInfoApiModel = new MemberInfoApiModel();
            memberInfoApiModel.setName(param.getName());
            memberInfoApiModel.setCardNo(param.getCardNo());
            memberInfoApiModel.setBrandId(param.getBrandId());
            memberInfoApiModel.setSysCompanyId(param.getSysCompanyId());
            // Set to 0 and incremented at the top of the loop, so the first request asks for page
            // 1.
            memberInfoApiModel.setPageNumber(0);
            memberInfoApiModel.setPageSize(1000);
            // Pages through 1000 members at a time until an empty page or a non-success response.
            // For 2350 matches, pages 1 to 3 return 1000, 1000 and 350 codes, and the empty page 4
            // ends the loop.
            while (true) {
                memberInfoApiModel.setPageNumber(memberInfoApiModel.getPageNumber() + 1);
                ResponseData<com.quatatec.utils.responseinfo.PageInfo<MemberInfoModel>> apiServiceMemberInfo = memberInfoApiService.getMemberInfo(memberInfoApiModel);
                if (apiServiceMemberInfo != null && SysResponseEnum.SUCCESS.getCode() == apiServiceMemberInfo.getCode()) {
                    if (apiServiceMemberInfo.getData() != null && apiServiceMemberInfo.getData().getList() != null && !apiServiceMemberInfo.getData().getList().isEmpty()) {
                        List<MemberInfoModel> memberList = apiServiceMemberInfo.getData().getList();
                        List<String> collect = memberList.stream().map(MemberInfoModel::getMemberCode).collect(Collectors.toList());
                        memberCodeList.addAll(collect);
                    } else {
                        break;
                    }

                } else {
                    break;
                }
            }
            // A filter that matches nobody returns an empty success page without querying details.
            if (CollectionUtils.isEmpty(memberCodeList)) {
                PageInfo<CouponSendMemberListResponseVO> pageInfo = new PageInfo<>(new ArrayList<>());
                responseData.setData(pageInfo);
                responseData.setCode(SysResponseEnum.SUCCESS.getCode());
                responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
                return responseData;
            }
        }

        CouponDifindustrySendDetailPOExample example = new CouponDifindustrySendDetailPOExample();
        CouponDifindustrySendDetailPOExample.Criteria criteria = example.createCriteria();
        criteria.andValidEqualTo(SystemConstants.VALID);
        criteria.andSysCompanyIdEqualTo(param.getSysCompanyId());
        criteria.andSysBrandIdEqualTo(param.getBrandId());
        criteria.andBusinessIdEqualTo(param.getSendBusinessId());
        criteria.andBusinessTypeEqualTo(param.getSendType());
        // The member-code condition is added only when the name or card filter produced codes.
        if (CollectionUtils.isNotEmpty(memberCodeList)) {
            criteria.andSendMemberCodeIn(memberCodeList);
        }
        criteria.andSendMemberCodeNotEqualTo("1");
        example.setOrderByClause("create_date DESC");
        // Started just before the only MyBatis query here so the page applies to it.
        PageHelper.startPage(param.getPageNumber(), param.getPageSize());
        List<CouponDifindustrySendDetailPO> list = couponDifindustrySendDetailPOMapper.selectByExample(example);
        PageInfo pageInfoList = new PageInfo(list);
        List<CouponSendMemberListResponseVO> responseList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            Map<String, CompanyMemberInfoBo> collectMap = null;
            // Reused for the codes on the current page, which feed one batch member lookup.
            memberCodeList = list.stream().map(CouponDifindustrySendDetailPO::getSendMemberCode).collect(Collectors.toList());

            CouponMemberPo couponMemberPo = new CouponMemberPo();
            couponMemberPo.setMemberCodeList(memberCodeList);
            couponMemberPo.setBrandId(param.getBrandId());
            ResponseData<List<CompanyMemberInfoBo>> memberListResult = memberInfoApiService.getCompanyWxMemberInfo(couponMemberPo);
            if (memberListResult != null && SysResponseEnum.SUCCESS.getCode() == memberListResult.getCode() && CollectionUtils.isNotEmpty(memberListResult.getData())) {
                List<CompanyMemberInfoBo> memberList = memberListResult.getData();
                // Repeated member codes keep the later record.
                collectMap = memberList.stream().collect(Collectors.toMap(CompanyMemberInfoBo::getMemberCode, Function.identity(), (a, b) -> b));
            }
            Map<String, CompanyMemberInfoBo> finalCollectMap = collectMap;
            responseList = list.stream().map(t -> {
                CouponSendMemberListResponseVO vo = new CouponSendMemberListResponseVO();
                vo.setSendDate(t.getCreateDate());
                if (finalCollectMap != null && finalCollectMap.containsKey(t.getSendMemberCode())) {
                    CompanyMemberInfoBo member = finalCollectMap.get(t.getSendMemberCode());
                    vo.setCardNo(member.getCardNo());
                    vo.setMemberName(member.getName());
                    vo.setLevelName(member.getLevelName());
                }
                return vo;
            }).collect(Collectors.toList());

        }
        // The response list is a plain list, so a PageInfo over it would describe only itself; the
        // paging fields of the real query are copied over.
        PageInfo<CouponSendMemberListResponseVO> pageInfo = new PageInfo<>(responseList);
        pageInfo.setPageNum(pageInfoList.getPageNum());
        pageInfo.setPageSize(pageInfoList.getPageSize());
        pageInfo.setSize(pageInfoList.getSize());
        pageInfo.setPages(pageInfoList.getPages());
        pageInfo.setPrePage(pageInfoList.getPrePage());
        pageInfo.setNextPage(pageInfoList.getNextPage());
        pageInfo.setTotal(pageInfoList.getTotal());
        responseData.setData(pageInfo);
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * Lists parked difindustry coupons for the other-brand members returned by
     * getOtherBrandMember, paged, with each row's mini-program app id filled by brand. When no
     * such member is found, memberCodeList is left unset and the mapper query runs with the other
     * filters.
     */
    @Override
    public ResponseData<PageInfo<CouponEntityAndDefinitionVO>> getOtherBrandDifindustryCoupon(CouponListByMemberCodeRequestVO vo) {
        ResponseData<PageInfo<CouponEntityAndDefinitionVO>> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());

        //查询同一个手机号的所有品牌
        MemberInfoModel memberInfoModel = new MemberInfoModel();
        memberInfoModel.setMemberCode(vo.getMemberCode());
        memberInfoModel.setBrandId(vo.getSysBrandId());
        memberInfoModel.setSysCompanyId(vo.getSysCompanyId());
        ResponseData<List<MemberInfoModel>> otherBrandMember = memberInfoApiService.getOtherBrandMember(memberInfoModel);
        if (otherBrandMember != null && SysResponseEnum.SUCCESS.getCode() == otherBrandMember.getCode() && otherBrandMember.getData() != null && !otherBrandMember.getData().isEmpty()) {
            List<MemberInfoModel> data = otherBrandMember.getData();
            vo.setMemberCodeList(data);
        }

        // Started after the remote member lookup and right before the mapper query, which is the
        // query it pages.
        PageHelper.startPage(vo.getPageNumber(), vo.getPageSize());
        vo.setSendStatus(SystemConstants.COUPON_DIFINDUSTRY_SEND_SUCCESS);
        vo.setSendType(SendTypeEnum.SEND_COUPON_DIF.getCode());
        // The success status with reason "5" written by consumeMqSendCoupon's placeholder path;
        // unused, overdue and used coupons are all listed.
        vo.setSendFailReason("5");
        vo.setCouponStatusList(Arrays.asList(SystemConstants.COUPON_STATUS_UNUSED, SystemConstants.COUPON_STATUS_OVERDUE, SystemConstants.COUPON_STATUS_USED));
        // Passed to the mapper alongside vo as the placeholder member code.
        String defaultMemberCode = "1";
        List<CouponEntityAndDefinitionVO> list = couponDifindustrySendDetailPOMapper.getOtherBrandDifindustryCoupon(vo, defaultMemberCode);
        PageInfo pageInfo = null;
        if (list != null && !list.isEmpty()) {
            pageInfo = new PageInfo(list);
            // Distinct brand ids, so each brand's app is fetched once in a single call.
            List<Long> collect = list.stream().map(CouponEntityAndDefinitionVO::getSysBrandId).distinct().collect(Collectors.toList());
            ResponseData<List<WxPublicPO>> appByBrandList = wxMiniprgmServiceFeign.getPersionAppByBrandList(collect);
            if (appByBrandList != null && SysResponseEnum.SUCCESS.getCode() == appByBrandList.getCode()) {
                List<WxPublicPO> publicPOS = appByBrandList.getData();
                // Repeated brand ids keep the first app record.
                Map<Long, WxPublicPO> collectMap = publicPOS.stream().collect(Collectors.toMap(WxPublicPO::getSysBrandId, Function.identity(), (a, b) -> a));
                for (CouponEntityAndDefinitionVO been : list) {
                    if (collectMap != null && collectMap.containsKey(been.getSysBrandId())) {
                        WxPublicPO wxPublicPO = collectMap.get(been.getSysBrandId());
                        been.setAppId(wxPublicPO.getAppid());
                    }
                }
            }

        } else {
            // An empty result still returns success with an empty page.
            pageInfo = new PageInfo(new ArrayList<>());
        }
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        responseData.setData(pageInfo);
        return responseData;
    }

    /**
     * Reserves pool quantity for a guide distribution: the distribute flag is set on vo, and the
     * quantity service's code and message are passed back while its detail rows are dropped.
     */
    @Override
    public ResponseData<String> reduceDifindustryCouponQuantity(CouponDefinitionVO vo) {
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());

        vo.setIsdDistributeGuide(SystemConstants.DISTRIBUTE_COUPON_GUIDE);
        ResponseData<List<CouponDifindustrySendDetailPO>> listResponseData = couponDifindustryQuantityRecordService.addOrUpdateCouponDifindustryQuantityRecord(vo);
        responseData.setCode(listResponseData.getCode());
        responseData.setMessage(listResponseData.getMessage());
        return responseData;
    }

    @Override
    public ResponseData<String> releaseDifindustryCouponQuantity(SendCouponSimpleRequestVO vo) {
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        // Without guide ids nothing is released and FAILED is returned with a message.
        if (CollectionUtils.isEmpty(vo.getSendGuideIdList())) {
            responseData.setMessage("导购不能为空");
            return responseData;
        }
        CouponDefinitionVO record = new CouponDefinitionVO();
        record.setManualId(vo.getManualId());
        record.setSendGuideId(vo.getSendGuideId());
        // The quantity comes from sendCouponQuantity; the release flag, instead of the distribute
        // flag used in reduceDifindustryCouponQuantity, selects the other mode of the same
        // quantity service.
        record.setTotalQuantiy(vo.getSendCouponQuantity());
        record.setSendGuideIdList(vo.getSendGuideIdList());
        record.setCouponQuotaId(vo.getCouponQuotaId());
        record.setIsdDistributeGuide(SystemConstants.RELEASE_COUPON_GUIDE);
        ResponseData<List<CouponDifindustrySendDetailPO>> listResponseData = couponDifindustryQuantityRecordService.addOrUpdateCouponDifindustryQuantityRecord(record);
        responseData.setCode(listResponseData.getCode());
        responseData.setMessage(listResponseData.getMessage());
        return responseData;
    }

    /**
     * Wraps one single-member send into the bo and batch-record shape used by batch sends and
     * publishes it right away. The manual id must be in collectmap and its definition in
     * couponMap. The target brand goes to sysBrandId, the task's brand to sourceBrandId and the
     * task id to sourceBusinessId.
     */
    private void setSendCouponByMq(SendCouponAsyncSimpleRequestVO vo, Map<Long, CouponManualPO> collectmap, Map<Long, CouponDefinitionPOWithBLOBs> couponMap, Byte isDeductionQuantity, Long couponDifindustrySendDetailId) {
        CouponManualPO po = collectmap.get(vo.getManualId());
        String memberCode = vo.getMemberCode();
        Long brandId = vo.getBrandId();
        Long sourceBrandId = po.getSysBrandId();
        Long sysCompanyId = po.getSysCompanyId();
        SendCouponDifindustryBo sendCouponDifindustryBo = new SendCouponDifindustryBo();

        CouponDefinitionPOWithBLOBs coupon = couponMap.get(Long.valueOf(po.getCouponDefinitionId()));
        sendCouponDifindustryBo.setCouponDefinitionPOWithBLOBs(coupon);
        sendCouponDifindustryBo.setBatchNum(po.getBatchNum());
        sendCouponDifindustryBo.setSysCompanyId(sysCompanyId);
        sendCouponDifindustryBo.setSysBrandId(brandId);
        sendCouponDifindustryBo.setSourceBrandId(sourceBrandId);
        sendCouponDifindustryBo.setSourceBusinessId(po.getCouponManualId());
        // A fresh UUID per call is part of consumeMqSendCoupon's duplicate key, so two separate
        // calls for the same member and task do not block each other.
        sendCouponDifindustryBo.setGuid(UUID.randomUUID().toString());
        sendCouponDifindustryBo.setCouponDifindustrySendDetailId(couponDifindustrySendDetailId);

        SendCouponBatchRequestVO requestVO = new SendCouponBatchRequestVO();
        //请求信息
        List<MemberInfoSimpleVO> memberList = new ArrayList<>();

        // The member carries only a code; the specified-member path of
        // sendCouponBatchDifindustryNow replaces it with full member data, phone included, before
        // publishing.
        MemberInfoSimpleVO memberInfoSimpleVO = new MemberInfoSimpleVO();
        memberInfoSimpleVO.setMemberCode(memberCode);
        memberList.add(memberInfoSimpleVO);

        requestVO.setBusinessId(vo.getSendBussienId());
        requestVO.setBusinessType(vo.getSendType());
        requestVO.setBusinessName(vo.getBusinessName());
        requestVO.setSysCompanyId(sysCompanyId);
        requestVO.setSysBrandId(brandId);
        // The detail code here is the definition id rather than a generated code.
        requestVO.setBatchSendCodeDetail(coupon.getCouponDefinitionId());
        requestVO.setCouponDefinitionId(coupon.getCouponDefinitionId());
        requestVO.setMemberListManual(memberList);
        sendCouponDifindustryBo.setRequestVO(requestVO);
        sendCouponDifindustryBo.setIsDeductionQuantity(isDeductionQuantity);

        CouponBatchSendRecordPO boBatchPO = new CouponBatchSendRecordPO();
        // Copies matching request fields into a batch record that is not saved. Its bizType picks
        // the path in sendCouponBatchDifindustryNow: the batch code selects the member-search
        // path, anything else the specified-member path.
        BeanUtils.copyProperties(requestVO, boBatchPO);
        boBatchPO.setBizType(vo.getSendType());
        // Cursor 0, read only by the member-search path.
        Long mqMbrMemberId = 0L;
        sendCouponBatchDifindustryNow(sendCouponDifindustryBo, boBatchPO, mqMbrMemberId);
    }

    /**
     * 注册会员后发送异业券同步消息
     *
     * @param map 券定义id对应的异业券
     */
    @Async
    public void registerSendDifindustryCouponSendMessage(Map<String, List<CouponEntityPO>> map, Boolean isSyncOffline, MemberInfoModel m) {
        // Re-reads the member with the model built by registerSendDifindustryCoupon; the response
        // and its data must be non-null. Per definition, online or integral definitions get one
        // message holding all of the group's entities; other channels get one offline message per
        // entity, and only when isSyncOffline is true. A group of two entities under an offline
        // definition sends two messages with true and none with false.
        ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(m);
        MemberInfoModel data = singleMemberModel.getData();
        List<MemberInfoSimpleVO> memberList = new ArrayList<>();
        MemberInfoSimpleVO memberInfoSimpleVO = new MemberInfoSimpleVO();
        BeanUtils.copyProperties(data, memberInfoSimpleVO);
        memberList.add(memberInfoSimpleVO);
        for (Map.Entry<String, List<CouponEntityPO>> entry : map.entrySet()) {
            String couponDefinitionId = entry.getKey();
            // Keys are definition ids written as strings by consumeMqSendCoupon, so they parse as
            // longs.
            long id = Long.parseLong(couponDefinitionId);
            List<CouponEntityPO> entityPOList = entry.getValue();
            CouponDefinitionPOWithBLOBs definitionPO = couponDefinitionPOMapper.selectByPrimaryKey(id);
            String topic = TopicEnum.getTopic(1);
            String tags = RocketMQConstants.TAG_DIFINDUSTRY_COUPON;
            //线上券
            if (SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPO.getUseChannel()) || SystemConstants.USE_CHANNEL_INTEGRAL.equals(definitionPO.getUseChannel())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("definitionPO", JSONObject.toJSONString(definitionPO));
                jsonObject.put("entityPOList", JSONObject.toJSONString(entityPOList));
                rocketMQProducerService.sendWechatMessage(topic, tags, jsonObject, definitionPO.getSysCompanyId());
                log.info("TagOnlineSendCouponService线上券发送消息");
            } else {
                if (null != isSyncOffline && isSyncOffline) {
                    log.info("线上逻辑处理完成, 扔到第二层topic" + topic);
                    // One JSON object is reused; every iteration puts new batchPO, requestVO and
                    // entityPOList values before sending, so each message carries a single entity.
                    JSONObject jsonObjectMq = new JSONObject();
                    jsonObjectMq.put("definitionPO", JSONObject.toJSONString(definitionPO));
                    for (CouponEntityPO couponEntityPO : entityPOList) {
                        CouponBatchSendRecordPO couponBatchSendRecordPO = new CouponBatchSendRecordPO();
                        couponBatchSendRecordPO.setSysCompanyId(couponEntityPO.getSysCompanyId());
                        couponBatchSendRecordPO.setSysBrandId(couponEntityPO.getSysBrandId());
                        // The business id travels through bizCode as a string and is parsed back
                        // into businessId on the request.
                        couponBatchSendRecordPO.setBizCode(String.valueOf(couponEntityPO.getSendBusinessId()));
                        couponBatchSendRecordPO.setBizType(SendTypeEnum.SEND_COUPON_DIF.getCode());
                        jsonObjectMq.put("batchPO", JSONObject.toJSONString(couponBatchSendRecordPO));
                        SendCouponBatchRequestVO requestVO = new SendCouponBatchRequestVO();
                        BeanUtils.copyProperties(couponBatchSendRecordPO, requestVO);
                        requestVO.setCouponDefinitionId(definitionPO.getCouponDefinitionId());
                        requestVO.setBusinessId(Long.parseLong(couponBatchSendRecordPO.getBizCode()));
                        requestVO.setBusinessType(couponBatchSendRecordPO.getBizType());
                        // Each offline message gets a fresh detail code.
                        requestVO.setBatchSendCodeDetail(BusinessCodeUtil.getCouponBatchSendCodelong());
                        //设置发放会员信息
                        requestVO.setMemberListManual(memberList);
                        jsonObjectMq.put("requestVO", JSONObject.toJSONString(requestVO));
                        List<CouponEntityPO> arr = new ArrayList<>();
                        arr.add(couponEntityPO);
                        jsonObjectMq.put("entityPOList", JSONObject.toJSONString(arr));
                        rocketMQProducerService.sendOfflineMessage(topic, tags, jsonObjectMq, definitionPO.getSysCompanyId());
                    }

                }
            }

        }
    }

    /**
     * 批量发券逻辑执行
     *
     * @param businessId
     */
    @Async
    public void sendDifindustryCouponContinue(Long businessId, List<SendCouponDifindustryBo> list, CouponBatchSendRecordPO batchPO) {

        // Runs a batch send after commit. A Redis lock keyed by type and business id is taken; a
        // batch task also needs the lock and an mqState of 0, then its cursor is read and a
        // snapshot is stored and cleared on the task, and every definition is sent in list order
        // through sendCouponBatchDifindustryNow.
        String bizType = batchPO.getBizType();
        log.info("异步执行发券任务:" + businessId + ",发券类型" + bizType);
        //增加规则执行中的分布式锁
        StringBuffer stringBuffer = new StringBuffer("sendDifindustryCouponContinue_");
        stringBuffer.append("bizType:").append(bizType);
        stringBuffer.append("businessId:").append(businessId);
        // The lock result is checked only for batch tasks; runs of other types go ahead whether or
        // not it was acquired.
        boolean locked = redisLock.setNx(stringBuffer.toString(), 60L);
        Long mqMbrMemberId = 0L;
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(bizType)) {
            CouponManualPO manualPO = couponManualService.getCouponManualPoById(businessId);
            // Only a manual task whose mqState is exactly 0 is sent, by the run that got the lock.
            // Another run of the same task, a missing record, a null state or any other value ends
            // the run without sending.
            if (!locked || manualPO == null || manualPO.getMqState() == null || manualPO.getMqState() != 0) {
                log.info("发券任务已完成，不再执行");
                return;
            }
            // Read before the updates below, so the stored mbrMemberId is where sending resumes.
            mqMbrMemberId = manualPO.getMqMbrMemberId();
            Map<String, Object> map = new HashMap<>();
            map.put("businessId", businessId);
            map.put("businessType", bizType);
            map.put("sendCouponDifindustryBoList", list);
            map.put("batchPO", batchPO);
            // Order on the task record: store a JSON snapshot of the run, call updateMqMbrMemberId
            // with 0 and mode 2, then clear the snapshot; what mode 2 changes is decided by
            // CouponManualService.
            couponManualService.updateMqCouponJson(businessId, JSONObject.toJSONString(map));
            couponManualService.updateMqMbrMemberId(businessId, 0L, 2);
            couponManualService.updateMqCouponJson(businessId, "");
        }

        //逐个券定义发券
        for (int i = 0; i < list.size(); i++) {
            SendCouponDifindustryBo sendCouponDifindustryBo = list.get(i);
            // The cursor is passed by value, so each definition starts from the same stored
            // position rather than where the previous definition ended.
            sendCouponBatchDifindustryNow(sendCouponDifindustryBo, batchPO, mqMbrMemberId);
        }

    }


    /**
     * Publishes one definition's send. A stopped definition returns the deactivated code without
     * sending; a null status counts as active. A batch task walks the members matching its stored
     * condition page by page and publishes one message per member, saving progress after each; any
     * other type looks up the given members by code and publishes them in one message.
     */
    public ResponseData<String> sendCouponBatchDifindustryNow(SendCouponDifindustryBo sendCouponDifindustryBo, CouponBatchSendRecordPO boBatchPO, Long mqMbrMemberId) {
        ResponseData<String> responseData = new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.FAILED.getMessage());
        MembersInfoSearchVo searchVo = null;
        Long businessId = null;
        SendCouponBatchRequestVO sendCouponBatchRequestVO = sendCouponDifindustryBo.getRequestVO();
        CouponDefinitionPOWithBLOBs definitionPO = sendCouponDifindustryBo.getCouponDefinitionPOWithBLOBs();
        if (Boolean.FALSE.equals(definitionPO.getStatus())) {
            log.info("券定义被停用,不允许发券,券定义id={}", definitionPO.getCouponDefinitionId());
            responseData.setCode(SysResponseEnum.COUPON_ALREADY_DEACTIVATE.getCode());
            responseData.setMessage(SysResponseEnum.COUPON_ALREADY_DEACTIVATE.getMessage());
            return responseData;
        }

        //调用搜索引擎接口查询总量
        ResponseData<com.quatatec.utils.responseinfo.PageInfo<MembersInfoSearchPojo>> esFirstResult = null;
        // The path is picked by the record's bizType.
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(boBatchPO.getBizType())) {
            //非导购端发优惠券
            CouponManualPO manualPO = couponManualService.getCouponManualPoById(sendCouponBatchRequestVO.getBusinessId());
            // The task's member condition is stored as JSON for the search VO; the task must
            // exist.
            searchVo = JSONObject.toJavaObject(JSONObject.parseObject(manualPO.getMemberCondition()), MembersInfoSearchVo.class);
            searchVo.setPageNumber(SystemConstants.SEARCH_MEMBERS_PAGE_NUMBER);
            searchVo.setPageSize(SystemConstants.SEARCH_MEMBERS_PAGE_SIZE_TEM);
            searchVo.setSysCompanyId(sendCouponBatchRequestVO.getSysCompanyId());
            log.info("sendCouponBatchOfflineNow advancedSearch ent：" + JSONObject.toJSONString(searchVo));
            // The task id becomes the request's couponManualId; on the specified-member path it
            // stays null.
            businessId = manualPO.getCouponManualId();
            esFirstResult = membersAdvancedSearchApiService.advancedSearch(searchVo);
            log.info("sendDifinstryCouponBatchNow advancedSearch out：" + JSONObject.toJSONString(esFirstResult));
            // A null or FAILED total skips the loop and records the whole batch as failed.
            if (esFirstResult != null && esFirstResult.getCode() != SysResponseEnum.FAILED.getCode()) {
                // The total is narrowed to int.
                int totalNumber = new Long(esFirstResult.getData().getTotal()).intValue();

                StringBuffer key = new StringBuffer("coupon:mqConsumer:offLine:sum:");
                key.append(definitionPO.getCouponDefinitionId()).append("::").append(sendCouponBatchRequestVO.getBatchSendCodeDetail());
                // setNx lets only the first run for this definition and detail code write the send
                // count; a restarted run skips it.
                if (redisLock.setNx(key.toString(), 604800L)) {
                    updateSendNum(totalNumber, boBatchPO);
                }
                sendCouponBatchRequestVO.setTotalNumber(totalNumber);
                sendCouponBatchRequestVO.setCouponManualId(businessId);

                List<Order> orderList = new ArrayList<>();
                Order order = new Order();
                order.setDirection(DirectionEnum.ASC);
                // Ascending mbrMemberId order lets the last id of a page serve as the cursor for
                // the next.
                order.setProperty("mbrMemberId");
                orderList.add(order);
                searchVo.setOrders(orderList);
                //按会员id分段查询
                while (true) {
                    //需要发MQ
                    List<SearchRangRequest> searchRangRequestList = new ArrayList<>();
                    // Each page is bounded below by the cursor, so a resumed task continues from
                    // its stored progress.
                    SearchRangRequest searchRangRequest = new SearchRangRequest();
                    searchRangRequest.setMin(String.valueOf(mqMbrMemberId));
                    searchRangRequestList.add(searchRangRequest);
                    searchVo.setMbrMemberIdRanges(searchRangRequestList);
                    ResponseData<com.quatatec.utils.responseinfo.PageInfo<MemberInfoSimpleVO>> esResult = membersAdvancedSearchApiService.advancedSimpleSearch(searchVo);
                    if (SysResponseEnum.SUCCESS.getCode() == esResult.getCode()) {
                        List<MemberInfoSimpleVO> dataList = esResult.getData().getList();
                        // An empty page ends the run.
                        if (CollectionUtils.isEmpty(dataList)) {
                            return responseData;
                        } else {
                            for (MemberInfoSimpleVO memberInfoSimpleVO : dataList) {
                                List<MemberInfoSimpleVO> memberListManual = new ArrayList<>();
                                // Each message carries exactly one member: the request's member
                                // list is replaced before every send, and the bo is reused across
                                // messages.
                                memberListManual.add(memberInfoSimpleVO);
                                sendCouponBatchRequestVO.setMemberListManual(memberListManual);
                                SendResult sendResult = null;
                                // sendResult must be non-null for the log line.
                                sendResult = mqSendCouponService.sendDifindustryCoupon(sendCouponDifindustryBo, boBatchPO, totalNumber);
                                //发送成功后，更新发券进度
                                log.info("Send MQ is ok sendCouponBatchOfflineNow sendMQMessageId:!" + sendResult.getMsgId());
                                String bizType = boBatchPO.getBizType();
                                if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(bizType)) {
                                    // Progress goes to the task after each message: the member's
                                    // id with mode 1, and the task's member count grows by 1, so a
                                    // run stopped mid-page restarts from the stored id.
                                    couponManualService.updateMqMbrMemberId(Long.parseLong(boBatchPO.getBizCode()), memberInfoSimpleVO.getMbrMemberId(), 1);
                                    couponManualPOMapper.updateMemberCount(1, Long.parseLong(boBatchPO.getBizCode()));
                                }
                            }
                            // The next page starts from the last member of this one.
                            mqMbrMemberId = dataList.get(dataList.size() - 1).getMbrMemberId();
                        }

                    } else {
                        //查询出错
                        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
                        // A failed page query ends the run with success; progress already stored
                        // stays on the task.
                        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
                        return responseData;
                    }
                }
            }
            // Records the whole send as failed, using the record's sendNum as the count.
            updateSendCouponBatchException(boBatchPO, boBatchPO.getSendNum(), definitionPO);
            return responseData;
        } else {
            //指定会员发券
            SendCouponBatchRequestVO requestVO = sendCouponDifindustryBo.getRequestVO();
            // The request's member list must be non-null; its codes drive one lookup in the bo's
            // target brand.
            List<MemberInfoSimpleVO> memberListManual = requestVO.getMemberListManual();
            List<String> memberCodeList = memberListManual.stream().map(MemberInfoSimpleVO::getMemberCode).collect(Collectors.toList());

            CouponMemberPo couponMemberPo = new CouponMemberPo();
            couponMemberPo.setMemberCodeList(memberCodeList);
            couponMemberPo.setBrandId(sendCouponDifindustryBo.getSysBrandId());
            couponMemberPo.setSysCompanyId(sendCouponBatchRequestVO.getSysCompanyId());
            ResponseData<List<MemberInfoModel>> memberInfoByCodeList = memberInfoApiService.getMemberInfoByCodeList(couponMemberPo);
            // No member found means no message and still a success response.
            if (memberInfoByCodeList != null && SysResponseEnum.SUCCESS.getCode() == memberInfoByCodeList.getCode() && CollectionUtils.isNotEmpty(memberInfoByCodeList.getData())) {
                List<MemberInfoModel> data = memberInfoByCodeList.getData();
                // Phone and ids are copied because consumeMqSendCoupon looks members up by phone.
                List<MemberInfoSimpleVO> list = data.stream().map(t -> {
                    MemberInfoSimpleVO memberInfoSimpleVO1 = new MemberInfoSimpleVO();
                    memberInfoSimpleVO1.setMbrMemberId(t.getMbrMemberId());
                    memberInfoSimpleVO1.setPhone(t.getPhone());
                    memberInfoSimpleVO1.setMemberCode(t.getMemberCode());
                    memberInfoSimpleVO1.setCardNo(t.getCardNo());
                    memberInfoSimpleVO1.setErpId(t.getErpId());
                    memberInfoSimpleVO1.setOfflineCardNo(t.getOfflineCardNo());
                    return memberInfoSimpleVO1;
                }).collect(Collectors.toList());

                // The total is the number of members found, which may be below the number
                // requested.
                sendCouponBatchRequestVO.setTotalNumber(data.size());
                sendCouponBatchRequestVO.setCouponManualId(businessId);
                sendCouponBatchRequestVO.setMemberListManual(list);
                //推送MQ
                SendResult sendResult = mqSendCouponService.sendDifindustryCoupon(sendCouponDifindustryBo, boBatchPO, data.size());
                // One message holds all found members.
                log.info("sendDifinstryCouponBatchNow Mq发送结果：" + JSONObject.toJSONString(sendResult));
            }

        }
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        return responseData;
    }

    /**
     * 修改发送会员数量
     *
     * @param totalNumber
     */
    public void updateSendNum(Integer totalNumber, CouponBatchSendRecordPO batchPo) {
        // Only batch records get their send count written; other types are left unchanged.
        String bizType = batchPo.getBizType();
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(bizType)) {
            couponBatchSendRecordPOMapper.updateSendNum(totalNumber, batchPo.getCouponBatchSendRecordId());
        }
    }

    /**
     * 发券失败异常处理
     *
     * @param batchPo
     */
    public void updateSendCouponBatchException(CouponBatchSendRecordPO batchPo, Integer count, CouponDefinitionPO definitionPo) {
        // Batch records only: the record's fail count, the task's fail and sync-fail counts and
        // the part-fail task status are set. The sync-fail count equals count for offline or
        // any-channel definitions and 0 otherwise, so count 500 gives 500 and 500 for an offline
        // definition and 500 and 0 for an online one. bizCode must parse as the task id.
        String bizType = batchPo.getBizType();
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(bizType)) {
            couponBatchSendRecordPOMapper.updateFailNum(count, batchPo.getCouponBatchSendRecordId());
            //同步失败数
            int syncFailCount = 0;
            // getUseChannel must be non-null for these equals calls.
            if (definitionPo.getUseChannel().equals(SystemConstants.USE_CHANNEL_OFFLINE) || definitionPo.getUseChannel().equals(SystemConstants.USE_CHANNEL_ANY)) {
                syncFailCount = count;
            }
            couponManualPOMapper.updateCouponManualFailCount(count, syncFailCount, Long.parseLong(batchPo.getBizCode()));
            couponManualService.updateTaskStatus(Long.parseLong(batchPo.getBizCode()), CouponManualTaskStatusEnum.TASK_STATUS_PART_FAIL.getCode().byteValue());
        }
    }
}
