/*
 * Reads the xxl-job settings from properties and builds the Spring executor bean from them. Admin
 * addresses, executor ip and access token default to empty strings when the property is absent.
 * The appname, port, log path and retention days have no default, so startup fails if any of them
 * is missing.
 */
package com.quatatec.couponservice.common.config;

import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The xxl-job executor: registers the @JobHandler beans (sendCouponFailContinueJobHandler) and
 * listens on xxl.job.executor.port for the admin's calls.
 */
@Configuration
public class XxlJobConfig {

    @Value("${xxl.job.admin.addresses:}")
    private String adminAddresses;

    @Value("${xxl.job.executor.appname}")
    private String appName;

    @Value("${xxl.job.executor.ip:}")
    private String ip;

    /**
     * A primitive int, so the property must parse as an integer or binding fails.
     */
    @Value("${xxl.job.executor.port}")
    private int port;

    @Value("${xxl.job.accessToken:}")
    private String accessToken;

    @Value("${xxl.job.executor.logpath}")
    private String logPath;

    /**
     * Also bound to an int; a value that is not a number stops the context from starting.
     */
    @Value("${xxl.job.executor.logretentiondays}")
    private int logRetentionDays;

    @Bean
    public XxlJobSpringExecutor xxlJobExecutor() {
        XxlJobSpringExecutor executor = new XxlJobSpringExecutor();
        executor.setAdminAddresses(adminAddresses);
        executor.setAppName(appName);
        executor.setIp(ip);
        executor.setPort(port);
        executor.setAccessToken(accessToken);
        executor.setLogPath(logPath);
        executor.setLogRetentionDays(logRetentionDays);
        return executor;
    }
}
