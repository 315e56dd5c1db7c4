/*
 * Exposes the HTTP client read timeout from the httpclient.read.timeout property as a bean named
 * APIConfig. The value is kept as a string, so callers must convert it themselves.
 */
package com.zenronix.datakbase.base;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Service;

/**
 * Description:
 * External_api配置信息
 */
@ConfigurationProperties
@Service(value = "APIConfig")
public class APIConfig {
    /**
     * Startup fails if this property cannot be resolved, because the placeholder has no default.
     */
    @Value("${httpclient.read.timeout}")
    private  String httpClientTimeOut;

    public String getHttpClientTimeOut() {
        return httpClientTimeOut;
    }

    public void setHttpClientTimeOut(String httpClientTimeOut) {
        this.httpClientTimeOut = httpClientTimeOut;
    }
}
