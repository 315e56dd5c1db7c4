/*
 * Tests the rules the SQL builders rely on, without any Spring context. The Gson test reads JSON
 * the way the builders receive their list parameters. The other two tests run each assertion once
 * per service, against an in-memory H2 database and the MySQL server reached through
 * DataSourceServicesTest.mysqlConn: they recreate a table, build SQL from a parameter map, execute
 * it through the same service and compare row counts or column values.
 */
package com.zenronix.datakbase.ds.service;

import static com.zenronix.datakbase.ds.service.DataSourceServicesTest.col;
import static com.zenronix.datakbase.ds.service.DataSourceServicesTest.exec;
import static com.zenronix.datakbase.ds.service.DataSourceServicesTest.mysqlConn;
import static com.zenronix.datakbase.ds.service.DataSourceServicesTest.params;
import static com.zenronix.datakbase.ds.service.DataSourceServicesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.zenronix.datakbase.ds.base.DataSourceBase;
import com.zenronix.datakbase.ds.base.GsonAdapter;
import com.zenronix.datakbase.ds.pojo.GroupField;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 拼sql所依赖的规则：Gson读取约定、条件运算符、时间格式分支
 */
public class DataSourceRulesTest {
    /**
     * The anonymous subclass captures the full generic type, which both the adapter and fromJson
     * are given.
     */
    private static final Type LIST_MAP = new TypeToken<List<Map<String, Object>>>() {
    }.getType();

    @Test
    public void gsonAdapterReadsPrimitivesAsStringsAndNestedArraysAsJsonArray() {
        Gson gson = GsonAdapter.createListMapGson(LIST_MAP);
        Map<String, Object> m = gson.<List<Map<String, Object>>>fromJson("[{\"totalType\":0,\"value\":12.50,\"cutOut\":true,"
                + "\"dateFormatType\":null,\"conditionList\":[{\"operate\":5}]}]", LIST_MAP).get(0);
        // Primitive values come back as their JSON text, so 12.50 keeps its trailing zero, which a
        // conversion to double would drop; a JSON null stays a Java null.
        assertEquals("0", m.get("totalType"));
        assertEquals("12.50", m.get("value"));
        assertEquals("true", m.get("cutOut"));
        assertNull(m.get("dateFormatType"));
        // A nested array stays a JsonArray; serialising it and parsing it again with the same Gson
        // is how a nested conditionList gets read, and its numbers also arrive as strings.
        String sub = gson.toJson((JsonArray) m.get("conditionList"), JsonArray.class);
        assertEquals("5", gson.<List<Map<String, Object>>>fromJson(sub, LIST_MAP).get(0).get("operate"));
        // 其他类型照常按字段读取
        List<GroupField> groups = gson.fromJson("[{\"colName\":\"c\",\"cutOut\":true,\"dateFormatType\":3}]",
                new TypeToken<List<GroupField>>() {
                }.getType());
        // GroupField is read field by field, so its boolean and int keep their Java types.
        assertTrue(groups.get(0).isCutOut());
        assertEquals(3, groups.get(0).getDateFormatType());
    }

    /** {运算符, 列, 值, 命中行数}，数据见 conditionOperators */
    private static final Object[][] OPERATES = {{1, "AMOUNT", "10", 3}, {2, "AMOUNT", "10", 3}, {3, "AMOUNT", "10", 2},
            {4, "AMOUNT", "10", 2}, {5, "AMOUNT", "10", 1}, {6, "AMOUNT", "10", 4}, {7, "CITY", "", 2}, {8, "CITY", "", 3},
            {9, "AMOUNT", "10,5", 2}, {10, "AMOUNT", "10,5", 3}, {11, "CITY", "h", 2}, {12, "CITY", "h", 2}, {13, "CITY", "Sh", 2},
            {14, "CITY", "Sh", 2}, {15, "CITY", "g", 1}, {16, "CITY", "g", 3}};

    @Test
    public void conditionOperators() throws SQLException {
        // Both services share the loop body, so every expectation has to hold on H2 and on MySQL
        // alike.
        DataSourceBase[] services = {new DataSourceH2Service(), new DataSourceMysqlService()};
        for (DataSourceBase service : services) {
            // For H2 the JDBC URL takes the host position; the table name is supplied through the
            // parameter map instead.
            Connection conn = service instanceof DataSourceH2Service
                    ? service.getConn("jdbc:h2:mem:ds_rules;DB_CLOSE_DELAY=-1", "", "sa", "", null) : mysqlConn(service);
            // Dropping and recreating the table each time keeps rows from an earlier run, or from
            // the quoted-value step below, out of the counts.
            exec(conn, "drop table if exists DS_OPS", "create table DS_OPS (CITY varchar(20), AMOUNT int)",
                    "insert into DS_OPS values ('Beijing',10),('Shanghai',5),('Shenzhen',7),(null,30),('',20)");
            // The MySQL services test passes the table as tbName and the H2 one as port; setting
            // both lets one map serve both services.
            Map<String, Object> p = params("tbName", "DS_OPS", "port", "DS_OPS", "fieldList", "[{\"colName\":\"CITY\",\"colComment\":\"C\"}]");
            // Each OPERATES row is checked against the five inserted rows: AMOUNT 10, 5, 7, 30 and
            // 20, and CITY values including one null and one empty string, so the counts also fix
            // how each operator treats those two.
            for (Object[] op : OPERATES) {
                p.put("conditionList", "[{\"colName\":\"" + op[1] + "\",\"type\":1,\"conditionList\":[{\"operate\":" + op[0]
                        + ",\"value\":\"" + op[2] + "\"}]}]");
                assertEquals(service + " operate " + op[0], op[3], rows(service, conn, service.createConditionGetDataSql(p)).size());
            }
            // 组内或、组间且，小写与左截取
            p.put("conditionList", "[{\"colName\":\"AMOUNT\",\"type\":1,\"relation\":\"2\",\"conditionList\":[{\"operate\":5,\"value\":\"5\"},"
                    + "{\"operate\":5,\"value\":\"30\"}]},{\"colName\":\"CITY\",\"type\":1,\"upperCase\":1,\"cutOut\":true,\"cutOutType\":1,"
                    + "\"cutOutLength\":2,\"conditionList\":[{\"operate\":5,\"value\":\"sh\"}]}]");
            // Worked through: AMOUNT 5 or 30 keeps Shanghai and the null-city row; the first two
            // characters of CITY, lower-cased, equal sh for Shanghai and Shenzhen; only Shanghai
            // is in both.
            assertEquals(service.toString(), "[Shanghai]", col(rows(service, conn, service.createConditionGetDataSql(p)), "C").toString());
            // 未设统计类型的字段按原值列出：在首位，或与统计字段并列
            p.remove("conditionList");
            p.put("groupList", "[{\"colName\":\"CITY\",\"colComment\":\"G\"}]");
            p.put("fieldList", "[{\"colName\":\"AMOUNT\",\"colComment\":\"A\"}]");
            // With a group column and a field that has no totalType, each of the five rows is
            // listed.
            assertEquals(service.toString(), 5, rows(service, conn, service.createGetDataSql(p)).size());
            p.put("fieldList", "[{\"colName\":\"AMOUNT\",\"colComment\":\"A\",\"totalType\":1,\"colType\":0},{\"colName\":\"CITY\",\"colComment\":\"C\"}]");
            // The count is 5, the number of distinct CITY values counting the null and the empty
            // string.
            assertEquals(service.toString(), "[5]", rows(service, conn, service.createGetDataCountSql(p)).get(0).values().toString());
            p.remove("groupList");
            // 值带单引号：等于、IN（原值与带引号的项）、LIKE 都照原值匹配
            exec(conn, "insert into DS_OPS values ('O''Brien',40)");
            // Each entry is {operator, value, expected rows}; the second value mixes a bare item
            // with a quoted one after a comma and a space, and both items must match.
            String[][] quoted = {{"5", "O'Brien", "1"}, {"9", "O'Brien, 'Beijing'", "2"}, {"13", "O'B", "1"}};
            for (String[] q : quoted) {
                p.put("conditionList", "[{\"colName\":\"CITY\",\"type\":1,\"conditionList\":[{\"operate\":" + q[0] + ",\"value\":\"" + q[1] + "\"}]}]");
                assertEquals(service + " quoted " + q[0], Integer.parseInt(q[2]), rows(service, conn, service.createConditionGetDataSql(p)).size());
            }
            service.closeConn(conn);
        }
    }

    @Test
    public void dateFormatBranches() throws SQLException {
        // MySQL runs first here; H2 uses the same in-memory database as conditionOperators but a
        // different table.
        DataSourceBase[] services = {new DataSourceMysqlService(), new DataSourceH2Service()};
        for (DataSourceBase service : services) {
            boolean h2 = service instanceof DataSourceH2Service;
            Connection conn = h2 ? service.getConn("jdbc:h2:mem:ds_rules;DB_CLOSE_DELAY=-1", "", "sa", "", null) : mysqlConn(service);
            // SALE_TIME is timestamp on H2 and datetime on MySQL; the two rows carry the codes
            // used by the condition checks.
            exec(conn, "drop table if exists DS_TIME", "create table DS_TIME (SALE_TIME " + (h2 ? "timestamp" : "datetime")
                    + ", CODE varchar(10))", "insert into DS_TIME values ('2021-02-01 10:20:30','202102AA'),('2024-12-30 23:00:00','202412BB')");
            // The service and connection travel in the map with the SQL parameters, and orderStr
            // sorts by the group label T, which is why every expected list is ascending.
            Map<String, Object> p = params("tbName", "DS_TIME", "port", "DS_TIME", "dbName", h2 ? "PUBLIC" : DataSourceServicesTest.MYSQL_DB,
                    "orderStr", "`T`", "dataSourceService", service, "conn", conn);
            // 分组：-1 完整时间，下标取 DATEFORMAT，6 自定义；H2 与 MySQL 同样补零，2024-12-30 仍属 2024 年
            String[][] groups = {{"-1", "", "[20210201102030, 20241230230000]"}, {"3", "", "[2021-02, 2024-12]"}, {"6", "%Y/%m", "[2021/02, 2024/12]"}};
            for (String[] g : groups) {
                p.put("groupList", "[{\"colName\":\"SALE_TIME\",\"colComment\":\"T\",\"dataType\":1,\"dateFormatType\":" + g[0]
                        + ",\"dateFormat\":\"" + g[1] + "\"}]");
                assertEquals(service + " group " + g[0], g[2], col(rows(service, conn, service.createGetDataSql(p)), "T").toString());
            }
            // 时间条件：按值的长度截取格式化后的时间；非时间类型的列直接截取
            p.put("fieldList", "[{\"colName\":\"CODE\",\"colComment\":\"C\"}]");
            // Each entry is column, extra JSON, value, expected codes; with no dateFormatType the
            // six-character 202102 is compared with the first six characters of the formatted
            // time, and CODE is cut the same way, taking 202102 from 202102AA.
            String[][] conditions = {{"SALE_TIME", "", "202102", "[202102AA]"}, {"CODE", "", "202102", "[202102AA]"},
                    {"SALE_TIME", ",\"dateFormatType\":3", "2021-02", "[202102AA]"},
                    {"SALE_TIME", ",\"dateFormatType\":6,\"dateFormat\":\"%Y%m\"", "202412", "[202412BB]"}};
            for (String[] c : conditions) {
                p.put("conditionList", "[{\"colName\":\"" + c[0] + "\",\"type\":3" + c[1] + ",\"conditionList\":[{\"operate\":5,\"value\":\""
                        + c[2] + "\"}]}]");
                assertEquals(service + " condition " + c[0] + c[1], c[3], col(rows(service, conn, service.createConditionGetDataSql(p)), "C").toString());
            }
            // 时间字段为空、不为空：不带值
            for (int op = 7; op <= 8; op++) {
                // No value is given; with operator 7 neither row matches and with 8 both do, since
                // both rows have a SALE_TIME.
                p.put("conditionList", "[{\"colName\":\"SALE_TIME\",\"type\":3,\"conditionList\":[{\"operate\":" + op + "}]}]");
                assertEquals(service + " operate " + op, op == 7 ? "[]" : "[202102AA, 202412BB]", col(rows(service, conn, service.createConditionGetDataSql(p)), "C").toString());
            }
            service.closeConn(conn);
        }
    }
}
