/*
 * Declares the MyBatis operations on datak_material. The example query, inserts and both selective
 * updates are built by DatakMaterialSqlProvider, and the key lookup is a fixed statement. The
 * material result map declared on selectByExample is reused by selectByPrimaryKey.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakMaterial;
import com.zenronix.datakbase.model.DatakMaterialExample;

import java.util.List;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.type.JdbcType;

public interface DatakMaterialMapper {
    @SelectProvider(type = DatakMaterialSqlProvider.class, method = "selectByExample")
    @Results(id = "material", value = {
        @Result(column = "MATERIAL_ID", property = "materialId", jdbcType = JdbcType.INTEGER, id = true),
        @Result(column = "MATERIAL_NAME", property = "materialName", jdbcType = JdbcType.VARCHAR),
        @Result(column = "MATERIAL_URL", property = "materialUrl", jdbcType = JdbcType.VARCHAR),
        @Result(column = "CLASSIFICATION_ID", property = "classificationId", jdbcType = JdbcType.INTEGER),
        @Result(column = "USER_ID", property = "userId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "STATE", property = "state", jdbcType = JdbcType.INTEGER),
        @Result(column = "CREATE_TIME", property = "createTime", jdbcType = JdbcType.TIMESTAMP),
        @Result(column = "UPDATE_TIME", property = "updateTime", jdbcType = JdbcType.TIMESTAMP)
    })
    List<DatakMaterial> selectByExample(DatakMaterialExample example);

    /**
     * Returns null when no row has the given MATERIAL_ID.
     */
    @Select("select * from datak_material where MATERIAL_ID = #{materialId,jdbcType=INTEGER}")
    @ResultMap("material")
    DatakMaterial selectByPrimaryKey(Integer materialId);

    /**
     * The generated MATERIAL_ID is copied into the record's materialId after the insert.
     */
    @InsertProvider(type = DatakMaterialSqlProvider.class, method = "insertSelective")
    @Options(useGeneratedKeys = true, keyProperty = "materialId", keyColumn = "MATERIAL_ID")
    int insertSelective(DatakMaterial record);

    /**
     * Only non-null properties other than materialId are written, and materialId picks the row.
     */
    @UpdateProvider(type = DatakMaterialSqlProvider.class, method = "updateByPrimaryKeySelective")
    int updateByPrimaryKeySelective(DatakMaterial record);

    @UpdateProvider(type = DatakMaterialSqlProvider.class, method = "updateByExampleSelective")
    int updateByExampleSelective(@Param("record") DatakMaterial record, @Param("example") DatakMaterialExample example);
}
