/*
 * Builds MySQL SQL text from request parameter maps and opens JDBC connections for a MySQL data
 * source. createGetDataSql and createGetDataCountSql share one pipeline: JSON group settings
 * become expressions through handleGroupField, used both in the select list and in GROUP BY. JSON
 * field settings pass through fieldPrepare and colStrJoin to become plain or aggregated columns,
 * and conditionStrJoin turns nested condition groups into a WHERE clause. Time-field conditions
 * need a live Connection and a DataSourceBase in the params map, because conditionStrJoin runs a
 * data_type lookup while the text is being built. escape wraps values for single-quoted literals
 * and quoteName wraps names in backticks.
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
 * mysql数据源访问的实现类
 */
@Service("dataSourceMysqlService")
public class DataSourceMysqlService extends DataSourceBase {

    /**
     * Records connection failures and the data-type lookup SQL built inside conditionStrJoin.
     */
    private Logger logger = LoggerFactory.getLogger(DataSourceMysqlService.class);

    /**
     * 获取 MYSQL连接
     *
     * @param ip
     * @param port
     * @param user
     * @param passwd
     * @param dbName
     * @return
     */
    @Override
    public Connection getConn(String ip, String port, String user, String passwd, String dbName) {
        // Stays null on every failure path, so callers get null instead of an exception and must
        // check for it before use.
        Connection conn = null;// 创建一个数据库连接
        // Class.forName on this class registers the Connector/J driver with DriverManager before
        // the connection is requested.
        String driverStr = "com.mysql.jdbc.Driver";
        String url = "jdbc:mysql://" + ip + ":" + port + "/" + dbName + "?characterEncoding=utf-8&useUnicode=true&useOldAliasMetadataBehavior=true&autoReconnect=true&zeroDateTimeBehavior=convertToNull&connectTimeout=3000";
        try {
            Class.forName(driverStr); // 加载MYSQL驱动
        } catch (ClassNotFoundException e) {
            logger.error("连接数据库失败");
            e.printStackTrace();
            return conn;
        }
        try {
            // setLoginTimeout is a static DriverManager setting in seconds, so this 5-second limit
            // applies to every later DriverManager connection in the JVM, not only this one.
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
        String dbName = (String) params.get("dbName");
        // Lists each table's name and comment in the schema; escape keeps a quote in the schema
        // name from ending the literal early.
        String sql = "select table_name, table_comment from information_schema.tables where table_schema = '" + escape(dbName) + "'";
        return sql;
    }

    @Override
    public String createGetFieldsSql(Map<String, Object> params) {
        String dbName = (String) params.get("dbName");
        String tbName = (String) params.get("tbName");
        // Lists the name, type and comment of every column in one table, with both names escaped
        // for the single-quoted literals.
        String sql = "select column_name,data_type,column_comment from information_schema.columns where table_schema = '" + escape(dbName) + "' and table_name = '" + escape(tbName) + "'";
        return sql;
    }

    @Override
    public String createGetDataSql(Map<String, Object> params) {
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        String tbName = (String) params.get("tbName");
        String fieldList = (String) params.get("fieldList");
        // Read only when a non-blank limit is present, and then parsed as an integer, so it must
        // be numeric there or parseInt throws.
        String pageNum = (String) params.get("pageNum") ;
        String colStr = "";
        String groupFiled = "";
        String conditionStr = "";
        //分组字段
        if (params.containsKey("groupList")) {
            // Group expressions go first in the select list, and the same handleGroupField output
            // also forms the GROUP BY text, so the two always match.
            String groupList = (String) params.get("groupList");
            List<GroupField> groupMapList = gson.fromJson(groupList, new TypeToken<List<GroupField>>() {
            }.getType());
            colStr = groupColStrJoin(groupMapList);
            groupFiled = groupStrJoin(groupMapList) ;
        }
        //普通字段
        List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        // Gson yields null for a missing fieldList, so both null and an empty list leave colStr
        // holding only the group columns.
        if (null != fieldMapList && !fieldMapList.isEmpty()) {
            fieldMapList = fieldPrepare(fieldMapList);//补全字段的统计类型
            String tmpFiledJoin = colStrJoin(fieldMapList);
            // Group columns come before field columns, joined with " , "; with no group columns
            // the field columns stand alone.
            if (StringUtils.isNotBlank(colStr)) {
                if (StringUtils.isNotBlank(tmpFiledJoin)) {
                    colStr = colStr + " , " + tmpFiledJoin;
                }
            } else {
                colStr = tmpFiledJoin;
            }
        }
        //to mysql
        String sql = "select " + colStr + " from " + tbName;
        if (params.containsKey("conditionList")) {
            conditionStr = conditionStrJoin(params);
            if (StringUtils.isNotBlank(conditionStr)) {
                sql = sql + " where " + conditionStr;
            }
        }
        // timeCondition is appended as given: after " and " when a condition clause was built,
        // otherwise after its own " where ".
        if(params.containsKey("timeCondition") && StringUtils.isNotBlank((String)params.get("timeCondition"))){
            if (StringUtils.isNoneBlank(conditionStr)) {
                sql = sql + " and " + params.get("timeCondition");
            }else{
                sql = sql + " where " + params.get("timeCondition");
            }
        }
        if (null != fieldMapList && !fieldMapList.isEmpty()) {
            // Only the first field's totalType is checked. After fieldPrepare, any aggregate among
            // fields with colType 0 or 1 gives those fields a non-null type, so a first field
            // still at TOTALTYPE_NULL means no aggregation and GROUP BY is left off.
            if (!String.valueOf(SysConstant.TOTALTYPE_NULL).equals(fieldMapList.get(0).getOrDefault("totalType", "0"))) {
                if (StringUtils.isNotBlank(groupFiled)) {
                    sql = sql + " GROUP BY " + groupFiled;
                }
            }
        } else {
            // With no field columns the query selects only group expressions, so GROUP BY is added
            // whenever groups exist.
            if (StringUtils.isNotBlank(groupFiled)) {
                sql = sql + " GROUP BY " + groupFiled;
            }
        }
        if (params.containsKey("orderStr") && StringUtils.isNotBlank((String) params.get("orderStr"))) {
            // The order string is formatted by orderStrJoin from DataSourceBase and is appended
            // after GROUP BY.
            sql = sql + " order by " + orderStrJoin((String) params.get("orderStr"));
        }
        
        // Example: pageNum "3" and limit "20" give offset (3-1)*20=40, so " limit 40,20". A limit
        // key holding a blank value adds no limit at all.
        if(params.containsKey("limit")){
        	if(StringUtils.isNotBlank((String)params.get("limit"))){
        		sql = sql + " limit " + (Integer.parseInt(pageNum)-1)*Integer.parseInt(params.get("limit").toString()) + "," + params.get("limit");
        	}
        }else {
        	// With no limit key, results are capped at the first 200 rows.
        	sql = sql + " limit 200";
        }
        return sql;
    }
    
    @Override
    public String createGetDataCountSql(Map<String, Object> params) {
        // Builds the same select, where, group and order text as createGetDataSql but without a
        // limit, then counts the rows of that query, so grouped output is counted per group row.
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        String tbName = (String) params.get("tbName");
        String fieldList = (String) params.get("fieldList");
        String colStr = "";
        String groupFiled = "";
        String conditionStr = "";
        //分组字段
        if (params.containsKey("groupList")) {
            String groupList = (String) params.get("groupList");
            List<GroupField> groupMapList = gson.fromJson(groupList, new TypeToken<List<GroupField>>() {
            }.getType());
            colStr = groupColStrJoin(groupMapList);
            groupFiled = groupStrJoin(groupMapList) ;
        }
        //普通字段
        List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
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
        //to mysql
        String sql = "select " + colStr + " from " + tbName;
        if (params.containsKey("conditionList")) {
            conditionStr = conditionStrJoin(params);
            if (StringUtils.isNotBlank(conditionStr)) {
                sql = sql + " where " + conditionStr;
            }
        }
        if(params.containsKey("timeCondition") && StringUtils.isNotBlank((String)params.get("timeCondition"))){
            if (StringUtils.isNoneBlank(conditionStr)) {
                sql = sql + " and " + params.get("timeCondition");
            }else{
                sql = sql + " where " + params.get("timeCondition");
            }
        }
        if (null != fieldMapList && !fieldMapList.isEmpty()) {
            if (!String.valueOf(SysConstant.TOTALTYPE_NULL).equals(fieldMapList.get(0).getOrDefault("totalType", "0"))) {
                if (StringUtils.isNotBlank(groupFiled)) {
                    sql = sql + " GROUP BY " + groupFiled;
                }
            }
        } else {
            if (StringUtils.isNotBlank(groupFiled)) {
                sql = sql + " GROUP BY " + groupFiled;
            }
        }
        if (params.containsKey("orderStr") && StringUtils.isNotBlank((String) params.get("orderStr"))) {
            sql = sql + " order by " + orderStrJoin((String) params.get("orderStr"));
        }
        
        //构造根据sql构造count
        sql = "select count(*) count_ from ("+sql+" ) a ";
        return sql;
    }

    @Override
    public String createConditionGetDataSql(Map<String, Object> params) {
        // Builds a plain export-style query: each field is listed under its comment as alias, an
        // optional WHERE comes from conditionStrJoin, and rows are sorted by every listed column.
        // fieldList must parse to a list, because the loop iterates it without a null check.
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        String tbName = (String) params.get("tbName");
        String fieldList = (String) params.get("fieldList");
        String conditionStr = "";
        String colStr = "";
        List<String> colStrList = new ArrayList<>();
        String orderBy = "";
        List<String> orderByList = new ArrayList<>();
        //普通字段
        List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        for (Map<String, Object> objectMap : fieldMapList) {
            // colName is inserted as given, while the comment becomes a single-quoted alias,
            // escaped so quotes inside it stay part of the alias.
            colStrList.add(objectMap.get("colName") + " AS '" + escape((String) objectMap.get("colComment")) + "'");
            orderByList.add(objectMap.get("colName").toString());
        }
        colStr = StringUtils.join(colStrList, ",");
        orderBy = StringUtils.join(orderByList, ",");
        String conditionSql = "";
        if (params.containsKey("conditionList")) {
            conditionStr = conditionStrJoin(params);
            if (StringUtils.isNotBlank(conditionStr)) {
                conditionSql = conditionSql + " where " + conditionStr;
            }
        }
        String sql = "select " + colStr + " from " + tbName;
        if (StringUtils.isNotBlank(conditionSql)) {
            sql = sql + conditionSql;
        }
        // Sorts ascending by all selected columns in the order the fields were given.
        sql = sql + " order by " + orderBy;
        return sql;
    }


    @Override
    public String createGetMaxDateSql(Map<String, Object> params) {
        //select MAX(date_time) maxtime from tbName;
        String tbName = (String) params.get("tbName");
        String timeField = (String) params.get("timeField");
        // Returns one row whose maxtime column holds the latest value of the time field.
        String sql = "select MAX(" + timeField + ") maxtime from " + tbName;
        return sql;
    }

    @Override
    public String createGetDistinctSql(Map<String, Object> params) {
        String tbName = (String) params.get("tbName");
        String filedList = (String) params.get("filedList");
        // Reads the key spelled filedList, not fieldList, and inserts its text as the column list
        // unchanged.
        String sql = "select distinct " + filedList + " from " + tbName;
        return sql;
    }
    
    
    
    
    /**
     * 从经过分页的临时表sql中获取对应的单页数据所有字段
     * @param originSql 原始数据sql
     * @param pageSql 临时表sql
     * @param joinList 关联维度
     * @return
     */
    @Override
    public String createGetDataSqlByPage(String originSql,String pageSql,List<String> joinList){
    	// Joins a page of key rows (left_head, from pageSql) back to the full query (origin) on
    	// every join column and returns only origin's columns. As a left join, a key with no match
    	// still yields one row, with null origin columns.
    	StringBuilder sql = new StringBuilder();
    	
    	//left_head临时表存读取分页后的key值
    	//origin 原始表
    	sql.append("select origin.*  from (").append(pageSql).append(") left_head left join(")
    			.append(originSql).append(") origin on ");
    	
    	// Example: joinList [region, month] gives "left_head.`region`=origin.`region` and
    	// left_head.`month`=origin.`month`".
    	List<String>leftList= new ArrayList<String>();
    	for (String joinColName : joinList) {
    		String leftField = new StringBuilder().append("left_head.").append(quoteName(joinColName)).append("=")
    				.append("origin.").append(quoteName(joinColName)).toString();
			leftList.add(leftField);
		}
    	sql.append(StringUtils.join(leftList," and "));
    	return sql.toString();
    }

    /**
     * 归一化 字段 get 字段List
     * @param fieldMapList
     * @return
     */
    private List<Map<String, Object>> fieldPrepare(List<Map<String, Object>> fieldMapList) {
        // Fills in missing aggregation so a query is either fully raw or aggregated throughout,
        // and changes the given maps in place before returning the same list. Pass one turns
        // unaggregated colType 1 fields into COUNT and notes whether any aggregate exists; pass
        // two, run only then, turns unaggregated colType 0 fields into SUM. Example: [{colType 0,
        // NULL}, {colType 1, NULL}] becomes [SUM, COUNT]. totalType and colType must be numeric
        // strings when totalType is present.
        boolean isExistMath = false;
        for (int i = 0; i < fieldMapList.size(); i++) {
            if (!fieldMapList.get(i).containsKey("totalType")) {
                continue;//未设统计类型的字段按原值列出（同 colStrJoin），不参与归一化
            }
            Integer totalType = Integer.parseInt((String) fieldMapList.get(i).get("totalType"));
            Integer colType = Integer.parseInt((String) fieldMapList.get(i).get("colType"));
            // A colType 1 field without aggregation always becomes COUNT, so it alone is enough to
            // trigger the SUM pass for colType 0 fields.
            if (colType == 1 && totalType == SysConstant.TOTALTYPE_NULL) {
                fieldMapList.get(i).put("totalType", String.valueOf(SysConstant.TOTALTYPE_COUNT));
                totalType = SysConstant.TOTALTYPE_COUNT;
            }
            if(totalType != SysConstant.TOTALTYPE_NULL ){
                isExistMath = true;
            }
        }
        // Without any aggregate, fields stay raw and createGetDataSql leaves off GROUP BY.
        if(isExistMath){
            for (int i = 0; i < fieldMapList.size(); i++) {
                if (!fieldMapList.get(i).containsKey("totalType")) {
                    continue;
                }
                Integer totalType = Integer.parseInt((String) fieldMapList.get(i).get("totalType"));
                Integer colType = Integer.parseInt((String) fieldMapList.get(i).get("colType"));
                if (colType == 0 && totalType == SysConstant.TOTALTYPE_NULL) {
                    fieldMapList.get(i).put("totalType", String.valueOf(SysConstant.TOTALTYPE_SUM));
                }
            }
        }
        return fieldMapList ;
    }

    /**
     * 拼接sql字段 普通字段
     * 如：  SUM(cp) AS `网络号码` , total_bill_fee  AS `总账单费用`
     * @param fieldMapList 字段的map的List
     * @return 字符串 sql字段
     */
    private String colStrJoin(List<Map<String, Object>> fieldMapList) {
        // Maps each field's totalType code to an SQL aggregate and joins the results with " , ".
        // Example: colName user_id with TOTALTYPE_DISCOUNT and comment users gives "COUNT(DISTINCT
        // user_id) AS `users`".
        String colStr = "";
        for (int i = 0; i < fieldMapList.size(); i++) {
            String colName = (String) fieldMapList.get(i).get("colName");
            String colComment = (String) fieldMapList.get(i).get("colComment");
            // -1 is kept for fields without totalType; unless a constant equals -1, the default
            // branch lists the raw column.
            Integer totalType = -1;
            if (fieldMapList.get(i).containsKey("totalType")) {
                totalType = Integer.parseInt((String) fieldMapList.get(i).get("totalType"));
            }
            String tmpStr = "";
            switch (totalType) {
                case SysConstant.TOTALTYPE_NULL:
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
            // The comment becomes the column label, so two fields with the same comment give
            // duplicate labels in the result.
            tmpStr = tmpStr + " AS " + quoteName(colComment);
            if (StringUtils.isBlank(colStr)) {
                colStr = tmpStr;
            } else {
                colStr = colStr + " , " + tmpStr;
            }
        }
        return colStr;
    }
   
    /**
     * 拼接sql字段 分组字段
     * @param groupField
     * @return
     */
    private String handleGroupField(GroupField groupField){
        // Builds one group expression with no alias. Date fields (dataType 1) become DATE_FORMAT:
        // the full yyyyMMddHHmmss pattern for format type -1, the field's own pattern for type 6,
        // otherwise an entry of SysConstant.DATEFORMAT. Other fields are wrapped in LOWER( for
        // upperCase 1, UPPER( for 2, or a plain bracket, around the column or a cut of it.
        String tmpStr = "";
        String colName = groupField.getColName();
        if (groupField.getDataType() == 1) {
            if(-1==groupField.getDateFormatType()){//未指定格式时取完整时间 yyyyMMddHHmmss
                tmpStr = "DATE_FORMAT(" + colName + ",'%Y%m%d%H%i%s')";
            }else if(6==groupField.getDateFormatType()){
                tmpStr = "DATE_FORMAT(" + colName + ",'" + groupField.getDateFormat() + "')";
            }else{
                // The format type is used as an array index, so a value outside DATEFORMAT's
                // bounds throws.
                tmpStr = "DATE_FORMAT(" + colName + ",'" + SysConstant.DATEFORMAT[groupField.getDateFormatType()] + "')";
            }
        } else {
            if (groupField.getUpperCase() == 1) {
                tmpStr = tmpStr + "LOWER(";
            } else if (groupField.getUpperCase() == 2) {
                tmpStr = tmpStr + "UPPER(";
            } else {
                tmpStr = tmpStr + "(";
            }
            if (groupField.isCutOut()) {
                // MySQL string positions start at 1, so a start of 0 is moved to 1. The change is
                // written back to the GroupField, and the later call for the same field in the
                // other join method sees the stored 1.
                if(groupField.getCutOutStartIndex() == 0){
                    groupField.setCutOutStartIndex(1);
                }
                switch (groupField.getCutOutType()) {
                    case 1:
                        tmpStr = tmpStr +"SUBSTR(" + colName + ",1," + groupField.getCutOutLength() + ")";
                        break;
                    case 2:
                        // Cut type 1 keeps the first cutOutLength characters, type 3 the last ones
                        // via RIGHT, and type 2 an inclusive range. Example: start 3, end 6 gives
                        // SUBSTR(col,3,4).
                        tmpStr = tmpStr + "SUBSTR(" + colName + "," + groupField.getCutOutStartIndex() + "," +(groupField.getCutOutEndIndex()-groupField.getCutOutStartIndex()+1) + ")";
                        break;
                    case 3:
                        tmpStr = tmpStr + "right(" + colName + ","+groupField.getCutOutLength()+")";
                        break;
                }
            } else {
                tmpStr = tmpStr + colName;
            }
            tmpStr = tmpStr+")";
        }
        return tmpStr;
    }

    /**
     * 方法用于:拼接sql字段 分组字段
     * @param groupFields GroupField类型的List
     * @return
     */
    private String groupColStrJoin(List<GroupField> groupFields) {
        // Produces the select-list form of the group expressions with backtick aliases. Example:
        // dataType 0, upperCase 2, no cut, colName code and comment 编码 give "UPPER(code) AS `编码`".
        String colStr = "";
        for (int i = 0; i < groupFields.size(); i++) {
            GroupField groupField = groupFields.get(i);
            String tmpStr = handleGroupField(groupField) ;
            String colComment = groupField.getColComment();
            tmpStr = tmpStr + " AS " + quoteName(colComment);
            if (StringUtils.isBlank(colStr)) {
                colStr = tmpStr;
            } else {
                colStr = colStr + " , " + tmpStr;
            }
        }
        return colStr;
    }


    /**
     *方法用于:拼接sql字段 group by 分组
     *注意：
     * 对于分组是时间:DATE_FORMAT(DateTime,'%Y%m')
     * 对于分组是 非时间: 注意切割范围 、大小写，使用mysql函数
     * @param groupFields GroupField类型的List
     * @return
     */
    private String groupStrJoin(List<GroupField> groupFields) {
        // Produces the same expressions as groupColStrJoin, in the same order but without aliases,
        // as GROUP BY text.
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
     * conditionList is a JSON array of groups, each with a colName and a nested conditionList of
     * {operate, value}. Entries inside a group are joined by the group's relation, and each group
     * is wrapped in brackets and joined to the others with AND. Example: city, relation "2",
     * values A and B with operate 5 give "((city) = 'A' OR (city) = 'B')".
     */
    private String conditionStrJoin(Map<String, Object> params) {
        Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        String conditionListStr = (String) params.get("conditionList");
        List<Map<String, Object>> conditionList = gson.fromJson(conditionListStr, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        String condtionStr = "";
        for (int i = 0; i < conditionList.size(); i++) {
            String groupConditonStr = "";
            String colName = (String) conditionList.get(i).get("colName");
            // relation "1", or no relation key, joins sub-conditions with AND; any other value
            // joins them with OR.
            String relation = "1";
            if (conditionList.get(i).containsKey("relation")) {
                relation = (String) conditionList.get(i).get("relation");
            }
            if (relation.equals("1")) {
                relation = " AND ";
            } else {
                relation = " OR ";
            }
            if (conditionList.get(i).containsKey("conditionList")) {
                // This Gson instance returns the nested list as a JsonArray, so it is written back
                // to JSON and parsed again into plain maps.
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
                    // Blank values drop a sub-condition, except for operates 7 and 8, which test
                    // for null or empty and need no value.
                    if (!StringUtils.isBlank(value) || operate==7 || operate==8) {
                        // 反斜杠、单引号转义，用于拼接到字符串字面量中
                        String escapedValue = escape(value);
                        String tmpColName = colName;
                        // For time fields (type 3) the column's MySQL type is looked up with one
                        // extra query per sub-condition, using the conn and dataSourceService the
                        // caller put in params. If the lookup returns nothing, the raw colName is
                        // compared.
                        if(3 == ParseUtils.parseInt(conditionList.get(i).get("type"))){//时间字段
                            int len = StringUtils.length(value);
                            String dataType = "";
                            DataSourceBase dataSourceService  = (DataSourceBase)params.get("dataSourceService");
                            Connection conn  = (Connection)params.get("conn");
                            Map<String,Object> param = new HashMap<>();
                            param.put("timeField",colName);
                            param.put("tbName",(String)params.get("tbName"));
                            param.put("dbName",(String)params.get("dbName"));
                            String sql = createGetTimeFieldDataTypeSql(param);
                            logger.debug("时间控件字段的数据类型sql: "+sql);
                            List<List<Map<String, Object>>> dataTypeList = dataSourceService.executeSql(conn,sql);
                            if(null != dataTypeList && dataTypeList.size()>0){
                                // Reads the value entry of the first map in the first list that
                                // executeSql returns, lower-cased.
                                dataType = String.valueOf(dataTypeList.get(0).get(0).get("value")).toLowerCase() ;
                                if(dataType.equalsIgnoreCase("datetime") || dataType.equalsIgnoreCase("date") || dataType.equalsIgnoreCase("timestamp")) {
                                    if(null == conditionList.get(i).get("dateFormatType")){
                                        // The formatted date is cut to the length of the value,
                                        // which makes the comparison a prefix match. Example:
                                        // value "202403" (6 characters) with no format type
                                        // compares SUBSTR(DATE_FORMAT(col,'%Y%m%d%H%i%s') FROM 1
                                        // FOR 6) with '202403'.
                                        tmpColName="SUBSTR(" + "DATE_FORMAT("+colName+",'%Y%m%d%H%i%s')"+" FROM 1 FOR "+len+")";
                                    }else if(6 == ParseUtils.parseInt(conditionList.get(i).get("dateFormatType"))){
                                    tmpColName="SUBSTR(" + "DATE_FORMAT("+colName+",'"+String.valueOf(conditionList.get(i).get("dateFormat"))+"')"+" FROM 1 FOR "+len+")";
                                    }else {
                                        int dateFormatIndex = ParseUtils.parseInt(conditionList.get(i).get("dateFormatType"));
                                        tmpColName="SUBSTR(" + "DATE_FORMAT("+colName+",'"+SysConstant.DATEFORMAT[dateFormatIndex]+"')"+" FROM 1 FOR "+len+")";
                                    }
                                }else{
                                    // Time fields stored as non-date types are compared on their
                                    // first characters, up to the value's length.
                                    tmpColName = "SUBSTR("+colName+",1,"+len+")";
                                }
                            }
                        }else{
                            //普通字段在sql str 的处理 字段是否大小写转换
                            Map<String,Object> condition = conditionList.get(i);
                            // Applies the same case and cut rules as handleGroupField, read from
                            // the condition map with defaults: upperCase 0, no cut, start 1, cut
                            // type 1, length 1 and end 99.
                            int upperCase = condition.containsKey("upperCase") ? ParseUtils.parseInt(condition.get("upperCase")) : 0 ;
                            if(1==upperCase){
                                tmpColName="LOWER(";
                            }else if(2==upperCase){
                                tmpColName="UPPER(";
                            }else{
                                tmpColName="(";
                            }
                            //普通字段在sql str 的处理 字段是否截取字符
                            boolean cutOut  = condition.containsKey("cutOut") ?Boolean.valueOf(String.valueOf(condition.get("cutOut"))) : false ;
                            if(cutOut){
                                // A start of 0 is moved to 1, matching MySQL's first string
                                // position.
                                int cutOutStartIndex = condition.containsKey("cutOutStartIndex") ? ParseUtils.parseInt(condition.get("cutOutStartIndex")) : 1 ;
                                if(cutOutStartIndex==0){
                                    cutOutStartIndex=1;
                                }
                                int cutOutType = condition.containsKey("cutOutType") ? ParseUtils.parseInt(condition.get("cutOutType")) : 1 ;
                                int cutOutLength = condition.containsKey("cutOutLength") ? ParseUtils.parseInt(condition.get("cutOutLength")) : 1 ;
                                int cutOutEndIndex = condition.containsKey("cutOutEndIndex") ? ParseUtils.parseInt(condition.get("cutOutEndIndex")) : 99 ;
                                switch (cutOutType){
                                    case 1:tmpColName+="SUBSTR("+colName+",1,"+cutOutLength+")";break;
                                    case 2:tmpColName+="SUBSTR("+colName+","+cutOutStartIndex+","+(cutOutEndIndex-cutOutStartIndex+1)+")";break;
                                    case 3:tmpColName+="right("+colName+","+cutOutLength+")";break;
                                }
                            }else{
                                tmpColName+=colName;
                            }
                            tmpColName+=")";
                        }
                        // Operates 1–6 are >=, <=, >, <, = and !=. Operates 11/12 match or exclude
                        // values containing the text, 13/14 those starting with it, and 15/16
                        // those ending with it. Any other code leaves the condition text empty.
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
                            case 7:
                                // Operates 7 and 8 test the raw column and ignore any case or cut
                                // settings on the condition.
                                tmpCondtion = "("+ colName +" IS NULL OR " + colName + " = '')";
                                break;
                            case 8:
                                tmpCondtion = "("+ colName +" IS NOT NULL AND " + colName + " != '')";
                                break;
                            case 9:
                                // IN and NOT IN use the list that inValues from DataSourceBase
                                // builds from the raw value, not escapedValue.
                                tmpCondtion = tmpColName + " IN ( " + inValues(value) + ")";
                                break;
                            case 10:
                                tmpCondtion = tmpColName + " NOT IN ( " + inValues(value) + ")";
                                break;
                            case 11:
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
                        }
                        // The first condition of a group stands alone, and each later one is
                        // joined with the group's relation.
                        if (StringUtils.isBlank(groupConditonStr)) {
                            groupConditonStr = tmpCondtion;
                        } else {
                            groupConditonStr = groupConditonStr + relation + tmpCondtion;
                        }
                    }
                }
            }
            // A group with no usable sub-condition adds nothing to the clause and no AND.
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
     * 字符串字面量中的转义：反斜杠、单引号
     */
    @Override
    protected String escape(String value) {
        // Doubles backslashes and single quotes for a single-quoted MySQL literal. Example:
        // O'Brien\x becomes O''Brien\\x. Neither replacement adds the character the other one
        // targets, so their order does not change the result.
        return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
    }

    /**
     * 名称加反引号，名称中的反引号转义
     */
    @Override
    protected String quoteName(String name) {
        // Doubling inner backticks keeps the name one identifier. Example: a`b becomes `a``b`. A
        // null name gives `null`, because the concatenation turns null into that text.
        return "`" + StringUtils.replace(name, "`", "``") + "`";
    }

	@Override
	public String createGetTimeFieldDataTypeSql(Map<String, Object> params) {
		String dbName = (String) params.get("dbName");
		String tbName = (String) params.get("tbName");
		String timeField = (String)params.get("timeField");
		// timeField is upper-cased before escaping and must be non-null, since toUpperCase is
		// called on it directly.
		String sql = "select data_type from information_schema.columns where table_schema = '" + escape(dbName)
				+ "' and table_name = '" + escape(tbName) +"' and column_name = '"+escape(timeField.toUpperCase())+"'";
		return sql;
	}
}
