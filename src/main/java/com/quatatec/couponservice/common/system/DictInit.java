/*
 * Registered as a Spring Boot ApplicationRunner, so run is called once after the context has
 * started, receiving the command-line arguments; its body is empty.
 */
package com.quatatec.couponservice.common.system;

import com.quatatec.couponservice.service.DictService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class DictInit implements ApplicationRunner {

    @Autowired
    private DictService dictService;

    @Override
    public void run(ApplicationArguments applicationArguments) throws Exception {
    }
}
