/*
 * Spring bean that holds two service base URLs, read from the keys datas.cube.servcie.url and
 * datas.web.servcie.url, spelled exactly so, and returned unchanged by the getters.
 */
package com.zenronix.datakbase.ds.base;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Service;

@ConfigurationProperties
@Service("DatasSourceConfig")
public class DatasSourceConfig {

    //数据系统接口域名
    @Value("${datas.cube.servcie.url}")
    private String datasCubeServiceUrl;
    //数据系统接口域名
    @Value("${datas.web.servcie.url}")
    private String datasWebServiceUrl;

    public String getDatasCubeServiceUrl() {
        return datasCubeServiceUrl;
    }

    public void setDatasCubeServiceUrl(String datasCubeServiceUrl) {
        this.datasCubeServiceUrl = datasCubeServiceUrl;
    }

    public String getDatasWebServiceUrl() {
        return datasWebServiceUrl;
    }

    public void setDatasWebServiceUrl(String datasWebServiceUrl) {
        this.datasWebServiceUrl = datasWebServiceUrl;
    }
}
