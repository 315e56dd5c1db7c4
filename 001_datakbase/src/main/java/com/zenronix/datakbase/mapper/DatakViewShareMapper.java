/*
 * MyBatis mapper for the datak_view_share table, where each row links a view ID to its creating
 * user and to one user it is shared with. It also has an insert and a delete for
 * datak_view_share_remove. Most statements get their SQL from DatakViewShareSqlProvider. The plain
 * insert, the lookup by view and the delete from the remove table carry their SQL inline. Rows are
 * mapped to DatakViewShare properties through the listed @Result entries.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakViewShare;
import com.zenronix.datakbase.model.DatakViewShareExample;
import com.zenronix.datakbase.model.DatakViewShareRemove;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.type.JdbcType;

public interface DatakViewShareMapper {
    @SelectProvider(type = DatakViewShareSqlProvider.class, method = "countByExample")
    long countByExample(DatakViewShareExample example);

    @DeleteProvider(type = DatakViewShareSqlProvider.class, method = "deleteByExample")
    int deleteByExample(DatakViewShareExample example);

    /**
     * Binds every field of the record, so a null field is stored as NULL in its column.
     */
    @Insert({
        "insert into datak_view_share (CREATE_USER_ID, SHARE_USER_ID, ",
        "view_ID)",
        "values (#{createUserId,jdbcType=VARCHAR}, #{shareUserId,jdbcType=VARCHAR}, ",
        "#{viewId,jdbcType=BIGINT})"
    })
    int insert(DatakViewShare record);

    @InsertProvider(type = DatakViewShareSqlProvider.class, method = "insertSelective")
    int insertSelective(DatakViewShare record);

    @SelectProvider(type = DatakViewShareSqlProvider.class, method = "selectByExample")
    @Results({
        // Maps each column name to its DatakViewShare property; selectByViewId repeats the same
        // mapping.
        @Result(column = "CREATE_USER_ID", property = "createUserId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "SHARE_USER_ID", property = "shareUserId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "view_ID", property = "viewId", jdbcType = JdbcType.BIGINT)
    })
    List<DatakViewShare> selectByExample(DatakViewShareExample example);

    @UpdateProvider(type = DatakViewShareSqlProvider.class, method = "updateByExampleSelective")
    int updateByExampleSelective(@Param("record") DatakViewShare record, @Param("example") DatakViewShareExample example);

    @UpdateProvider(type = DatakViewShareSqlProvider.class, method = "updateByExample")
    int updateByExample(@Param("record") DatakViewShare record, @Param("example") DatakViewShareExample example);

    /**
     * 根据视图ID查询分享记录
     * @param viewId
     * @return
     */
    @Select(" select DISTINCT * from datak_view_share where  view_ID = #{viewId,jdbcType=BIGINT}")
    @Results({
        // Same mapping as selectByExample. The DISTINCT query returns identical share rows only
        // once, and the String viewId is bound with jdbcType BIGINT.
        @Result(column = "CREATE_USER_ID", property = "createUserId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "SHARE_USER_ID", property = "shareUserId", jdbcType = JdbcType.VARCHAR),
        @Result(column = "view_ID", property = "viewId", jdbcType = JdbcType.BIGINT)
    })
    List<DatakViewShare> selectByViewId(String viewId);

    /**
     * 插入一条数据到datak_view_share_remove
     * @param record
     * @return
     */
    @InsertProvider(type = DatakViewShareSqlProvider.class, method = "insertDatakViewShareRemoveSelective")
    int insertDatakViewShareRemoveSelective(DatakViewShareRemove record);

    /**
     * 根据VIEW_ID删除表：datak_view_share_remove里面的数据
     * @param viewId
     * @return
     */
    @Delete("DELETE FROM datak_view_share_remove WHERE VIEW_ID=#{viewId,jdbcType=BIGINT}")
    int deleteDatakViewShareRemoveByViewId(DatakViewShareRemove viewId);


}
