/*
 * Starts the application twice against file-based H2 databases in a fresh temporary folder,
 * checking that file data sources are re-imported at startup and only the first time. The first
 * run seeds one data source and two finished tasks from a ContextRefreshedEvent listener, then
 * waits for the first task's row count to appear. The second run uses the same arguments without
 * the listener and checks that init_sequence reads 2, that no rows were added, and that closing
 * the context closes the JPA connection pool.
 */
package com.zenronix.datakbase.ds;

import com.alibaba.druid.pool.DruidDataSource;
import com.zenronix.datakbase.ds.dao.DatakBaseSequenceRepository;
import com.zenronix.datakbase.ds.dao.DatakDataSourceRepository;
import com.zenronix.datakbase.ds.dao.ImportTaskRepository;
import com.zenronix.datakbase.ds.model.DatakDataSource;
import com.zenronix.datakbase.ds.model.ImportTask;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 启动时（仅首次）重新导入文件数据源
 */
public class InitDataTest {
    /**
     * Not static, so each test gets its own folder and both starts see databases written only by
     * this test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstStartReimportsFileSourcesSecondDoesNothing() throws Exception {
        String dir = tmp.getRoot().getPath();
        // File URLs instead of in-memory ones, so what the first context wrote is still there when
        // the second one starts.
        String excelUrl = "jdbc:h2:file:" + dir + "/excel";
        String xlsx = DatakDataSourceApplicationTest.writeXlsx(tmp.newFile("init.xlsx"),
                new Object[]{"名称", "金额"}, new Object[]{"a", 1}, new Object[]{"b", 2}).getPath();
        String checkInfo = "{\"sheetIndex\":[0],\"columns\":[{\"name\":\"名称\",\"columnName\":\"名称\",\"type\":1},"
                + "{\"name\":\"金额\",\"columnName\":\"金额\",\"type\":2}]}";
        // Port 0 takes any free port; both runs get exactly these arguments.
        String[] args = {"--server.port=0", "--datak.datasource.url=jdbc:h2:file:" + dir + "/ds", "--datak.excelDb.url=" + excelUrl};

        // 首次启动：上下文就绪前写入文件数据源与两个状态为2的任务（较新的任务文件缺失）
        ApplicationListener<ApplicationEvent> seed = event -> {
            // The listener receives every application event; only the refresh, when the
            // repositories exist, is used for seeding.
            if (!(event instanceof ContextRefreshedEvent)) {
                return;
            }
            ConfigurableApplicationContext ctx = (ConfigurableApplicationContext) ((ContextRefreshedEvent) event).getApplicationContext();
            DatakDataSource ds = new DatakDataSource();
            ds.setType(2);
            ds.setPort("T_INIT");
            ds.setIp(excelUrl);
            ds.setUser("sa");
            ds.setPasswd("");
            // Same layout as the file data sources in DatakDataSourceApplicationTest: ip holds the
            // Excel database URL and port the table T_INIT that rows() counts.
            Integer dsId = ctx.getBean(DatakDataSourceRepository.class).save(ds).getId();
            ctx.getBean(ImportTaskRepository.class).save(task(dsId, 1, xlsx, checkInfo));
            ctx.getBean(ImportTaskRepository.class).save(task(dsId, 2, dir + "/missing.xlsx", checkInfo));
        };
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(DatakDataSourceApplication.class).listeners(seed).run(args)) {
            ImportTaskRepository tasks = ctx.getBean(ImportTaskRepository.class);
            // Polls for about 10 seconds until the first task's count is set; the second task's
            // file does not exist, so its count stays null.
            for (int i = 0; i < 100 && null == tasks.findAll().get(0).getCount(); i++) {
                Thread.sleep(100);
            }
            assertEquals(2, (int) tasks.findAll().get(0).getCount());
            assertNull(tasks.findAll().get(1).getCount());
            assertEquals(2, rows(excelUrl));
        }
        // 再次启动：init_sequence为2，不再导入；JPA的连接池随程序关闭
        DruidDataSource pool;
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(DatakDataSourceApplication.class).run(args)) {
            assertEquals(2, (int) ctx.getBean(DatakBaseSequenceRepository.class).findById("init_sequence").get().getCurrentValue());
            // Gives any import the second start might set off a second to run before the row count
            // is checked again.
            Thread.sleep(1000);
            assertEquals(2, rows(excelUrl));
            // The & prefix returns the factory bean itself rather than the EntityManagerFactory,
            // and its getDataSource exposes the pool; the reference outlives the try block so it
            // can be checked after the context closes.
            pool = (DruidDataSource) ctx.getBean("&entityManagerFactory", LocalContainerEntityManagerFactoryBean.class).getDataSource();
        }
        assertTrue(pool.isClosed());
    }

    private static ImportTask task(Integer dsId, int operaType, String file, String checkInfo) {
        ImportTask task = new ImportTask();
        task.setDataSourceId(dsId);
        // Both tasks are stored as state 2; they differ in operaType and in the file named in
        // extra1, while extra2 carries the CheckInfo JSON that startup reads.
        task.setState(2);
        task.setOperaType(operaType);
        task.setExtra1(file);
        task.setExtra2(checkInfo);
        return task;
    }

    private static int rows(String url) throws Exception {
        try (Connection conn = DriverManager.getConnection(url, "sa", "");
             ResultSet rs = conn.createStatement().executeQuery("select count(*) from T_INIT")) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
