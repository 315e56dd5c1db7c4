package com.zenronix.datakbase.file.service;

import com.zenronix.datakbase.file.model.FileModel;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件管理服务，集成了文件实体与文件本身的操作，方便相关程序使用
 */
public interface FileManagerService {

    /**
     * 校验md5，java服务内部接口
     * @param MD5 文件MD5
     * @return 根据md5获取图片存储路径,为空时代表文件不存在
     */
    public String checkMD5(String MD5);

    /**
     * 保存文件到数据库（根据content保存文件）
     * @param content 文件binary or base64
     * @param fileName 文件名称
     * @param md5 文件md5
     * @param userName 用户名
     * @return 文件存储路径
     * @throws Exception
     */
    public String saveFile(String content, String fileName, String md5, String userName, HttpServletRequest request) throws Exception;

    /**
     * 保存文件
     * @param content 文件内容
     * @param fileModel 带有文件信息的实体
     * @return 文件存储的相对路径
     * @throws Exception
     */
    public String saveFile(String content, FileModel fileModel) throws Exception;

    /**
     * 保存文件（根据MultipartFile保存文件）
     * @param file 保存文件
     * @param MD5  文件md5
     * @param userName 上传人员的名字
     * @param request servlet request
     * @return java.lang.String 文件相对地址
     * @throws IOException
     */
    public String saveFile(MultipartFile file, String MD5, String userName, HttpServletRequest request) throws IOException;

    /**
     * 保存文件
     * @param file 文件
     * @param fileModel 文件实体类
     * @return 文件相对地址
     * @throws IOException
     */
    public String saveFile(MultipartFile file, FileModel fileModel) throws IOException;

    /**
     * 下载文件，输出到浏览器
     * @param path     文件相对存储地址
     * @param response servlet response
     * @throws IOException
     */
    public void downloadFile(String path, HttpServletResponse response) throws IOException;

    /**
     * 输出图片
     * @param path 图片相对地址
     * @param response servlet response
     * @throws IOException
     */
    public void showImage(String path, HttpServletResponse response) throws IOException;

    /**
     * 获取数据库中所有文件的实体
     * @return 文件实体列表
     */
    public List<FileModel> getAllFile();

    /**
     * 获取所有文件，开启分页功能
     * @param page 开始页
     * @param pageSize 大小
     * @return 分页结果
     */
    public Map<String, Object> getAllFile(Integer page, Integer pageSize);

    /**
     * 根据MD5获取文件
     * @param MD5 文件MD5
     * @return 文件
     */
    public File getFileByMD5(String MD5);

    /**
     * 根据md5获取存储实体
     * @param MD5 文件MD5
     * @return 文件存储实体
     */
    public FileModel getModelByMD5(String MD5);

    /**
     * 删除文件实体与文件本身
     * @param id 文件id
     * @return 删除状态
     */
    public Boolean deleteFile(Long id);


    /**
     * 根据文件路径删除文件  慎用 不会删除数据库中的记录
     * @param path 文件路径
     * @return 是否删除成功
     */
    public Boolean deleteFileByPath(String path);

    /**
     * 修改实体内容
     * @param fileModel 实体对象
     * @return 修改状态
     */
    public Boolean updateFileInfo(FileModel fileModel);

    /**
     * 将文件设置为可用
     * @param id 文件id
     * @param useAble 是否可用
     * @return 设置结果
     */
    public Boolean setUseAble(Long id, boolean useAble);

    /**
     * 导出files至当前系统中，提供备份支持
     * @param urlList 数据中的url列表
     * @param filePath 文件导出路径
     * @return 导出失败的文件id列表
     * @throws IOException
     */
    public List<Long> exportFiles(List<String> urlList, String filePath, String dbPath) throws IOException;
}
