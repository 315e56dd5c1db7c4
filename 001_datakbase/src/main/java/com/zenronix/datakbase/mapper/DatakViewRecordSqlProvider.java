/*
 * Builds the three report list queries from one template. A report is listed when a share row
 * names the user or '*' and no removal row exists for that user, with optional name and id
 * filters. The three public methods differ only in an extra creator condition placed inside the
 * share subquery.
 */
package com.zenronix.datakbase.mapper;

import java.util.Map;
import java.util.StringJoiner;

import org.apache.ibatis.jdbc.SQL;

/**
 * 报表列表查询。报表对用户可见靠 datak_view_share 的记录：保存时有创建人给自己的一条，
 * 分享给所有人时 SHARE_USER_ID 为 *，本人移除（datak_view_share_remove）的不再可见。
 * 参数：userId，viewName（模糊查询，可为 null），viewIdList（逗号分隔的报表ID，可无）
 */
public class DatakViewRecordSqlProvider {

    public String selectViewDataList(Map<String, Object> params) {
        return viewList(params, "");
    }

    public String selectViewDataShareList(Map<String, Object> params) {
        return viewList(params, " and s.CREATE_USER_ID <> #{userId}");
    }

    public String selectViewDataMyselfList(Map<String, Object> params) {
        return viewList(params, " and s.CREATE_USER_ID = #{userId}");
    }

    /**
     * Example for userId u1: a share row (view 7, share user '*', creator u2) lists view 7 in the
     * full and shared lists but not in the own list. A removal row (view 7, u1) hides it from all
     * three.
     */
    private String viewList(Map<String, Object> params, String creator) {
        SQL sql = new SQL().SELECT("v.*").FROM("datak_view_record v")
                .WHERE("exists (select 1 from datak_view_share s where s.view_ID = v.VIEW_ID"
                        + " and s.SHARE_USER_ID in (#{userId}, '*')" + creator + ")")
                .WHERE("not exists (select 1 from datak_view_share_remove r where r.VIEW_ID = v.VIEW_ID"
                        + " and r.SHARE_USER_ID = #{userId})");
        if (params.get("viewName") != null) {
            sql.WHERE("v.VIEW_NAME like concat('%', #{viewName}, '%')");
        }
        if (params.get("viewIdList") != null) {
            StringJoiner ids = new StringJoiner(",");
            // Quotes and whitespace are stripped and each piece is parsed as an integer, so "3",
            // '5' gives 3,5. An empty or non-numeric piece makes Integer.valueOf throw
            // NumberFormatException.
            for (String id : params.get("viewIdList").toString().split(",")) {
                ids.add(Integer.valueOf(id.replaceAll("[\"'\\s]", "")).toString());
            }
            sql.WHERE("v.VIEW_ID in (" + ids + ")");
        }
        return sql.ORDER_BY("v.UPDATE_TIME desc").toString();
    }
}
