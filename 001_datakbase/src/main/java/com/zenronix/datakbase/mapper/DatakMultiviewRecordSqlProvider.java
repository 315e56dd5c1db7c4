/*
 * Builds SQL for multiview records. Insert and update are delegated to BaseSqlProvider, and the
 * per-user list query is composed here, always filtered by USER_ID.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.DatakMultiviewRecord;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.jdbc.SQL;

public class DatakMultiviewRecordSqlProvider extends BaseSqlProvider {
    private static final String TABLE = "datak_multiview_record";

    public String insertSelective(DatakMultiviewRecord record) {
        return insertSelectiveSql(TABLE, record);
    }

    public String updateSelectiveById(DatakMultiviewRecord record) {
        return updateSelectiveSql(TABLE, record, "", "multiViewId").WHERE("MULTI_VIEW_ID = #{multiViewId}").toString();
    }

    public String selectMultiViewDataList(Map<String, String> params) {
        SQL sql = new SQL().SELECT("*").FROM(TABLE).WHERE("USER_ID = #{userId}");
        // Null, empty or whitespace-only names add no filter. A second WHERE call is joined to the
        // first with AND by the SQL builder.
        if (StringUtils.isNotBlank(params.get("searchViewName"))) {
            sql.WHERE("VIEW_NAME like concat('%', #{searchViewName}, '%')");
        }
        // The most recently updated records come first.
        return sql.ORDER_BY("UPDATE_TIME desc").toString();
    }
}
