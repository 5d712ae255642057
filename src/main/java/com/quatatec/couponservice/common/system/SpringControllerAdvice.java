/*
 * For every controller under the controller package, each WebDataBinder may grow an indexed
 * collection parameter up to 10000 elements, instead of Spring's default 256, before an index is
 * rejected.
 */
package com.quatatec.couponservice.common.system;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice(basePackages = "com.quatatec.couponservice.controller")
public class SpringControllerAdvice {
    @InitBinder
    public void globalInitBinder(WebDataBinder binder) {
        // 指定springMvc一次绑定数组的最大大小
        binder.setAutoGrowCollectionLimit(10000);
    }
}
