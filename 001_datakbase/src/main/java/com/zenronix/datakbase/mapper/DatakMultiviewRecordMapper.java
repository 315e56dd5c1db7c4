/*
 * Declares MyBatis operations on datak_multiview_record. The selective insert and update and the
 * per-user list come from DatakMultiviewRecordSqlProvider, while the key lookup, the key count and
 * the multi-key query are fixed statements. The multiviewRecord result map declared on
 * selectByPrimaryKey is reused by both list queries.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakMultiviewRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.type.JdbcType;

public interface DatakMultiviewRecordMapper {
    @InsertProvider(type = DatakMultiviewRecordSqlProvider.class, method = "insertSelective")
    int insertSelective(DatakMultiviewRecord record);

    /**
     * Sets only non-null properties other than multiViewId, and matches the row by multiViewId.
     */
    @UpdateProvider(type = DatakMultiviewRecordSqlProvider.class, method = "updateSelectiveById")
    int updateSelectiveById(DatakMultiviewRecord record);

    @Select("select * from datak_multiview_record where MULTI_VIEW_ID = #{multiViewId,jdbcType=INTEGER}")
    @Results(id = "multiviewRecord", value = {
        @Result(column = "MULTI_VIEW_ID", property = "multiViewId", jdbcType = JdbcType.INTEGER, id = true),
        @Result(column = "VIEW_NAME", property = "viewName", jdbcType = JdbcType.VARCHAR),
        @Result(column = "CT_OPTION", property = "ctOption", jdbcType = JdbcType.LONGVARCHAR),
        @Result(column = "USER_ID", property = "userId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "CREATE_TIME", property = "createTime", jdbcType = JdbcType.TIMESTAMP),
        @Result(column = "UPDATE_TIME", property = "updateTime", jdbcType = JdbcType.TIMESTAMP)
    })
    DatakMultiviewRecord selectByPrimaryKey(Integer multiViewId);

    /**
     * Counts rows with the given MULTI_VIEW_ID; zero means no such record exists.
     */
    @Select("select count(*) from datak_multiview_record where MULTI_VIEW_ID = #{multiViewId,jdbcType=INTEGER}")
    int selectCountByPrimaryKey(Integer multiViewId);

    /**
     * 用户的轮播，searchViewName 非空时按名称模糊查询
     */
    @SelectProvider(type = DatakMultiviewRecordSqlProvider.class, method = "selectMultiViewDataList")
    @ResultMap("multiviewRecord")
    List<DatakMultiviewRecord> selectMultiViewDataList(Map<String, String> params);

    /**
     * The script form lets foreach expand the id list, and a single List argument is exposed to
     * the script as list. For example, ids [3, 5] become in (?,?) bound to 3 and 5.
     */
    @Select({
        "<script>select * from datak_multiview_record where MULTI_VIEW_ID in",
        "<foreach collection='list' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>"
    })
    @ResultMap("multiviewRecord")
    List<DatakMultiviewRecord> selectByPrimaryKeyList(List<String> ids);
}
