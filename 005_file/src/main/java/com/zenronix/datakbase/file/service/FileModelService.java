package com.zenronix.datakbase.file.service;

import com.zenronix.datakbase.file.model.FileModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 对FileModels的增删改查服务
 */
public interface FileModelService {

    /**
     * 校验md5，java服务内部接口
     * @param MD5 文件MD5
     * @return 根据md5获取图片存储路径,为空时代表文件不存在
     */
    public String checkMD5(String MD5);

    /**
     * 保存文件
     * @param fileModel 文件实体
     * @return 存储结果
     */
    public String saveFileModel(FileModel fileModel);

    /**
     * 根据id删除实体
     * @param id 文件实体id
     * @return  删除成功/失败
     */
    public boolean deleteFileModel(Long id);

    /**
     * 根据MD5删除文件
     * @param MD5 文件MD5
     * @return 删除成功/失败
     */
    public boolean deleteFileModelByMD5(String MD5);

    /**
     * 根据id查找文件实体是否存在
     * @param id 文件实体id
     * @return fileModel实体
     */
    public FileModel findFileModel(Long id);

    /**
     * 根据MD5查找文件实体是否存在
     * @param MD5 文件MD5
     * @return 文件实体
     */
    public FileModel findFileModelByMD5(String MD5);

    /**
     * 更新实体对象
     * @param fileModel 文件实体
     * @return 修改状态
     */
    public boolean updateFileModel(FileModel fileModel);

    /**
     * 获取所有文件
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
     * 将文件设置为可用
     * @param id 文件id
     * @param useAble 是否可用
     * @return 设置结果
     */
    public boolean setUseAble(Long id, boolean useAble);

    /**
     * 导出files至当前系统中，提供备份支持
     * @param MD5List 文件MD5列表
     * @param filePath 文件导出路径
     * @return 导出失败的文件id列表
     * @throws IOException
     */
    public List<Long> exportFileModels(List<String> MD5List, String filePath) throws IOException;

}
