/*
 * Bean for a datak_material_classification row. classificationId is the key and is filled in after
 * a selective insert; the other non-null properties become columns such as CLASSIFICATION_NAME.
 */
package com.zenronix.datakbase.model;

public class DatakMaterialClassification extends BaseRecord {
    private Integer classificationId;

    private String classificationName;

    private Integer state;

    public Integer getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(Integer classificationId) {
        this.classificationId = classificationId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
