package com.quatatec.couponservice.common.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes Feign's request and response lines to the service log (logger
 * "com.quatatec.couponservice.feign") at INFO. How much is written follows the Feign logger
 * level (feign.client.config.default.loggerLevel).
 */
public class QjxFeignLogger extends feign.Logger {

    private static final Logger log = LoggerFactory.getLogger("com.quatatec.couponservice.feign");

    @Override
    protected void log(String configKey, String format, Object... args) {
        if (log.isInfoEnabled()) {
            log.info(methodTag(configKey) + String.format(format, args));
        }
    }
}
