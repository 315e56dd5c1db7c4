/*
 * Holds the Spring application context in a static field so code outside the container can look
 * beans up by name or class.
 */
package com.zenronix.datakbase.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringContextUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        // Only the first context is kept; later injections are ignored.
        if (SpringContextUtils.applicationContext == null) {
            SpringContextUtils.applicationContext = applicationContext;
        }

    }
    /**
     * 根据名称获取bean
     */
    public static Object getBean(String name) {
        // Throws NullPointerException if called before Spring has injected the context.
        return applicationContext.getBean(name);
    }

    public static Object getBeanByClass(Class clazz) {
        return applicationContext.getBean(clazz);
    }
}
