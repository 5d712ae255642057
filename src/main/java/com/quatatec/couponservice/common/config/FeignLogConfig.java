/*
 * Supplies the feign.Logger bean as a QjxFeignLogger, which Feign clients in this context use when
 * logging their calls.
 */
package com.quatatec.couponservice.common.config;

import feign.Logger;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FeignLogConfig {
    @Bean
    Logger QjxFeign() {
        return  new QjxFeignLogger();
    }
}
