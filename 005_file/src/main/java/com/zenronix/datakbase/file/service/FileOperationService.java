package com.zenronix.datakbase.file.service;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Works on files kept under the configured store and upload directories. Paths passed in and
 * returned are relative to the upload directory, not absolute. Upload failures come back as the
 * strings -1 (no content) and -2 (bad or disallowed suffix) instead of exceptions, so callers must
 * check the result before using it as a path. Only I/O problems are thrown.
 */
public interface FileOperationService {


    /**
     * 上传文件，要求字符编码为binary or base64
     *
     * @param fileContent 文件二进制字符串
     * @param fileName    文件名称
     * @param fileMD5     文件md5
     * @return 成功返回文件相对于上传文件夹目录的路径，否则会返回 -1：文件内容为空，-2：文件格式错误
     * @throws IOException 文件解析异常
     */
    public String uploadFile(String fileContent, String fileName, String fileMD5) throws IOException;

    /**
     * 上传文件，使用@RequestParam MultipartFile file接收
     *
     * @param file    文件二进制
     * @param fileMD5 文件MD5
     * @return 成功返回文件相对于上传文件夹目录的路径，否则会返回 -1：文件内容为空，-2：文件格式错误
     * @throws IOException 文件解析异常
     */
    public String uploadFile(MultipartFile file, String fileMD5) throws IOException;

    /**
     * 上传文件，提供内部使用接口，可以直接传递文件
     *
     * @param file    文件
     * @param fileMD5 文件md5
     * @return 成功返回文件相对于上传文件夹目录的路径，否则会返回 -1：文件内容为空，-2：文件格式错误
     * @throws IOException 文件解析异常
     */
    public String uploadFile(File file, String fileMD5) throws IOException;

    /**
     * 下载文件
     *
     * @param path     文件相对于上传文件夹目录的路径
     * @param fileName 文件名称
     * @param response 返回Http响应体
     * @throws IOException 文件解析异常
     */
    public void downloadFile(String path, String fileName, HttpServletResponse response) throws IOException;

    /**
     * 将图片从服务器返回给前台
     *
     * @param path     文件相对于上传文件夹目录的路劲
     * @param response 返回Http响应体
     * @throws IOException 响应异常
     */
    public void showImage(String path, HttpServletResponse response) throws IOException;

    /**
     * 获取文件
     *
     * @param path 文件相对于上传文件夹目录的路径
     * @return 成功返回File实例，否则返回null
     */
    public File getFile(String path);

    /**
     * 根据文件相对于上传文件夹目录的路径删除文件 注意！慎用
     * @param path 文件路径
     * @return true  删除成功/false 文件路径为空，或路径格式错误
     */
    public Boolean deleteFile(String path);

    /**
     * 给定文件路劲列表，以及导出目标路径，将文件复制到目标路径下
     * @param pathList 文件路径列表
     * @param destDirPath 目标文件路径
     * @return 导出结果
     */
    public boolean exportFiles(List<String> pathList, String destDirPath) throws IOException;

    /**
     * 文件迁移
     * @param sourceFile 源文件
     * @param destDir 移动目标
     * @param delete 是否删除源文件
     * @return  true 移动成功/false 移动失败
     * @throws IOException
     */
    public boolean moveFile(File sourceFile, File destDir, boolean delete) throws IOException;
}
