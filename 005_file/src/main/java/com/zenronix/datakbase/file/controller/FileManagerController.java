package com.zenronix.datakbase.file.controller;

import com.google.gson.Gson;
import com.zenronix.datakbase.file.service.FileManagerService;
import com.zenronix.datakbase.file.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件管理接口
 */
@RestController
public class FileManagerController {

    private static Logger logger = LoggerFactory.getLogger(FileManagerController.class);

    /**
     * A single Gson instance is shared by all requests; Gson instances are thread-safe.
     */
    private Gson gson = new Gson();

    @Autowired
    private FileManagerService fileManagerService;

    /**
     * md5校验，查看文件是否已存在
     * @param md5 文件md5
     * @return {"flag":1, "data":data}  flag为1代表响应正常，data为文件存储路径
     */
    @PostMapping(value = "/file/checkMD5")
    public String checkMD5(String md5){
        // flag is 1 whatever the lookup finds. With default Gson settings a null path drops the
        // data key from the JSON entirely, so callers then see only {"flag":1}.
        String path = fileManagerService.checkMD5(md5);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("flag", 1);
        result.put("data", path);
        return gson.toJson(result);
    }


    /**
     * 展示图片
     * @param path     相对地址
     * @param response servlet response
     * @throws IOException
     */
    @GetMapping(value = "/file/image/{path}.{format}")
    public void showImage(@PathVariable String path, @PathVariable String format, HttpServletResponse response) throws IOException {
        // The mapping splits the last path segment at its dot into name and extension, which are
        // joined again here before lookup. When either part is blank nothing is written and the
        // response is left empty.
        if (Utils.isNotBlank(path) && Utils.isNotBlank(format))
            fileManagerService.showImage(path+"."+format, response);
    }

    /**
     * 下载文件
     * @param path      文件相对地址
     * @param response  servlet response
     * @throws IOException
     */
    @GetMapping(value = "/file/fileDownload/{path}.{format}")
    public void download(@PathVariable String path, @PathVariable String format, HttpServletResponse response) throws IOException{
        // Same rejoining as showImage; a blank part ends the request with an empty body.
        if (Utils.isNotBlank(path) && Utils.isNotBlank(format))
            fileManagerService.downloadFile(path+"."+format, response);
    }

    /**
     * 上传文件
     * @param file      文件
     * @param md5       文件md5
     * @param userName  用户名，用于标识上传文件的用户
     * @param request   servlet request
     * @return {"flag":1, "data":data}  flag为1代表响应正常，data为保存结果
     * @throws IOException
     */
    @PostMapping(value = "/file/upload")
    public String uploadFile(MultipartFile file, String md5, @RequestParam(required = false) String userName, HttpServletRequest request) throws IOException {
        // flag only says the request was handled; whether the file was saved is carried by the
        // data string the service returns.
        String path = fileManagerService.saveFile(file, md5, userName, request);
        Map<String, Object> result = new HashMap<>();
        result.put("flag", 1);
        result.put("data", path);
        return gson.toJson(result);
    }

    /**
     * 上传文件
     * @param content       文件内容
     * @param fileName      文件名
     * @param md5           文件md5
     * @param userName      上传人员的名字
     * @param request       servlet request
     * @return {"flag":1, "data":data}  flag为1代表响应正常，data为保存结果
     * @throws Exception
     */
    @PostMapping(value = "/file/uploadByBinary")
    public String uploadByBinary(String content, String fileName, String md5, @RequestParam(required = false) String userName, HttpServletRequest request) throws Exception {
        String path = fileManagerService.saveFile(content, fileName, md5, userName, request);
        Map<String, Object> result = new HashMap<>();
        result.put("flag", 1);
        result.put("data", path);
        return gson.toJson(result);
    }

    /**
     * 获取所有文件，并且分页，
     * @param page      开始页
     * @param pageSize  大小
     * @return {"flag":1, "data":data}  flag为1代表响应正常，data为分页结果
     */
    @PostMapping(value = "/file/list")
    public String list(Integer page, Integer pageSize){
        Map<String, Object> fileModelList = fileManagerService.getAllFile(page, pageSize);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("flag", 1);
        result.put("data", fileModelList);
        return gson.toJson(result);
    }

    /**
     * 删除文件
     * @param id 数据实体的id
     * @return {"flag":1, "data":data}  flag为1代表响应正常，data为布尔值，为true时代表文件删除成功，false代表文件删除失败
     */
    @PostMapping(value = "/file/delete")
    public String delete(Long id){
        // flag stays 1 even when deletion fails; only data reports the outcome.
        boolean flag = fileManagerService.deleteFile(id);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("flag", 1);
        result.put("data", flag);
        return gson.toJson(result);
    }

    /**
     * 将文件设置为可用/不可用
     * @param id    FileModel的id字段
     * @param userAble   是否可用
     * @return {"flag":1, "data":data}  flag为1代表响应正常，data为布尔值，为true时代表文件可用性设置成功，false代表设置失败
     */
    @PostMapping(value = "/file/setUseAble")
    public String setUseAble(Long id, @RequestParam Boolean userAble){
        // userAble is required, so Spring rejects a request that omits it before this method runs.
        boolean flag = fileManagerService.setUseAble(id, userAble);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("flag", 1);
        result.put("data", flag);
        return gson.toJson(result);
    }

    /**
     * 导出文件，将传入的urlList中的文件导出到filePath中
     * @param urlList 数据中的url列表
     * @param filePath 文件导出路径
     * @return 导出失败的文件id列表 flag为1代表响应正常
     * @throws IOException
     */
    @PostMapping(value = "/file/export")
    public String exportFiles(@RequestParam("urlList[]")String[] urlList, String filePath, String dbPath) throws IOException {
        // The list is read from the parameter literally named urlList[]; being required, a request
        // without it is rejected before the export starts.
        List<Long> idList = fileManagerService.exportFiles(Arrays.asList(urlList), filePath, dbPath);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("flag", 1);
        result.put("data", idList);
        return gson.toJson(result);
    }

}
