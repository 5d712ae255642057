/*
 * Handler name strings for the batch-send job and the coupon-expiry job.
 */
package com.quatatec.couponservice.common.constants;

public class JobHandlerConstants {

    public static final String SEND_BATCH_JOBHANDLER = "sendBatchJobHandler";

    public static final String SEND_EXPIRE_JOBHANDLER = "couponExpireJobHandler";

}
