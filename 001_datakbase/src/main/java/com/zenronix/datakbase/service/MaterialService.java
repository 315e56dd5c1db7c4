/*
 * Declares material management: paged name searches over classifications, and over materials
 * within one classification id. It also declares save and delete for each; both deletes take the
 * acting user id, and the classification delete also takes an int type.
 */
package com.zenronix.datakbase.service;

import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.model.DatakMaterial;
import com.zenronix.datakbase.model.DatakMaterialClassification;

public interface MaterialService {

    PageInfo<DatakMaterialClassification> getDatakMaterialClassificationList(String searchName, int curPage, int pageSize);

    int delDatakMaterialClassification(int classificationId, int type, String userId);

    int saveDatakMaterialClassification(DatakMaterialClassification datakMaterialClassification);

    PageInfo<DatakMaterial> getDatakMaterial(String searchName, int classificationId, int curPage, int pageSize);

    int delDatakMaterial(int materialId, String userId);

    int saveDatakMaterial(DatakMaterial datakMaterial);

}
