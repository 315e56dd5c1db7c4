/*
 * Spring configuration that sets up JPA persistence from JpaDataSourceConfig. It defines two Druid
 * pools: one built from Spring DataSourceProperties, marked primary and used for the startup SQL
 * script, and one configured directly that backs two entity manager factories and their JPA
 * transaction managers. The primary factory and transaction manager are the ones bound to the
 * repositories scanned under the package, and the second pair is registered under the names Spring
 * looks up by default. It also registers the H2 web console servlet. As a @Configuration class,
 * calls between its @Bean methods return the container's single instance rather than new objects.
 */
package com.zenronix.datakbase.ds.base;

import com.alibaba.druid.pool.DruidDataSource;
import com.zenronix.datakbase.ds.dao.BaseDataSourceRepositoryImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.h2.server.web.WebServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.jdbc.DataSourceInitializationMode;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Repositories in any subpackage use BaseDataSourceRepositoryImpl as their base class and are
 * bound to the dataK factory and transaction manager named here.
 */
@Configuration
@EnableJpaRepositories(basePackages = {"com.zenronix.datakbase.ds.*"},
        entityManagerFactoryRef="dataKDataSourceEntityManagerFactory",
        transactionManagerRef="dataKDataSourceTransactionManager",
        repositoryBaseClass = BaseDataSourceRepositoryImpl.class)
@Order(1)
@EnableTransactionManagement
public class JpaConfigurer {
    private static final Logger log = LoggerFactory.getLogger(JpaConfigurer.class);

    @Autowired
    private JpaDataSourceConfig config;

    /**
     * 根据JpaDataSourceConfig中的配置构建数据源属性
     *
     * @return
     */
    @Primary
    @Bean(name = "dataKDataSourceProperties")
    public DataSourceProperties dataKDataSourceProperties() {
        DataSourceProperties dataSourceProperties = new DataSourceProperties();
        dataSourceProperties.setType(DruidDataSource.class);
        dataSourceProperties.setDriverClassName(config.getDriver());
        dataSourceProperties.setUrl(config.getUrl());
        dataSourceProperties.setUsername(config.getUsername());
        dataSourceProperties.setPassword(config.getPassword());
        // initializationMode must exactly match a DataSourceInitializationMode constant such as
        // ALWAYS, EMBEDDED or NEVER, otherwise valueOf throws and the context fails to start.
        dataSourceProperties.setInitializationMode(DataSourceInitializationMode.valueOf(config.getInitializationMode()));
        dataSourceProperties.setContinueOnError(config.getContinueOnError());

        Map<String, String> xaProperties = new HashMap<String, String>();
        // getTestWhileIdle must not be null here, since toString is called on it.
        xaProperties.put("testWhileIdle", config.getTestWhileIdle().toString());
        xaProperties.put("validationQuery", config.getValidationQuery());
        DataSourceProperties.Xa xa = new DataSourceProperties.Xa();
        xa.setProperties(xaProperties);
        dataSourceProperties.setXa(xa);
        return dataSourceProperties;
    }

    @Bean(value = "druidDataSource", destroyMethod = "close")
    public DataSource druidDataSource() {
        // A pool separate from dataKDataSource, with its own connections. It opens 5 connections
        // at start and validates idle ones with the configured query when testWhileIdle is on.
        DruidDataSource datasource = new DruidDataSource();

        //configure and return the necessary JDBC properties
            datasource.setUrl(config.getUrl());
            datasource.setUsername(config.getUsername());
            datasource.setPassword(config.getPassword());
            datasource.setDriverClassName(config.getDriver());
            datasource.setInitialSize(5);
            datasource.setValidationQuery(config.getValidationQuery());
            datasource.setTestWhileIdle(config.getTestWhileIdle());
        return datasource;
    }

    @Primary
    @Bean(value = "dataKDataSource", destroyMethod = "close")
    public DataSource dataKDataSource() {
        // Calls the @Bean method, which returns the registered properties bean, then has Spring
        // Boot's builder create a Druid pool from its URL, driver and credentials.
        DataSourceProperties dataSourceProperties = dataKDataSourceProperties();
        return dataSourceProperties.initializeDataSourceBuilder().type(DruidDataSource.class).build();
    }

    @Bean("dataKDataSourceTransactionManager")
    @Primary
    public PlatformTransactionManager dataKDataSourceTransactionManager(EntityManagerFactoryBuilder builder) {
        JpaTransactionManager tm = new JpaTransactionManager();
        // getObject yields the EntityManagerFactory built by the factory bean. Setting the same
        // druidDataSource that the factory uses lets plain JDBC code in a transaction share its
        // connection.
        tm.setEntityManagerFactory(dataKDataSourceEntityManagerFactory(builder).getObject());
        tm.setDataSource(druidDataSource());
        return tm;
    }


    @PersistenceContext(
            name = "dataSourceUnitName"
    )
    @Bean("dataKDataSourceEntityManagerFactory")
    @Primary
    public LocalContainerEntityManagerFactoryBean dataKDataSourceEntityManagerFactory(
            EntityManagerFactoryBuilder factoryBuilder) {
        // Scans entities under the package on druidDataSource with the shared Hibernate settings;
        // the persistence unit name tells it apart from the second factory below.
        return factoryBuilder
                .dataSource(druidDataSource())
                .persistenceUnit("dataSourceUnitName")
                .packages("com.zenronix.datakbase.ds")
                .properties(hibernatePropertiesMap())
                .build();
    }


    @Bean("transactionManager")
    public PlatformTransactionManager transactionManager(EntityManagerFactoryBuilder builder){
        JpaTransactionManager tm = new JpaTransactionManager();
        // Same wiring as the primary manager but against the second factory, which shares the pool
        // and entity packages.
        tm.setEntityManagerFactory(entityManagerFactory(builder).getObject());
        tm.setDataSource(druidDataSource());
        return  tm;
    }


    @PersistenceContext(
            name = "entityManagerFactoryUnitName"
    )
    @Bean("entityManagerFactory")
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(
            EntityManagerFactoryBuilder factoryBuilder) {
        return factoryBuilder
                .dataSource(druidDataSource())
                .persistenceUnit("entityManagerFactoryUnitName")
                .packages("com.zenronix.datakbase.ds")
                .properties(hibernatePropertiesMap())
                .build();
    }


    /**
     * spring boot 的DataSourceInitializer配置：
     * 通过ResourceDatabasePopulator来执行sql文件，来实现数据库的schma的更新
     *
     * @return
     */
    @Bean("dataKDataSourceInitializer")
    @Primary
    public DataSourceInitializer dataKdataSourceInitializer() {
        // The script path is plain concatenation, so initScriptPath must end with a separator:
        // /opt/sql/ plus init.sql gives /opt/sql/init.sql, while /opt/sql would give
        // /opt/sqlinit.sql.
        log.info("begin executer initialize script {}...", config.getInitScriptPath()+config.getInitScriptName());
        DataSourceInitializer dsInitializer = new DataSourceInitializer();
        dsInitializer.setDataSource(dataKDataSource());
        ResourceDatabasePopulator dbPopulator = new ResourceDatabasePopulator();
        dbPopulator.setContinueOnError(config.getContinueOnError());//此设置来设置是否在某一sql执行出错的情况下继续执行
        dbPopulator.addScript(new FileSystemResource(new File(config.getInitScriptPath()+config.getInitScriptName())));
        dsInitializer.setDatabasePopulator(dbPopulator);
        // When disabled, the initializer runs nothing. When enabled, the script runs at startup
        // against dataKDataSource, not druidDataSource.
        dsInitializer.setEnabled(config.getInitializeAble());//是否执行初始化
        return dsInitializer;
    }

    /*************H2 控制台**************/
    @Bean
    public ServletRegistrationBean h2Servlet(@Value("${datak.h2.webAllowOthers:false}") boolean webAllowOthers) {
        WebServlet webServlet = new WebServlet();
        ServletRegistrationBean h2Servlet = new ServletRegistrationBean(webServlet);
        if (webAllowOthers) {
            h2Servlet.addInitParameter("webAllowOthers", "");  //datak.h2.webAllowOthers=true 时允许其他主机访问这个控制台，默认只允许本机
        }
        h2Servlet.setName("h2Servlet");
        // The console is served under /h2/ within this application's context path.
        h2Servlet.addUrlMappings(new String[]{
                "/h2/*"
        });
        return h2Servlet;
    }

    // Properties form of the same Hibernate settings, without the generate-ddl entry.
    private Properties hibernateProperties() {
        Properties properties = new Properties();
        properties.put("hibernate.hbm2ddl.auto", config.getHibernateDDLAuto());
        properties.put("hibernate.show_sql", config.getHibernateShowSql());
        properties.put("hibernate.dialect", config.getHibernateDialect());
        properties.put("hibernate.ejb.entitymanager_factory_name", "dataSourceEntityManager");
        return properties;
    }

    // Map passed to both entity manager factories. Besides the Hibernate keys it carries
    // generate-ddl from config, and both factories get the same entitymanager_factory_name.
    private Map<String, Object> hibernatePropertiesMap() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("hibernate.hbm2ddl.auto", config.getHibernateDDLAuto());
        properties.put("hibernate.show_sql", config.getHibernateShowSql());
        properties.put("hibernate.dialect", config.getHibernateDialect());
        properties.put("generate-ddl", config.getGenerateDdl());
        properties.put("hibernate.ejb.entitymanager_factory_name", "dataSourceEntityManager");
        return properties;
    }
}
