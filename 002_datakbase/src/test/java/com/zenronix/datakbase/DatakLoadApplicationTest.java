/*
 * Runs DatakLoadApplication in a separate JVM with the test classpath and expects exit code 0
 * within 120 seconds. Also checks that DataToScriptService turns repository rows into INSERT
 * statements named by the @Table and @Column annotations. The repository is a proxy whose every
 * method returns a one-row list, so the script test needs no database.
 */
package com.zenronix.datakbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenronix.datakbase.service.DataToScriptService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;
import javax.persistence.Table;

import org.junit.Test;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * DatakLoadApplication 以自己的进程启动，并以退出码 0 结束
 */
public class DatakLoadApplicationTest {

    @Test
    public void startsAndEnds() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), DatakLoadApplication.class.getName())
                .redirectErrorStream(true).redirectOutput(new File("target", "DatakLoadApplication.log")).start();
        try {
            // waitFor returns false on timeout, failing with the message; destroyForcibly in
            // finally stops a process still running.
            assertTrue("DatakLoadApplication did not end", process.waitFor(120, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
        } finally {
            process.destroyForcibly();
        }
    }

    /**
     * DataToScriptService：int 的取值方法写出数值；取不到值的字段让导出失败，而不是写出少值的 INSERT
     */
    @Test
    public void insertScriptOfPrimitiveAndMissingGetters() throws Exception {
        File script = new File("target", "rows.sql");
        // Removed first so the file read back holds only this call's output.
        script.delete();
        new DataToScriptService().loadData(script.getPath(), new Row(), null, repository(new Row()), null, 0);
        // The int getter's value is written unquoted and the string quoted, with the exact spacing
        // and line endings loadData produces.
        assertEquals("INSERT INTO t (n,s) \n\tVALUES (7,'a');\r\n", new String(Files.readAllBytes(script.toPath()), "UTF-8"));
        try {
            new DataToScriptService().loadData(script.getPath(), new NoGetter(), null, repository(new NoGetter()), null, 0);
            fail("a row without its value was written");
        } catch (RuntimeException e) {
            // The failure message must name the column that lacks a getter, here n.
            assertTrue(e.getMessage().contains("[n]"));
        }
    }

    private static JpaRepository repository(Object row) {
        return (JpaRepository) Proxy.newProxyInstance(JpaRepository.class.getClassLoader(), new Class<?>[]{JpaRepository.class},
                (proxy, method, args) -> Collections.singletonList(row));
    }

    @Table(name = "t")
    public static class Row {
        @Column(name = "n")
        private int n = 7;
        @Column(name = "s")
        private String s = "a";

        public int getN() {
            return n;
        }

        public String getS() {
            return s;
        }
    }

    @Table(name = "u")
    public static class NoGetter {
        @Column(name = "n")
        private int n = 7;
    }
}
