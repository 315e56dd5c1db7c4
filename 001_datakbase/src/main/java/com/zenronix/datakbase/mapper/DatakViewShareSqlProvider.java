/*
 * Builds SQL for datak_view_share and datak_view_share_remove. Count, delete, select and update
 * take their where clause from a DatakViewShareExample via applyWhere. The selective inserts and
 * update list only non-null properties.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakViewShare;
import com.zenronix.datakbase.model.DatakViewShareExample;
import com.zenronix.datakbase.model.DatakViewShareRemove;

import java.util.Map;

import org.apache.ibatis.jdbc.SQL;

public class DatakViewShareSqlProvider extends BaseSqlProvider {
    private static final String TABLE = "datak_view_share";

    public String countByExample(DatakViewShareExample example) {
        return applyWhere(new SQL().SELECT("count(*)").FROM(TABLE), example, "").toString();
    }

    public String deleteByExample(DatakViewShareExample example) {
        // With a null example or no criteria, nothing is filtered and every share row is deleted.
        return applyWhere(new SQL().DELETE_FROM(TABLE), example, "").toString();
    }

    public String insertSelective(DatakViewShare record) {
        return insertSelectiveSql(TABLE, record);
    }

    public String selectByExample(DatakViewShareExample example) {
        return selectByExampleSql(TABLE, example);
    }

    public String updateByExampleSelective(Map<String, Object> parameter) {
        // Record placeholders use the record. prefix and example ones use example., matching the
        // keys of the parameter map read here.
        SQL sql = updateSelectiveSql(TABLE, parameter.get("record"), "record.", null);
        return applyWhere(sql, (DatakViewShareExample) parameter.get("example"), "example.").toString();
    }

    public String updateByExample(Map<String, Object> parameter) {
        // Unlike the selective form, all three columns are written, null values included.
        SQL sql = new SQL().UPDATE(TABLE)
                .SET("CREATE_USER_ID = #{record.createUserId,jdbcType=VARCHAR}")
                .SET("SHARE_USER_ID = #{record.shareUserId,jdbcType=VARCHAR}")
                .SET("view_ID = #{record.viewId,jdbcType=BIGINT}");
        return applyWhere(sql, (DatakViewShareExample) parameter.get("example"), "example.").toString();
    }

    public String insertDatakViewShareRemoveSelective(DatakViewShareRemove record) {
        // The remove record inherits the share properties, so the columns come out as
        // CREATE_USER_ID, SHARE_USER_ID, VIEW_ID and REMOVE_TIME for whichever of them are set.
        return insertSelectiveSql("datak_view_share_remove", record);
    }
}
