/*
 * Stores uploaded files in a tree under the configured store path, keyed by a caller-supplied MD5,
 * and streams, deletes, exports and moves them. The string and MultipartFile upload overloads
 * first write a temporary file into the upload temp directory and then hand it to the File
 * overload, which checks the suffix and copies the file to its MD5-derived location. That overload
 * returns a relative path, and pathTransToFilePath turns such a path back into a store path for
 * the read, delete and export methods. Failures come back as the codes "-1" or "-2", or as "-3"
 * written to the response body.
 */
package com.zenronix.datakbase.file.service.impl;

import com.zenronix.datakbase.file.base.FileConfigurationProperties;
import com.zenronix.datakbase.file.service.FileOperationService;
import org.apache.commons.codec.binary.Base64;
import com.zenronix.datakbase.file.utils.FileUtil;
import com.zenronix.datakbase.file.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DefaultFileOperationServiceImpl implements FileOperationService {

    private Logger logger = LoggerFactory.getLogger(DefaultFileOperationServiceImpl.class);

    @Autowired
    private FileConfigurationProperties configuration;

    /**
     * Null until the first suffix check, then compiled once from configuration by getSuffixPattern
     * and reused, so later changes to the configured suffix are not seen.
     */
    private Pattern suffixPattern;

    /**
     * 上传文件，要求字符编码为binary or base64
     *
     * @param fileContent 文件二进制字符串
     * @param fileName    文件名称
     * @param fileMD5     文件md5
     * @return 成功返回文件相对于上传文件夹目录的路径，否则会返回  -1：文件内容为空，-2：文件格式错误
     * @throws IOException 文件解析异常
     */
    @Override
    public String uploadFile(String fileContent, String fileName, String fileMD5) throws IOException {
        // Blank content returns "-1" before any decoding or disk write.
        if (Utils.isBlank(fileContent)) {
            logger.error("文件内容为空！");
            return "-1";
        }
        Base64 base64 = new Base64();
        // The data-URL prefix is removed by its length alone and its text is not checked; content
        // shorter than the prefix throws StringIndexOutOfBoundsException.
        byte[] b = base64.decode(fileContent.substring("data:image/octet-stream;base64,".length()));
        //只取文件名部分，临时文件留在临时目录中
        File file = new File(configuration.getUploadTmpDir() + FilenameUtils.getName(fileName));
        // Commons IO creates missing parent directories here; the File overload then copies the
        // temp file and deletes it when it stores a new copy.
        FileUtils.writeByteArrayToFile(file, b);
        logger.debug("文件解码成功...");
        return uploadFile(file, fileMD5);
    }

    /**
     * 上传文件，使用@RequestParam MultipartFile file接收
     * @param file      文件二进制
     * @param fileMD5   文件MD5
     * @return    成功返回文件相对于上传文件夹目录的路径，否则会返回  -1：文件内容为空，-2：文件格式错误
     * @throws IOException
     */
    @Override
    public String uploadFile(MultipartFile file, String fileMD5) throws IOException {
        String uploadPath = null;
        // An empty multipart part yields "-1" without touching the disk.
        if (!file.isEmpty()) {
            String fileName = file.getOriginalFilename();
            logger.debug("上传的文件名为：{}", fileName);
            //只取文件名部分，临时文件留在临时目录中
            String path = configuration.getUploadTmpDir() + FilenameUtils.getName(fileName);
            File dest = new File(path);
            //判断文件父目录是否存在
            if (!dest.getParentFile().exists()) {
                logger.debug("临时目录不存在，将创建目录：{}", dest.getParentFile().getAbsolutePath());
                dest.getParentFile().mkdirs();
            }
            file.transferTo(dest);
            uploadPath = uploadFile(dest, fileMD5);
            logger.debug(uploadPath);
            // The temp file is removed after the File overload returns, which also covers
            // duplicates and rejected suffixes, where that overload leaves it in place.
            dest.delete();
        } else {
            uploadPath = "-1";
        }
        return uploadPath;
    }

    /**
     * 上传文件，提供内部使用接口，可以直接传递文件
     * @param file    文件
     * @param fileMD5 文件md5
     * @return 成功返回文件相对于上传文件夹目录的路径，否则会返回  -1：文件内容为空，-2：文件格式错误
     * @throws IOException 文件解析异常
     */
    @Override
    public String uploadFile(File file, String fileMD5) throws IOException {
        if (null == file) {
            logger.error("文件内容为空！");
            return "-1";
        }

        // 文件名称和后缀名校验
        String fileName = file.getName();
        // A name with no dot has no suffix to check and is rejected as a format error.
        if (!fileName.contains(".")) {
            logger.error("文件格式错误！：{}",fileName);
            return "-2";
        }
        // Only the text after the last dot counts, e.g. "a.tar.gz" gives "gz".
        String suffix = fileName.substring((fileName.lastIndexOf(".") + 1));
        logger.debug("上传的文件名为：{}", fileName);
        // matches() needs the whole suffix to fit the pattern, not just part of it.
        if (!getSuffixPattern().matcher(suffix).matches()) {
            logger.error("系统不允许上传该类型的文件，文件类型：{}", suffix);
            return "-2";
        }

        //真实文件保存路径，目录由MD5生成，MD5将作为文件名称
        String dir = configuration.getStorePath() + FileUtil.fileMD5ToDir(fileMD5);
        // The stored name is the MD5 plus suffix, so one MD5 uploaded with "png" and "jpg" gives
        // two separate files.
        File saveFile = new File(dir, fileMD5 + "." + suffix);

        //MD5相同的文件已存在时不再保存
        if (!saveFile.exists()) {
            logger.debug("文件重命名为{}，并保存", saveFile.getName());
            //判断保存目录是否存在
            if (!saveFile.getParentFile().exists()) {
                logger.debug("保存目录不存在，将创建目录：{}", saveFile.getParentFile().getAbsolutePath());
                saveFile.getParentFile().mkdirs();
            }
            FileUtils.copyFile(file, saveFile);
            file.delete();
        }

        //返回相对于上传目录的地址,供前台显示，调用
        String path = FileUtil.MD5ToPath(fileMD5) + "." + suffix;
        logger.debug("返回文件路径：{}", path);
        return path;
    }

    /**
     * 下载文件
     * @param path      文件相对于上传文件夹目录的路径
     * @param fileName  文件名称
     * @param response  返回Http响应体
     * @throws IOException  文件解析异常
     */
    @Override
    public void downloadFile(String path, String fileName, HttpServletResponse response) throws IOException{
        // Bad paths are reported as "-3" in the response body rather than as an exception.
        if (Utils.isBlank(path)) {
            logger.error("文件路径为空！");
            response.getWriter().write("-3");
            return;
        }
        if (!path.contains(".")) {
            logger.error("文件路径格式错误！:{}", path);
            response.getWriter().write("-3");
            return;
        }
        //设置下载参数
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setContentType("application/octet-stream");
        // The UTF-8 bytes of the name are reinterpreted as ISO-8859-1 so the header carries them
        // unchanged; a null fileName throws NullPointerException.
        response.setHeader("content-disposition", "attachment;filename=\"" +
                new String(fileName.getBytes("UTF-8"), "ISO8859-1") + "\"");

        //打开文件，获取输出流
        String filePath = pathTransToFilePath(path);
        File file = new File(configuration.getStorePath() + filePath);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
             ServletOutputStream servletOutputStream = response.getOutputStream();
             BufferedOutputStream outputStream = new BufferedOutputStream(servletOutputStream)) {
            logger.debug("开始下载文件...");
            // Copies in 256-byte chunks; try-with-resources closes the buffered stream, flushing
            // its last bytes to the servlet output.
            byte[] b = new byte[256];
            int len;
            while (-1 != (len = inputStream.read(b))) {
                outputStream.write(b, 0, len);
            }
        } catch (IOException e) {
            logger.error("文件下载发生异常！,文件真实路径：{}", filePath);
            throw e;
        }
    }

    /**
     * 将图片从服务器返回给前台
     * @param path      文件相对于上传文件夹目录的路劲
     * @param response  返回Http响应体
     * @throws IOException  响应异常
     */
    @Override
    public void showImage(String path, HttpServletResponse response) throws IOException {

        if (Utils.isBlank(path)) {
            logger.error("文件路径为空！");
            response.getWriter().write("-3");
            return;
        }
        if (!path.contains(".")) {
            logger.error("文件路径格式错误！:{}", path);
            response.getWriter().write("-3");
            return;
        }
        String filePath = pathTransToFilePath(path);
        File file = new File(configuration.getStorePath() + filePath);
        // The content type is always image/png, whatever the stored suffix.
        response.setContentType("image/png");
        //打开文件，获取输出流
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
             ServletOutputStream servletOutputStream = response.getOutputStream();
             BufferedOutputStream outputStream = new BufferedOutputStream(servletOutputStream)) {
            byte[] b = new byte[256];
            int len;
            while (-1 != (len = inputStream.read(b))) {
                outputStream.write(b, 0, len);
            }
        } catch (IOException e) {
            logger.error("输出图片失败！，图片真实路径{}", filePath);
            throw e;
        }
    }

    /**
     * 获取文件
     * @param path 文件相对于上传文件夹目录的路径
     * @return  成功返回File实例，否则返回null
     */
    @Override
    public File getFile(String path) {
        if (Utils.isBlank(path)) {
            logger.error("MD5为空！");
            return null;
        }
        if (!path.contains(".")) {
            logger.error("文件路径格式错误！:{}", path);
            return null;
        }
        String filePath = pathTransToFilePath(path);
        // The File is returned whether or not it exists, so callers must check exists()
        // themselves.
        return new File(configuration.getStorePath() + filePath);
    }

    /**
     * 根据文件相对于上传文件夹目录的路径删除文件 注意！慎用
     * @param path 文件路径
     * @return true  删除成功/false 文件路径为空，或路径格式错误
     */
    @Override
    public Boolean deleteFile(String path) {
        if (Utils.isBlank(path)) {
            logger.error("文件路径为空！");
            return false;
        }
        if (!path.contains(".")) {
            logger.error("文件路径格式错误！:{}", path);
            return false;
        }
        String filePath = pathTransToFilePath(path);
        File file = new File(configuration.getStorePath() + filePath);
        // A file that is already absent counts as deleted and gives true.
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 给定文件路劲列表，以及导出目标路径，将文件复制到目标路径下
     * @param pathList 文件路径列表
     * @param destDirPath 目标文件路径
     * @return 固定返回false
     */
    @Override
    public boolean exportFiles(List<String> pathList, String destDirPath) throws IOException {
        File destDir = new File(destDirPath);
        if(!destDir.exists()){
            logger.debug("导出目标目录{}不存在，尝试创建目标目录", destDirPath);
            destDir.mkdirs();
        }
        List<String> failList = new ArrayList<>();
        logger.debug("开始导出文件...");
        logger.debug("导出文件路径列表：{}", pathList);
        // A null or empty list only creates the target directory and logs.
        if (null != pathList && !pathList.isEmpty()) {
            for (String path : pathList) {
                if (Utils.isBlank(path)) {
                    logger.error("文件路径为空！");
                    failList.add(path);
                    continue;
                }
                if (!path.contains(".")) {
                    logger.error("文件路径格式错误！:{}", path);
                    failList.add(path);
                    continue;
                }
                // Paths with a blank value, no dot or no stored file are collected in failList and
                // skipped, and the rest of the list is still exported.
                String filePath = pathTransToFilePath(path);
                File file = new File(configuration.getStorePath() + filePath);
                if (!file.exists()) {
                    failList.add(path);
                    continue;
                }

                // The MD5-derived relative directories are rebuilt under destDir, and copyFile
                // creates them as needed.
                File saveFile = new File(destDir, filePath);
                FileUtils.copyFile(file, saveFile);
            }
        }
        if (null != failList && !failList.isEmpty()) {
            logger.error("导出文件失败列表：{}", failList);
        }
        // Failures appear only in the log; the return value is false in every case.
        return false;
    }

    /**
     * 文件迁移
     * @param sourceFile 源文件
     * @param destDir 移动目标
     * @param delete 是否删除源文件
     * @return true 移动成功/false 移动失败
     * @throws IOException
     */
    @Override
    public boolean moveFile(File sourceFile, File destDir, boolean delete) throws IOException {
        if (!sourceFile.exists()) {
            logger.error("源文件不存在!:{}", sourceFile.getAbsolutePath());
            return false;
        }
        // mkdirs runs first, so the isDirectory check then rejects only a target that already
        // exists as a regular file.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        if (!destDir.isDirectory()) {
            logger.error("移动目标必须为文件夹!:{}", destDir.getAbsolutePath());
            return false;
        }
        File destFile = new File(destDir, sourceFile.getName());
        // A directory is recreated as destDir/name and each child is moved into it recursively
        // with the same delete flag.
        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles();
            for (File file : files) {
                moveFile(file, destFile, delete);
            }
        }else {
            FileUtils.copyFile(sourceFile, destFile);
        }
        // Children are handled before this point, so with delete true a source directory is
        // emptied before its own delete is tried.
        if (delete) {
            sourceFile.delete();
        }
        return true;
    }

    /**
     * 获取允许上传的文件后缀正则
     * @return 后缀正则
     */
    private Pattern getSuffixPattern(){
        // Compiled on first use from the configured regex and cached in the field.
        if (null == suffixPattern) {
            suffixPattern = Pattern.compile(configuration.getSuffix());
        }
        return suffixPattern;
    }


    /**
     * 将相对存储地址转换为真实存储路径
     * @param path 相对存储地址
     * @return 真实存储路劲
     */
    private String pathTransToFilePath(String path){
        //拆分出路径与文件后缀名
        String[] pathParam = path.split("\\.");
        //由相对路径得到MD5，并按MD5生成目录
        String fileMd5 = FileUtil.pathToMD5(pathParam[0]);
        String filePath = FileUtil.fileMD5ToDir(fileMd5) + fileMd5 + "." + pathParam[1];
        return filePath;
    }
}
