package com.zenronix.datakbase.ds.service;

import com.zenronix.datakbase.ds.base.DataSourceBase;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 根据数据库类型获取对应的数据源服务
 *
 */
@Service
public class DataSourceServiceFactory {


    @Autowired
    private DataSourceMysqlService mysqlService;

    @Autowired
    private DataSourceOracleService oracleService;

    @Autowired
    private DataSourceH2Service h2Service;

    @Autowired
    private DataSourceESService esService;

    public DataSourceBase getDataSourceService(String dbType) {
        switch (dbType) {
            case "mysql":
                return mysqlService;
            case "oracle":
                return oracleService;
            case "h2":
                return h2Service;
            case "elasticsearch":
                return esService;
            default:
                return null;
        }
    }

}
