/*
 * Lists the configuration keys a package needs by reading Spring @Value annotations on the fields
 * of every class found under it, with placeholder braces removed and duplicates merged.
 */
package com.zenronix.datakbase.ds.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;

/**
 * 注解工具
 */
public class AnnotationUtil {


    /**
     * 获取指定包下的所有类
     */
    public static List<Class<?>> getClassList(String packageName) {
        return new ArrayList<>(ClassUtil.getClasses(packageName));
    }

    /**
     * 扫描配置
     */
    public static List<String> scanConfig(String packageName) {
        // A set, so a key used by several classes appears once; the returned list has no fixed
        // order.
        Set<String> configSet = new HashSet<>();
        List<Class<?>> classes = getClassList(packageName);
        for (Class<?> t: classes) {
            List<String> configNameList = scanConfigForClass(t);
            if(! configNameList.isEmpty()){
                configSet.addAll(configNameList);
            }
        }
        return new ArrayList<>(configSet);
    }

    /**
     * 扫描指定类下的配置
     */
    public static List<String> scanConfigForClass(Class t) {
        List<String> configNameList = new ArrayList<>();
        // getDeclaredFields returns only this class's own fields, so inherited @Value fields are
        // not scanned.
        Field []fields = t.getDeclaredFields();
        Value tmp;
        for (Field field : fields) {
            if((tmp = field.getAnnotation(Value.class)) != null){
                // Trims, then strips every "${" and "}", so " ${server.port} " becomes
                // "server.port".
                configNameList.add(tmp.value().trim().replace("${","").replace("}",""));
            }
        }
        return configNameList;
    }

}
