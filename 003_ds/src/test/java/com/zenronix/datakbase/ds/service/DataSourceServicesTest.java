/*
 * Gets each of the four services from DataSourceServiceFactory by its type name inside a context
 * holding only the factory and the service classes, then checks the SQL each one builds. The
 * MySQL, H2 and Elasticsearch tests create a sales table on the connection the service returns,
 * run the generated queries through executeSql and compare the results as strings. The Oracle test
 * needs no database: it compares the generated SQL text exactly and only calls getConn at the end.
 * The static helpers are shared with DataSourceRulesTest.
 */
package com.zenronix.datakbase.ds.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenronix.datakbase.ds.base.DataSourceBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * 数据源的四种类型经 DataSourceServiceFactory 取得服务后连接、拼sql、查询
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(classes = {DataSourceServiceFactory.class, DataSourceMysqlService.class, DataSourceOracleService.class,
        DataSourceH2Service.class, DataSourceESService.class})
public class DataSourceServicesTest {
    // Read from system properties with local defaults, so the MySQL tests in both classes can be
    // pointed at another server without code changes.
    static final String MYSQL_HOST = System.getProperty("mysql.host", "127.0.0.1");
    static final String MYSQL_PORT = System.getProperty("mysql.port", "3306");
    static final String MYSQL_DB = System.getProperty("mysql.db", "datak_test");
    static final String MYSQL_USER = System.getProperty("mysql.user", "datak");
    static final String MYSQL_PASSWORD = System.getProperty("mysql.password", "datak");

    /** 分组 city、求和 amount、amount 条件组 (> 6 且 != 20)、按金额倒序、每页1条取第2页 */
    static final String GROUP = "[{\"colName\":\"city\",\"colComment\":\"城市\"}]";
    static final String SUM = "[{\"colName\":\"amount\",\"colComment\":\"金额\",\"totalType\":1,\"colType\":0}]";
    // Worked through on the five sales rows: amounts 10, 20, 5, 7 and 30 leave 10, 7 and 30,
    // giving Beijing 10 and Shenzhen 37; by amount descending that is Shenzhen then Beijing, and
    // one row per page on page 2 leaves Beijing 10.
    static final String COND = "[{\"colName\":\"amount\",\"type\":1,\"relation\":\"1\",\"conditionList\":"
            + "[{\"operate\":3,\"value\":\"6\"},{\"operate\":6,\"value\":\"20\"}]}]";

    @Autowired
    private DataSourceServiceFactory factory;

    /** executeSql 的结果转为 列名->值 的行 */
    static List<Map<String, Object>> rows(DataSourceBase service, Connection conn, String sql) {
        // executeSql gives each row as a list of maps with name and value keys; a null result
        // fails the test with the SQL as the message.
        List<List<Map<String, Object>>> result = service.executeSql(conn, sql);
        assertNotNull(sql, result);
        return result.stream().map(row -> {
            // LinkedHashMap keeps the result's column order, so comparing toString against a fixed
            // string is stable.
            Map<String, Object> map = new LinkedHashMap<>();
            row.forEach(col -> map.put((String) col.get("name"), col.get("value")));
            return map;
        }).collect(Collectors.toList());
    }

    // All statements run in order on one Statement, closed at the end; an exception stops the
    // remaining ones.
    static void exec(Connection conn, String... sqls) throws SQLException {
        try (Statement statement = conn.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    // Takes alternating keys and values; keys must be Strings, and an odd count fails with an
    // ArrayIndexOutOfBoundsException on the last key.
    static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Connection mysqlConn(DataSourceBase mysql) {
        // Arguments go as host, port, user, password, database; a null connection fails the test
        // naming the server address.
        Connection conn = mysql.getConn(MYSQL_HOST, MYSQL_PORT, MYSQL_USER, MYSQL_PASSWORD, MYSQL_DB);
        assertNotNull("MariaDB at " + MYSQL_HOST + ":" + MYSQL_PORT, conn);
        return conn;
    }

    /** 取一列的值 */
    static List<Object> col(List<Map<String, Object>> rows, String name) {
        // A row without the key gives null in the list rather than being skipped.
        return rows.stream().map(r -> r.get(name)).collect(Collectors.toList());
    }

    @Test
    public void mysqlSource() throws SQLException {
        DataSourceBase mysql = factory.getDataSourceService("mysql");
        Connection conn = mysqlConn(mysql);
        exec(conn, "drop table if exists ds_sale", "create table ds_sale (city varchar(20) comment '城市', amount int comment '金额',"
                + " sale_time datetime comment '时间') comment '销售'", "insert into ds_sale values ('Beijing',10,'2021-01-05 10:00:00'),"
                + "('Beijing',20,'2021-02-01 10:00:00'),('Shanghai',5,'2021-01-06 00:00:00'),('Shenzhen',7,'2021-03-01 08:00:00'),"
                + "('Shenzhen',30,'2021-02-11 00:00:00')");
        // timeField picks the column for the max-date query and filedList, spelled that way, the
        // column for the distinct query.
        Map<String, Object> p = params("dbName", MYSQL_DB, "tbName", "ds_sale", "groupList", GROUP, "fieldList", SUM, "conditionList", COND,
                "orderStr", "`金额` desc", "limit", "1", "pageNum", "2", "timeField", "sale_time", "filedList", "city",
                "dataSourceService", mysql, "conn", conn);

        List<Map<String, Object>> tabs = rows(mysql, conn, mysql.createGetTabsSql(p));
        // Accepts any row whose values are exactly the table name and its comment, since the
        // database may hold other tables.
        assertTrue(tabs.toString(), tabs.stream().anyMatch(r -> Arrays.asList("ds_sale", "销售").equals(Arrays.asList(r.values().toArray()))));
        // Each field row is name, type and comment, in column order.
        assertEquals("[[city, varchar, 城市], [amount, int, 金额], [sale_time, datetime, 时间]]",
                rows(mysql, conn, mysql.createGetFieldsSql(p)).stream().map(Map::values).collect(Collectors.toList()).toString());
        assertEquals("[{城市=Beijing, 金额=10}]", rows(mysql, conn, mysql.createGetDataSql(p)).toString());
        // Two city groups pass the condition; the count ignores limit and pageNum.
        assertEquals("[{count_=2}]", rows(mysql, conn, mysql.createGetDataCountSql(p)).toString());
        // The distinct query brings no order of its own, so one is appended for a stable
        // comparison.
        assertEquals("[Beijing, Shanghai, Shenzhen]", col(rows(mysql, conn, mysql.createGetDistinctSql(p) + " order by city"), "city").toString());
        // Alias maxtime; the latest time is the Shenzhen sale at 2021-03-01 08:00, printed by
        // Timestamp with a trailing .0.
        assertEquals("[2021-03-01 08:00:00.0]", col(rows(mysql, conn, mysql.createGetMaxDateSql(p)), "maxtime").toString());
        p.put("fieldList", "[{\"colName\":\"city\",\"colComment\":\"城市\"}]");
        // With only city listed and no totals, the condition query returns the single rows with
        // amounts 10, 7 and 30 that pass COND, not groups.
        assertEquals("[Beijing, Shenzhen, Shenzhen]", col(rows(mysql, conn, mysql.createConditionGetDataSql(p)), "城市").toString());
        mysql.closeConn(conn);
    }

    @Test
    public void h2Source() throws SQLException {
        DataSourceBase h2 = factory.getDataSourceService("h2");
        // ip 为 JDBC URL，port 为表名
        Connection conn = h2.getConn("jdbc:h2:mem:ds_job;DB_CLOSE_DELAY=-1", "SALE", "sa", "", null);
        // Only the table and CITY get comments, so the field listing shows empty comments for the
        // other two columns.
        exec(conn, "create table SALE (CITY varchar(20), AMOUNT int, SALE_TIME timestamp)", "comment on table SALE is '销售'",
                "comment on column SALE.CITY is '城市'", "insert into SALE values ('Beijing',10,'2021-01-05 10:00:00'),"
                + "('Beijing',20,'2021-02-01 10:00:00'),('Shanghai',5,'2021-01-06 00:00:00'),('Shenzhen',7,'2021-03-01 08:00:00'),"
                + "('Shenzhen',30,'2021-02-11 00:00:00')");
        // H2 keeps unquoted names in upper case, so the shared JSON is rewritten to CITY and
        // AMOUNT.
        Map<String, Object> p = params("dbName", "PUBLIC", "port", "SALE", "groupList", GROUP.replace("city", "CITY"),
                "fieldList", SUM.replace("amount", "AMOUNT"), "conditionList", COND.replace("amount", "AMOUNT"),
                "orderStr", "`金额` desc", "limit", "1", "pageNum", "2", "timeField", "SALE_TIME", "filedList", "CITY",
                "dataSourceService", h2, "conn", conn);

        assertEquals("[{TABLE_NAME=SALE, COLUMN_COMMENT=销售}]", rows(h2, conn, h2.createGetTabsSql(p)).toString());
        assertEquals("[[CITY, VARCHAR, 城市], [AMOUNT, INTEGER, ], [SALE_TIME, TIMESTAMP, ]]",
                rows(h2, conn, h2.createGetFieldsSql(p)).stream().map(Map::values).collect(Collectors.toList()).toString());
        assertEquals("[{城市=Beijing, 金额=10}]", rows(h2, conn, h2.createGetDataSql(p)).toString());
        // H2 upper-cases unquoted aliases, hence COUNT_ and MAXTIME where MySQL gives count_ and
        // maxtime.
        assertEquals("[{COUNT_=2}]", rows(h2, conn, h2.createGetDataCountSql(p)).toString());
        assertEquals("[Beijing, Shanghai, Shenzhen]", col(rows(h2, conn, h2.createGetDistinctSql(p) + " order by 1"), "CITY").toString());
        assertEquals("[2021-03-01 08:00:00.0]", col(rows(h2, conn, h2.createGetMaxDateSql(p)), "MAXTIME").toString());
        p.put("fieldList", "[{\"colName\":\"CITY\",\"colComment\":\"城市\"}]");
        assertEquals("[Beijing, Shenzhen, Shenzhen]", col(rows(h2, conn, h2.createConditionGetDataSql(p)), "城市").toString());
        h2.closeConn(conn);
    }

    @Test
    public void elasticsearchSource() throws SQLException {
        DataSourceBase es = factory.getDataSourceService("elasticsearch");
        Connection conn = es.getConn("es.test", "9200", null, null, null);
        // The table is created through the connection the service returned, with double-quoted
        // lower-case names matching the shared JSON.
        exec(conn, "create table \"sales\" (\"city\" varchar(20), \"amount\" int)",
                "insert into \"sales\" values ('Beijing',10),('Beijing',20),('Shanghai',5),('Shenzhen',7),('Shenzhen',30)");
        Map<String, Object> p = params("tbName", "sales", "groupList", GROUP, "fieldList", SUM, "conditionList", COND,
                "orderStr", "`city` desc", "limit", "10", "pageNum", "1", "dataSourceService", es, "conn", conn);

        assertEquals("[sales]", col(rows(es, conn, es.createGetTabsSql(p)), "TABLE_NAME").toString());
        assertEquals("[city, amount]", col(rows(es, conn, es.createGetFieldsSql(p)), "FIELD").toString());
        // Sorting by city descending with limit 10 on page 1 keeps both groups, Shenzhen 37 then
        // Beijing 10; Shanghai's 5 is removed by COND.
        assertEquals("[{城市=Shenzhen, 金额=37}, {城市=Beijing, 金额=10}]", rows(es, conn, es.createGetDataSql(p)).toString());
        // ES sql 的 limit 不带偏移量；值带单引号的 IN；无字段列表只取分组；名称带双引号
        assertTrue(es.createGetDataSql(p).endsWith(" limit 10"));
        exec(conn, "insert into \"sales\" values ('O''Brien',8)", "create table \"q\"\"t\" (\"a\" int)");
        // O'Brien, at amount 8, matches the IN item holding its own quote and Beijing the quoted
        // item, while Shenzhen is left out; with fieldList removed only the group column returns,
        // city descending puts O'Brien first.
        p.put("conditionList", "[{\"colName\":\"city\",\"type\":1,\"conditionList\":[{\"operate\":9,\"value\":\"O'Brien,'Beijing'\"}]}]");
        p.remove("fieldList");
        assertEquals("[{城市=O'Brien}, {城市=Beijing}]", rows(es, conn, es.createGetDataSql(p)).toString());
        // The field query must still find the table whose name contains a double quote, created
        // above.
        p.put("tbName", "q\"t");
        assertEquals("[a]", col(rows(es, conn, es.createGetFieldsSql(p)), "FIELD").toString());
        es.closeConn(conn);
    }

    @Test
    public void oracleSource() {
        DataSourceBase oracle = factory.getDataSourceService("oracle");
        // The expected SQL shows how each setting maps: dateFormatType 3 becomes TO_CHAR with
        // YYYY-MM, upperCase 2 UPPER, cutOutType 3 a negative SUBSTR offset of cutOutLength,
        // totalType 1 SUM and totalType 0 COUNT.
        Map<String, Object> p = params("tbName", "SALE", "groupList", "[{\"colName\":\"SALE_TIME\",\"colComment\":\"月\",\"dataType\":1,"
                + "\"dateFormatType\":3},{\"colName\":\"CITY\",\"colComment\":\"城市\",\"upperCase\":2,\"cutOut\":true,\"cutOutType\":3,"
                + "\"cutOutLength\":2}]", "fieldList", "[{\"colName\":\"AMOUNT\",\"colComment\":\"金额\",\"totalType\":1,\"colType\":0},"
                + "{\"colName\":\"CITY\",\"colComment\":\"个数\",\"totalType\":0,\"colType\":1}]", "conditionList", COND.replace("amount", "AMOUNT"),
                "orderStr", "`金额` desc", "limit", "10", "pageNum", "3", "timeField", "sale_time", "filedList", "CITY");
        // Shared inner query: condition values are compared as quoted strings such as '6', and the
        // backticked orderStr turns into a double-quoted alias.
        String query = "select TO_CHAR(SALE_TIME,'YYYY-MM') AS \"月\" , UPPER(SUBSTR(CITY,-2)) AS \"城市\" , SUM(AMOUNT) AS \"金额\" ,"
                + " COUNT(CITY) AS \"个数\" from SALE where ((AMOUNT) > '6' AND (AMOUNT) != '20')"
                + " GROUP BY TO_CHAR(SALE_TIME,'YYYY-MM') , UPPER(SUBSTR(CITY,-2)) order by \"金额\" desc";

        assertEquals("select t.table_name, c.comments table_comment from user_tables t left join user_tab_comments c on t.table_name = c.table_name",
                oracle.createGetTabsSql(p));
        assertEquals("select c.column_name, c.data_type, m.comments column_comment from user_tab_columns c left join user_col_comments m"
                + " on c.table_name = m.table_name and c.column_name = m.column_name where c.table_name = 'SALE' order by c.column_id",
                oracle.createGetFieldsSql(p));
        // Paging wraps the query in ROWNUM: limit 10 on page 3 gives ROWNUM <= 30 and rowno > 20,
        // so rows 21 to 30.
        assertEquals("select * from (select t_.*, ROWNUM rowno from (" + query + ") t_ where ROWNUM <= 30) where rowno > 20",
                oracle.createGetDataSql(p));
        assertEquals("select count(*) count_ from (" + query + " ) a ", oracle.createGetDataCountSql(p));
        assertEquals("select MAX(sale_time) maxtime from SALE", oracle.createGetMaxDateSql(p));
        assertEquals("select distinct CITY from SALE", oracle.createGetDistinctSql(p));
        assertEquals("select data_type from user_tab_columns where table_name = 'SALE' and column_name = 'SALE_TIME'",
                oracle.createGetTimeFieldDataTypeSql(p));
        // The page query P is on the left, joined to the full query O on every listed key column;
        // only O's columns are selected.
        assertEquals("select origin.*  from (P) left_head left join(O) origin on left_head.\"月\"=origin.\"月\" and left_head.\"城市\"=origin.\"城市\"",
                oracle.createGetDataSqlByPage("O", "P", Arrays.asList("月", "城市")));
        p.put("fieldList", "[{\"colName\":\"CITY\",\"colComment\":\"城市\"}]");
        // The condition query lists CITY without grouping and orders by that column, not by
        // orderStr.
        assertEquals("select CITY AS \"城市\" from SALE where ((AMOUNT) > '6' AND (AMOUNT) != '20') order by CITY", oracle.createConditionGetDataSql(p));
        // 未设统计类型的字段按原值列出；值带单引号、IN 每项加引号
        p.remove("groupList");
        p.put("conditionList", "[{\"colName\":\"CITY\",\"type\":1,\"conditionList\":[{\"operate\":5,\"value\":\"O'Brien\"},{\"operate\":9,\"value\":\"10,'5'\"}]}]");
        // Without groups the count keeps orderStr's order; the quote in O'Brien is doubled, and
        // the IN value 10,'5' becomes two items, each in single quotes.
        assertEquals("select count(*) count_ from (select CITY AS \"城市\" from SALE where ((CITY) = 'O''Brien' AND (CITY) IN ( '10','5'))"
                + " order by \"金额\" desc ) a ", oracle.createGetDataCountSql(p));
        // 无 Oracle 服务：连接关闭的端口返回 null
        assertNull(oracle.getConn("127.0.0.1", "1", "scott", "tiger", "ORCL"));
    }
}
