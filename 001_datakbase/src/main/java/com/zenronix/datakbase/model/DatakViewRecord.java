/*
 * Bean for a datak_view_record row. viewId is the key, viewInfo holds the LONGVARCHAR VIEW_INFO
 * content, and the inherited userId is what the per-user query matches.
 */
package com.zenronix.datakbase.model;

public class DatakViewRecord extends BaseRecord {
    private Integer viewId;

    private String viewName;

    private String viewInfo;

    private String imgUrl;

    public Integer getViewId() {
        return viewId;
    }

    public void setViewId(Integer viewId) {
        this.viewId = viewId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewInfo() {
        return viewInfo;
    }

    public void setViewInfo(String viewInfo) {
        this.viewInfo = viewInfo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
