/*
 * Wraps a caught exception with a map of extra details, keyed by names such as URL and MESSAGE,
 * added through chained setProperty calls.
 */
package com.zenronix.datakbase.utils;

import java.util.HashMap;
import java.util.Map;

public class APIException extends Exception{
    public static final String URL = "url";
    public static final String MESSAGE = "message";

    private Exception e;

    private Map<String, Object> messageMap;

    public APIException(Exception e) {
        this.e = e;
        this.messageMap = new HashMap<>();
    }

    /**
     * Returns this for chaining; a repeated field replaces its earlier value.
     */
    public APIException setProperty(String field, Object message) {
        this.messageMap.put(field, message);
        return this;
    }

    public String getProperty(String field) {
        // A missing or null value throws NullPointerException here, so check hasProperty first.
        return this.messageMap.get(field).toString();
    }

    public boolean hasProperty(String field) {
        return this.messageMap.containsKey(field) && this.messageMap.get(field) != null;
    }

    public Exception getE() { return this.e; }

    public void setE(Exception e) { this.e = e; }
}
