/*
 * Adds removeTime to the inherited share properties; the share provider inserts it into
 * datak_view_share_remove.
 */
package com.zenronix.datakbase.model;

import java.util.Date;

/**
 * 分享给所有人的报表被某用户移除的记录（表 datak_view_share_remove）
 */
public class DatakViewShareRemove extends DatakViewShare {
    private Date removeTime;

    public Date getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(Date removeTime) {
        this.removeTime = removeTime;
    }
}
