/*
 * Bean for a datak_material row. Each property maps to its column by the selective helpers'
 * camel-case to upper-underscore rule, e.g. materialUrl to MATERIAL_URL, and null properties are
 * left out of selective inserts and updates.
 */
package com.zenronix.datakbase.model;

public class DatakMaterial extends BaseRecord {
    private Integer materialId;

    private String materialName;

    private String materialUrl;

    /**
     * Matched by the example criteria, which can also select materials with no classification.
     */
    private Integer classificationId;

    private Integer state;

    public Integer getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Integer materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public Integer getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(Integer classificationId) {
        this.classificationId = classificationId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
