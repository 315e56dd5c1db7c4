/*
 * Finds classes under a package by scanning every classpath root, both directories and jars, for
 * .class resources. It reads each class name from bytecode metadata and loads the class without
 * running its static initializers. If the scan itself fails, the error is logged and an empty set
 * is returned. A class that cannot be read, found or linked is logged and skipped.
 */
package com.zenronix.datakbase.ds.utils;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * 类工具
 */
public class ClassUtil {
    private static final Logger logger = LoggerFactory.getLogger(ClassUtil.class);

    /**
     * 获取类路径上（目录与jar包）指定包及其子包下的所有类
     */
    public static Set<Class<?>> getClasses(String packageName) {
        // The LinkedHashSet keeps resources in scan order and drops a class that appears in more
        // than one root.
        Set<Class<?>> classes = new LinkedHashSet<>();
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        MetadataReaderFactory readerFactory = new CachingMetadataReaderFactory(resolver);
        ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
        Resource[] resources;
        try {
            resources = resolver.getResources("classpath*:" + packageName.replace('.', '/') + "/**/*.class");
        } catch (IOException e) {
            logger.error("扫描包[{}]失败", packageName, e);
            return classes;
        }
        for (Resource resource : resources) {
            try {
                String className = readerFactory.getMetadataReader(resource).getClassMetadata().getClassName();
                // Passing initialize=false loads the class without triggering static
                // initialization.
                classes.add(Class.forName(className, false, classLoader));
            } catch (IOException | ClassNotFoundException | LinkageError e) {
                logger.warn("加载类[{}]失败", resource, e);
            }
        }
        return classes;
    }
}
