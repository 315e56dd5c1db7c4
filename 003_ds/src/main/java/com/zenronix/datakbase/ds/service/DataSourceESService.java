/*
 * Builds Elasticsearch SQL query strings for a data-source layer, and opens JDBC connections to an
 * Elasticsearch SQL endpoint. Each query builder reads a params map whose list values arrive as
 * JSON strings parsed with Gson, then appends select list, where, group by, order by and limit
 * clauses in that order. Private helpers turn field, group and condition JSON into column
 * expressions, and every identifier passes through the inherited quoteName. While building
 * conditions, conditionStrJoin calls getColType, which runs a SHOW COLUMNS query through the
 * "dataSourceService" and "conn" entries of the same params map. So those two entries must be
 * present whenever a condition with a value, or with operate 7 or 8, is built.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("dataSourceESService")
public class DataSourceESService  extends DataSourceBase {
	private Logger logger = LoggerFactory.getLogger(DataSourceESService.class);

	/**
	 * 创建连接
	 */
	@Override
	public Connection getConn(String ip, String port, String user, String passwd, String dbName) {
		Connection conn = null;
		String driverStr = "org.elasticsearch.xpack.sql.jdbc.EsDriver";
		// The URL uses only ip and port, so dbName has no effect here, and the session timezone is
		// fixed to UTC.
		String url = "jdbc:es://http://" + ip + ":" + port + "/?timezone=UTC";
		try {
			//获取驱动
			Class.forName(driverStr);
		} catch (ClassNotFoundException e) {
			logger.error("连接数据库失败");
			e.printStackTrace();
			// A missing driver class is logged and null is returned rather than thrown, so callers
			// must check the result for null.
			return conn;
		}
		try {
			//创建连接
			if (StringUtils.isNotBlank(user) && StringUtils.isNotBlank(passwd)) {
				// 设置登录超时时间
				DriverManager.setLoginTimeout(5);
				// setLoginTimeout is static on DriverManager, so the 5-second limit also applies
				// to later connections opened through DriverManager in this JVM. It is set only on
				// the credentialed path.
				conn = DriverManager.getConnection(url, user, passwd);
			} else {
				// If either user or password is blank, the connection is opened without any
				// credentials.
				conn = DriverManager.getConnection(url);
			}
			return conn;
		} catch (SQLException e) {
			logger.error("连接数据库失败");
			e.printStackTrace();
			// An SQLException is also turned into a null return after logging.
			return conn;
		}
	}

	/**
	 * 创建获取所有表的语句
	 */
	@Override
	public String createGetTabsSql(Map<String, Object> params) {
		// The params map is ignored; the statement is the same for every call.
		String sql = "show tables";
		return sql;
	}

	/**
	 * 创建获取所有字段的语句
	 */
	@Override
	public String createGetFieldsSql(Map<String, Object> params) {
		// tbName is required: it is quoted as one identifier and spliced after SHOW COLUMNS.
		String tbName = (String)params.get("tbName");
		String sql = "SHOW COLUMNS from " + " " + quoteName(tbName);
		return sql;
	}

	/**
	 * 创建获取数据的sql
	 */
	@Override
	public String createGetDataSql(Map<String, Object> params) {
		// The same Gson instance parses groupList, fieldList and, through conditionStrJoin,
		// conditionList. Each of these arrives in params as a JSON string, not as a parsed list.
		Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>(){}.getType());
		String tbName = (String)params.get("tbName");
		tbName = quoteName(tbName);
		String fieldList = (String)params.get("fieldList");
		String pageNum = (String)params.get("pageNum");
		//group by后的字段别名
		String colStr = "";
		//group by后变换后的字段值
		String groupFiled = "";
		//条件语句
		String conditionStr = "";
		if (params.containsKey("groupList")) {
			String groupList = (String)params.get("groupList");
			// groupList is parsed into GroupField objects and passed first to groupColStrJoin,
			// then to groupStrJoin. The order matters because groupColStrJoin may change
			// cutOutStartIndex on those objects.
			List<GroupField> groupMapList = gson.fromJson(groupList, new TypeToken<List<GroupField>>(){}.getType());
			//对group by后的字段进行处理
			colStr = groupColStrJoin(groupMapList);
			//对字段进行处理
			List<String> orderList = null;
			if (params.containsKey("orderStr") && StringUtils.isNotBlank((String)params.get("orderStr"))) {
				// Only the bare column names are kept from orderStr: backticks are stripped and
				// the direction is dropped. For example, "`a` desc,b" gives [a, b]. groupStrJoin
				// uses this list to add sorted columns that are not grouped to the GROUP BY.
				orderList = Arrays.asList(((String)params.get("orderStr")).split(",")).stream().map(item -> item.split(" ")[0].replaceAll("`", "")).collect(Collectors.toList());
			}
			groupFiled = groupStrJoin(groupMapList, orderList);
		}

		// If fieldList is absent, Gson returns null for a null string, so fieldMapList can be
		// null. Every later use checks for that.
		List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>(){}.getType());
		if (null != fieldMapList && !fieldMapList.isEmpty()) {
			// fieldPrepare rewrites totalType in place before the select list is built. The GROUP
			// BY check below reads the rewritten value.
			fieldMapList = fieldPrepare(fieldMapList);
			String tmpFiledJoin = colStrJoin(fieldMapList);
			if (StringUtils.isNotBlank(colStr)) {
				if (StringUtils.isNotBlank(tmpFiledJoin)) {
					// Group columns come first in the select list, and aggregated or plain field
					// columns follow them after " , ".
					colStr += " , " + tmpFiledJoin;
				}
			} else {
				colStr = tmpFiledJoin;
			}
		}
		String sql = "select " + colStr + " from " + tbName;

		//创建条件语句
		if (params.containsKey("conditionList")) {
			// conditionStrJoin may query column types through params before it returns.
			conditionStr = conditionStrJoin(params);
			if (StringUtils.isNotBlank(conditionStr)) {
				sql += " where " + conditionStr;
			}
		}
		//创建时间条件语句
		if (params.containsKey("timeCondition") && StringUtils.isNotBlank((String)params.get("timeCondition"))) {//TIME_ID between '2020100810' and '2020101410'
			// conditionStr is still blank when there is no conditionList or when every condition
			// was skipped. In that case the time condition opens the WHERE clause instead of
			// joining it with AND.
			if (StringUtils.isNoneBlank(conditionStr)) {
				sql += " and " + params.get("timeCondition");
			} else {
				sql += " where " +params.get("timeCondition");
			}
		}

		//创建group by 语句
		if (null != fieldMapList && !fieldMapList.isEmpty()) {
			// GROUP BY is added only when the first field's totalType, after fieldPrepare, differs
			// from TOTALTYPE_NULL. A first field with no totalType key reads as "0".
			if (!String.valueOf(SysConstant.TOTALTYPE_NULL).equals(fieldMapList.get(0).getOrDefault("totalType", "0")) && StringUtils.isNotBlank(groupFiled)) {
				sql += " GROUP BY " + groupFiled;
			}
		} else {
			// With no fields at all, any non-blank group expression produces a GROUP BY.
			if (StringUtils.isNotBlank(groupFiled)) {
				sql += " GROUP BY " + groupFiled;
			}
		}

		//创建order语句
		if (params.containsKey("orderStr") && StringUtils.isNotBlank((String)params.get("orderStr"))) {
			List<String> orderList = Arrays.asList(((String)params.get("orderStr")).split(",")).stream().map(item -> {
				String[] tmp = item.split(" ");
				// Each order item is re-quoted after its backticks are stripped. The second token
				// is kept only if it is asc or desc, in any case. For example, "`t` DESC,x foo"
				// gives the quoted t with DESC, then the quoted x alone.
				String re =  quoteName(tmp[0].replaceAll("`", ""));
				if (tmp.length > 1 && (tmp[1].equalsIgnoreCase("asc") || tmp[1].equalsIgnoreCase("desc"))) {
					re += " " + tmp[1];
				}
				return re;
			}).collect(Collectors.toList());
			sql += " order by " + StringUtils.join(orderList, ",");
		}

		//创建分页语句：ES sql 的 limit 不带偏移量，第一页只写条数
		if (params.containsKey("limit")) {
			if (StringUtils.isNotBlank((String)params.get("limit"))) {
				// Both pageNum and limit must be numeric strings here. For pageNum "3" and limit
				// "20" the offset is 40, giving " limit 40,20". Page 1 gives offset 0 and just "
				// limit 20".
				int offset = (Integer.parseInt(pageNum) - 1) * Integer.parseInt(params.get("limit").toString());
				sql += " limit " + (offset == 0 ? "" : offset + ",") + params.get("limit");
			}
		} else {
			// With no limit key the result is capped at 200 rows. A limit key that is present but
			// blank adds no limit clause at all.
			sql += " limit 200";
		}
		return sql;
	}

	/**
	 * 创建获取数据条数的sql
	 */
	@Override
	public String createGetDataCountSql(Map<String, Object> params) {
		// Repeats the select, where, group by and order steps of createGetDataSql without paging.
		// The two methods must be kept in step so the count matches the rows.
		Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>(){}.getType());
		String tbName = (String)params.get("tbName");
		tbName = quoteName(tbName);
		String fieldList = (String)params.get("fieldList");
		//group by后的字段别名
		String colStr = "";
		//group by后变换后的字段值
		String groupFiled = "";
		//条件语句
		String conditionStr = "";
		if (params.containsKey("groupList")) {
			String groupList = (String)params.get("groupList");
			List<GroupField> groupMapList = gson.fromJson(groupList, new TypeToken<List<GroupField>>(){}.getType());
			//对group by后的字段进行处理
			colStr = groupColStrJoin(groupMapList);
			//对字段进行处理
			List<String> orderList = null;
			if (params.containsKey("orderStr") && StringUtils.isNotBlank((String)params.get("orderStr"))) {
				orderList = Arrays.asList(((String)params.get("orderStr")).split(",")).stream().map(item -> item.split(" ")[0].replaceAll("`", "")).collect(Collectors.toList());
			}
			groupFiled = groupStrJoin(groupMapList, orderList);
		}

		List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>(){}.getType());
		if (null != fieldMapList && !fieldMapList.isEmpty()) {
			fieldMapList = fieldPrepare(fieldMapList);
			String tmpFiledJoin = colStrJoin(fieldMapList);
			if (StringUtils.isNotBlank(colStr)) {
				if (StringUtils.isNotBlank(tmpFiledJoin)) {
					colStr += " , " + tmpFiledJoin;
				}
			} else {
				colStr = tmpFiledJoin;
			}
		}

		String sql = "select " + colStr + " from " + tbName;
		//创建条件语句
		if (params.containsKey("conditionList")) {
			conditionStr = conditionStrJoin(params);
			if (StringUtils.isNotBlank(conditionStr)) {
				sql += " where " + conditionStr;
			}
		}
		//创建时间条件语句
		if (params.containsKey("timeCondition") && StringUtils.isNotBlank((String)params.get("timeCondition"))) {//TIME_ID between '2020100810' and '2020101410'
			if (StringUtils.isNoneBlank(conditionStr)) {
				sql += " and " + params.get("timeCondition");
			} else {
				sql += " where " +params.get("timeCondition");
			}
		}
		//创建group by 语句
		if (null != fieldMapList && !fieldMapList.isEmpty()) {
			if (!String.valueOf(SysConstant.TOTALTYPE_NULL).equals(fieldMapList.get(0).getOrDefault("totalType", "0")) && StringUtils.isNotBlank(groupFiled)) {
				sql += " GROUP BY " + groupFiled;
			}
		} else {
			if (StringUtils.isNotBlank(groupFiled)) {
				sql += " GROUP BY " + groupFiled;
			}
		}

		//创建order语句
		if (params.containsKey("orderStr") && StringUtils.isNotBlank((String)params.get("orderStr"))) {
			List<String> orderList = Arrays.asList(((String)params.get("orderStr")).split(",")).stream().map(item -> {
				String[] tmp = item.split(" ");
				String re =  quoteName(tmp[0].replaceAll("`", ""));
				if (tmp.length > 1 && (tmp[1].equalsIgnoreCase("asc") || tmp[1].equalsIgnoreCase("desc"))) {
					re += " " + tmp[1];
				}
				return re;
			}).collect(Collectors.toList());
			sql += " order by " + StringUtils.join(orderList, ",");
		}
		// The whole query is wrapped as a subquery. With a GROUP BY, count_ therefore counts the
		// groups, not the underlying rows.
		sql = "select count(*) count_ from (" + sql + " ) a ";
		return sql;
	}

	/**
	 * 创建获取筛选条件值的sql
	 */
	@Override
	public String createConditionGetDataSql(Map<String, Object> params) {
		Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>(){}.getType());
		String tbName = (String)params.get("tbName");
		tbName = quoteName(tbName);
		String fieldList = (String)params.get("fieldList");
		String conditionStr = "";
		String colStr = "";
		List<String> colStrList = new ArrayList<>();
		String orderBy = "";
		List<String> orderByList = new ArrayList<>();
		// fieldList must be present here: a null parse result fails in the loop below.
		List<Map<String, Object>> fieldMapList = gson.fromJson(fieldList, new TypeToken<List<Map<String, Object>>>(){}.getType());
		for (Map<String, Object> objectMap : fieldMapList) {
			// Each column is aliased by its colComment. The rows are ordered by all the columns in
			// the order given, with no grouping, time filter or limit.
			colStrList.add(quoteName((String)objectMap.get("colName")) + " AS " + quoteName((String)objectMap.get("colComment")));
			orderByList.add(quoteName(objectMap.get("colName").toString()));
		}
		colStr = StringUtils.join(colStrList, ",");
		orderBy = StringUtils.join(orderByList, ",");
		String conditionSql = "";
		if (params.containsKey("conditionList")) {
			conditionStr = conditionStrJoin(params);
			if (StringUtils.isNotBlank(conditionStr)) {
				conditionSql += " where " + conditionStr;
			}
		}
		String sql = "select " + colStr + " from " + tbName;
		if (StringUtils.isNotBlank(conditionSql)) {
			sql += conditionSql;
		}
		sql += " order by " + orderBy;
		return sql;
	}

	/**
	 * 创建获取最大时间的sql
	 */
	@Override
	public String createGetMaxDateSql(Map<String, Object> params) {
		String tbName = (String)params.get("tbName");
		tbName = quoteName(tbName);
		String timeField = (String)params.get("timeField");
		timeField = quoteName(timeField);
		// The result column is named maxtime, and timeField is quoted as a single identifier.
		String sql = "select MAX(" + timeField + ") maxtime from " + tbName;
		return sql;
	}

	/**
	 * 获取根据某列去重的sql
	 */
	@Override
	public String createGetDistinctSql(Map<String, Object> params) {
		String tbName = (String)params.get("tbName");
		tbName = quoteName(tbName);
		String filedList = (String)params.get("filedList");
		// The "filedList" key holds a single column name. It is quoted as one identifier and made
		// distinct by grouping on itself rather than by using DISTINCT.
		filedList = quoteName(filedList);
		String sql = "select " + filedList + " from " + tbName + "group by " + filedList;
		return sql;
	}

	@Override
	public String createGetDataSqlByPage(String originSql, String pageSql,List<String> joinList) {
		// Returns originSql unchanged; pageSql and joinList are ignored. For this source, paging
		// is added by createGetDataSql's limit clause.
		return originSql;
	}

	/**
	 * 对字段集合进行处理
	 */
	private List<Map<String, Object>> fieldPrepare(List<Map<String, Object>> fieldList) {
		// Runs in two passes over maps that are changed in place. Both totalType and colType must
		// be numeric strings whenever totalType is present.
		boolean isExistMath = false;
		for (int i = 0; i < fieldList.size(); i++) {
			if (!fieldList.get(i).containsKey("totalType")) {
				continue;//未设统计类型的字段按原值列出（同 colStrJoin），不参与归一化
			}
			Integer totalType = Integer.parseInt((String)fieldList.get(i).get("totalType"));
			Integer colType = Integer.parseInt((String)fieldList.get(i).get("colType"));
			// A colType 1 field with no aggregate becomes COUNT even if no other field aggregates.
			// It also marks the list as aggregated.
			if (colType == 1 && totalType == SysConstant.TOTALTYPE_NULL) {
				fieldList.get(i).put("totalType", String.valueOf(SysConstant.TOTALTYPE_COUNT));
				totalType = SysConstant.TOTALTYPE_COUNT;
			}
			if (totalType != SysConstant.TOTALTYPE_NULL) {
				isExistMath = true;
			}
		}

		// Once any field aggregates, plain colType 0 fields become SUM, so that no bare column
		// sits beside aggregates. For example, fields {colType 0, NULL} and {colType 1, NULL} turn
		// into COUNT for the second, then SUM for the first.
		if (isExistMath) {
			for (int i = 0; i < fieldList.size(); i++) {
				if (!fieldList.get(i).containsKey("totalType")) {
					continue;
				}
				Integer totalType = Integer.parseInt((String)fieldList.get(i).get("totalType"));
				Integer colType = Integer.parseInt((String)fieldList.get(i).get("colType"));
				if (colType == 0 && totalType == SysConstant.TOTALTYPE_NULL) {
					fieldList.get(i).put("totalType", String.valueOf(SysConstant.TOTALTYPE_SUM));
				}
			}
		}
		return fieldList;
	}

	/**
	 * 创建字段语句
	 */
	private String colStrJoin(List<Map<String, Object>> fieldMapList) {
		String colStr = "";
		for (int i = 0; i < fieldMapList.size(); i++) {
			String colName = (String)fieldMapList.get(i).get("colName");
			colName = quoteName(colName);
			String colComment = (String)fieldMapList.get(i).get("colComment");
			// Defaults to -1 when totalType is absent, so the default branch lists the column as
			// it is.
			Integer totalType = -1;
			if (fieldMapList.get(i).containsKey("totalType")) {
				totalType = Integer.parseInt((String)fieldMapList.get(i).get("totalType"));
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
			// Every expression is aliased by colComment. For example, colName amt with totalType
			// SUM and comment Total gives SUM(quoted amt) AS quoted Total.
			tmpStr += " AS " + quoteName(colComment);
			if (StringUtils.isBlank(colStr)) {
				colStr = tmpStr;
			} else {
				colStr += " , " + tmpStr;
			}
		}
		return colStr;
	}

	/**
	 * 创建分组字段的语句
	 */
	private String groupColStrJoin(List<GroupField> groupFields) {

		String colStr = "";
		for (int i = 0; i < groupFields.size(); i++) {
			GroupField groupField = groupFields.get(i);
			String colName = groupField.getColName();
			colName = quoteName(colName);
			String colComment = groupField.getColComment();
			String tmpStr = "";
			// For dataType 1 (time) the bare column is used whatever dateFormatType is. Other
			// types are wrapped in LCASE(, UCASE( or a plain parenthesis.
			if (groupField.getDataType() == 1) {
				//时间处理
				if (groupField.getDateFormatType() != 6) {
					tmpStr = colName;
				} else {
					tmpStr = colName;
				}
			} else {
				//大小写转换
				if (groupField.getUpperCase() == 1) {
					tmpStr += "LCASE(";
				} else if (groupField.getUpperCase() == 2) {
					tmpStr +=  "UCASE(";
				} else {
					tmpStr += "(";
				}
				//截取
				if (groupField.isCutOut()) {
					if (groupField.getCutOutStartIndex() == 0) {
						// Changes the shared GroupField, so groupStrJoin, which runs next on the
						// same list, sees start index 1 as well.
						groupField.setCutOutStartIndex(1);
					}
					switch (groupField.getCutOutType()) {
						case 1:
							tmpStr += "SUBSTRING(" + colName + ",1" + "," + groupField.getCutOutLength() + ")";
							break;
						case 2:
							// The range is inclusive. Start 2 and end 5 give SUBSTRING(col,2,4).
							tmpStr += "SUBSTRING(" + colName + "," + groupField.getCutOutStartIndex()  + "," + (groupField.getCutOutEndIndex() - groupField.getCutOutStartIndex() + 1) + ")";
							break;
						case 3:
							// Type 3 keeps the last cutOutLength characters.
							tmpStr += "RIGHT(" + colName + "," + groupField.getCutOutLength() + ")";
							break;
						default:
							break;
					}
				} else {
					tmpStr += colName;
				}
				tmpStr += ")";
			}
			tmpStr += " AS " + quoteName(colComment);
			if (StringUtils.isBlank(colStr)) {
				colStr = tmpStr;
			} else {
				colStr += " , " + tmpStr;
			}
		}
		return colStr;
	}

	/**
	 * 创建groupstr
	 */
	private String groupStrJoin(List<GroupField> groupFields, List<String> orderList) {
		// Builds the same expressions as groupColStrJoin but without aliases. Without case
		// conversion, the plain parenthesis wrapper is left out too.
		String groupStr = "";
		for (int i = 0; i < groupFields.size(); i++) {
			GroupField groupField = groupFields.get(i);
			String colName = groupField.getColName();
			if (null != orderList) {
				if (orderList.contains(colName)) {
					// Each grouped column is removed from orderList by exact match on the raw
					// colName. Only sorted columns that are not grouped are left to append.
					orderList.remove(colName);
				}
			}
			colName = quoteName(colName);
			String tmpStr = "";
			if (groupField.getDataType() == 1) {
				//时间处理
				if (groupField.getDateFormatType() != 6) {
					tmpStr = colName;
				} else {
					tmpStr = colName;
				}
			} else {
				//大小写转换
				if (groupField.getUpperCase() == 1) {
					tmpStr += "LCASE(";
				} else if (groupField.getUpperCase() == 2) {
					tmpStr +=  "UCASE(";
				}
				//截取
				if (groupField.isCutOut()) {
					if (groupField.getCutOutStartIndex() == 0) {
						groupField.setCutOutStartIndex(1);
					}
					switch (groupField.getCutOutType()) {
						case 1:
							tmpStr += "SUBSTRING(" + colName + ",1" + "," + groupField.getCutOutLength() + ")";
							break;
						case 2:
							tmpStr += "SUBSTRING(" + colName + "," + groupField.getCutOutStartIndex()  + "," + (groupField.getCutOutEndIndex() - groupField.getCutOutStartIndex() + 1) + ")";
							break;
						case 3:
							tmpStr += "RIGHT(" + colName + "," + groupField.getCutOutLength() + ")";
							break;
						default:
							break;
					}
				} else {
					tmpStr += colName;
				}
				if (groupField.getUpperCase() == 1 || groupField.getUpperCase() == 2) {
					// The closing parenthesis is added only when LCASE( or UCASE( was opened
					// above.
					tmpStr += ")";
				}
			}
			if (StringUtils.isBlank(groupStr)) {
				groupStr = tmpStr;
			} else {
				groupStr += " , " + tmpStr;
			}
		}
		if (null != orderList) {
			if (!orderList.isEmpty()) {
				orderList = orderList.stream().map(item -> quoteName(item)).collect(Collectors.toList());
				// Columns that are sorted but not grouped are appended so the ORDER BY refers only
				// to grouped columns. For example, group [a] with orderStr "a,b desc" gives the
				// quoted a, then the quoted b.
				groupStr += "," + StringUtils.join(orderList, ",");
			}
		}
		return groupStr;
	}

	/**
	 * 创建条件语句
	 */
	private String conditionStrJoin(Map<String, Object> params) {
		Gson gson = GsonAdapter.createListMapGson(new TypeToken<List<Map<String, Object>>>(){}.getType());
		String conditionListStr = (String)params.get("conditionList");
		// The outer list holds one entry per column filter. Each entry carries colName, relation,
		// type, the case and cut settings, and its own inner conditionList.
		List<Map<String, Object>> conditionList = gson.fromJson(conditionListStr, new TypeToken<List<Map<String, Object>>>(){}.getType());
		String condtionStr = "";
		for (int i = 0; i < conditionList.size(); i++) {
			String groupConditonStr = "";
			String colName = (String)conditionList.get(i).get("colName");
			//组内关系 1 与， 2 或
			String relation = "1";
			if (conditionList.get(i).containsKey("relation")) {
				// Any relation other than "1" is treated as OR, and the value must be a JSON
				// string for the cast.
				relation = (String)conditionList.get(i).get("relation");
			}
			if (relation.equals("1")) {
				relation = " AND ";
			} else {
				relation = " OR ";
			}
			if (conditionList.get(i).containsKey("conditionList")) {
				// Expects the GsonAdapter-built Gson to leave nested arrays as JsonArray. An empty
				// inner list adds nothing for this column.
				JsonArray tmpArr = (JsonArray)conditionList.get(i).get("conditionList");
				if (tmpArr.size() == 0) {
					continue;
				}
				// The JsonArray is written back to JSON text so it can be parsed again as a list
				// of maps.
				String tmpStr = gson.toJson(tmpArr, JsonArray.class);
				List<Map<String, Object>> subConditionList = gson.fromJson(tmpStr, new TypeToken<List<Map<String, Object>>>(){}.getType());
				for (int j = 0; j < subConditionList.size(); j++) {
					String tmpCondtion = "";
					Integer operate = ParseUtils.parseInt(subConditionList.get(j).get("operate"));
					String value = (String)subConditionList.get(j).get("value");
					// Sub-conditions with a blank value are skipped, except IS NULL (7) and IS NOT
					// NULL (8), which need no value.
					if (StringUtils.isBlank(value) && operate != 7 && operate != 8) {
						continue;
					}
					// 单引号转义，用于拼接到字符串字面量中
					String escapedValue = escape(value);
					String tmpColName = quoteName(colName);
					// Each kept sub-condition runs one SHOW COLUMNS query through params to learn
					// the column type.
					String dataType = getColType(colName, params);
					if (3 == ParseUtils.parseInt(conditionList.get(i).get("type"))) {//时间选择
						// For time filters the column is cut to the value's length, so the value
						// works as a prefix. A 6-character value compares against
						// SUBSTRING(col,1,6).
						int len = StringUtils.length(value);
						if (dataType.equals("datetime") || dataType.equals("date")) {
							tmpColName = "SUBSTRING(" + quoteName(colName) + ",1" + ", " + len + ")";
						}else {
							tmpColName =   "SUBSTRING(" + quoteName(colName) + ",1" + "," + len + ")";
						}
					} else{//格式装换或截取
						Map<String, Object> condition = conditionList.get(i);
						// 大小写转换     1：小写            2：大写
						int upperCase = condition.containsKey("upperCase") ? ParseUtils.parseInt(condition.get("upperCase")): 0;
						if (1 == upperCase) {
							tmpColName = "LCASE(";
						}else if (2 == upperCase ) {
							tmpColName = "UCASE(";
						}else {
							tmpColName = "(";
						}
						//是否截取
						boolean  cutOut = condition.containsKey("cutOut") ? Boolean.valueOf(String.valueOf(condition.get("cutOut"))) : false;
						// 截取类型 1：左起始截取 2：起始位置 3：右起始截取，起始位置从1开始
						if (cutOut) {
							// Defaults used when keys are absent: start 1, type 1, length 1, end
							// 99. A start of 0 is raised to 1, as in groupColStrJoin.
							int cutOutStartIndex = condition.containsKey("cutOutStartIndex") ? ParseUtils.parseInt(condition.get("cutOutStartIndex")) : 1;
							if (cutOutStartIndex == 0) {
								cutOutStartIndex = 1;
							}
							int cutOutType = condition.containsKey("cutOutType") ? ParseUtils.parseInt(condition.get("cutOutType")) : 1;
							int cutOutLength = condition.containsKey("cutOutLength") ? ParseUtils.parseInt(condition.get("cutOutLength")) :  1;
							int cutOutEndIndex=condition.containsKey("cutOutEndIndex") ? ParseUtils.parseInt(condition.get("cutOutEndIndex")) :  99;
							//截取字段   1：左起始截取        2：起始位置
							switch(cutOutType) {
								case 1:
									tmpColName += "SUBSTR("+quoteName(colName)+",1" +","+cutOutLength+")";
									break;
								case 2:
									tmpColName +=  "SUBSTR("+quoteName(colName)+","+cutOutStartIndex+","+(cutOutEndIndex - cutOutStartIndex + 1)+")";
									break;
								case 3:
									tmpColName += "RIGHT("+quoteName(colName)+","+cutOutLength+")";
								default:break;
							}
						}else {
							tmpColName += quoteName(colName);
						}
						tmpColName +=")";
					}
					// 1: >=  2:<=   3:>   4:<    5:=   6:!=
					switch (operate) {
						case 1:
							tmpCondtion = tmpColName + " >= " + "\'"+escapedValue+"\'" ;
							break;
						case 2:
							tmpCondtion = tmpColName + " <= " + "\'"+escapedValue+"\'" ;
							break;
						case 3:
							tmpCondtion = tmpColName + " > "  + "\'"+escapedValue+"\'" ;
							break;
						case 4:
							tmpCondtion = tmpColName + " < " + "\'"+escapedValue+"\'" ;
							break;
						case 5:
							tmpCondtion = tmpColName + " = " + "\'"+escapedValue+"\'" ;
							break;
						case 6:
							tmpCondtion = tmpColName + " != " + "\'"+escapedValue+"\'";
							break;
						case 7:
							// IS NULL and IS NOT NULL use the bare quoted column, ignoring any
							// case or cut wrapper.
							tmpCondtion = "(" + quoteName(colName) + " IS NULL)";
							break;
						case 8:
							tmpCondtion = "(" + quoteName(colName) + " IS NOT NULL)";
							break;
						case 9:
							if(this.isStringType(dataType)){
								// inValues receives the raw value, not escapedValue. Columns that
								// are not string types are cast with ::STRING before the
								// comparison.
								tmpCondtion = tmpColName +" IN ( "+ inValues(value) + ")";
							}else{
								tmpCondtion = tmpColName +  "::STRING  IN ( "+ inValues(value) + ")";
							}
							break;
						case 10:
							if(this.isStringType(dataType)){
								tmpCondtion = tmpColName +" NOT IN ( "+ inValues(value) + ")";
							}else{
								tmpCondtion = tmpColName +  "::STRING  NOT IN ( "+ inValues(value) + ")";
							}
							break;
						case 11:
							// Operators 11 to 16 are contains, starts-with and ends-with, each
							// with a negated form, all built on the escaped value.
							tmpCondtion = tmpColName +  " LIKE " + "'%"+escapedValue+"%'";
							break;
						case 12:
							tmpCondtion = tmpColName +  " NOT LIKE " + "'%"+escapedValue+"%'";
							break;
						case 13:
							tmpCondtion = tmpColName + " LIKE " + "'"+escapedValue + "%'";
							break;
						case 14:
							tmpCondtion = tmpColName + " NOT LIKE " + "'"+escapedValue + "%'";
							break;
						case 15:
							tmpCondtion = tmpColName + " LIKE " + "'%"+escapedValue + "'";
							break;
						case 16:
							tmpCondtion = tmpColName + " NOT LIKE " + "'%"+escapedValue + "'";
							break;
						default:
							break;
					}
					if (StringUtils.isBlank(groupConditonStr)) {
						groupConditonStr = tmpCondtion;
					} else {
						// Sub-conditions join by the column's relation, and columns join by AND.
						// For example, column x with OR over p and q, plus column y with r, gives
						// (p OR q) AND (r).
						groupConditonStr += relation + tmpCondtion;
					}
				}
			}
			if (StringUtils.isNoneBlank(groupConditonStr)) {
				if (StringUtils.isBlank(condtionStr)) {
					condtionStr = "(" + groupConditonStr + ")";
				} else {
					condtionStr += " AND " + "(" + groupConditonStr + ")";
				}
			}
		}
		return condtionStr;
	}

	//获取字段类型
	private  String  getColType( String colName,Map<String, Object> params) {
		// Returns "" when no row matches colName or the query returns nothing. isStringType then
		// treats the column as not a string.
		String dataType = "";
		DataSourceBase  dataSourceService=( DataSourceBase)params.get("dataSourceService");
		Connection  conn=(Connection)params.get("conn");
		Map<String, Object> param=new HashMap<>();
		param.put("timeField", colName);
		param.put("tbName",(String)params.get("tbName"));
		param.put("dbName", (String) params.get("dbName"));
		String  sql=createGetTimeFieldDataTypeSql(param);
		logger.debug("时间控件字段的数据类型sql: "+sql);
		// Runs on the caller's dataSourceService and conn taken from params, not on a connection
		// opened here.
		List<List<Map<String, Object>>>  dataTypeList=dataSourceService.executeSql(conn, sql);
		if(dataTypeList!=null && dataTypeList.size()>0) {
			for( List<Map<String, Object>> col:dataTypeList ) {
				if(colName.equals(String.valueOf(col.get(0).get("value")))) {
					// Each row holds the column name in its first cell and the type in its second,
					// under "value". A row with ts and DATETIME yields "datetime".
					dataType=String.valueOf(col.get(1).get("value")).toLowerCase();
					break;
				}
			}
		}
		return dataType;
	}

	/**
	 * 创建获取时间类型的sql
	 */
	@Override
	public String createGetTimeFieldDataTypeSql(Map<String, Object> params) {
		String tbName = (String) params.get("tbName");
		// dbName and timeField are ignored; the statement lists every column of tbName.
		String sql = "SHOW COLUMNS from " + quoteName(tbName);
		return sql;
	}

	/**
	 * 判断字段类型是否为字符串类型
	 */
	private boolean  isStringType(String  type) {
		boolean flag=false;
		// Only VARCHAR and VARBINARY count as string types, in any case. The empty string returned
		// by getColType falls to the default branch.
		switch (type.toUpperCase()) {
			case "VARCHAR" :flag= true;break;
			case "VARBINARY" :flag=true;break;
			default:
				break;
		}
		return flag;
	}
}
