package com.zenronix.datakbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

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
            assertTrue("DatakLoadApplication did not end", process.waitFor(120, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
        } finally {
            process.destroyForcibly();
        }
    }
}
