/*
 * Spring bean that exposes the HTTP client read timeout, injected from httpclient.read.timeout as
 * an unparsed string, so any reader must convert it to a number itself.
 */
package com.zenronix.datakbase.ds.base;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Service;

@ConfigurationProperties
@Service("APIConfig")
public class APIConfig {

    @Value("${httpclient.read.timeout}")
    private String httpClientTimeOut;

    public String getHttpClientTimeOut() {
        return httpClientTimeOut;
    }

    public void setHttpClientTimeOut(String httpClientTimeOut) {
        this.httpClientTimeOut = httpClientTimeOut;
    }
}
