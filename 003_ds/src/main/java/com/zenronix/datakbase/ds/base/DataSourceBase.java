/*
 * Base for per-database adapters. Subclasses open JDBC connections and build the SQL text, each
 * from a parameter map, for listing tables and fields, reading and counting data, paging, max
 * dates, distinct values and time field types. The shared methods run a query and turn its rows
 * into lists of name/value maps, close connections, and offer helpers that escape string literals,
 * quote identifiers and rebuild IN lists and ORDER BY clauses, so caller values are not pasted raw
 * into SQL. Subclasses may override quoteName, and orderStrJoin then picks up that override.
 */
package com.zenronix.datakbase.ds.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象数据源基类，提供通用方法
 */
public abstract class DataSourceBase {
    private Logger logger = LoggerFactory.getLogger(DataSourceBase.class);


    /**
     * 获取连接
     * @param ip
     * @param port
     * @param user
     * @param passwd
     * @param dbName
     * @return
     */
    abstract public Connection getConn(String ip, String port, String user, String passwd,String dbName);


    /**
     * 断开连接
     * @param conn
     * @return
     */
    public boolean closeConn(Connection conn){
        // A null connection counts as already closed and gives true; false comes back only when
        // close itself throws.
        if (conn != null){
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
                logger.error("数据库断开失败");
                return false;
            }
        }
        return true;
    }

    abstract public String createGetTabsSql(Map<String,Object> data);

    abstract public String createGetFieldsSql(Map<String,Object> data);

    abstract public String createGetDataSql(Map<String,Object> data);

    abstract public String createGetDataCountSql(Map<String,Object> data);

    abstract public String createConditionGetDataSql(Map<String,Object> data);

    abstract public String createGetMaxDateSql(Map<String,Object> data);

    abstract public String createGetDistinctSql(Map<String,Object> data);

    abstract public String createGetTimeFieldDataTypeSql(Map<String,Object> data);

    /**
     * 分页查询数据sql
     * @param originSql
     * @param pageSql
     * @param joinList
     * @return
     */
    abstract public String createGetDataSqlByPage(String originSql, String pageSql, List<String> joinList);

    /**
     * 直接执行sql获取数据
     * @param conn
     * @param sql
     * @return
     */
    public List executeSql(Connection conn, String sql){
        // Stays null if creating the statement or running the query throws, so callers get null on
        // failure but an empty list for a query with no rows.
        List<List<Map<String,Object>>> resultList = null;
        ResultSet resultSet = null;
        Statement statement = null;
        try {
            statement = conn.createStatement();
            resultSet = statement.executeQuery(sql);
            resultList = new ArrayList<>();
            resultList.addAll(toList(resultSet));
        } catch (SQLException e) {
            e.printStackTrace();
            logger.error("查询数据库失败");
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    logger.error("断开数据库声明失败");
                }
            }
        }
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e1) {
                e1.printStackTrace();
                logger.error("断开数据库声明失败");
            }
        }

        return resultList;
    }

    /**
     * Each row becomes a list of maps with keys name (the column label) and value (the column
     * object), in column order. A column labelled rowno in any letter case is left out of every
     * row. An empty result set gives an empty list.
     */
    protected List<List<Map<String, Object>>> toList(ResultSet resultSet) throws SQLException {
        List<List<Map<String, Object>>> retList = new ArrayList<>();
        while (resultSet.next()){
            List<Map<String, Object>> list = new ArrayList<>();
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                Map<String,Object> rowData = new HashMap<>();

                String cname = metaData.getColumnLabel(i);
                if(!cname.equalsIgnoreCase("rowno")) {
                    rowData.put("name",metaData.getColumnLabel(i));
                    rowData.put("value",resultSet.getObject(i));
                    list.add(rowData);
                }
            }
            retList.add(list);
        }
        return retList;
    }

    /**
     * 字符串字面量中的单引号转义（MySQL 另转义反斜杠）
     */
    protected String escape(String value) {
        // Doubles each single quote, so it's becomes it''s; a null value passes through as null.
        return StringUtils.replace(value, "'", "''");
    }

    /**
     * 名称加双引号，名称中的双引号转义（MySQL、H2 用反引号）
     */
    protected String quoteName(String name) {
        // Wraps the name in double quotes and doubles any inner ones, so a"b becomes "a""b".
        return "\"" + StringUtils.replace(name, "\"", "\"\"") + "\"";
    }

    /**
     * IN 的值：逗号分隔，每项去掉空格和一对外层单引号后转义，再加单引号
     */
    protected String inValues(String value) {
        List<String> valueList = new ArrayList<>();
        // Example: 'x', y gives 'x','y'. A lone ' is too short to strip and becomes ''''. An empty
        // input gives ''.
        for (String item : value.split(",")) {
            item = item.trim();
            if (item.length() > 1 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            valueList.add("'" + escape(item) + "'");
        }
        return StringUtils.join(valueList, ",");
    }

    /**
     * 排序语句：每项第一个词为字段（去掉反引号后按本库的方式加引号），方向只取 asc/desc
     */
    protected String orderStrJoin(String orderStr) {
        List<String> orderList = new ArrayList<>();
        for (String item : orderStr.split(",")) {
            // Example: `age` DESC, name foo becomes "age" DESC,"name". Backticks are removed
            // before quoting, the direction keeps its letter case, and any other word after the
            // field, such as foo, is dropped.
            String[] tmp = item.trim().split("\\s+");
            String order = quoteName(tmp[0].replace("`", ""));
            if (tmp.length > 1 && (tmp[1].equalsIgnoreCase("asc") || tmp[1].equalsIgnoreCase("desc"))) {
                order = order + " " + tmp[1];
            }
            orderList.add(order);
        }
        return StringUtils.join(orderList, ",");
    }
}
