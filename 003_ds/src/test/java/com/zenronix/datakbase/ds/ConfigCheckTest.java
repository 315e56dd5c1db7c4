/*
 * Runs the application in child JVMs with -Dcheck set to 1, 2 and 3 against an
 * application.properties that lacks datak.hasCube, and asserts from the captured output whether
 * startup began. Modes 1 and 2 must name the missing key and stop before the startup log line.
 * Mode 3 runs while an embedded ZooKeeper on port 2181 holds the key under the config path, and it
 * must reach that line.
 */
package com.zenronix.datakbase.ds;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 启动参数 -Dcheck 的配置项检测（PropertiesUtils），在子进程中启动程序
 */
public class ConfigCheckTest {
    /**
     * This log line is the marker that startup went ahead.
     */
    private static final String STARTING = "Starting DatakDataSourceApplication";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missingKeyStopsStartConfigCenterSuppliesIt() throws Exception {
        // 类路径最前面放一份缺少 datak.hasCube 的 application.properties
        File conf = tmp.newFolder("conf");
        // The test's own classpath copy is read and every line starting with the key is dropped;
        // placed first on the child's classpath, the new file shadows the original.
        List<String> lines = Files.readAllLines(Paths.get(getClass().getResource("/application.properties").toURI()), StandardCharsets.UTF_8);
        Files.write(new File(conf, "application.properties").toPath(),
                lines.stream().filter(l -> !l.startsWith("datak.hasCube")).collect(Collectors.toList()), StandardCharsets.UTF_8);

        String out = start(conf, "1");
        assertTrue(out, out.contains("datak.hasCube"));
        assertFalse(out, out.contains(STARTING));

        // -Dcheck=2：配置中心不可达时等待有时限，列出缺失的配置项并停止启动
        out = start(conf, "2");
        assertTrue(out, out.contains("datak.hasCube"));
        assertFalse(out, out.contains(STARTING));

        // -Dcheck=3：配置中心（ZooKeeper，/confCenter/dataKDatasource）提供本地缺少的配置项
        File zkDir = tmp.newFolder("zk");
        // Server on port 2181 with at most 10 client connections, a 2000 ms tick time, and data
        // and snapshots in the temporary folder.
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(2181, 10);
        factory.startup(new ZooKeeperServer(zkDir, zkDir, 2000));
        try {
            ZooKeeper zk = new ZooKeeper("127.0.0.1:2181", 10000, event -> { });
            // Parents are created first because a persistent node needs an existing parent. Each
            // node gets the data "false", and the leaf's data is the value supplied for the key.
            for (String path : new String[]{"/confCenter", "/confCenter/dataKDatasource", "/confCenter/dataKDatasource/datak.hasCube"}) {
                zk.create(path, "false".getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            }
            zk.close();
            out = start(conf, "3");
            assertTrue(out, out.contains(STARTING));
        } finally {
            // Shut down even when an assertion fails, so the port is freed.
            factory.shutdown();
        }
    }

    /** 启动程序，读到开始启动或进程退出为止，返回输出 */
    private String start(File conf, String check) throws Exception {
        // The child uses the same JVM and classpath with the temporary conf folder in front. Port
        // 0 and in-memory H2 URLs mean it needs no fixed port and no external database.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dcheck=" + check,
                "-cp", conf + File.pathSeparator + System.getProperty("java.class.path"), DatakDataSourceApplication.class.getName(),
                "--server.port=0", "--datak.datasource.url=jdbc:h2:mem:check", "--datak.excelDb.url=jdbc:h2:mem:check_excel",
                "--logging.level.com.zenronix=INFO")
                .redirectErrorStream(true).start();
        ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor();
        // After 40 s the watchdog kills the child, which ends its output, so readLine returns null
        // and the loop stops even if the process hangs.
        watchdog.schedule(process::destroyForcibly, 40, TimeUnit.SECONDS);
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            // Reading stops at end of output or once the marker has been appended, so the test
            // does not wait on a child that started successfully.
            for (String line = reader.readLine(); null != line && out.indexOf(STARTING) < 0; line = reader.readLine()) {
                out.append(line).append('\n');
            }
        } finally {
            // The child is killed in every case, since a started application would otherwise keep
            // running.
            process.destroyForcibly();
            watchdog.shutdownNow();
        }
        return out.toString();
    }
}
