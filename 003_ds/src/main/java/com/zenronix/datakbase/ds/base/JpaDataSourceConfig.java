/*
 * Binds the datak.datasource.* properties into the fields of a Spring configuration bean and
 * exposes each through a getter and setter. Two getters, getUrl and getInitScriptPath, swap the
 * token {catalinaPath} for a directory that getRootPath derives from the class path root. All
 * other getters return the stored value unchanged. The swap is done on each call and is never
 * written back to the field, so a value set through a setter that contains the token is resolved
 * too.
 */
package com.zenronix.datakbase.ds.base;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JpaDataSourceConfig {
    
    @Value("${datak.datasource.driver-class-name}")
    private String driver;

	@Value("${datak.datasource.url}")
    private String url;

    @Value("${datak.datasource.username}")
    private String username;

    @Value("${datak.datasource.password}")
    private String password;

    @Value("${datak.datasource.DbPath}")
    private String DbPath;

    /**
     * Spring converts the Boolean properties from their text, such as "true" or "false"; text it
     * cannot convert also stops the bean from being created.
     */
    @Value("${datak.datasource.continue-on-error}")
    private Boolean continueOnError;

    @Value("${datak.datasource.initialization-mode}")
    private String initializationMode;

    @Value("${datak.datasource.generate-ddl}")
    private Boolean generateDdl;

    @Value("${datak.datasource.hibernate.ddl-auto}")
    private String hibernateDDLAuto;

    @Value("${datak.datasource.hibernate.showSql}")
    private Boolean hibernateShowSql;

    @Value("${datak.datasource.hibernate.dialect}")
    private String hibernateDialect;

    @Value("${datak.datasource.initialize.scriptPath}")
    private String initScriptPath;

    @Value("${datak.datasource.initialize.scriptName}")
    private String initScriptName;

    @Value("${datak.datasource.initialize.able}")
    private Boolean initializeAble;

    @Value("${datak.datasource.test-while-idle}")
    private Boolean testWhileIdle;

    @Value("${datak.datasource.validation-query}")
    private String validationQuery;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		// Each occurrence of the literal token is replaced. For example,
		// "jdbc:h2:{catalinaPath}db" with a root of "/opt/app/data-source/" gives
		// "jdbc:h2:/opt/app/data-source/db".
		if (url.contains("{catalinaPath}")) {
			String catalinaPath = this.getRootPath();
			return url.replace("{catalinaPath}", catalinaPath);
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDbPath() {
		return DbPath;
	}

	public void setDbPath(String DbPath) {
		this.DbPath = DbPath;
	}

	public Boolean getContinueOnError() {
		return continueOnError;
	}

	public void setContinueOnError(Boolean continueOnError) {
		this.continueOnError = continueOnError;
	}

	public String getHibernateDDLAuto() {
		return hibernateDDLAuto;
	}

	public void setHibernateDDLAuto(String hibernateDDLAuto) {
		this.hibernateDDLAuto = hibernateDDLAuto;
	}

	public Boolean getHibernateShowSql() {
		return hibernateShowSql;
	}

	public void setHibernateShowSql(Boolean hibernateShowSql) {
		this.hibernateShowSql = hibernateShowSql;
	}

	public String getHibernateDialect() {
		return hibernateDialect;
	}

	public void setHibernateDialect(String hibernateDialect) {
		this.hibernateDialect = hibernateDialect;
	}

	public String getInitializationMode() {
		return initializationMode;
	}

	public void setInitializationMode(String initializationMode) {
		this.initializationMode = initializationMode;
	}

	public String getInitScriptPath() {
		// Applies the same substitution as getUrl to the script directory; initScriptName is
		// returned unchanged and is not joined onto this path here.
		if (initScriptPath.contains("{catalinaPath}")) {
			String catalinaPath = this.getRootPath();
			return initScriptPath.replace("{catalinaPath}", catalinaPath);
		}
		return initScriptPath;
	}

	public void setInitScriptPath(String initScriptPath) {
		this.initScriptPath = initScriptPath;
	}

	public String getInitScriptName() {
		return initScriptName;
	}

	public void setInitScriptName(String initScriptName) {
		this.initScriptName = initScriptName;
	}

	public Boolean getInitializeAble() {
		return initializeAble;
	}

	public void setInitializeAble(Boolean initializeAble) {
		this.initializeAble = initializeAble;
	}

	public Boolean getTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(Boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public Boolean getGenerateDdl() {
		return generateDdl;
	}

	public void setGenerateDdl(Boolean generateDdl) {
		this.generateDdl = generateDdl;
	}

	private String getRootPath() {
		// The class path root URL is turned into a URI, and its scheme-specific part is taken with
		// percent-escapes such as %20 decoded, so "file:/opt/app/WEB-INF/classes/" becomes
		// "/opt/app/WEB-INF/classes/". Each "WEB-INF/classes/" is then replaced with
		// "data-source/", giving "/opt/app/data-source/". A root that has no WEB-INF/classes
		// segment is returned without any swap.
		String catalinaPath = URI.create(getClass().getResource("/").toString()).getSchemeSpecificPart().replaceAll("WEB-INF/classes/", "data-source/");
		return catalinaPath;
	}
}
