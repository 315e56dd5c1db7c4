/*
 * Declares MyBatis operations on datak_view_record. Insert, update, the key lookup and the
 * per-user lookup use fixed statements, while the three visibility-based lists get their SQL from
 * DatakViewRecordSqlProvider. The viewRecord result map declared on selectByPrimaryKey is reused
 * by every list query. The list methods take a raw Map whose keys userId, viewName and viewIdList
 * are read by the provider.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakViewRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.type.JdbcType;

public interface DatakViewRecordMapper {
    /**
     * Every column, VIEW_ID included, is written from the record exactly as given, null values
     * included.
     */
    @Insert({
        "insert into datak_view_record (VIEW_ID, VIEW_NAME, VIEW_INFO, USER_ID, IMG_URL, CREATE_TIME, UPDATE_TIME)",
        "values (#{viewId,jdbcType=INTEGER}, #{viewName,jdbcType=VARCHAR}, #{viewInfo,jdbcType=LONGVARCHAR}, ",
        "#{userId,jdbcType=VARCHAR}, #{imgUrl,jdbcType=VARCHAR}, #{createTime,jdbcType=TIMESTAMP}, #{updateTime,jdbcType=TIMESTAMP})"
    })
    int insert(DatakViewRecord record);

    /**
     * 更新报表内容（名称、报表信息、缩略图）和更新时间，创建人与创建时间不变
     */
    @Update({
        "update datak_view_record set VIEW_NAME = #{viewName,jdbcType=VARCHAR}, VIEW_INFO = #{viewInfo,jdbcType=LONGVARCHAR},",
        "IMG_URL = #{imgUrl,jdbcType=VARCHAR}, UPDATE_TIME = #{updateTime,jdbcType=TIMESTAMP}",
        "where VIEW_ID = #{viewId,jdbcType=INTEGER}"
    })
    int updateByPrimaryKeyWithBLOBs(DatakViewRecord record);

    /**
     * Returns null when no row has the given VIEW_ID.
     */
    @Select("select * from datak_view_record where VIEW_ID = #{viewId,jdbcType=INTEGER}")
    @Results(id = "viewRecord", value = {
        @Result(column = "VIEW_ID", property = "viewId", jdbcType = JdbcType.INTEGER, id = true),
        @Result(column = "VIEW_NAME", property = "viewName", jdbcType = JdbcType.VARCHAR),
        @Result(column = "VIEW_INFO", property = "viewInfo", jdbcType = JdbcType.LONGVARCHAR),
        @Result(column = "USER_ID", property = "userId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "IMG_URL", property = "imgUrl", jdbcType = JdbcType.VARCHAR),
        @Result(column = "CREATE_TIME", property = "createTime", jdbcType = JdbcType.TIMESTAMP),
        @Result(column = "UPDATE_TIME", property = "updateTime", jdbcType = JdbcType.TIMESTAMP)
    })
    DatakViewRecord selectByPrimaryKey(Integer viewId);

    /**
     * Lists only reports whose USER_ID matches, newest update first. Unlike the provider lists, it
     * ignores share and removal rows.
     */
    @Select("select * from datak_view_record where USER_ID = #{userId,jdbcType=VARCHAR} order by UPDATE_TIME desc")
    @ResultMap("viewRecord")
    List<DatakViewRecord> selectByUserId(String userId);

    /**
     * 用户可见的报表：本人的、分享给本人的、分享给所有人的（本人移除的除外）
     */
    @SelectProvider(type = DatakViewRecordSqlProvider.class, method = "selectViewDataList")
    @ResultMap("viewRecord")
    List<DatakViewRecord> selectViewDataList(Map params);

    /**
     * 他人分享给本人（含分享给所有人）的报表
     */
    @SelectProvider(type = DatakViewRecordSqlProvider.class, method = "selectViewDataShareList")
    @ResultMap("viewRecord")
    List<DatakViewRecord> selectViewDataShareList(Map params);

    /**
     * 本人创建的报表
     */
    @SelectProvider(type = DatakViewRecordSqlProvider.class, method = "selectViewDataMyselfList")
    @ResultMap("viewRecord")
    List<DatakViewRecord> selectViewDataMyselfList(Map params);
}
