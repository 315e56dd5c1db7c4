package com.zenronix.datakbase.file.dao;

import com.zenronix.datakbase.file.model.FileModel;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * findByMD5 expects at most one row per MD5; with several, Spring Data raises an error rather than
 * picking one. checkMD5 counts rows, so no match gives 0.
 */
public interface FileModelRepository extends JpaRepository<FileModel, Long> {

    /**
     * 统计该MD5对应的实体数量，用于检查MD5是否存在
     * @param MD5 文件MD5
     * @return 数据库中该实体的数量
     */
    @Query("select count(fm) from FileModel fm where fm.MD5=:MD5")
    public Integer checkMD5(@Param("MD5") String MD5);

    /**
     * 根据md5获取实体
     * @param MD5 文件MD5
     * @return FileModel实体
     */
    @Query("select fm from FileModel fm where fm.MD5=:MD5")
    public FileModel findByMD5(@Param("MD5") String MD5);

    /**
     * 获取所有文件，开启分页功能
     * @param pageable 分页信息
     * @return 分页后的FileModel列表
     */
    @Query("select fm from FileModel fm ")
    public Page<FileModel> findAll(Pageable pageable);

    /**
     * 根据md5列表获取VO列表
     * @param MD5List md5列表
     * @return fileModel列表
     */
    @Query("select fm from FileModel fm where fm.MD5 in (:MD5List)")
    public List<FileModel> findByMD5List(@Param("MD5List")List<String> MD5List);


}
