/*
 * Coordinates stored files with their database records: FileOperationService handles the bytes on
 * disk and FileModelService handles FileModel rows. Each save first asks checkMD5 for an existing
 * path. Only when it answers "-1" is the file uploaded and then recorded, so identical content is
 * stored once. Download and export derive an MD5 from a stored path through FileUtil.pathToMD5 to
 * find the matching record.
 */
package com.zenronix.datakbase.file.service.impl;

import com.zenronix.datakbase.file.model.FileModel;
import com.zenronix.datakbase.file.service.FileManagerService;
import com.zenronix.datakbase.file.service.FileModelService;
import com.zenronix.datakbase.file.service.FileOperationService;
import com.zenronix.datakbase.file.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件管理服务：文件本身由FileOperationService存取，文件实体由FileModelService记录
 */
@Service
public class FileManagerServiceImpl implements FileManagerService {

    private Logger logger = LoggerFactory.getLogger(FileManagerServiceImpl.class);

    @Autowired
    private FileModelService fileModelService;

    @Autowired
    private FileOperationService fileOperationService;

    @Override
    public String checkMD5(String MD5) {
        return fileModelService.checkMD5(MD5);
    }

    @Override
    public String saveFile(String content, String fileName, String md5, String userName, HttpServletRequest request) throws Exception {
        // Builds a FileModel holding only name, MD5 and uploader, then follows the content-based
        // save.
        return saveFile(content, newFileModel(fileName, md5, userName));
    }

    @Override
    public String saveFile(String content, FileModel fileModel) throws Exception {
        String path = fileModelService.checkMD5(fileModel.getMD5());
        // "-1" means no record exists for this MD5, and any other value is the existing path,
        // which is returned without re-uploading.
        if ("-1".equals(path)) {
            path = fileOperationService.uploadFile(content, fileModel.getFileName(), fileModel.getMD5());
            // An upload error code passes through saveFileModel unchanged; otherwise the record is
            // saved and its result is returned.
            path = saveFileModel(path, fileModel);
        }
        return path;
    }

    @Override
    public String saveFile(MultipartFile file, String MD5, String userName, HttpServletRequest request) throws IOException {
        // The multipart upload's original file name becomes the recorded name.
        return saveFile(file, newFileModel(file.getOriginalFilename(), MD5, userName));
    }

    @Override
    public String saveFile(MultipartFile file, FileModel fileModel) throws IOException {
        String path = fileModelService.checkMD5(fileModel.getMD5());
        if ("-1".equals(path)) {
            path = fileOperationService.uploadFile(file, fileModel.getMD5());
            path = saveFileModel(path, fileModel);
        }
        return path;
    }

    @Override
    public void downloadFile(String path, HttpServletResponse response) throws IOException {
        // Takes the part of the path before the first dot, maps it to an MD5 and looks up the
        // record to recover the original file name.
        FileModel fileModel = fileModelService.findFileModelByMD5(FileUtil.pathToMD5(path.split("\\.")[0]));
        // Without a record, the path itself is used as the download name.
        String fileName = null == fileModel ? path : fileModel.getFileName();
        fileOperationService.downloadFile(path, fileName, response);
    }

    @Override
    public void showImage(String path, HttpServletResponse response) throws IOException {
        fileOperationService.showImage(path, response);
    }

    @Override
    public List<FileModel> getAllFile() {
        return fileModelService.getAllFile();
    }

    @Override
    public Map<String, Object> getAllFile(Integer page, Integer pageSize) {
        return fileModelService.getAllFile(page, pageSize);
    }

    @Override
    public File getFileByMD5(String MD5) {
        FileModel fileModel = fileModelService.findFileModelByMD5(MD5);
        // Returns null when no record has this MD5; otherwise resolves the record's stored path to
        // a File.
        return null == fileModel ? null : fileOperationService.getFile(fileModel.getPath());
    }

    @Override
    public FileModel getModelByMD5(String MD5) {
        return fileModelService.findFileModelByMD5(MD5);
    }

    @Override
    public Boolean deleteFile(Long id) {
        // The record must exist, since its path is read before the row is deleted and could not be
        // looked up afterwards.
        String path = fileModelService.findFileModel(id).getPath();
        fileModelService.deleteFileModel(id);
        // The returned Boolean reflects only the disk deletion, because the record is already
        // gone.
        return fileOperationService.deleteFile(path);
    }

    @Override
    public Boolean deleteFileByPath(String path) {
        return fileOperationService.deleteFile(path);
    }

    @Override
    public Boolean updateFileInfo(FileModel fileModel) {
        return fileModelService.updateFileModel(fileModel);
    }

    @Override
    public Boolean setUseAble(Long id, boolean useAble) {
        return fileModelService.setUseAble(id, useAble);
    }

    /**
     * url的最后一段为文件存储路径，如 .../file/image/{path}.{suffix}
     */
    @Override
    public List<Long> exportFiles(List<String> urlList, String filePath, String dbPath) throws IOException {
        List<String> pathList = new ArrayList<>();
        List<String> MD5List = new ArrayList<>();
        for (String url : urlList) {
            // Example: .../file/image/ab12.png yields the path ab12.png and the MD5 lookup key
            // from ab12.
            String path = url.substring(url.lastIndexOf("/") + 1);
            pathList.add(path);
            MD5List.add(FileUtil.pathToMD5(path.split("\\.")[0]));
        }
        // Files are copied to filePath first; then the records for the same MD5s are exported
        // there, and that call's list of Long values is returned.
        fileOperationService.exportFiles(pathList, filePath);
        return fileModelService.exportFileModels(MD5List, filePath);
    }

    /**
     * Path, availability and creation time stay null until saveFileModel fills them.
     */
    private FileModel newFileModel(String fileName, String MD5, String userName) {
        FileModel fileModel = new FileModel();
        fileModel.setFileName(fileName);
        fileModel.setMD5(MD5);
        fileModel.setUserName(userName);
        return fileModel;
    }

    /**
     * 文件保存成功后记录文件实体，失败时返回错误码（-1：文件内容为空，-2：文件格式错误）
     */
    private String saveFileModel(String path, FileModel fileModel) {
        // Upload error codes start with '-', such as "-1" for empty content or "-2" for a rejected
        // format.
        if (path.startsWith("-")) {
            logger.error("文件{}保存失败：{}", fileModel.getFileName(), path);
            return path;
        }
        fileModel.setPath(path);
        // A new record is marked usable and stamped with the current time before it is saved.
        fileModel.setUseAble(true);
        fileModel.setCreateTime(new Date());
        return fileModelService.saveFileModel(fileModel);
    }
}
