/*
 * Points JPA repository and entity scanning at the file module's packages. It also defines a
 * DataSourceInitializer that runs one SQL script from the file system against the application's
 * data source. The script location is the concatenation of two properties, and a third property
 * switches execution on or off.
 */
package com.zenronix.datakbase.file.base;

import java.io.File;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * 图片/小文件管理的数据库配置：文件实体与repository使用程序的数据源，按配置执行初始化脚本
 */
@Configuration
@EnableJpaRepositories(basePackages = {"com.zenronix.datakbase.file.dao"})
@EntityScan(basePackages = {"com.zenronix.datakbase.file.model"})
public class FileDBDataSourceConfig {
    private static final Logger log = LoggerFactory.getLogger(FileDBDataSourceConfig.class);

    @Value("${datak.file.initialize.scriptPath}")
    private String initScriptPath;

    @Value("${datak.file.initialize.scriptName}")
    private String initScriptName;

    @Value("${datak.file.initialize.able}")
    private Boolean initializeAble;

    /**
     * 执行初始化脚本（文件实体的INSERT），表由hibernate建好后再执行；
     * 重启时记录已存在，出错继续执行
     */
    @Bean("fileDataSourceInitializer")
    @DependsOn("entityManagerFactory")
    public DataSourceInitializer fileDataSourceInitializer(DataSource dataSource) {
        // Logs the joined script location and the enable flag at startup.
        log.info("initialize script {}, able: {}", initScriptPath + initScriptName, initializeAble);
        DataSourceInitializer dsInitializer = new DataSourceInitializer();
        dsInitializer.setDataSource(dataSource);
        ResourceDatabasePopulator dbPopulator = new ResourceDatabasePopulator();
        // A failing statement, such as an INSERT of a row already present after a restart, is
        // logged and skipped, so the rest of the script still runs.
        dbPopulator.setContinueOnError(true);
        dbPopulator.setSqlScriptEncoding("UTF-8");
        // Path and name are joined without a separator, so scriptPath must end with one, for
        // example /opt/sql/ plus init.sql.
        dbPopulator.addScript(new FileSystemResource(new File(initScriptPath + initScriptName)));
        dsInitializer.setDatabasePopulator(dbPopulator);
        // When the flag is false the initializer never runs the script.
        dsInitializer.setEnabled(initializeAble);
        return dsInitializer;
    }

    public String getInitScriptName() {
        return initScriptName;
    }
}
