/*
 * Runs as a scheduled job that retries failed coupon sends, using a Redis counter shared across
 * runs to choose between two branches. On every third run it loads manual coupon tasks sent in the
 * last seven days that have MQ state 0 and a send-fail or partial-fail status. It rebuilds each
 * task's stored JSON into a retry object, sorts its two lists and hands it to the coupon manual
 * service. On other runs it resets MQ state 1 to 0 for all tasks in the same window, so they can
 * be picked up again. Whenever it returns, it reports success.
 */
package com.quatatec.couponservice.service.jobhandler;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.enums.CouponManualTaskStatusEnum;
import com.quatatec.couponfacade.models.bo.SendCouponFailContinueBO;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.po.CouponManualPOExample;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.utils.DateUtil;
import com.quatatec.couponservice.common.utils.ObjectConvertUtils;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.trace.annotation.TraceWeaving;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.handler.IJobHandler;
import com.xxl.job.core.handler.annotation.JobHandler;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@JobHandler("sendCouponFailContinueJobHandler")
@Component
public class SendCouponFailContinueJobHandler extends IJobHandler {
    private static final Logger log = LoggerFactory.getLogger(SendCouponFailContinueJobHandler.class);

    @Autowired
    private CouponManualPOMapper couponManualPOMapper;
    @Autowired
    private CouponManualService couponManualService;
    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * Key of the run counter; every job instance using the same Redis shares it, so the three-run
     * cycle counts all their runs together.
     */
    private String redisKey = "coupon:job:sendCouponFailContinue_key";

    @TraceWeaving
    @Override
    public ReturnT<String> execute(String param) throws Exception {
        log.info("start sendCouponFailContinueJobHandler execute method !");
        // The TTL is refreshed before the increment; if the key does not exist yet this does
        // nothing, and the increment then creates it without an expiry until the next run.
        redisTemplate.expire(redisKey, 1, TimeUnit.DAYS);
        ReturnT<String> returnT = new ReturnT<>();
        // 每运行3次进行一次重试，其余时候把MQ状态为1的任务重置为0
        if ((redisTemplate.opsForValue().increment(redisKey, 1L)) % 3 == 0L) {
            // 回调失败（25，45）且MQ状态为0的任务进行重试
            CouponManualPOExample example = new CouponManualPOExample();
            // Reached when the incremented counter is a multiple of 3: values 3, 6 and 9 come
            // here, while 1, 2, 4 and 5 take the reset branch. The send-time window includes both
            // ends, from seven days ago to now.
            example.createCriteria().andMqStateEqualTo(0)  // 0 发送失败
                    .andSendTimeGreaterThanOrEqualTo(DateUtil.addDay(new Date(), -7))
                    .andSendTimeLessThanOrEqualTo(new Date())
                    .andTaskStatusIn(Arrays.asList(CouponManualTaskStatusEnum.TASK_STATUS_SEND_FAIL.getCode().byteValue(), CouponManualTaskStatusEnum.TASK_STATUS_PART_FAIL.getCode().byteValue()));
            List<CouponManualPO> couponManualPOList = couponManualPOMapper.selectByExample(example);
            for (CouponManualPO couponManualPO : couponManualPOList) {
                // A task whose snapshot JSON is missing parses to null and is logged and skipped
                // below, as is one with either list empty.
                SendCouponFailContinueBO bo = JSONObject.parseObject(couponManualPO.getMqCouponJson(), SendCouponFailContinueBO.class);
                if (bo != null && !CollectionUtils.isEmpty(bo.getDefinitionPOList()) && !CollectionUtils.isEmpty(bo.getRequestVOList())) {
                    // 消息进行重试
                    ObjectConvertUtils.sort(bo.getDefinitionPOList());
                    // Both lists are sorted in place, so the service call receives them in sorted
                    // order.
                    ObjectConvertUtils.sort2(bo.getRequestVOList());
                    couponManualService.sendCouponFailContinue(bo);
                } else {
                    log.info("数据json为空，跳过" + couponManualPO.getCouponManualId());
                }
            }
        } else {
            // 把近7天MQ状态为1的任务重置为0，等待后续重试
            CouponManualPOExample example = new CouponManualPOExample();
            example.createCriteria().andMqStateEqualTo(1)  // 1 发送成功
                    .andSendTimeGreaterThanOrEqualTo(DateUtil.addDay(new Date(), -7))
                    .andSendTimeLessThanOrEqualTo(new Date());

            // A selective update writes only non-null fields, so each matching row has only its MQ
            // state set to 0, whatever its task status.
            CouponManualPO record = new CouponManualPO();
            record.setMqState(0);
            couponManualPOMapper.updateByExampleSelective(record, example);
        }
        log.info("end sendCouponFailContinueJobHandler execute method !");
        returnT.setCode(ReturnT.SUCCESS_CODE);
        returnT.setMsg(SysResponseEnum.SUCCESS.getMessage());
        return returnT;
    }
}
