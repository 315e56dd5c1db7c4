/*
 * Supplies userId, createTime and updateTime to the record classes. As inherited bean properties,
 * they take part in the selective SQL as USER_ID, CREATE_TIME and UPDATE_TIME.
 */
package com.zenronix.datakbase.model;

import java.util.Date;

/**
 * 报表、轮播、素材、素材分类共有的字段：所属用户、创建时间、更新时间
 */
public class BaseRecord {
    private String userId;

    private Date createTime;

    private Date updateTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
