/*
 * Supplies the classification mapper's dynamic SQL by passing the table name and the record or
 * example to the shared BaseSqlProvider helpers.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakMaterialClassification;
import com.zenronix.datakbase.model.DatakMaterialClassificationExample;

public class DatakMaterialClassificationSqlProvider extends BaseSqlProvider {
    private static final String TABLE = "datak_material_classification";

    public String selectByExample(DatakMaterialClassificationExample example) {
        return selectByExampleSql(TABLE, example);
    }

    public String insertSelective(DatakMaterialClassification record) {
        return insertSelectiveSql(TABLE, record);
    }

    public String updateByPrimaryKeySelective(DatakMaterialClassification record) {
        // An empty prefix works because the record is the only parameter, so #{classificationId}
        // resolves on it directly.
        return updateSelectiveSql(TABLE, record, "", "classificationId")
                .WHERE("CLASSIFICATION_ID = #{classificationId}").toString();
    }
}
