/*
 * Bean for a datak_view_share row linking a report to a user it is shared with. viewId is a Long
 * bound as BIGINT, and shareUserId may be * for everyone.
 */
package com.zenronix.datakbase.model;

public class DatakViewShare {
    private String createUserId;

    private String shareUserId;

    private Long viewId;

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }
}
