/*
 * Maps a database type code to the matching injected data-source service bean, so callers get one
 * of four singletons typed as DataSourceBase.
 */
package com.zenronix.datakbase.ds.service;

import com.zenronix.datakbase.ds.base.DataSourceBase;
import com.zenronix.datakbase.ds.base.SysConstant;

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
        // A null dbType makes the String switch throw NullPointerException. Any code other than
        // the four SysConstant values returns null, which callers must check before use.
        switch (dbType) {
            case SysConstant.DB_TYPE_MYSQL:
                return mysqlService;
            case SysConstant.DB_TYPE_ORACLE:
                return oracleService;
            case SysConstant.DB_TYPE_H2:
                return h2Service;
            case SysConstant.DB_TYPE_ES:
                return esService;
            default:
                return null;
        }
    }

}
