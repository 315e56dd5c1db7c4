/*
 * File helpers for export: recursive deletion, zipping the files of one directory into a flat
 * archive, removing war files and subfolders from a directory, and truncating a file. IO errors
 * are logged rather than thrown, and deletion outcomes are not reported to callers.
 */
package com.zenronix.datakbase.export.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导出用的文件工具
 */
public class FileUtils {
    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 删除文件或目录
     *
     * @param file 文件或目录
     * @param flag 1：只清空目录下的内容，保留目录本身；其他：连同目录本身一起删除
     */
    public static void deletefiles(File file, int flag) {
        // listFiles returns null for a plain file or an unreadable directory, so recursion stops
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always removed whole with flag 0, because a directory must be empty
                // before File.delete can remove it.
                deletefiles(child, 0);
            }
        }
        if (flag != 1) {
            file.delete();
        }
    }

    /**
     * 将srcDir目录下的文件打成zip包，存放在destDir/fileName
     *
     * @return 打包成功为true；源目录不存在、没有文件或打包出错为false
     */
    public static boolean fileToZip(String srcDir, String destDir, String fileName) {
        File zipFile = new File(destDir, fileName);
        // Only regular files directly inside srcDir are packed, not subdirectories. The target zip
        // is excluded, so it cannot pack itself when destDir is srcDir.
        File[] files = new File(srcDir).listFiles(f -> f.isFile() && !f.equals(zipFile));
        if (files == null || files.length == 0) {
            log.error("待压缩的目录{}不存在或没有文件", srcDir);
            return false;
        }
        // try-with-resources closes the stream, which writes the zip's central directory.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                zos.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zos);
                zos.closeEntry();
            }
        } catch (IOException e) {
            log.error("压缩文件{}出错", zipFile, e);
            return false;
        }
        return true;
    }

    /**
     * 删除目录下所有的war文件和文件夹
     */
    public static void delAllWarFile(String path) {
        // Matches every subdirectory plus files ending in .war, and deletes each one recursively.
        File[] files = new File(path).listFiles(f -> f.isDirectory() || f.getName().endsWith(".war"));
        if (files != null) {
            for (File file : files) {
                deletefiles(file, 0);
            }
        }
    }

    /**
     * 清空文件内容
     */
    public static void clearInfoForFile(String path) {
        try {
            // Writing zero bytes truncates an existing file or creates a missing one.
            Files.write(new File(path).toPath(), new byte[0]);
        } catch (IOException e) {
            log.error("清空文件{}内容出错", path, e);
        }
    }
}
