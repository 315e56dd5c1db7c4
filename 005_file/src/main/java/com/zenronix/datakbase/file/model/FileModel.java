/*
 * JPA entity for a datak_file_model row that describes one stored upload. It holds a
 * database-generated id, an MD5 under a unique constraint, a relative storage path, the original
 * name, the uploader, an availability flag and a creation timestamp. Each field has a plain getter
 * and setter.
 */
package com.zenronix.datakbase.file.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 文件实体，记录上传文件的MD5、存储路径等信息
 * 每个字段都有@Column与get+字段名的getter，DataToScriptService据此生成INSERT脚本
 */
@Entity
@Table(name = "datak_file_model")
public class FileModel {

    /**
     * The identity id is null until the entity is first saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * 文件MD5
     */
    @Column(name = "md5", unique = true)
    private String MD5;

    /**
     * 文件相对存储路径
     */
    @Column(name = "path")
    private String path;

    /**
     * 文件名称
     */
    @Column(name = "file_name")
    private String fileName;

    /**
     * 上传人员的名字
     */
    @Column(name = "user_name")
    private String userName;

    /**
     * 是否可用
     */
    @Column(name = "use_able")
    private Boolean useAble;

    /**
     * TIMESTAMP keeps both date and time, not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_time")
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Boolean getUseAble() {
        return useAble;
    }

    public void setUseAble(Boolean useAble) {
        this.useAble = useAble;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
