/*
 * Calls DictService.init once the Spring Boot application has started, as an ApplicationRunner; an
 * exception thrown from init propagates out of run and aborts startup.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponservice.service.DictService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
// 值越小运行顺序越靠前
@Order(1)
public class SimosApplicationRunner implements ApplicationRunner {

    @Autowired
    DictService dictService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        dictService.init();
    }
}
