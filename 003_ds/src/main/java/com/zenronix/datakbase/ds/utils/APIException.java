/*
 * Carries a caught exception plus a map of named details, filled through chained setProperty
 * calls; MESSAGE and URL are key names for that map.
 */
package com.zenronix.datakbase.ds.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 异常信息对象
 */
public class APIException extends Exception{

    public static final String MESSAGE = "message";

    public static final String URL = "url";

    private Exception e;

    private Map<String,Object> messageMap;

    public APIException(Exception e) {
        this.e = e;
        this.messageMap = new HashMap<>();
    }

    public APIException setProperty(String key, Object value){
        messageMap.put(key,value);
        return this;
    }

    public String getProperty(String key){
        // A missing key or a null value throws NullPointerException here, so check hasProperty
        // first.
        return messageMap.get(key).toString();
    }

    public boolean hasProperty(String key){
        return  messageMap.containsKey(key) && messageMap.get(key) != null;
    }

    public Exception getE() {
        return e;
    }

    public void setE(Exception e) {
        this.e = e;
    }
}
