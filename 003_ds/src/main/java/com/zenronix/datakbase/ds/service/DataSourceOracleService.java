/*
 * Builds Oracle SQL text for the queries declared by DataSourceBase and opens Oracle JDBC
 * connections. createQuerySql is the shared core: it turns the JSON in params (groupList,
 * fieldList, conditionList) into a SELECT with aggregates, a WHERE from conditionStrJoin, an
 * optional GROUP BY and an ORDER BY. createGetDataSql pages that query with ROWNUM and
 * createGetDataCountSql counts it, so both see the same filters. Group and condition columns pass
 * through dateToChar and caseAndCut to format dates or change case and cut text. Time-field
 * conditions also run a data type lookup through the connection and service passed in params.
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * oracle数据源访问的实现类
 */
@Service("dataSourceOracleService")
public class DataSourceOracleService extends DataSourceBase {

    private Logger logger = LoggerFactory.getLogger(DataSourceOracleService.class);

    /**
     * 获取 ORACLE连接
     *
     * @param ip
     * @param port
     * @param user
     * @param passwd
     * @param dbName 服务名
     * @return 失败时返回 null
     */
    @Override
    public Connection getConn(String ip, String port, String user, String passwd, String dbName) {
        // Stays null on either failure, so callers must check for null rather than catch an
        // exception.
        Connection conn = null;
        String driverStr = "oracle.jdbc.driver.OracleDriver";
        // Thin URL in service-name form, //host:port/service, so dbName must be a service name.
        String url = "jdbc:oracle:thin:@//" + ip + ":" + port + "/" + dbName;
        try {
            Class.forName(driverStr); // 加载ORACLE驱动
        } catch (ClassNotFoundException e) {
            logger.error("连接数据库失败");
            e.printStackTrace();
            return conn;
        }
        try {
            // DriverManager.setLoginTimeout is static, so the 5-second limit applies to every
            // DriverManager login in the JVM.
            DriverManager.setLoginTimeout(5);
            conn = DriverManager.getConnection(url, user, passwd);
        } catch (SQLException e) {
            logger.error("连接数据库失败");
            e.printStackTrace();
            return conn;
        }
        return conn;
    }

    @Override
    public String createGetTabsSql(Map<String, Object> params) {
        // Lists the connected user's tables; the left join keeps tables that have no comment row.
        // params is not read.
        return "select t.table_name, c.comments table_comment from user_tables t left join user_tab_comments c on t.table_name = c.table_name";
    }

    @Override
    public String createGetFieldsSql(Map<String, Object> params) {
        String tbName = (String) params.get("tbName");
        // Columns of one table in their defined order, with comments where present; the table name
        // is escaped for the string literal and matched as given.
        return "select c.column_name, c.data_type, m.comments column_comment from user_tab_columns c left join user_col_comments m"
                + " on c.table_name = m.table_name and c.column_name = m.column_name where c.table_name = '" + escape(tbName) + "' order by c.column_id";
    }

    @Override
    public String createGetDataSql(Map<String, Object> params) {
        // The limit key decides the mode: present and non-blank pages the query, absent caps it at
        // 200 rows, present but blank returns every row.
        String sql = createQuerySql(params);
        String pageNum = (String) params.get("pageNum");
        //ROWNUM 分页, rowno 列不返回
        if (params.containsKey("limit")) {
            if (StringUtils.isNotBlank((String) params.get("limit"))) {
                int limit = Integer.parseInt(params.get("limit").toString());
                // Example: limit 10 and pageNum 3 give start 20, so the inner query keeps ROWNUM
                // up to 30 and the outer one rows numbered above 20, rows 21 to 30. pageNum must
                // be numeric whenever limit is set.
                int start = (Integer.parseInt(pageNum) - 1) * limit;
                // The query is nested in t_ so ROWNUM follows its ORDER BY, and rowno is filtered
                // one level up because ROWNUM > n never matches on the level that assigns it.
                sql = "select * from (select t_.*, ROWNUM rowno from (" + sql + ") t_ where ROWNUM <= " + (start + limit) + ") where rowno > " + start;
            }
        } else {
            sql = "select * from (" + sql + ") where ROWNUM <= 200";
        }
        return sql;
    }

    @Override
    public String createGetDataCountSql(Map<String, Object> params) {
        // Counts the same unpaged query, so the total agrees with the filters of createGetDataSql.
        return "select count(*) count_ from (" + createQuerySql(params) + " ) a ";
    }

    /**
     * 拼接分组、统计、条件、排序后的查询sql（未分页）
     */
    private String createQuerySql(Map<String, Object> params) {
        // The Gson from GsonAdapter is built for list-of-map types and parses every list below.
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        String tbName = (String) params.get("tbName");
        String colStr = "";
        String groupFiled = "";
        String conditionStr = "";
        //分组字段
        if (params.containsKey("groupList")) {
            // Grouped columns come first in the select list, the ordinary fields after them.
            List<GroupField> groupMapList = gson.fromJson((String) params.get("groupList"), new TypeToken<List<GroupField>>() {
            }.getType());
            colStr = groupColStrJoin(groupMapList);
            groupFiled = groupStrJoin(groupMapList);
        }
        //普通字段
        List<Map<String, Object>> fieldMapList = gson.fromJson((String) params.get("fieldList"), new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        // Gson yields null when fieldList is absent, so a missing or empty list adds no ordinary
        // columns.
        if (null != fieldMapList && !fieldMapList.isEmpty()) {
            fieldMapList = fieldPrepare(fieldMapList);//补全字段的统计类型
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
        // timeCondition is raw SQL appended as given; it joins with AND only when conditionStrJoin
        // produced text, otherwise it starts the WHERE.
        if (params.containsKey("timeCondition") && StringUtils.isNotBlank((String) params.get("timeCondition"))) {
            sql = sql + (StringUtils.isNotBlank(conditionStr) ? " and " : " where ") + params.get("timeCondition");
        }
        // GROUP BY is skipped when the first ordinary field still has totalType TOTALTYPE_NULL
        // after fieldPrepare; with no ordinary fields, or a first field of another type, the group
        // list applies. A first field without totalType is compared as "0".
        boolean math = null == fieldMapList || fieldMapList.isEmpty() || !String.valueOf(SysConstant.TOTALTYPE_NULL).equals(fieldMapList.get(0).getOrDefault("totalType", "0"));
        if (math && StringUtils.isNotBlank(groupFiled)) {
            sql = sql + " GROUP BY " + groupFiled;
        }
        // Ordering comes after any GROUP BY and wraps up the unpaged query.
        if (params.containsKey("orderStr") && StringUtils.isNotBlank((String) params.get("orderStr"))) {
            //别名用双引号
            sql = sql + " order by " + orderStrJoin((String) params.get("orderStr"));
        }
        return sql;
    }

    @Override
    public String createConditionGetDataSql(Map<String, Object> params) {
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        // Lists the raw fieldList columns under their comment aliases, with the same WHERE as
        // createQuerySql but no grouping, time condition or paging. params must carry fieldList,
        // since the loop reads the parsed list directly.
        String tbName = (String) params.get("tbName");
        List<String> colStrList = new ArrayList<>();
        List<String> orderByList = new ArrayList<>();
        List<Map<String, Object>> fieldMapList = gson.fromJson((String) params.get("fieldList"), new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        for (Map<String, Object> objectMap : fieldMapList) {
            colStrList.add(objectMap.get("colName") + " AS " + quoteName((String) objectMap.get("colComment")));
            orderByList.add(objectMap.get("colName").toString());
        }
        String sql = "select " + StringUtils.join(colStrList, ",") + " from " + tbName;
        if (params.containsKey("conditionList")) {
            String conditionStr = conditionStrJoin(params);
            if (StringUtils.isNotBlank(conditionStr)) {
                sql = sql + " where " + conditionStr;
            }
        }
        // Rows are ordered by every listed column, in list order.
        return sql + " order by " + StringUtils.join(orderByList, ",");
    }

    @Override
    public String createGetMaxDateSql(Map<String, Object> params) {
        // Latest value of the time field, under the alias maxtime.
        return "select MAX(" + params.get("timeField") + ") maxtime from " + params.get("tbName");
    }

    @Override
    public String createGetDistinctSql(Map<String, Object> params) {
        // filedList is a ready-made column list, inserted as it stands.
        return "select distinct " + params.get("filedList") + " from " + params.get("tbName");
    }

    @Override
    public String createGetTimeFieldDataTypeSql(Map<String, Object> params) {
        String tbName = (String) params.get("tbName");
        String timeField = (String) params.get("timeField");
        // The column name is upper-cased for the lookup in user_tab_columns, the table name is
        // used as given and dbName is not read; conditionStrJoin calls this for time-field
        // conditions.
        return "select data_type from user_tab_columns where table_name = '" + escape(tbName) + "' and column_name = '" + escape(timeField.toUpperCase()) + "'";
    }

    /**
     * 从经过分页的临时表sql中获取对应的单页数据所有字段
     * @param originSql 原始数据sql
     * @param pageSql 临时表sql
     * @param joinList 关联维度
     * @return
     */
    @Override
    public String createGetDataSqlByPage(String originSql, String pageSql, List<String> joinList) {
        List<String> leftList = new ArrayList<>();
        for (String joinColName : joinList) {
            // Each join column adds an equality between the page row and the full row, all joined
            // with AND. A page row can match several origin rows, and one with no match is kept
            // with null origin columns.
            leftList.add("left_head." + quoteName(joinColName) + "=origin." + quoteName(joinColName));
        }
        return "select origin.*  from (" + pageSql + ") left_head left join(" + originSql + ") origin on " + StringUtils.join(leftList, " and ");
    }

    /**
     * 归一化字段的统计类型：未统计的文本字段计数；有统计时，未统计的数值字段求和；未设统计类型的字段按原值列出
     */
    private List<Map<String, Object>> fieldPrepare(List<Map<String, Object>> fieldMapList) {
        // Works on the maps in place and returns the same list; fields without totalType are
        // skipped in both passes, and totalType and colType must be numeric strings.
        boolean isExistMath = false;
        for (Map<String, Object> field : fieldMapList) {
            if (!field.containsKey("totalType")) {
                continue;
            }
            int totalType = Integer.parseInt((String) field.get("totalType"));
            // Pass one: a text field (colType 1) without a statistic becomes COUNT, and any
            // statistic other than TOTALTYPE_NULL marks the list as aggregated.
            if (Integer.parseInt((String) field.get("colType")) == 1 && totalType == SysConstant.TOTALTYPE_NULL) {
                field.put("totalType", String.valueOf(SysConstant.TOTALTYPE_COUNT));
                totalType = SysConstant.TOTALTYPE_COUNT;
            }
            isExistMath = isExistMath || totalType != SysConstant.TOTALTYPE_NULL;
        }
        // Pass two runs only when something aggregates: numeric fields (colType 0) at
        // TOTALTYPE_NULL become SUM. Example: a text and a numeric field, both at TOTALTYPE_NULL,
        // end as COUNT and SUM; two numeric fields at TOTALTYPE_NULL stay unchanged.
        if (isExistMath) {
            for (Map<String, Object> field : fieldMapList) {
                if (field.containsKey("totalType") && Integer.parseInt((String) field.get("colType")) == 0
                        && Integer.parseInt((String) field.get("totalType")) == SysConstant.TOTALTYPE_NULL) {
                    field.put("totalType", String.valueOf(SysConstant.TOTALTYPE_SUM));
                }
            }
        }
        return fieldMapList;
    }

    /**
     * 拼接sql字段 普通字段, 如：SUM(cp) AS "网络号码" , total_bill_fee AS "总账单费用"
     */
    private String colStrJoin(List<Map<String, Object>> fieldMapList) {
        List<String> colList = new ArrayList<>();
        for (Map<String, Object> field : fieldMapList) {
            String colName = (String) field.get("colName");
            // A field without totalType gets -1, which falls to the default branch and lists the
            // column as is.
            int totalType = field.containsKey("totalType") ? Integer.parseInt((String) field.get("totalType")) : -1;
            String tmpStr;
            switch (totalType) {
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
            // Every expression, aggregated or not, is aliased by its quoted comment.
            colList.add(tmpStr + " AS " + quoteName((String) field.get("colComment")));
        }
        return StringUtils.join(colList, " , ");
    }

    /**
     * mysql 格式（%Y-%m-%d %H:%i:%s）转 oracle 格式（YYYY-MM-DD HH24:MI:SS）
     */
    private String toOracleDateFormat(String format) {
        // Only these six specifiers change, case-sensitively, so others such as %M or %y pass
        // through untouched.
        return format.replace("%Y", "YYYY").replace("%m", "MM").replace("%d", "DD")
                .replace("%H", "HH24").replace("%i", "MI").replace("%s", "SS");
    }

    /**
     * 时间字段按格式转为字符：dateFormatType 为空或-1取完整时间，6为自定义格式，其余取 ORACLEDATEFORMAT
     */
    private String dateToChar(String colName, Integer dateFormatType, String dateFormat) {
        String format;
        // Example: column d with no format type gives TO_CHAR(d,'YYYYMMDDHH24MISS'). Types other
        // than null, -1 and 6 index SysConstant.ORACLEDATEFORMAT and must lie within it; type 6
        // needs a non-null dateFormat.
        if (null == dateFormatType || -1 == dateFormatType) {
            format = "YYYYMMDDHH24MISS";
        } else if (6 == dateFormatType) {
            format = toOracleDateFormat(dateFormat);
        } else {
            format = SysConstant.ORACLEDATEFORMAT[dateFormatType];
        }
        return "TO_CHAR(" + colName + ",'" + format + "')";
    }

    /**
     * 大小写转换与截取：upperCase 1 小写 2 大写；cutOutType 1 左起长度 2 起止位置 3 右起长度
     */
    private String caseAndCut(String colName, int upperCase, boolean cutOut, int cutOutType, int start, int end, int length) {
        // The result is always wrapped in parentheses, opened by a plain "(" when upperCase is
        // neither 1 nor 2.
        String tmpStr = upperCase == 1 ? "LOWER(" : upperCase == 2 ? "UPPER(" : "(";
        if (cutOut) {
            // Start 0 is taken as 1, the first character.
            start = start == 0 ? 1 : start;
            switch (cutOutType) {
                case 1:
                    return tmpStr + "SUBSTR(" + colName + ",1," + length + "))";
                case 2:
                    // Example: start 3 and end 5 give SUBSTR(col,3,3), characters 3 to 5
                    // inclusive.
                    return tmpStr + "SUBSTR(" + colName + "," + start + "," + (end - start + 1) + "))";
                case 3:
                    // A negative start counts from the right, so length 4 gives the last four
                    // characters.
                    return tmpStr + "SUBSTR(" + colName + ",-" + length + "))";
                default:
                    return tmpStr + ")";
            }
        }
        return tmpStr + colName + ")";
    }

    /**
     * 拼接sql字段 分组字段
     */
    private String handleGroupField(GroupField groupField) {
        String colName = groupField.getColName();
        // Data type 1 marks a time column, formatted as text by dateToChar; other columns go
        // through caseAndCut with the group field's settings.
        if (groupField.getDataType() == 1) {
            return dateToChar(colName, groupField.getDateFormatType(), groupField.getDateFormat());
        }
        return caseAndCut(colName, groupField.getUpperCase(), groupField.isCutOut(), groupField.getCutOutType(),
                groupField.getCutOutStartIndex(), groupField.getCutOutEndIndex(), groupField.getCutOutLength());
    }

    /**
     * Built from the same handleGroupField calls as groupStrJoin, so each SELECT expression
     * matches its GROUP BY expression exactly; only this list carries aliases.
     */
    private String groupColStrJoin(List<GroupField> groupFields) {
        List<String> colList = new ArrayList<>();
        for (GroupField groupField : groupFields) {
            colList.add(handleGroupField(groupField) + " AS " + quoteName(groupField.getColComment()));
        }
        return StringUtils.join(colList, " , ");
    }

    private String groupStrJoin(List<GroupField> groupFields) {
        List<String> groupList = new ArrayList<>();
        for (GroupField groupField : groupFields) {
            groupList.add(handleGroupField(groupField));
        }
        return StringUtils.join(groupList, " , ");
    }

    private int intOf(Map<String, Object> map, String key, int defaultValue) {
        // The default applies only when the key is absent; a present value is parsed by
        // ParseUtils.
        return map.containsKey(key) ? ParseUtils.parseInt(map.get(key)) : defaultValue;
    }

    /**
     * conditionList is a JSON list of groups, each naming a column, a relation, a type and its own
     * nested conditionList of operate and value pairs. Conditions inside a group are joined by the
     * group's relation and wrapped in parentheses, and groups are joined with AND. Example: a
     * group on c with relation 2 and the pairs (5, a) and (11, b) gives ((c) = 'a' OR (c) LIKE
     * '%b%').
     */
    private String conditionStrJoin(Map<String, Object> params) {
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        List<Map<String, Object>> conditionList = gson.fromJson((String) params.get("conditionList"), new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        List<String> groupStrList = new ArrayList<>();
        for (Map<String, Object> condition : conditionList) {
            String colName = (String) condition.get("colName");
            // 组内关系 1：AND 2：OR
            String relation = "1".equals(condition.getOrDefault("relation", "1")) ? " AND " : " OR ";
            // A group without nested conditions adds nothing.
            if (!condition.containsKey("conditionList")) {
                continue;
            }
            // The nested list arrives as a JsonArray, as the cast requires, so it is serialized
            // and parsed again into maps.
            JsonArray tmpArr = (JsonArray) condition.get("conditionList");
            List<Map<String, Object>> subConditionList = gson.fromJson(gson.toJson(tmpArr, JsonArray.class), new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            List<String> condList = new ArrayList<>();
            for (Map<String, Object> subCondition : subConditionList) {
                Integer operate = ParseUtils.parseInt(subCondition.get("operate"));
                String value = (String) subCondition.get("value");
                // A blank value skips the condition, except for IS NULL (7) and IS NOT NULL (8),
                // which take no value.
                if (StringUtils.isBlank(value) && operate != 7 && operate != 8) {
                    continue;
                }
                // 单引号转义，用于拼接到字符串字面量中
                String escapedValue = escape(value);
                String tmpColName;
                // Type 3 is a time field: only as many leading characters as the value has are
                // compared, so a seven-character value compares the first seven.
                if (3 == ParseUtils.parseInt(condition.get("type"))) {//时间字段
                    int len = StringUtils.length(value);
                    tmpColName = "SUBSTR(" + colName + ",1," + len + ")";
                    Map<String, Object> param = new HashMap<>();
                    param.put("timeField", colName);
                    param.put("tbName", params.get("tbName"));
                    param.put("dbName", params.get("dbName"));
                    // Looks up the column's data type through the connection and service passed in
                    // params, once for each sub-condition of the group.
                    String sql = createGetTimeFieldDataTypeSql(param);
                    logger.debug("时间控件字段的数据类型sql: " + sql);
                    DataSourceBase dataSourceService = (DataSourceBase) params.get("dataSourceService");
                    List<List<Map<String, Object>>> dataTypeList = dataSourceService.executeSql((Connection) params.get("conn"), sql);
                    if (null != dataTypeList && dataTypeList.size() > 0) {
                        String dataType = String.valueOf(dataTypeList.get(0).get(0).get("value")).toLowerCase();
                        // For date and timestamp columns the prefix comes from the TO_CHAR text
                        // built with the group's dateFormatType and dateFormat, so the value must
                        // follow that format; otherwise, or when the lookup returns no rows, the
                        // stored column is cut directly.
                        if (dataType.equals("date") || dataType.startsWith("timestamp")) {
                            tmpColName = "SUBSTR(" + dateToChar(colName, ParseUtils.parseInt(condition.get("dateFormatType")),
                                    String.valueOf(condition.get("dateFormat"))) + ",1," + len + ")";
                        }
                    }
                } else {
                    // cutOut counts only when its text is "true", in any case; the defaults are no
                    // case change, cut type 1, start 1, end 99 and length 1.
                    boolean cutOut = condition.containsKey("cutOut") && Boolean.valueOf(String.valueOf(condition.get("cutOut")));
                    tmpColName = caseAndCut(colName, intOf(condition, "upperCase", 0), cutOut, intOf(condition, "cutOutType", 1),
                            intOf(condition, "cutOutStartIndex", 1), intOf(condition, "cutOutEndIndex", 99), intOf(condition, "cutOutLength", 1));
                }
                String tmpCondtion = "";
                switch (operate) {
                    case 1:
                        tmpCondtion = tmpColName + " >= '" + escapedValue + "'";
                        break;
                    case 2:
                        tmpCondtion = tmpColName + " <= '" + escapedValue + "'";
                        break;
                    case 3:
                        tmpCondtion = tmpColName + " > '" + escapedValue + "'";
                        break;
                    case 4:
                        tmpCondtion = tmpColName + " < '" + escapedValue + "'";
                        break;
                    case 5:
                        tmpCondtion = tmpColName + " = '" + escapedValue + "'";
                        break;
                    case 6:
                        tmpCondtion = tmpColName + " != '" + escapedValue + "'";
                        break;
                    case 7://oracle 中空串即 NULL
                        // 7 and 8 test the bare column, so case and cut settings don't apply to
                        // them.
                        tmpCondtion = "(" + colName + " IS NULL)";
                        break;
                    case 8:
                        tmpCondtion = "(" + colName + " IS NOT NULL)";
                        break;
                    case 9:
                        // The IN list is built from the raw value by inValues, not from
                        // escapedValue.
                        tmpCondtion = tmpColName + " IN ( " + inValues(value) + ")";
                        break;
                    case 10:
                        tmpCondtion = tmpColName + " NOT IN ( " + inValues(value) + ")";
                        break;
                    case 11:
                        // 11 and 12 match anywhere in the text, 13 and 14 at its start, 15 and 16
                        // at its end.
                        tmpCondtion = tmpColName + " LIKE '%" + escapedValue + "%'";
                        break;
                    case 12:
                        tmpCondtion = tmpColName + " NOT LIKE '%" + escapedValue + "%'";
                        break;
                    case 13:
                        tmpCondtion = tmpColName + " LIKE '" + escapedValue + "%'";
                        break;
                    case 14:
                        tmpCondtion = tmpColName + " NOT LIKE '" + escapedValue + "%'";
                        break;
                    case 15:
                        tmpCondtion = tmpColName + " LIKE '%" + escapedValue + "'";
                        break;
                    case 16:
                        tmpCondtion = tmpColName + " NOT LIKE '%" + escapedValue + "'";
                        break;
                    default:
                        break;
                }
                condList.add(tmpCondtion);
            }
            // A group whose conditions were all skipped adds nothing to the WHERE.
            if (!condList.isEmpty()) {
                groupStrList.add("(" + StringUtils.join(condList, relation) + ")");
            }
        }
        return StringUtils.join(groupStrList, " AND ");
    }
}
