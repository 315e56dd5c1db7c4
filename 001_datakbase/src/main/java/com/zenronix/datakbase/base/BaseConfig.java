/*
 * Collects the DSP data, role and user-property endpoint addresses and the HTTP read timeout from
 * configuration into one bean named BaseConfig, which @Value fills at startup. Each value stays a
 * raw string. The timeout reads the same property as APIConfig, so both beans start with the same
 * text.
 */
package com.zenronix.datakbase.base;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Service;

/**
 * Description:
 * 1 从配置文件读取到数据
 * 2 将数据放到相对应的对象中
 */
@ConfigurationProperties
@Service(value = "BaseConfig")
public class BaseConfig {
    /**
     * DSP数据接口地址
     */
    @Value("${dsp.data.api.url}")
    private  String dspDataApiUrl;

    /**
     * HTTP客户端读取超时时间
     */
    @Value("${httpclient.read.timeout}")
    private  String httpClientTimeOut;

    /**
     * 从DSP拿用户角色的URL
     */
    @Value("${service.url.role}")
    private  String dspRoleUrl;

    /**
     * 从dsp服获得用户权限等属性
     */
    @Value("${dsp.user.prop.url}")
    private  String dspUserPropUrl;

    public String getDspDataApiUrl() {
        return dspDataApiUrl;
    }

    /**
     * The bean is a singleton by default, so a value set here is seen by every later caller that
     * reads this bean.
     */
    public void setDspDataApiUrl(String dspDataApiUrl) {
        this.dspDataApiUrl = dspDataApiUrl;
    }

    /**
     * Returned as text; callers must parse it before using it as a number.
     */
    public String getHttpClientTimeOut() {
        return httpClientTimeOut;
    }

    public void setHttpClientTimeOut(String httpClientTimeOut) {
        this.httpClientTimeOut = httpClientTimeOut;
    }

    public String getDspRoleUrl() {
        return dspRoleUrl;
    }

    public void setDspRoleUrl(String dspRoleUrl) {
        this.dspRoleUrl = dspRoleUrl;
    }

    public String getDspUserPropUrl() {
        return dspUserPropUrl;
    }

    public void setDspUserPropUrl(String dspUserPropUrl) {
        this.dspUserPropUrl = dspUserPropUrl;
    }

}
