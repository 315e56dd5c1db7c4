/*
 * Drives DatakPublishExportService from end to end. Views and carousels are saved through the real
 * services, exported to a zip under the download path, and the nested web package and data-source
 * package are unpacked and inspected. A once-per-class setup does four things: it builds the two
 * template packages the export reads, fills an in-process ZooKeeper with config-center nodes under
 * /confCenter, fills an H2 database with three data sources, and starts DataSourceExportServer on
 * 18093, matching datak.source.web.url. Other tests call the download method, the cleanup task and
 * the shell-script runner directly. Files under target/pe are wiped only once, so they pile up
 * across tests.
 */
package com.zenronix.datakbase.export;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenronix.datakbase.export.base.BaseException;
import com.zenronix.datakbase.export.service.DatakPublishExportService;
import com.zenronix.datakbase.export.task.ClearExportFileTask;
import com.zenronix.datakbase.export.utils.ConfigureUtil;
import com.zenronix.datakbase.export.utils.ExecShellUtils;
import com.zenronix.datakbase.file.service.FileManagerService;
import com.zenronix.datakbase.model.DatakMultiviewRecord;
import com.zenronix.datakbase.model.DatakViewRecord;
import com.zenronix.datakbase.service.DatakMultiviewRecordService;
import com.zenronix.datakbase.service.DatakViewRecordService;
import com.zenronix.datakbase.stubs.DataSourceExportServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StreamUtils;

/**
 * 发布导出：导出程序的上下文，配置中心是进程内的 ZooKeeper（2181），数据源导出接口是 stubs 的替身，
 * 前端工程包由测试生成（datak-web/components/&lt;组件&gt;/、WEB-INF/classes/application.properties、WEB-INF/web.xml）。
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DatakExportApplication.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:publish;DB_CLOSE_DELAY=-1",
        "datak.file.tmpDir=target/pe/tmp/", "datak.file.storePath=target/pe/store/",
        "datak.export.web.war.filepath=target/pe/war/datak-web.war",
        "datak.export.datasource.war.filepath=target/pe/war/data-source.war",
        "datak.export.shell.path=shell", "datak.export.temp.path=target/pe/temp",
        "datak.export.download.path=target/pe/download", "datak.source.web.url=http://127.0.0.1:18093/"})
public class PublishExportTest {

    // The server is held statically so the AfterClass method can shut down what servers() started.
    private static ServerCnxnFactory zookeeper;

    @Autowired
    private DatakPublishExportService exportService;

    @Autowired
    private DatakViewRecordService viewService;

    @Autowired
    private DatakMultiviewRecordService multiviewService;

    @Autowired
    private FileManagerService fileManagerService;

    @Autowired
    private ClearExportFileTask clearTask;

    // Every export reads the template packages, config-center nodes and data-source server set up
    // here, so this must finish before any test runs.
    @BeforeClass
    public static void servers() throws Exception {
        // Wiping the folder first keeps leftovers from earlier runs out of the folder and package
        // checks.
        FileSystemUtils.deleteRecursively(new File("target/pe"));
        // The web template holds four component folders (bar, pie, line, map), its own settings,
        // and a web.xml whose CAS filter is commented out between "cas start" and "cas end". The
        // tests check which components are copied and how these two files are rewritten.
        zip("target/pe/war/datak-web.war", "datak-web/components/bar/bar.js", "bar",
                "datak-web/components/pie/pie.js", "pie", "datak-web/components/line/line.js", "line", "datak-web/components/map/map.js", "map",
                "WEB-INF/classes/application.properties", "zk.center.server=true\ndatak.dataSource.export=false\nserver.port=8080\n",
                "WEB-INF/web.xml", "<web-app>\n<!-- cas start\n<filter><filter-name>CAS</filter-name></filter>\ncas end -->\n</web-app>\n");
        zip("target/pe/war/data-source.war", "WEB-INF/classes/application.properties", "zk.center.server=true\n");

        File zkDir = new File("target/pe/zk");
        // The server listens on 2181 and allows at most 10 client connections. The same folder
        // holds both snapshots and logs, and 2000 is the tick time in milliseconds.
        zookeeper = ServerCnxnFactory.createFactory(2181, 10);
        zookeeper.startup(new ZooKeeperServer(zkDir, zkDir, 2000));
        ZooKeeper zk = new ZooKeeper("127.0.0.1:2181", 10000, event -> { });
        // The array holds path/value pairs, each created under /confCenter. The first pair creates
        // /confCenter itself with empty data. Parents are listed before their children because
        // ZooKeeper's create does not make missing parents.
        String[] nodes = {"", "", "/dataKService", "", "/dataKService/datak.title", "DataK",
                "/dataKService/server.port", "9000", "/dataKService/datak.source.web.url", "http://cc/",
                "/dataKService/datak.export.temp.path", "/cc/temp", "/dataKService/druid.mysql.url", "jdbc:mysql://cc/",
                "/dataKService/datak.file.initialize.able", "false", "/dataKDatasource", "",
                "/dataKDatasource/datak.datasource.initialize.able", "false", "/dataKDatasource/datak.file.initialize.able", "false"};
        for (int i = 0; i < nodes.length; i += 2) {
            zk.create("/confCenter" + nodes[i], nodes[i + 1].getBytes(UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        }
        zk.close();

        // DB_CLOSE_DELAY=-1 keeps the named in-memory database open after this connection closes,
        // so the server started next can still read it. Rows 7 and 8 feed the views' main
        // components; 9 is used only by a drill-down.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:ds;DB_CLOSE_DELAY=-1")) {
            c.createStatement().execute("CREATE TABLE datak_data_source(id INT PRIMARY KEY, name VARCHAR(20), type INT);"
                    + "INSERT INTO datak_data_source VALUES (7, 'excel', 2), (8, 'mysql', 1), (9, 'other', 1)");
        }
        // Starts the server on 18093 against that database. "init.sql" is the name under which its
        // script appears in the data-source package.
        DataSourceExportServer.main(new String[]{"jdbc:h2:mem:ds", "18093", "init.sql"});
    }

    @AfterClass
    public static void stop() {
        zookeeper.shutdown();
    }

    @Test
    public void exportsViews() throws Exception {
        String[] ids = twoViews();
        // The flags are no CAS, no data-source package and full export. Across the three exports
        // here, the readme is file<simple><dataSource>: false/false gives file00.txt, false/true
        // gives file01.txt, and true/false gives file10.md.
        Map<String, byte[]> zip = export("[\"" + ids[0] + "\",\"" + ids[1] + "\"]", null, "false", "false", "false");
        assertArrayEquals(Files.readAllBytes(Paths.get("shell/file00.txt")), zip.get("readme.txt"));
        Map<String, byte[]> war = unzip(zip.get("datak-web.war"));
        // The first view's info is stored as an escaped JSON string, hence the backslashes around
        // isShare. Without a data-source package it carries isShare true, while
        // exportsDataSourcePackage finds no isShare at all.
        assertTrue(text(war, "datak-web/json/" + ids[0] + "_viewInfo.json").contains("\\\"isShare\\\":true"));
        assertTrue(war.containsKey("datak-web/json/" + ids[1] + "_viewInfo.json"));
        // The publish URL turns off both the header and the login.
        assertTrue(json(war, "datak-web/json/all_viewInfo.json").contains("publishShow?viewId=" + ids[1] + "&isShowHead=0&isNeedLogin=0"));
        // the views' modules, the drill-down's included
        assertTrue(war.containsKey("datak-web/components/bar/bar.js") && war.containsKey("datak-web/components/pie/pie.js")
                && war.containsKey("datak-web/components/line/line.js"));
        // map is in the template but used by no view or drill-down, so it is not copied.
        assertFalse(war.keySet().toString().contains("components/map"));
        // the preview image (also the drill-down's image) and the file source's file, their records as INSERTs (DataToScriptService)
        assertEquals(2, war.keySet().stream().filter(n -> n.startsWith("datak-web/file/") && !n.endsWith("/")).count());
        // Splitting on the INSERT prefix gives one more piece than there are statements, so 3
        // pieces mean 2 INSERTs.
        assertEquals(2, text(war, "datak-web/db/datak_file_init.sql").split("INSERT INTO datak_file_model").length - 1);
        // the package's own settings, then the config center's with the export's replacements
        Properties p = properties(war);
        // The package's own zk.center.server flips to false and datak.dataSource.export to true,
        // while server.port 8080 is kept.
        assertEquals("false", p.get("zk.center.server"));
        assertEquals("true", p.get("datak.dataSource.export"));
        assertEquals("8080", p.get("server.port"));
        // Config-center values are merged in: the title is copied as it is, while the source URL,
        // temp path, MySQL URL and file flag are rewritten as checked below.
        assertEquals("DataK", p.get("datak.title"));
        assertEquals("http://127.0.0.1:8080/data-source/", p.get("datak.source.web.url"));
        // /cc/temp becomes "*", and druid.mysql.url is dropped entirely.
        assertEquals("*", p.get("datak.export.temp.path"));
        assertNull(p.get("druid.mysql.url"));
        assertEquals("true", p.get("datak.file.initialize.able"));
        // With needCas false, the commented-out CAS block stays as it was.
        assertTrue(text(war, "WEB-INF/web.xml").contains("<!-- cas start\n"));
    }

    @Test
    public void exportsCarouselWithCasAsSimplePackage() throws Exception {
        String[] ids = twoViews();
        DatakMultiviewRecord carousel = new DatakMultiviewRecord();
        carousel.setViewName("carousel");
        carousel.setUserId("u1");
        carousel.setCtOption("[{\"viewId\":\"" + ids[0] + "\"}]");
        // saveOrUpdate sets the generated multiViewId on the object passed in, which is read on
        // the next line.
        multiviewService.saveOrUpdate(carousel, null);
        Integer id = carousel.getMultiViewId();

        // CAS on, no data-source package, simple export: the web part arrives as datak-web.zip
        // instead of a war.
        Map<String, byte[]> zip = export(null, "[\"" + id + "\"]", "true", "false", "true");
        assertArrayEquals(Files.readAllBytes(Paths.get("shell/file10.md")), zip.get("readme.md"));
        Map<String, byte[]> pkg = unzip(zip.get("datak-web.zip"));
        assertTrue(pkg.containsKey("datak-web/json/" + id + "_multiViewInfo.json"));
        assertTrue(json(pkg, "datak-web/json/all_multiViewInfo.json").contains("multiView?multiViewId=" + id + "&isShowHead=0&sourceType=2"));
        // Only the view named in the carousel's ctOption is exported, so bar is copied and the
        // second view's pie is not.
        assertTrue(pkg.containsKey("datak-web/json/" + ids[0] + "_viewInfo.json"));
        assertFalse(pkg.containsKey("datak-web/json/" + ids[1] + "_viewInfo.json"));
        assertTrue(pkg.containsKey("datak-web/components/bar/bar.js"));
        assertFalse(pkg.containsKey("datak-web/components/pie/pie.js"));
        // With needCas true, the comment is closed right after "cas start", so the CAS filter
        // becomes active.
        assertTrue(text(pkg, "WEB-INF/web.xml").contains("<!-- cas start -->\n<filter>"));
    }

    @Test
    public void exportsDataSourcePackage() throws Exception {
        String[] ids = twoViews();
        // needDataSource true adds data-source.war next to the web war.
        Map<String, byte[]> zip = export("[\"" + ids[0] + "\",\"" + ids[1] + "\"]", null, "false", "true", "false");
        assertArrayEquals(Files.readAllBytes(Paths.get("shell/file01.txt")), zip.get("readme.txt"));
        assertFalse(text(unzip(zip.get("datak-web.war")), "datak-web/json/" + ids[0] + "_viewInfo.json").contains("isShare"));
        Map<String, byte[]> war = unzip(zip.get("data-source.war"));
        String script = text(war, "data-source/db/init.sql");
        // Only sources 7 and 8, used by the main components, reach the script. Source 9, used only
        // by the drill-down with info type 0, does not. The script itself is the message, so a
        // failure shows its text.
        assertTrue(script, script.contains("(7,'excel',2)") && script.contains("(8,'mysql',1)") && !script.contains("other"));
        Properties p = properties(war);
        // The /dataKDatasource flag, false in the config center, is true in the package.
        assertEquals("true", p.get("datak.datasource.initialize.able"));
        // a file source (type 2) is among them
        assertEquals("true", p.get("datak.file.initialize.able"));
        assertEquals("false", p.get("zk.center.server"));
    }

    @Test
    public void refusesBlankUserAndMissingView() throws Exception {
        // A user name of a single space is refused with flag 0 and the generic failure message; no
        // exception reaches the caller.
        JsonObject answer = new JsonParser().parse(exportService.createPublishPoject("[\"1\"]", null, " ", "false", "false", "false")).getAsJsonObject();
        assertEquals(0, answer.get("flag").getAsInt());
        assertEquals("独立工程导出失败", answer.get("msg").getAsString());
        // An id with no saved view also answers flag 0; only the flag is checked.
        answer = new JsonParser().parse(exportService.createPublishPoject("[\"99999\"]", null, "u1", "false", "false", "false")).getAsJsonObject();
        assertEquals(0, answer.get("flag").getAsInt());
    }

    @Test
    public void downloadsPackage() throws Exception {
        File file = new File("target/pe/download/u1_1.zip");
        file.getParentFile().mkdirs();
        // The bytes are written directly, so the download is expected to return exactly these four
        // bytes.
        Files.write(file.toPath(), new byte[]{'P', 'K', 5, 6});
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("user-agent", "Chrome");
        MockHttpServletResponse response = new MockHttpServletResponse();
        exportService.downLoadPublishPoject(file.getPath(), request, response);
        assertArrayEquals(new byte[]{'P', 'K', 5, 6}, response.getContentAsByteArray());
        // Only the file's name, not its folder, goes into the header.
        assertEquals("attachment;fileName=u1_1.zip", response.getHeader("Content-Disposition"));

        response = new MockHttpServletResponse();
        // For a file that does not exist, the answer is a JSON body with flag 0 written to the
        // response.
        exportService.downLoadPublishPoject("target/pe/download/none.zip", request, response);
        assertEquals(0, new JsonParser().parse(response.getContentAsString()).getAsJsonObject().get("flag").getAsInt());
    }

    @Test
    public void dailyTaskEmptiesTempAndDownloadFolders() throws Exception {
        // Each path puts one file a few folders deep under one of the two folders.
        for (String path : new String[]{"target/pe/temp/u1/a/x.txt", "target/pe/download/20240101/u1/y.zip"}) {
            new File(path).getParentFile().mkdirs();
            Files.write(Paths.get(path), new byte[]{1});
        }
        clearTask.run();
        // list() would return null if the folder itself were gone, so a length of 0 shows both
        // folders remain but are emptied, subfolders included.
        assertEquals(0, new File("target/pe/temp").list().length);
        assertEquals(0, new File("target/pe/download").list().length);
    }

    @Test
    public void scriptFailuresStopTheExport() {
        // no package, a bad CAS argument, no web.xml, no folder to pack
        for (String script : new String[]{"getNeedProject.sh target/pe/none.war target/pe/t x 1", "needCasOrNot.sh target/pe yes",
                "needCasOrNot.sh target/pe/none true", "putWarToDownload.sh target/pe/none target/pe/t x .war"}) {
            // Dispatch goes by name prefix: "get" runs execGetNeedProjectShell, "need" runs
            // execNeedCasOrNot, and the rest run execPutWarToDownloadShell. Reaching fail means
            // the runner accepted a failing script.
            StringBuilder shell = new StringBuilder("sh shell/" + script);
            try {
                if (script.startsWith("get")) {
                    ExecShellUtils.execGetNeedProjectShell(shell);
                } else if (script.startsWith("need")) {
                    ExecShellUtils.execNeedCasOrNot(shell);
                } else {
                    ExecShellUtils.execPutWarToDownloadShell(shell);
                }
                fail(script);
            } catch (BaseException expected) {
                // 脚本没有输出 S000
            }
        }
    }

    // The timeout turns a hang into a failure. This script must end even though both of its output
    // streams exceed a pipe's buffer.
    @Test(timeout = 60000)
    public void scriptsWithMuchOutputEnd() throws Exception {
        // 标准输出和错误输出都多于管道缓冲（64 KiB）
        Files.write(Paths.get("target/pe/much.sh"), ("yes 0123456789 | head -n 7000\n"
                + "yes 0123456789 | head -n 7000 >&2\necho S000\n").getBytes(UTF_8));
        StringBuilder shell = new StringBuilder("sh target/pe/much.sh");
        // The same script passes all three runners, since each needs only the final S000.
        ExecShellUtils.execGetNeedProjectShell(shell);
        ExecShellUtils.execNeedCasOrNot(shell);
        ExecShellUtils.execPutWarToDownloadShell(shell);
    }

    @Test(timeout = 60000)
    public void configCenterOutOfReachFailsInTime() throws Exception {
        try {
            // Nothing listens on port 1, so getInstance must give up with IOException. The 60 s
            // test timeout bounds the wait.
            ConfigureUtil.getInstance("127.0.0.1:1");
            fail();
        } catch (IOException expected) {
            // 会话超时（30 s）内没有连上
        }
    }

    /**
     * 两个画布：bar 组件带文件数据源（type 2，id 7）；pie 组件带数据源 8（type 4），钻取子组件 line 带同一图片；
     * 预览图和数据文件经文件服务保存
     */
    private String[] twoViews() throws Exception {
        // Both files are saved under user u1. The returned relative paths become the tails of the
        // image and download URLs.
        String png = store("a.png", "png image");
        String csv = store("b.csv", "x,y\n1,2\n");
        // The first view's drill-down is off (isConf false). The second view's drill-down is a
        // line chart with the same png and a source of info type 0, id 9.
        return new String[]{view("bar", "{\"type\":\"2\",\"id\":\"7\",\"url\":\"http://h/file/fileDownload/" + csv + "\"}",
                png, "{\"isConf\":false}"),
                view("pie", "{\"type\":\"4\",\"dataSourceId\":\"8\"}", png, "{\"isConf\":true,\"chartInfoList\":[{\"compConf\":"
                        + "{\"basic\":{\"type\":\"line\"},\"conf\":{\"option\":{\"imgUrl\":\"http://h/file/image/" + png
                        + "\"},\"dataSource\":{\"info\":{\"type\":\"0\",\"id\":\"9\"}}}}}]}")};
    }

    private String store(String name, String content) throws Exception {
        // md5Hex of a String digests its UTF-8 bytes, which are exactly the bytes stored, so the
        // MD5 matches the file.
        return fileManagerService.saveFile(new MockMultipartFile("file", name, null, content.getBytes(UTF_8)),
                DigestUtils.md5Hex(content), "u1", null);
    }

    private String view(String module, String dataSourceInfo, String png, String drill) throws Exception {
        DatakViewRecord view = new DatakViewRecord();
        view.setViewName(module);
        view.setUserId("u1");
        view.setImgUrl("http://h/file/image/" + png);
        // Builds a one-component view. basic.type names the component folder taken from the
        // template, dataSource.info carries the source, and drillChartConf the drill-down.
        view.setViewInfo("[{\"compConf\":{\"basic\":{\"type\":\"" + module + "\"},\"conf\":{\"option\":{},"
                + "\"dataSource\":{\"type\":\"1\",\"info\":" + dataSourceInfo + "}}},\"drillChartConf\":" + drill + "}]");
        // The answered map's data entry is the new view's id, kept as a string for the id lists.
        return String.valueOf(viewService.saveOrUpdate(view, null, "u1").get("data"));
    }

    private Map<String, byte[]> export(String viewIds, String multiViewIds, String needCas, String needDataSource,
                                       String simpleExport) throws Exception {
        // This helper always exports as u1. The answer's data is itself a JSON string holding
        // downloadPath, hence the second parse.
        JsonObject answer = new JsonParser().parse(exportService.createPublishPoject(viewIds, multiViewIds, "u1",
                needCas, needDataSource, simpleExport)).getAsJsonObject();
        assertEquals(answer.toString(), 1, answer.get("flag").getAsInt());
        String path = new JsonParser().parse(answer.get("data").getAsString()).getAsJsonObject().get("downloadPath").getAsString();
        return unzip(Files.readAllBytes(Paths.get(path)));
    }

    private static void zip(String file, String... namesAndContents) throws IOException {
        // Parent folders are created first so FileOutputStream can open the file.
        new File(file).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(UTF_8));
            }
        }
    }

    private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        // A null argument, meaning an entry missing from the outer zip, fails here rather than
        // with a NullPointerException inside ZipInputStream.
        assertTrue(zip != null);
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // copyToByteArray reads only to the end of the current entry, so each entry's
                // bytes are stored under its own name; folder entries map to empty arrays.
                entries.put(entry.getName(), StreamUtils.copyToByteArray(in));
            }
        }
        return entries;
    }

    private static String text(Map<String, byte[]> zip, String name) {
        // The message lists all entry names, so a missing file shows what the package did hold.
        assertTrue(name + " in " + zip.keySet(), zip.containsKey(name));
        return new String(zip.get(name), UTF_8);
    }

    /** the JSON file as text without Gson's HTML escapes */
    private static String json(Map<String, byte[]> zip, String name) {
        return new JsonParser().parse(text(zip, name)).toString();
    }

    private static Properties properties(Map<String, byte[]> war) throws IOException {
        Properties properties = new Properties();
        // Properties.load on a stream reads ISO-8859-1, which matches the ASCII values checked
        // here.
        properties.load(new ByteArrayInputStream(war.get("WEB-INF/classes/application.properties")));
        return properties;
    }
}
