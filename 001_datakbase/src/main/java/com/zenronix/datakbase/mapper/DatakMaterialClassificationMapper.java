/*
 * Declares the MyBatis operations on datak_material_classification. Example queries, inserts and
 * selective updates get their SQL from DatakMaterialClassificationSqlProvider, while the key
 * lookup and the full update are fixed statements. The result map with id materialClassification
 * is declared once on selectByExample and reused by selectByPrimaryKey, so column-to-property
 * mappings change in one place.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakMaterialClassification;
import com.zenronix.datakbase.model.DatakMaterialClassificationExample;

import java.util.List;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.type.JdbcType;

public interface DatakMaterialClassificationMapper {
    @SelectProvider(type = DatakMaterialClassificationSqlProvider.class, method = "selectByExample")
    @Results(id = "materialClassification", value = {
        @Result(column = "CLASSIFICATION_ID", property = "classificationId", jdbcType = JdbcType.INTEGER, id = true),
        @Result(column = "CLASSIFICATION_NAME", property = "classificationName", jdbcType = JdbcType.VARCHAR),
        @Result(column = "USER_ID", property = "userId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "STATE", property = "state", jdbcType = JdbcType.INTEGER),
        @Result(column = "CREATE_TIME", property = "createTime", jdbcType = JdbcType.TIMESTAMP),
        @Result(column = "UPDATE_TIME", property = "updateTime", jdbcType = JdbcType.TIMESTAMP)
    })
    List<DatakMaterialClassification> selectByExample(DatakMaterialClassificationExample example);

    /**
     * Returns null when no row has the given CLASSIFICATION_ID.
     */
    @Select("select * from datak_material_classification where CLASSIFICATION_ID = #{classificationId,jdbcType=INTEGER}")
    @ResultMap("materialClassification")
    DatakMaterialClassification selectByPrimaryKey(Integer classificationId);

    /**
     * Writes every column from the record, so null properties overwrite stored values with NULL.
     * Returns the number of rows changed.
     */
    @Update({
        "update datak_material_classification set CLASSIFICATION_NAME = #{classificationName,jdbcType=VARCHAR},",
        "USER_ID = #{userId,jdbcType=VARCHAR}, STATE = #{state,jdbcType=INTEGER},",
        "CREATE_TIME = #{createTime,jdbcType=TIMESTAMP}, UPDATE_TIME = #{updateTime,jdbcType=TIMESTAMP}",
        "where CLASSIFICATION_ID = #{classificationId,jdbcType=INTEGER}"
    })
    int updateByPrimaryKey(DatakMaterialClassification record);

    /**
     * After the insert, MyBatis writes the generated CLASSIFICATION_ID back into the record's
     * classificationId.
     */
    @InsertProvider(type = DatakMaterialClassificationSqlProvider.class, method = "insertSelective")
    @Options(useGeneratedKeys = true, keyProperty = "classificationId", keyColumn = "CLASSIFICATION_ID")
    int insertSelective(DatakMaterialClassification record);

    /**
     * Only non-null properties other than classificationId are set, and classificationId picks the
     * row.
     */
    @UpdateProvider(type = DatakMaterialClassificationSqlProvider.class, method = "updateByPrimaryKeySelective")
    int updateByPrimaryKeySelective(DatakMaterialClassification record);
}
