package com.quatatec.couponservice.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Looks beans up by name from code that Spring does not inject (message listeners pick the bean
 * named after a message tag).
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    /** The bean of that name; throws NoSuchBeanDefinitionException when there is none. */
    public static Object getBean(String name) {
        return context.getBean(name);
    }
}
