/*
 * At startup, before the context is refreshed, checks that every key named by a @Value field under
 * com.zenronix is set, taking known keys from the configuration center, from
 * application.properties, or both. It prints keys with leading or trailing spaces as a warning and
 * stops the JVM if any required key is missing.
 */
package com.zenronix.datakbase.ds.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 配置工具
 */
public class PropertiesUtils implements ApplicationContextInitializer {

    public void initialize(ConfigurableApplicationContext configurableApplicationContext) {

    // 设置启动参数： -Dcheck=3，需要配置项检测，系统启动时，会检测配置项是否全部配置
    // -Dcheck=0，不进行配置项检测， 加快项目启动速度，但可能导致系统在运行过程中因配置项未配置而出异常
        int check = 0;
        // An absent -Dcheck gives null, so check stays 0 and the scan is skipped; -Dcheck with no
        // value gives "" and means 3; a non-numeric value makes Integer.valueOf throw.
        String checkArg = System.getProperty("check");
        if(StringUtils.isNotBlank(checkArg)){
            check = Integer.valueOf(checkArg);
        }else if("".equals(checkArg)){
            check = 3;
        }

        if(check == 0){
            return;
        }

        out("开始检测配置项...");

        Set<String> keySet = new HashSet<>();

        List<String> configList = AnnotationUtil.scanConfig("com.zenronix");

        // 检测配置中心配置项结果
        if(check >= 2){
            // check is read as two flags: 3 uses both sources, 2 only the center, 1 only the local
            // file; subtracting 2 turns 3 into 1, so the local check below also runs.
            Map<String,Object> props = ApplicationConfigurer.getProps();
            keySet.addAll(props.keySet());
            check = check - 2;
        }
        // 检测本地配置项结果
        if(check >= 1){
            InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("application.properties");
            if(null != is){
                Properties properties = new Properties();
                try (InputStream in = is) {
                    properties.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                keySet.addAll(properties.stringPropertyNames());
            }
        }

        // 检测是否有开头或结尾空格
        List<String>  hasBlankList = new ArrayList<>();
        for (String key : keySet) {
            // A key is flagged when trimming changes its length, e.g. "port " has 5 characters
            // against 4.
            if((key.length() != key.trim().length())){
                hasBlankList.add(key);
            }
        }
        if(!hasBlankList.isEmpty()){
            br();
            out("[警告]：以下配置项开头或结尾存在空格，为了系统安全运行请删除多余的空格");
            for (String key : hasBlankList) {
                out(key);
            }
            br();
        }

        // 查询是否有丢失项目
        List<String> lostList = new ArrayList<>();
        for (String key : configList) {
            if(!keySet.contains(key)){
                lostList.add(key);
            }
        }

        if(!lostList.isEmpty()){
            br();
            out("[警告]：缺失以下配置项，请检查配置中心或配置文件中是否已配置如下配置项");
            for (String key : lostList) {
                out(key);
            }
            out("[警告]：请检查配置项后再重新启动该应用");
            br();
            // Exits with status 0 right after printing, so the application does not start.
            System.exit(0);
        }

        out("配置项无误，开始启动应用...");
    }

    private void out(String str){
        System.out.println(str);
    }

    private void br(){
        out("-------------------------------------------------");
    }
}
