/*
 * Supplies the material mapper's dynamic SQL through the BaseSqlProvider helpers, including a
 * selective update whose rows are chosen by an example.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakMaterial;
import com.zenronix.datakbase.model.DatakMaterialExample;

import java.util.Map;

public class DatakMaterialSqlProvider extends BaseSqlProvider {
    private static final String TABLE = "datak_material";

    public String selectByExample(DatakMaterialExample example) {
        return selectByExampleSql(TABLE, example);
    }

    public String insertSelective(DatakMaterial record) {
        return insertSelectiveSql(TABLE, record);
    }

    public String updateByPrimaryKeySelective(DatakMaterial record) {
        return updateSelectiveSql(TABLE, record, "", "materialId").WHERE("MATERIAL_ID = #{materialId}").toString();
    }

    public String updateByExampleSelective(Map<String, Object> parameter) {
        // The SET clause is built first and the example's WHERE is added to the same builder.
        // Because the key is null here, materialId is also set when it is non-null.
        return applyWhere(updateSelectiveSql(TABLE, parameter.get("record"), "record.", null),
                (DatakMaterialExample) parameter.get("example"), "example.").toString();
    }
}
