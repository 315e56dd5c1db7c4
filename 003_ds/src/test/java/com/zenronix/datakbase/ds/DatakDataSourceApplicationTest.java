/*
 * Boots the whole application on a random port with both configured databases pointed at named
 * in-memory H2 instances, then drives it through HTTP, its Spring beans and plain JDBC. All tests
 * share one context and one pair of databases, because DB_CLOSE_DELAY=-1 keeps an in-memory H2
 * database alive until the JVM ends, so rows, sequences and the T_BRANCH table carry over from
 * test to test. The import test runs the Excel import repeatedly through importAndCount, which
 * polls the stored task state and then checks the table against the numbers written by writeXlsx.
 */
package com.zenronix.datakbase.ds;

import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.model.ExcelColumn;
import com.zenronix.datakbase.ds.base.BaseConfig;
import com.zenronix.datakbase.ds.base.JpaDataSourceConfig;
import com.zenronix.datakbase.ds.dao.DatakDataSourceRepository;
import com.zenronix.datakbase.ds.interceptor.LoginInterceptor;
import com.zenronix.datakbase.ds.model.DatakDataSource;
import com.zenronix.datakbase.ds.model.ImportTask;
import com.zenronix.datakbase.ds.model.JpaOption;
import com.zenronix.datakbase.ds.service.FileUploadAnalysisService;
import com.zenronix.datakbase.ds.service.ImportTaskService;
import com.zenronix.datakbase.ds.service.SeqService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.method.HandlerMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = DatakDataSourceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"datak.datasource.url=jdbc:h2:mem:ds_app;DB_CLOSE_DELAY=-1",
                "datak.excelDb.url=jdbc:h2:mem:excel_app;DB_CLOSE_DELAY=-1"})
public class DatakDataSourceApplicationTest {
    // Static, so JUnit creates the folder once for the class and deletes it afterwards; the import
    // and class-loader tests both take their files and folders from it.
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @LocalServerPort
    private int port;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DataSource dataSource;
    @Autowired
    private SeqService seqService;
    @Autowired
    private BaseConfig baseConfig;
    @Autowired
    private LoginInterceptor loginInterceptor;
    @Autowired
    private DatakDataSourceRepository dataSourceRepository;
    @Autowired
    private ImportTaskService importTaskService;
    @Autowired
    private FileUploadAnalysisService fileUploadAnalysisService;

    @Test
    public void startsWithH2ConsoleAndTables() throws Exception {
        // Relative paths in TestRestTemplate go to the local server through the loopback address,
        // and from there the console answers 200.
        assertEquals(HttpStatus.OK, rest.getForEntity("/h2/", String.class).getStatusCode());
        // 从本机的非回环地址访问（即其他主机）：控制台拒绝
        for (InetAddress address : Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                .flatMap(i -> Collections.list(i.getInetAddresses()).stream()).filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).collect(Collectors.toList())) {
            // Each IPv4 address of this host other than loopback is tried in turn, and the check
            // is on the body containing webAllowOthers rather than on a status code; with no such
            // address the loop runs zero times.
            assertTrue(rest.getForObject("http://" + address.getHostAddress() + ":" + port + "/h2/", String.class).contains("webAllowOthers"));
        }
        List<String> tables = new ArrayList<>();
        // Table names are read from the JDBC metadata of the PUBLIC schema in the application's
        // main DataSource, so containsAll still holds when the schema has other tables too.
        try (Connection conn = dataSource.getConnection();
             ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", null, null)) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        assertTrue(tables.containsAll(Arrays.asList("DATAK_DATA_SOURCE", "IMPORT_TASK", "DATAK_BASE_SEQUENCE")));
        // datak.dataSource.export=false: nothing is redirected
        assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/anything", String.class).getStatusCode());
    }

    @Test
    public void sequencesStartAtOnePerName() throws Exception {
        // Counters are kept per name: seq_a goes 1 then 2 while seq_b starts again at 1.
        assertEquals(1, (int) seqService.nextVal("seq_a"));
        assertEquals(2, (int) seqService.nextVal("seq_a"));
        assertEquals(1, (int) seqService.nextVal("seq_b"));
        // 多个线程同时取号：各不相同
        ExecutorService pool = Executors.newFixedThreadPool(8);
        Set<Integer> values = new HashSet<>();
        // invokeAll blocks until all 40 calls finish; get() rethrows any exception from a call,
        // and collecting into a set makes a repeated number show up as a size below 40.
        for (Future<Integer> value : pool.invokeAll(Collections.<Callable<Integer>>nCopies(40, () -> seqService.nextVal("seq_c")))) {
            values.add(value.get());
        }
        pool.shutdown();
        assertEquals(40, values.size());
    }

    @Test
    public void loginGuardRedirectsUnlessAllowedOrLoggedIn() throws Exception {
        // Turns the login guard on for the shared context; the finally block turns it off again so
        // the 404 expected in startsWithH2ConsoleAndTables holds whichever order the tests run in.
        baseConfig.setExport(true);
        try {
            ResponseEntity<String> res = rest.getForEntity("/anything", String.class);
            // The 302 itself is asserted, so the redirect is not followed here, and its Location
            // path must be /login.
            assertEquals(HttpStatus.FOUND, res.getStatusCode());
            assertEquals("/login", res.getHeaders().getLocation().getPath());

            // preHandle is called directly with a HandlerMethod wrapping one of this class's own
            // methods as the handler; that method is never run by these calls.
            HandlerMethod handler = new HandlerMethod(this, "sequencesStartAtOnePerName");
            // This path passes with no session attributes at all.
            assertTrue(loginInterceptor.preHandle(new MockHttpServletRequest("GET", "/getDataSrcFieldList"), new MockHttpServletResponse(), handler));
            // 主机名含允许的片段（export）不算放行
            MockHttpServletRequest host = new MockHttpServletRequest("GET", "/anything");
            host.setServerName("export.example.com");
            assertFalse(loginInterceptor.preHandle(host, new MockHttpServletResponse(), handler));
            MockHttpServletRequest req = new MockHttpServletRequest("GET", "/anything");
            // The session must hold the configured user name and the MD5 hex digest of the
            // configured password, not the plain password.
            req.getSession().setAttribute("userName", baseConfig.getLoginUser());
            req.getSession().setAttribute("password", DigestUtils.md5Hex(baseConfig.getLoginPwd()));
            assertTrue(loginInterceptor.preHandle(req, new MockHttpServletResponse(), handler));
            // Changing only the password on the same session makes preHandle return false and
            // issue the redirect itself, which MockHttpServletResponse records.
            req.getSession().setAttribute("password", "wrong");
            MockHttpServletResponse response = new MockHttpServletResponse();
            assertFalse(loginInterceptor.preHandle(req, response, handler));
            assertEquals("/login", response.getRedirectedUrl());
        } finally {
            baseConfig.setExport(false);
        }
    }

    @Test
    public void selectByOptionAppliesParamsAndOrder() {
        // saveAll stores the rows in list order; the expected result puts sel_f2 first, which
        // under id desc means it carries the larger id.
        dataSourceRepository.saveAll(Arrays.asList(dataSource("sel_db", 1), dataSource("sel_f1", 2), dataSource("sel_f2", 2)));
        // Both params must hold: type 2 excludes sel_db, and the like pattern matches both sel_f
        // rows.
        JpaOption option = new JpaOption().addParam("type", "=", 2).addParam("name", "like", "sel%");
        option.setOrder("id desc");
        DatakDataSource param = new DatakDataSource();
        param.setOptions(option);
        List<String> names = dataSourceRepository.selectByOption(param).stream().map(DatakDataSource::getName).collect(Collectors.toList());
        assertEquals(Arrays.asList("sel_f2", "sel_f1"), names);
    }

    @Test
    public void importCreatesAppendsClearsAndRecreates() throws Exception {
        // A header row plus two data rows with amounts 1.5 and 2, so every import of this file
        // adds 2 rows totalling 3.5.
        String path = writeXlsx(tmp.newFile("branch.xlsx"), new Object[]{"名称", "金额"}, new Object[]{"a", 1.5}, new Object[]{"b", 2}).getPath();
        assertEquals(Arrays.asList("data"), fileUploadAnalysisService.checkSheetName(path));
        // Column description built from sheet index 0; the same CheckInfo object is then reused
        // and changed for every import below.
        CheckInfo checkInfo = fileUploadAnalysisService.mergerColumn(path, Arrays.asList(0), false);
        // dataSource() sets port to T_BRANCH and ip to the Excel database URL, which is the table
        // that importAndCount counts.
        DatakDataSource ds = dataSourceRepository.save(dataSource("branch", 2));
        ImportTask task = new ImportTask();
        task.setDataSourceId(ds.getId());
        // extra1 holds the file path; importAndCount reads it back from the task.
        task.setExtra1(path);
        task.setId(importTaskService.add(task));

        checkInfo.setCreateTable(true);
        // Create gives 2 rows, appending doubles that to 4, and clearTable empties the table
        // before loading so the count drops back to 2; clearTable then stays on for the later
        // import as well.
        assertEquals(2, importAndCount(checkInfo, ds, task));
        checkInfo.setCreateTable(false);
        assertEquals(4, importAndCount(checkInfo, ds, task));
        checkInfo.setClearTable(true);
        assertEquals(2, importAndCount(checkInfo, ds, task));
        try (Connection conn = excelConn()) {
            // Without the amount column the table no longer matches the file; the next import with
            // createTable on must rebuild it, since importAndCount sums that column.
            conn.createStatement().execute("alter table T_BRANCH drop column `金额`");
        }
        checkInfo.setCreateTable(true);
        // A backtick inside the column name checks that the generated DDL and inserts quote it;
        // checkTable below compares against this new name.
        checkInfo.getColumns().get(0).setColumnName("名`称");  // 列名含引号
        assertEquals(2, importAndCount(checkInfo, ds, task));
        // task still holds state 1 from importAndCount while the stored row is at 2, so its state
        // is cleared before task is used as the filter for list; the count read back is that of
        // the last import.
        task.setState(null);
        assertEquals(2, (int) importTaskService.list(task).get(0).getCount());

        // 表有“金额”、文件无；文件有“备注”、表无
        ExcelColumn remark = new ExcelColumn();
        remark.setColumnName("备注");
        checkInfo.setColumns(Arrays.asList(checkInfo.getColumns().get(0), remark));
        // Compares the table with checkInfo: lostList gets the table column the file lacks,
        // moreList the file column the table lacks, and the renamed first column exists on both
        // sides so appears in neither.
        Map<?, ?> check = fileUploadAnalysisService.checkTable("T_BRANCH", checkInfo);
        assertEquals(true, check.get("isExist"));
        assertEquals("金额", ((List<ExcelColumn>) check.get("lostList")).get(0).getColumnName());
        assertEquals(Arrays.asList(remark), check.get("moreList"));
    }

    @Test
    public void catalinaPathIsDecoded() throws Exception {
        // 部署目录含空格：{catalinaPath} 为解码后的目录
        File classes = tmp.newFolder("web app", "WEB-INF", "classes");
        // Code source of the main classes; the loader below lists it after the empty
        // WEB-INF/classes folder and has no parent, so the class is defined anew by that loader
        // instead of coming from the test class path.
        URL own = JpaDataSourceConfig.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toURI().toURL(), own}, null)) {
            // The instance comes from another class loader, so it is a different type from the
            // imported JpaDataSourceConfig and is driven by reflection instead of a cast.
            Object config = loader.loadClass(JpaDataSourceConfig.class.getName()).newInstance();
            config.getClass().getMethod("setUrl", String.class).invoke(config, "jdbc:h2:file:{catalinaPath}ds");
            // Expected directory is the folder above WEB-INF, the tmp web app folder with its
            // space kept literal rather than as %20, followed by data-source/ and the rest of the
            // URL.
            assertEquals("jdbc:h2:file:" + tmp.getRoot().getPath() + "/web app/data-source/ds", config.getClass().getMethod("getUrl").invoke(config));
        }
    }

    /** 异步导入并等待任务状态更新，返回表的行数（金额列每两行合计3.5） */
    private int importAndCount(CheckInfo checkInfo, DatakDataSource ds, ImportTask task) throws Exception {
        // State 1 is stored before the import starts; the loop below waits while the stored state
        // is still 1.
        task.setState(1);
        importTaskService.update(task);
        fileUploadAnalysisService.ImportExcelByAsync(task.getExtra1(), checkInfo, String.valueOf(ds.getId()), null, null, null);
        ImportTask probe = new ImportTask();
        probe.setId(task.getId());
        // Polls up to 100 times at 100 ms, about 10 seconds; the assertion after it requires state
        // 2, so a timeout or any other final state fails the test.
        for (int i = 0; i < 100 && 1 == importTaskService.list(probe).get(0).getState(); i++) {
            Thread.sleep(100);
        }
        assertEquals(2, (int) importTaskService.list(probe).get(0).getState());
        try (Connection conn = excelConn(); ResultSet rs = conn.createStatement().executeQuery("select count(*), sum(`金额`) from T_BRANCH")) {
            rs.next();
            // Every pair of imported rows sums to 3.5, so the sum must be 1.75 times the count,
            // e.g. 4 rows give 7.0; a lost or misread amount column breaks this.
            assertEquals(rs.getInt(1) * 1.75, rs.getDouble(2), 0.001);
            return rs.getInt(1);
        }
    }

    private Connection excelConn() throws Exception {
        // A separate connection to the same Excel database URL the application uses;
        // DB_CLOSE_DELAY=-1 lets it see the same in-memory data.
        return DriverManager.getConnection(baseConfig.getExcelDbUrl(), "sa", "");
    }

    // Builds an unsaved h2 data source whose port is T_ plus the upper-cased name, e.g. branch
    // gives T_BRANCH, and whose ip is the Excel database URL; type is passed through as given.
    private DatakDataSource dataSource(String name, int type) {
        DatakDataSource ds = new DatakDataSource();
        ds.setName(name);
        ds.setType(type);
        ds.setDbType("h2");
        ds.setPort("T_" + name.toUpperCase());
        ds.setIp(baseConfig.getExcelDbUrl());
        ds.setUser("sa");
        ds.setPasswd("");
        return ds;
    }

    /** 写一个单sheet（名为data）的xlsx，数字写为数值单元格 */
    public static File writeXlsx(File file, Object[]... rows) throws Exception {
        // The first array becomes row 0, the header; rows may differ in length, a Number such as 2
        // is stored as the double 2.0, and null goes through String.valueOf as the text null.
        try (Workbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet("data");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    if (rows[r][c] instanceof Number) {
                        row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                    } else {
                        row.createCell(c).setCellValue(String.valueOf(rows[r][c]));
                    }
                }
            }
            // Written once after all cells are set; the resources then close in reverse order, the
            // stream before the workbook.
            workbook.write(out);
        }
        return file;
    }
}
