/*
 * JPA entity mapped to datak_data_source, with Lombok @Data generating its accessors, equals,
 * hashCode and toString. Besides the connection columns it carries a JpaOption that is not
 * persisted and holds query conditions and ordering.
 */
package com.zenronix.datakbase.ds.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

/**
 * 数据源
 */
@Data
@Entity
@Table(name = "datak_data_source")
public class DatakDataSource {
    /**
     * The database assigns the id on insert (identity), so a new entity leaves it null until it is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    /** 数据源名称 */
    @Column(name = "name")
    private String name;

    /** 数据源类型：1 数据库，2 文件 */
    @Column(name = "type")
    private Integer type;

    /** 数据库类型：mysql、oracle、h2、elasticsearch */
    @Column(name = "db_type")
    private String dbType;

    /** 地址（h2 为 JDBC URL） */
    @Column(name = "ip")
    private String ip;

    /** 端口（h2 为表名） */
    @Column(name = "port")
    private String port;

    @Column(name = "user")
    private String user;

    @Column(name = "passwd")
    private String passwd;

    @Column(name = "db_name")
    private String dbName;

    @Column(name = "url")
    private String url;

    @Column(name = "create_user")
    private String createUser;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "state")
    private Integer state;

    /** 查询条件 */
    @Transient
    private JpaOption options;
}
