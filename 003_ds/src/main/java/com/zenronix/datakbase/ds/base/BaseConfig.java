/*
 * Spring bean that collects the datak.* settings: manager login credentials, an export flag,
 * connection details for an Excel database, a temp directory, a cube flag and the sizes for an
 * import thread pool. Each field is filled by @Value when the bean is created and read through its
 * getter, and the setters can override it afterwards. The Excel database URL is the only value
 * worked out on read: a {catalinaPath} placeholder in it is replaced with a folder next to the
 * deployed web application.
 */
package com.zenronix.datakbase.ds.base;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Service;

@ConfigurationProperties
@Service("BaseConfig")
public class BaseConfig {

    @Value("${datak.manager.userName}")
    private String loginUser;

    @Value("${datak.manager.password}")
    private String loginPwd;

    /**
     * Boxed Boolean, so isExport hands back the object as injected rather than a primitive.
     */
    @Value("${datak.dataSource.export}")
    private Boolean isExport;

    @Value("${datak.excelDb.url}")
    private String excelDbUrl;

    @Value("${datak.excelDb.username}")
    private String excelDbUserName;

    @Value("${datak.excelDb.password}")
    private String excelDbPwd;

    @Value("${datak.file.tmpDir}")
    private String excelTempPath;

    @Value("${datak.hasCube}")
    private Boolean hasCube;

    // 配置线程池数
    @Value("${datak.import.thread.pool.corePoolSize}")
    private int corePoolSize;

    @Value("${datak.import.thread.pool.maxPoolSize}")
    private int maxPoolSize;

    @Value("${datak.import.thread.pool.keepAliveSeconds}")
    private int keepAliveSeconds;

    @Value("${datak.import.thread.pool.queueCapaCity}")
    private int queueCapaCity;

    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public Boolean isExport() {
        return isExport;
    }

    public void setExport(Boolean export) {
        isExport = export;
    }

    public String getExcelDbUrl() {
        // The replacement happens on every call and the stored field keeps the placeholder, so a
        // URL passed to setExcelDbUrl with the placeholder is resolved the same way. Without the
        // placeholder the value is returned unchanged.
        if (excelDbUrl.contains("{catalinaPath}")) {
            String catalinaPath = getRootPath();
            return excelDbUrl.replace("{catalinaPath}", catalinaPath);
        }

        return excelDbUrl;
    }

    public void setExcelDbUrl(String excelDbUrl) {
        this.excelDbUrl = excelDbUrl;
    }

    public String getExcelDbUserName() {
        return excelDbUserName;
    }

    public void setExcelDbUserName(String excelDbUserName) {
        this.excelDbUserName = excelDbUserName;
    }

    public String getExcelDbPwd() {
        return excelDbPwd;
    }

    public void setExcelDbPwd(String excelDbPwd) {
        this.excelDbPwd = excelDbPwd;
    }

    private String getRootPath(){
        // Takes the URL of the classpath root, for example file:/srv/app/WEB-INF/classes/, keeps
        // its decoded path /srv/app/WEB-INF/classes/ and swaps WEB-INF/classes/ for data-source/,
        // giving /srv/app/data-source/. If the path has no WEB-INF/classes/ segment, the classpath
        // root path is returned as it is.
        String catalinaPath = URI.create(this.getClass().getResource("/").toString()).getSchemeSpecificPart().replaceAll("WEB-INF/classes/", "data-source/");
        return catalinaPath;
    }

    public String getExcelTempPath() {
        return excelTempPath;
    }

    public void setExcelTempPath(String excelTempPath) {
        this.excelTempPath = excelTempPath;
    }

    public Boolean getHasCube() {
        return hasCube;
    }

    public void setHasCube(Boolean hasCube) {
        this.hasCube = hasCube;
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public void setKeepAliveSeconds(int keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
    }

    public int getQueueCapaCity() {
        return queueCapaCity;
    }

    public void setQueueCapaCity(int queueCapaCity) {
        this.queueCapaCity = queueCapaCity;
    }
}
