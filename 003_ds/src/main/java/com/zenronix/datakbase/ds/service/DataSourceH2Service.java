/*
 * Generates H2-dialect SQL strings from request parameter maps and turns JDBC result sets into
 * lists of name/value maps for a shared data-source base class. The data query and the count query
 * share one pipeline: parse the JSON group and field lists, build a select list of group
 * expressions followed by field columns or aggregates, add a WHERE from nested condition groups
 * plus an optional time predicate, then GROUP BY, ORDER BY and paging. Identifiers go through
 * quoteName and string literals through escape before they are spliced in. Time-control conditions
 * are the one place that runs SQL while building SQL: they look up the column's type through a
 * connection and service object passed in the same parameter map. Most builders read the table
 * name from the "port" entry of the parameter map.
 */
package com.zenronix.datakbase.ds.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.zenronix.common.utils.ParseUtils;
import com.zenronix.datakbase.ds.base.DataSourceBase;
import com.zenronix.datakbase.ds.base.GsonAdapter;
import com.zenronix.datakbase.ds.base.SysConstant;
import com.zenronix.datakbase.ds.pojo.GroupField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.h2.jdbc.JdbcClob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean named dataSourceH2Service; it holds H2 overrides of the base class's
 * SQL builders, identifier quoting and result conversion, and keeps no field besides its logger.
 */
@Service("dataSourceH2Service")
public class DataSourceH2Service extends DataSourceBase {

    private Logger logger = LoggerFactory.getLogger(DataSourceH2Service.class);

    // 连接数据库
    @Override
    public Connection getConn(String ip, String port, String user, String passwd, String dbName) {
        // Returns null instead of throwing when the driver class is missing or the connection
        // fails, so callers must check the result before using it.
        Connection conn = null;
        String driverStr = "org.h2.Driver";

        // The ip argument is handed to DriverManager as the complete JDBC URL.
        String url = ip;
        try {
            // Loading the class registers the H2 driver with DriverManager before the connection
            // attempt.
            Class.forName(driverStr);
        }
        catch (ClassNotFoundException e) {
            logger.error("连接数据库失败");
            e.printStackTrace();
            return conn;
        }
        try {
            // The login timeout is a DriverManager-wide setting, so this five-second limit applies
            // to every later connection attempt in the JVM, not only this one.
            DriverManager.setLoginTimeout(5); // 5秒
            conn = DriverManager.getConnection(url, user, passwd);
            return conn;
        }
        catch (SQLException e) {
            logger.error("连接数据库失败");
            e.printStackTrace();
            return conn;
        }

    }

    @Override
    public String createGetTabsSql(Map<String, Object> params) {
        String dbName = (String)params.get("dbName");
        // Lists the tables of the schema named by dbName, aliasing REMARKS so each row carries
        // table_name and column_comment columns.
        String sql = "select table_name, REMARKS column_comment from information_schema.tables where table_schema = '"+escape(dbName)+"'";
        return sql;
    }

    @Override
    public String createGetFieldsSql(Map<String, Object> params) {
        // H2数据库 表名为大写，schema为public
        String dbName = "PUBLIC";
        // The table name arrives in the "port" entry; a missing entry makes toUpperCase throw a
        // NullPointerException.
        String tbName = (String) params.get("port");
        // type_name is aliased to data_type and REMARKS to column_comment, giving column_name,
        // data_type and column_comment per row.
        String sql = "select column_name,type_name data_type,REMARKS column_comment from information_schema.columns where table_schema = '"+dbName+"' and table_name = '"+escape(tbName.toUpperCase())+"'";
        return sql;
    }

    @Override
    public String createGetDataSql(Map<String, Object> params) {
        // The Gson instance comes from GsonAdapter's list-of-maps factory and is reused below for
        // both the group list and the field list.
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {}.getType());
        // The table name comes from the "port" entry and is backtick-quoted next, so it is treated
        // as one identifier.
        String tbName = (String) params.get("port");
        //修复sql中的表名
        tbName = quoteName(tbName);
        String fieldList = (String) params.get("fieldList");
        // pageNum is only parsed when a non-blank limit is present; it must then be a numeric
        // string or Integer.parseInt throws.
        String pageNum = (String) params.get("pageNum");


        String colStr = "";
        String groupFiled = "";
        String conditionStr = "";

        // Group expressions are built first so they lead the select list; the same GroupField
        // objects also yield the GROUP BY text, keeping the selected and grouped expressions
        // textually identical.
        if (params.containsKey("groupList")) {
            String groupList = (String) params.get("groupList");

            List<GroupField> groupMapList = gson.fromJson(groupList, new TypeToken<List<GroupField>>() {
            }.getType());
            colStr = groupColStrJoin(groupMapList);
            groupFiled = groupStrJoin(groupMapList);
        }


        List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        // A null or empty field list leaves the select list to the group expressions alone;
        // otherwise fieldPrepare fills in default aggregates before colStrJoin renders the
        // columns.
        if(null!=fieldMapList&&!fieldMapList.isEmpty()){
            fieldMapList = fieldPrepare(fieldMapList);
            String tmpFiledJoin = colStrJoin(fieldMapList);

            // Field columns are appended after the group columns with " , "; with no group columns
            // the field columns stand alone.
            if (StringUtils.isNotBlank(colStr)) {
                if (StringUtils.isNotBlank(tmpFiledJoin)) {
                    colStr = colStr + " , " + tmpFiledJoin;
                }

            } else {
                colStr = tmpFiledJoin;
            }
        }


        String sql = "select " + colStr + " from " + tbName;

        // conditionStrJoin reparses the JSON in params itself, and for time-control conditions it
        // also needs the "conn" and "dataSourceService" entries in params.
        if (params.containsKey("conditionList")) {
            conditionStr = conditionStrJoin(params);
            if (StringUtils.isNotBlank(conditionStr)) {
                sql = sql + " where " + conditionStr;
            }

        }




        // The time condition is appended as a ready SQL predicate; it is joined with AND only when
        // conditionStr is non-blank, otherwise it opens the WHERE clause.
        if (params.containsKey("timeCondition") && StringUtils.isNotBlank((String) params.get("timeCondition"))) {

            if (StringUtils.isNoneBlank(conditionStr)) {
                sql = sql + " and " + params.get("timeCondition");
            } else {
                sql = sql + " where " + params.get("timeCondition");
            }
        }

        // GROUP BY is added only when group expressions exist; with fields present it is also
        // skipped when the first field's totalType, after fieldPrepare, equals TOTALTYPE_NULL, an
        // absent totalType counting as the string "0".
        if(null!=fieldMapList&&!fieldMapList.isEmpty()){
            if (!String.valueOf(SysConstant.TOTALTYPE_NULL).equals(fieldMapList.get(0).getOrDefault("totalType", "0")) && StringUtils.isNotBlank(groupFiled)) {
                sql = sql + " GROUP BY " + groupFiled;
            }
        }else {
            if(StringUtils.isNotBlank(groupFiled)){
                sql = sql + " GROUP BY " + groupFiled;
            }
        }
        if (params.containsKey("orderStr") && StringUtils.isNotBlank((String) params.get("orderStr"))) {
            sql = sql + " order by " + orderStrJoin((String) params.get("orderStr"));
        }

        // A present but blank limit entry adds no LIMIT at all, while a missing limit entry caps
        // the result at 200 rows.
        if (params.containsKey("limit")) {
            if (StringUtils.isNotBlank((String) params.get("limit"))) {
                // Produces "limit offset,count" with offset (pageNum - 1) * limit, so pageNum 3
                // with limit 20 gives "limit 40,20".
                sql = sql + " limit " + (Integer.parseInt(pageNum) - 1) * Integer.parseInt(params.get("limit").toString()) + "," + params.get("limit");
            }
        } else {
            sql = sql + " limit 200";
        }
        return sql;
    }

    @Override
    public String createGetDataCountSql(Map<String, Object> params) {
        // Builds the same select, WHERE, GROUP BY and ORDER BY as createGetDataSql but with no
        // LIMIT, so the count covers every matching row; a change to one builder usually needs
        // mirroring in the other.
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {}.getType());
        String tbName = (String) params.get("port");
        //修复sql中的表名
        tbName = quoteName(tbName);
        String fieldList = (String) params.get("fieldList");


        String colStr = "";
        String groupFiled = "";
        String conditionStr = "";

        if (params.containsKey("groupList")) {
            String groupList = (String) params.get("groupList");

            List<GroupField> groupMapList = gson.fromJson(groupList, new TypeToken<List<GroupField>>() {
            }.getType());
            colStr = groupColStrJoin(groupMapList);
            groupFiled = groupStrJoin(groupMapList);
        }


        List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        if(null!=fieldMapList&&!fieldMapList.isEmpty()){
            fieldMapList = fieldPrepare(fieldMapList);
            String tmpFiledJoin = colStrJoin(fieldMapList);

            if (StringUtils.isNotBlank(colStr)) {
                if (StringUtils.isNotBlank(tmpFiledJoin)) {
                    colStr = colStr + " , " + tmpFiledJoin;
                }

            } else {
                colStr = tmpFiledJoin;
            }
        }


        String sql = "select " + colStr + " from " + tbName;

        if (params.containsKey("conditionList")) {
            conditionStr = conditionStrJoin(params);
            if (StringUtils.isNotBlank(conditionStr)) {
                sql = sql + " where " + conditionStr;
            }

        }

        if (params.containsKey("timeCondition") && StringUtils.isNotBlank((String) params.get("timeCondition"))) {

            if (StringUtils.isNoneBlank(conditionStr)) {
                sql = sql + " and " + params.get("timeCondition");
            } else {
                sql = sql + " where " + params.get("timeCondition");
            }
        }
        // As in the data query, grouping is skipped when the first prepared field has
        // TOTALTYPE_NULL, so the count matches what the data query returns before paging.
        if(null!=fieldMapList&&!fieldMapList.isEmpty()){
            if (!String.valueOf(SysConstant.TOTALTYPE_NULL).equals(fieldMapList.get(0).getOrDefault("totalType", "0")) && StringUtils.isNotBlank(groupFiled)) {
                sql = sql + " GROUP BY " + groupFiled;
            }
        }else {
            if(StringUtils.isNotBlank(groupFiled)){
                sql = sql + " GROUP BY " + groupFiled;
            }
        }

        if (params.containsKey("orderStr") && StringUtils.isNotBlank((String) params.get("orderStr"))) {
            sql = sql + " order by " + orderStrJoin((String) params.get("orderStr"));
        }

        // Wrapping the whole query as a subquery counts result rows, which for a grouped query
        // means the number of groups rather than source rows; the count is labelled count_ and the
        // subquery aliased a.
        sql = "select count(*) count_ from (" + sql + " ) a ";

        return sql;
    }

    private String handleOrderBy(String origin){
        StringBuilder order = new StringBuilder();
        String[] arr = origin.split(",");
        String ASC = "ASC";
        String DESC = "DESC";
        String item = "";
        for(int i = 0; i< arr.length; i++){
            String splitTmp = null;
            item += arr[i];
            if(item.contains(ASC))
                splitTmp = ASC;
            if(item.contains(DESC))
                splitTmp = DESC;
            if(null != splitTmp){
                String[] p = item.split(splitTmp);
                order.append("`").append(p[0].trim()).append("` ").append(splitTmp).append(",");
                item = "";
            }
            else{
                item = arr[i];
            }
        }
        order.deleteCharAt(order.length()-1);
        return order.toString();
    }

    @Override
    public String createConditionGetDataSql(Map<String, Object> params) {
        // Unlike the data query this builder applies no grouping, aggregates or paging: each field
        // is selected by name, aliased by its comment, and rows are ordered by every selected
        // column in field order.
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {}.getType());
        String tbName = (String) params.get("port");
        //修复sql中的表名
        tbName = quoteName(tbName);
        String fieldList = (String) params.get("fieldList");
        String conditionStr = "";

        String colStr = "";
        List<String> colStrList = new ArrayList<>();
        String orderBy = "";
        List<String> orderByList = new ArrayList<>();
        List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        // fieldMapList is iterated without a null check, so fieldList must parse to a list, and
        // each entry needs a colName because toString on a missing value throws.
        for (Map<String, Object> objectMap : fieldMapList) {
            // Example: colName amt with colComment Amount adds "`amt`  `Amount`" to the select
            // list and "`amt`" to the order list.
            colStrList.add(quoteName((String) objectMap.get("colName")) + "  " + quoteName((String) objectMap.get("colComment")));
            orderByList.add(quoteName(objectMap.get("colName").toString()));
        }
        colStr = StringUtils.join(colStrList, ",");
        orderBy = StringUtils.join(orderByList, ",");

        String conditionSql = "";
        if (params.containsKey("conditionList")) {
            conditionStr = conditionStrJoin(params);
            if (StringUtils.isNotBlank(conditionStr)) {
                conditionSql =conditionSql+ " where " + conditionStr;
            }
        }


        String sql = "select " + colStr + " from " + tbName;
        if (StringUtils.isNotBlank(conditionSql)) {
            sql = sql + conditionSql;
        }
        sql = sql + " order by " + orderBy;
        return sql;
    }

    @Override
    public String createGetMaxDateSql(Map<String, Object> params) {
        String tbName = (String) params.get("port");
        //修复sql中的表名
        tbName = quoteName(tbName);
        String timeField = (String) params.get("timeField");
        // Returns a single row whose maxtime column holds the largest value of the time field in
        // the table.
        String sql = "select MAX(" + quoteName(timeField) + ") maxtime from " + tbName;
        return sql;
    }

    @Override
    public String createGetDistinctSql(Map<String, Object> params) {
        String tbName = (String) params.get("port");
        //修复sql中的表名
        tbName = quoteName(tbName);
        // The column comes from the "filedList" entry; the whole value is quoted as a single
        // identifier, so it names exactly one column.
        String filedList = (String) params.get("filedList");
        String sql = "select distinct " + quoteName(filedList) + " from " + tbName;
        return sql;
    }

    @Override
    public String createGetDataSqlByPage(String originSql, String pageSql, List<String> joinList) {
        StringBuilder sql = new StringBuilder();
        // pageSql drives the left join: each of its rows is matched to originSql rows with equal
        // values in every join column, and only origin's columns are returned.
        sql.append("select origin.*  from (")
                .append(pageSql).append(") left_head left join(").append(originSql).append(") origin on ");
        List<String> leftList = new ArrayList<>();
        // Example: joinList [id, day] gives "left_head.`id`=origin.`id` and
        // left_head.`day`=origin.`day`".
        for (String joinColName : joinList) {
            String leftField = new StringBuilder().append("left_head.").append(quoteName(joinColName)).append("=")
                    .append("origin.").append(quoteName(joinColName)).toString();
            leftList.add(leftField);
        }
        sql.append(StringUtils.join(leftList, " and "));
        return sql.toString();
    }

    /**
     * Normalises aggregate choices in place and returns the same list, so callers also see the
     * updated totalType strings in the original maps. The first pass turns a colType 1 field left
     * at TOTALTYPE_NULL into TOTALTYPE_COUNT and records whether any field now carries an
     * aggregate; only then does the second pass turn colType 0 fields at TOTALTYPE_NULL into
     * TOTALTYPE_SUM. Example: [colType 1 NULL, colType 0 NULL] becomes [COUNT, SUM], while
     * [colType 0 NULL, colType 0 NULL] stays unchanged.
     */
    private List<Map<String, Object>> fieldPrepare(List<Map<String, Object>> fieldMapList) {
        boolean isExistMath = false;
        for (int i = 0; i < fieldMapList.size(); i++) {
            if (fieldMapList.get(i).containsKey("totalType")) {
                // Both totalType and colType must be numeric strings; a non-string value fails the
                // cast and a missing colType makes parseInt throw.
                Integer totalType = Integer.parseInt((String) fieldMapList.get(i).get("totalType"));
                Integer colType = Integer.parseInt((String) fieldMapList.get(i).get("colType"));

                if (colType == 1 && totalType == SysConstant.TOTALTYPE_NULL) {
                    fieldMapList.get(i).put("totalType", String.valueOf(SysConstant.TOTALTYPE_COUNT));
                    totalType = SysConstant.TOTALTYPE_COUNT;
                }
                if (totalType != SysConstant.TOTALTYPE_NULL) {
                    isExistMath = true;
                }
            }
        }
        if (isExistMath) {
            for (int i = 0; i < fieldMapList.size(); i++) {
                if (!fieldMapList.get(i).containsKey("totalType")) {
                    continue;//未设统计类型的字段按原值列出（同 colStrJoin），不参与归一化
                }

                Integer totalType = Integer.parseInt((String) fieldMapList.get(i).get("totalType"));
                Integer colType = Integer.parseInt((String) fieldMapList.get(i).get("colType"));

                if (colType == 0 && totalType == SysConstant.TOTALTYPE_NULL) {
                    fieldMapList.get(i).put("totalType", String.valueOf(SysConstant.TOTALTYPE_SUM));
                }

            }
        }
        return fieldMapList;
    }

    /**
     * Renders each field as an expression, two spaces and its quoted comment as alias, joined by "
     * , ". Example: colName amt, totalType TOTALTYPE_SUM and colComment Total give "SUM(`amt`)
     * `Total`".
     */
    private String colStrJoin(List<Map<String, Object>> fieldMapList) {
        String colStr = "";
        for (int i = 0; i < fieldMapList.size(); i++) {
            String colName = quoteName((String) fieldMapList.get(i).get("colName"));
            String colComment = (String) fieldMapList.get(i).get("colComment");
            // -1 is used for a field without totalType; when it matches none of the constants the
            // field is listed as the plain column.
            Integer totalType = -1;
            if (fieldMapList.get(i).containsKey("totalType")) {
                totalType = Integer.parseInt((String) fieldMapList.get(i).get("totalType"));
            }

            String tmpStr = "";
            switch (totalType) {
                case SysConstant.TOTALTYPE_NULL://分组字段
                    tmpStr = colName;
                    break;
                case SysConstant.TOTALTYPE_SUM:
                    tmpStr = "SUM(" + colName + ")";
                    break;
                case SysConstant.TOTALTYPE_COUNT:
                    tmpStr = "COUNT(" + colName + ")";
                    break;
                case SysConstant.TOTALTYPE_AVG:
                    tmpStr = "AVG(" + colName + ")";
                    break;
                case SysConstant.TOTALTYPE_MAX:
                    tmpStr = "MAX(" + colName + ")";
                    break;
                case SysConstant.TOTALTYPE_MIN:
                    tmpStr = "MIN(" + colName + ")";
                    break;
                case SysConstant.TOTALTYPE_DISCOUNT:
                    tmpStr = "COUNT(DISTINCT " + colName + ")";
                    break;
                default:
                    tmpStr = colName;
                    break;
            }
            tmpStr = tmpStr + "  " + quoteName(colComment);
            if (StringUtils.isBlank(colStr)) {
                colStr = tmpStr;
            } else {
                colStr = colStr + " , " + tmpStr;
            }
        }
        return colStr;
    }

    /**
     * mysql 格式（%Y-%m-%d）转 FORMATDATETIME 格式（yyyy-MM-dd），其余去掉%、m转M
     */
    private String toH2DateFormat(String format) {
        // Example: "%Y-%m-%d" becomes "yyyy-MM-dd"; after the three mapped tokens any other % is
        // removed and every remaining lowercase m, wherever it appears, becomes M.
        return format.replace("%Y", "yyyy").replace("%m", "MM").replace("%d", "dd").replaceAll("\\%", "").replaceAll("m", "M");
    }

    /**
     * Produces one SQL expression per group field; groupColStrJoin and groupStrJoin both call it
     * so the select list and GROUP BY carry the same text.
     */
    private String handleGroupField(GroupField groupField) {
        String tmpStr = "";
        String colName = quoteName(groupField.getColName());

        // dataType 1 fields are formatted with FORMATDATETIME: dateFormatType -1 uses the full
        // yyyyMMddHHmmss pattern, 6 uses the field's own dateFormat, and any other value indexes
        // SysConstant.DATEFORMAT, so it must be a valid index into that array.
        if (groupField.getDataType() == 1) {
            if (-1 == groupField.getDateFormatType()) {
                tmpStr = "FORMATDATETIME(" + colName + ",'yyyyMMddHHmmss')";
            } else if (6 == groupField.getDateFormatType()) {
                //自定义
                tmpStr = "FORMATDATETIME(" + colName + ",'" + toH2DateFormat(groupField.getDateFormat()) + "')";
            } else {
                tmpStr = "FORMATDATETIME(" + colName + ",'" + toH2DateFormat(SysConstant.DATEFORMAT[groupField.getDateFormatType()]) + "')";
            }
        } else {
            // upperCase 1 wraps in LOWER and 2 in UPPER; any other value still wraps in bare
            // parentheses, so a plain column becomes "(`c`)".
            if (groupField.getUpperCase() == 1) {
                tmpStr += "LOWER(";
            } else if (groupField.getUpperCase() == 2) {
                tmpStr += "UPPER(";
            } else {
                tmpStr += "(";
            }

            if (groupField.isCutOut()) {
                // A start index of 0 is rewritten to 1 on the GroupField itself; since this method
                // runs twice per field, the second call sees 1 and produces the same text.
                if (groupField.getCutOutStartIndex() == 0) {
                    groupField.setCutOutStartIndex(1);
                }
                switch (groupField.getCutOutType()) {
                    case 1:
                        tmpStr += "SUBSTR(" + colName + ",1," + groupField.getCutOutLength() + ")";
                        break;
                    case 2:
                        // The length is end - start + 1, so start 2 and end 5 give
                        // SUBSTR(`c`,2,4), matching the 1-based positions SUBSTR uses.
                        tmpStr += "SUBSTR(" + colName + "," + groupField.getCutOutStartIndex() + "," + (groupField.getCutOutEndIndex() - groupField.getCutOutStartIndex() + 1) + ")";
                        break;
                    case 3:
                        // Type 3 takes the last cutOutLength characters with RIGHT.
                        tmpStr += "right(" + colName + "," + groupField.getCutOutLength() + ")";
                        break;
                }

            } else {
                tmpStr += colName;
            }
            tmpStr = tmpStr + ")";
        }
        return tmpStr;
    }

    /**
     * Joins each group expression with its quoted comment as alias, separated by " , "; an empty
     * list yields an empty string.
     */
    private String groupColStrJoin(List<GroupField> groupFields) {
        String colStr = "";
        for (int i = 0; i < groupFields.size(); i++) {
            GroupField groupField = groupFields.get(i);
            String tmpStr = handleGroupField(groupField);
            String colComment = groupField.getColComment();
            tmpStr = tmpStr + "  " + quoteName(colComment);
            if (StringUtils.isBlank(colStr)) {
                colStr = tmpStr;
            } else {
                colStr = colStr + " , " + tmpStr;
            }
        }
        return colStr;
    }

    /**
     * Same expressions as groupColStrJoin but without aliases, for the GROUP BY clause.
     */
    private String groupStrJoin(List<GroupField> groupFields) {
        String groupStr = "";

        for (int i = 0; i < groupFields.size(); i++) {
            GroupField groupField = groupFields.get(i);
            String tmpStr = handleGroupField(groupField);
            if (StringUtils.isBlank(groupStr)) {
                groupStr = tmpStr;
            } else {
                groupStr = groupStr + " , " + tmpStr;
            }

        }

        return groupStr;
    }

    /**
     * Turns the JSON in the "conditionList" entry into a WHERE body. Each top-level entry is a
     * group for one column whose nested conditionList items are joined by the group's relation;
     * each non-empty group is parenthesised and groups are joined with AND. Example: a group on
     * col with relation 2 and items operate 5 "a" and operate 5 "b" gives "((`col`) = 'a' OR
     * (`col`) = 'b')".
     */
    private String conditionStrJoin(Map<String, Object> params) {
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {}.getType());
        String conditionListStr = (String) params.get("conditionList");
        List<Map<String, Object>> conditionList = gson.fromJson(conditionListStr, new TypeToken<List<Map<String, Object>>>() {}.getType());
        String condtionStr = "";
        for (int i = 0; i < conditionList.size(); i++) {
            String groupConditonStr = "";
            String colName = (String) conditionList.get(i).get("colName");
            // A missing relation defaults to "1"; any value other than "1" means OR.
            String relation = "1";
            if (conditionList.get(i).containsKey("relation")) {
                relation = (String) conditionList.get(i).get("relation");
            }
            /**
             * 1：AND：且，
             * 2：OR：或，
             */
            if (relation.equals("1")) {
                relation = " AND ";
            } else {
                relation = " OR ";
            }
            // Groups with no nested conditionList, or an empty one, contribute nothing to the
            // result.
            if (conditionList.get(i).containsKey("conditionList")) {
                // The cast expects this Gson to return the nested list as a JsonArray; it is
                // written back to JSON and reparsed to get plain maps.
                JsonArray tmpArr = (JsonArray) conditionList.get(i).get("conditionList");
                if (tmpArr.size() == 0) {
                    continue;
                }
                String tmpStr = gson.toJson(tmpArr, JsonArray.class);
                List<Map<String, Object>> subConditionList = gson.fromJson(tmpStr, new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                for (int j = 0; j < subConditionList.size(); j++) {
                    String tmpCondtion = "";
                    Integer operate = ParseUtils.parseInt(subConditionList.get(j).get("operate"));

                    String value = (String) subConditionList.get(j).get("value");

                    // Blank values are skipped except for operate 7 and 8, which test for null or
                    // empty and need no value.
                    if (StringUtils.isBlank(value) && operate != 7 && operate != 8) {
                        continue;
                    }

                    // 单引号转义，用于拼接到字符串字面量中
                    String escapedValue = escape(value);
                    String tmpColName = quoteName(colName);

                    // Type 3 marks a time-control column: its declared type is looked up through
                    // the "dataSourceService" and "conn" entries, which must then be present in
                    // params.
                    if (3 == ParseUtils.parseInt(conditionList.get(i).get("type"))) {
                        // The column expression is cut to the value's length so a shorter value
                        // compares as a prefix; a value of length 6 is compared with the first 6
                        // characters of the column text.
                        int len = StringUtils.length(value);
                        String dataType = "";
                        DataSourceBase dataSourceService = (DataSourceBase)params.get("dataSourceService");
                        Connection conn = (Connection)params.get("conn");
                        Map<String,Object> param = new HashMap<>();
                        // The lookup map mirrors what createGetTimeFieldDataTypeSql reads: the
                        // table name travels under "port" and the column under "timeField".
                        param.put("timeField",colName);
                        param.put("tbName",(String)params.get("tbName"));
                        param.put("dbName",(String)params.get("dbName"));
                        param.put("port",params.get("port"));
                        String sql = createGetTimeFieldDataTypeSql(param);
                        logger.debug("时间控件字段的数据类型sql: " + sql);
                        List<List<Map<String, Object>>> dataTypeList = dataSourceService.executeSql(conn, sql);

                        // The type is read from the first column of the first result row; if the
                        // query returns no rows, tmpColName stays the plain quoted column.
                        if(dataTypeList != null && dataTypeList.size() > 0){
                            dataType = String.valueOf(dataTypeList.get(0).get(0).get("value")).toLowerCase();
                            // Date-like columns are formatted to text before SUBSTR, using the
                            // same dateFormatType rules as handleGroupField; other types are cut
                            // directly.
                            if (dataType.equalsIgnoreCase("timestamp") || dataType.equalsIgnoreCase("date") || dataType.equalsIgnoreCase("datetime")) {
                                if (null == conditionList.get(i).get("dateFormatType")) {
                                    tmpColName = "SUBSTR(FORMATDATETIME(" + quoteName(colName) + ",'yyyyMMddHHmmss') , 1 , " + len + ")";
                                } else {
                                    if (6 ==  ParseUtils.parseInt(conditionList.get(i).get("dateFormatType"))) {
                                        //自定义
                                        tmpColName = "SUBSTR(FORMATDATETIME(" + quoteName(colName) + ",'" + toH2DateFormat(String.valueOf(conditionList.get(i).get("dateFormat"))) + "'), 1 , " + len + ")";
                                    } else {
                                        int dateFormatIndex = ParseUtils.parseInt(conditionList.get(i).get("dateFormatType"));
                                        tmpColName = "SUBSTR(FORMATDATETIME(" + quoteName(colName) + ",'" + toH2DateFormat(SysConstant.DATEFORMAT[dateFormatIndex]) + "'), 1 , " + len + ")";
                                    }
                                }
                            } else {
                                tmpColName = "SUBSTR(" + quoteName(colName) + ",1," + len + ")";
                            }
                        }
                    } else {
                        Map<String, Object> condition = conditionList.get(i);
                        // upperCase :0 大小写不处理 1：小写 2：大写
                        int upperCase = condition.containsKey("upperCase") ? ParseUtils.parseInt(condition.get("upperCase")) : 0;
                        if (1 == upperCase) {
                            tmpColName = "LOWER(";
                        } else if (2 == upperCase) {
                            tmpColName = "UPPER(";
                        } else {
                            tmpColName = "(";
                        }

                        // cutOut is read through its string form, so only "true" in any letter
                        // case turns cutting on.
                        boolean cutOut = condition.containsKey("cutOut") ? Boolean.valueOf(String.valueOf(condition.get("cutOut"))) : false;
                        if (cutOut) {
                            // 是否截取 start
                            int cutOutStartIndex = condition.containsKey("cutOutStartIndex") ? ParseUtils.parseInt(condition.get("cutOutStartIndex")) : 1;
                            if (cutOutStartIndex == 0) {
                                cutOutStartIndex = 1;
                            }
                            int cutOutType = condition.containsKey("cutOutType") ? ParseUtils.parseInt(condition.get("cutOutType")) : 1;
                            int cutOutLength = condition.containsKey("cutOutLength") ? ParseUtils.parseInt(condition.get("cutOutLength")) : 1;
                            int cutOutEndIndex = condition.containsKey("cutOutEndIndex") ? ParseUtils.parseInt(condition.get("cutOutEndIndex")) : 99;

                            // 1：从左往右截取长度为XX的字符
                            // 2：从左往右截取开始位置为XX，结束位置为XX的字符
                            // 3：从右往左截取长度为XX的字符
                            switch (cutOutType) {
                                case 1:
                                    tmpColName += "SUBSTR(" + quoteName(colName) + ",1," + cutOutLength + ")";
                                    break;
                                case 2:
                                    tmpColName += "SUBSTR(" + quoteName(colName) + "," + cutOutStartIndex + "," + (cutOutEndIndex - cutOutStartIndex + 1) + ")";
                                    break;
                                case 3:
                                    tmpColName += "right(" + quoteName(colName) + "," + cutOutLength + ")";
                                    break;
                            }

                        } else {
                            tmpColName += quoteName(colName);
                        }
                        tmpColName += ")";
                    }


                    switch (operate) {
                        case 1: // >=
                            tmpCondtion = tmpColName + " >= '" + escapedValue + "'";
                            break;
                        case 2: //<=
                            tmpCondtion = tmpColName + " <= '" + escapedValue + "'";
                            break;
                        case 3: //>
                            tmpCondtion = tmpColName + " > '" + escapedValue + "'";
                            break;
                        case 4: //<
                            tmpCondtion = tmpColName + " < '" + escapedValue + "'";
                            break;
                        case 5: //=
                            tmpCondtion = tmpColName + " = '" + escapedValue + "'";
                            break;
                        case 6: //!=
                            tmpCondtion = tmpColName + " != '" + escapedValue + "'";
                            break;
                        // Operators 7 and 8 ignore the case and cut settings and test the raw
                        // column; TO_CHAR lets non-text columns be compared with the empty string.
                        case 7:
                            tmpCondtion = "(" + quoteName(colName) + " IS NULL OR TO_CHAR(" + quoteName(colName) + ") = '')";
                            break;//NULL
                        case 8:
                            tmpCondtion = "(" + quoteName(colName) + " IS NOT NULL AND TO_CHAR(" + quoteName(colName) + ") != '')";
                            break;//NOT NULL
                        case 9:
                            tmpCondtion = tmpColName + " IN ( " + inValues(value) + ")";
                            break;//IN
                        case 10:
                            tmpCondtion = tmpColName + " NOT IN ( " + inValues(value) + ")";
                            break;//NOT IN
                        case 11:
                            tmpCondtion = tmpColName + " LIKE '%" + escapedValue + "%'";
                            break;//like
                        case 12:
                            tmpCondtion = tmpColName + " NOT LIKE '%" + escapedValue + "%'";
                            break;//not like
                        case 13://开始于
                            tmpCondtion = tmpColName + " LIKE '" + escapedValue + "%'";
                            break;
                        case 14://不开始于
                            tmpCondtion = tmpColName + " NOT LIKE '" + escapedValue + "%'";
                            break;
                        case 15://结束于
                            tmpCondtion = tmpColName + " LIKE '%" + escapedValue + "'";
                            break;
                        case 16://不结束于
                            tmpCondtion = tmpColName + " NOT LIKE '%" + escapedValue + "'";
                            break;
                    }
                    // Conditions inside one group are joined by that group's relation in list
                    // order.
                    if (StringUtils.isBlank(groupConditonStr)) {
                        groupConditonStr = tmpCondtion;
                    } else {
                        groupConditonStr = groupConditonStr + relation + tmpCondtion;
                    }
                }

            }
            if (StringUtils.isNoneBlank(groupConditonStr)) {
                if (StringUtils.isBlank(condtionStr)) {
                    condtionStr = "(" + groupConditonStr + ")";
                } else {
                    condtionStr = condtionStr + " AND (" + groupConditonStr + ")";
                }
            }

        }
        return condtionStr;
    }

    /**
     * 名称加反引号，名称中的反引号转义
     */
    @Override
    protected String quoteName(String name) {
        // Example: a`b becomes `a``b`; a null name becomes `null`, because StringUtils.replace
        // returns null for null input and concatenation prints it as "null".
        return "`" + StringUtils.replace(name, "`", "``") + "`";
    }

    /**
     * 获取时间控件字段的数据类型
     * @param params
     * @return
     */
    @Override
    public String createGetTimeFieldDataTypeSql(Map<String, Object> params) {
        // H2数据库 表名为大写，schema为public
        String dbName = "PUBLIC";
        // Only the table name is upper-cased; timeField is matched exactly as given, so the caller
        // must pass the column name in the case H2 stores it.
        String tbName = (String) params.get("port");
        String timeField = (String) params.get("timeField");
        // The query yields a data_type row per matching column, which conditionStrJoin reads from
        // the first column of the first row.
        String sql = "select type_name data_type from information_schema.columns where table_schema = '"+dbName+"' and table_name = '"+escape(tbName.toUpperCase())+"' and column_name = '"+escape(timeField)+"'";
        return sql;
    }

    // 结果集转成list
    @Override
    protected List<List<Map<String, Object>>> toList(ResultSet resultSet) throws SQLException {
        // Each row becomes a list of {name, value} maps in column order, with name taken from the
        // column label so SQL aliases appear; an empty result set gives an empty list.
        List<List<Map<String, Object>>> retList = new ArrayList<>();
        while (resultSet.next()) {
            List<Map<String, Object>> list = new ArrayList<>();
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                Map<String, Object> rowData = new HashMap<>();
                rowData.put("name", metaData.getColumnLabel(i));

                // h2 中的大字段类型有可能是 org.h2.jdbc.JdbcClob
                // JdbcClob 和 String 在输出json的时候不一样，String 的输出正常
                if(resultSet.getObject(i) instanceof JdbcClob){
                    JdbcClob clob = (JdbcClob)resultSet.getObject(i);
                    // 为了使用 SubString，把 clob.length() 转成 int
                    rowData.put("value", clob.getSubString(1L, (int)clob.length()));
                }else{
                    rowData.put("value", resultSet.getObject(i));
                }
                list.add(rowData);
            }
            retList.add(list);
        }
        return retList;
    }



}
