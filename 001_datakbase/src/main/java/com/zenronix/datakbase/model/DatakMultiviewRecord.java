/*
 * Bean for a datak_multiview_record row. multiViewId is the key used by the selective update, and
 * ctOption maps to CT_OPTION, which is read as LONGVARCHAR.
 */
package com.zenronix.datakbase.model;

public class DatakMultiviewRecord extends BaseRecord {
    private Integer multiViewId;

    private String viewName;

    private String ctOption;

    public Integer getMultiViewId() {
        return multiViewId;
    }

    public void setMultiViewId(Integer multiViewId) {
        this.multiViewId = multiViewId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getCtOption() {
        return ctOption;
    }

    public void setCtOption(String ctOption) {
        this.ctOption = ctOption;
    }
}
