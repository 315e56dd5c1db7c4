package com.zenronix.datakbase.file.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileUtilTest {

    @Test
    public void md5AndStoredPathRoundTrip() {
        String md5 = "0cc175b9c0f1b6a831c399e269772661";
        String path = FileUtil.MD5ToPath(md5);
        assertEquals(md5, FileUtil.pathToMD5(path));
        // The directory is built from the first two hex pairs of the MD5, each followed by a
        // slash, so "0cc1…" gives "0c/c1/".
        assertEquals("0c/c1/", FileUtil.fileMD5ToDir(md5));
        // a path that was never handed out does not decode (the service then finds no file)
        assertNull(FileUtil.pathToMD5("0123abcd"));
        // A null MD5 yields a null directory.
        assertNull(FileUtil.fileMD5ToDir(null));
    }
}
