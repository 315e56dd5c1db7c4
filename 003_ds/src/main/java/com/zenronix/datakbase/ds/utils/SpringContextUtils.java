/*
 * Spring bean that stores the application context in a static field so code outside the container
 * can look beans up by name or by type through the static getters.
 */
package com.zenronix.datakbase.ds.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringContextUtils implements ApplicationContextAware {
    //不考虑线程安全
    private static ApplicationContext applicationContext;
    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException{
        //赋值applicationContext
        if(applicationContext == null){
            // Only the first context is kept; getBean calls made before it is set throw
            // NullPointerException.
            applicationContext = context;
        }

    }
    //通过ID获取bean
    public static Object getBean(String beanId) {
        return applicationContext.getBean(beanId);
    }

    public static Object getBeanByClass(Class clazz) {
        return  applicationContext.getBean(clazz);
    }
}
