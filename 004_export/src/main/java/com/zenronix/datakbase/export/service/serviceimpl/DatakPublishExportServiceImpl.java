/*
 * Builds a downloadable package of published canvas views and multi-view records for one user, and
 * streams a finished package back over HTTP. createPublishPoject runs the pipeline in a fixed
 * order. First a shell script unpacks the web project into a per-user temp directory, and view
 * data is written there as JSON files. Then unused component folders are pruned, referenced images
 * are exported, application.properties is rewritten and CAS is toggled. Next the project is packed
 * into a download folder, an optional data-source project is built beside it, and the folder is
 * zipped. Helpers share the temp project path and the static Gson, re-parse the same view JSON
 * strings whose viewInfo field is a JSON array encoded as a string, and wrap I/O and HTTP failures
 * in BaseException.
 */
package com.zenronix.datakbase.export.service.serviceimpl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.zenronix.datakbase.export.base.BaseException;
import com.zenronix.datakbase.export.base.ResourcePathConfig;
import com.zenronix.datakbase.export.service.DatakPublishExportService;
import com.zenronix.datakbase.export.utils.ConfigureUtil;
import com.zenronix.datakbase.export.utils.ExecShellUtils;
import com.zenronix.datakbase.export.utils.FileUtils;
import com.zenronix.datakbase.file.base.FileDBDataSourceConfig;
import com.zenronix.datakbase.file.dao.FileModelRepository;
import com.zenronix.datakbase.file.model.FileModel;
import com.zenronix.datakbase.file.service.FileManagerService;
import com.zenronix.datakbase.model.DatakMultiviewRecord;
import com.zenronix.datakbase.service.DataToScriptService;
import com.zenronix.datakbase.service.DatakMultiviewRecordService;
import com.zenronix.datakbase.service.DatakViewRecordService;
import com.zenronix.datakbase.utils.HttpUtil;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.date.TimeInterval;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatakPublishExportServiceImpl implements DatakPublishExportService {

    private static Logger logger = LoggerFactory.getLogger(DatakPublishExportServiceImpl.class);

    /**
     * Used by every helper that reads or writes view JSON. Nulls are serialized rather than
     * dropped, so a null field in a record still appears as null in the JSON files written into
     * the package, and any Date field is written as yyyy-MM-dd.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").serializeNulls().create();

    /**
     * Supplies the war file locations, the shell script directory, the temp and export roots and
     * the data source service base URL used throughout the export.
     */
    @Autowired
    private ResourcePathConfig resourcePathConfig;

    @Autowired
    private DatakViewRecordService datakViewRecordService;

    @Autowired
    private FileManagerService fileManagerService;

    @Autowired
    private DatakMultiviewRecordService datakMultiviewRecordService;

    @Autowired
    private DataToScriptService dataToScriptService;

    /**
     * Only its init script name is used here; it is appended to the package db path when
     * attachment ids are loaded.
     */
    @Autowired
    private FileDBDataSourceConfig configurer;

    /**
     * Handed to loadData together with the exported attachment ids; it is not queried directly in
     * this class.
     */
    @Autowired
    private FileModelRepository fileModelRepository;

    /**
     * Returns JSON text: on success flag 1 and a data field holding the download path, otherwise
     * flag 0 and a generic msg. viewIdParam and multiViewIdParam are JSON arrays of ids; needCas,
     * needDataSource and simpleExport are string flags.
     */
    @Override
    public String createPublishPoject(String viewIdParam, String multiViewIdParam, String userId, String needCas, String needDataSource, String simpleExport) throws Exception {
        // Started first so the final log line reports the whole export time in milliseconds.
        TimeInterval useTime = DateUtil.timer();

        // Gson yields null for a null or empty input string, which the check below treats as
        // absent.
        List<String> viewIds = gson.fromJson(viewIdParam, new TypeToken<List<String>>() {}.getType());

        List<String> multiViewIds = gson.fromJson(multiViewIdParam, new TypeToken<List<String>>() {}.getType());


        //初始化返回消息
        Map<String, Object> result = new HashMap<>();

        // Passes when viewIds parsed to any list (even "[]") or at least one multi-view id is
        // given. simpleExport is not required: a null value simply leaves simple export off.
        // Example: viewIdParam null with multiViewIdParam "[]" is rejected here without touching
        // the file system.
        if ((viewIds == null && (multiViewIds == null || multiViewIds.isEmpty()))
                || StringUtils.isBlank(userId)
                || StringUtils.isBlank(needCas)
                || StringUtils.isBlank(needDataSource)) {

            logger.error("dataKExport: 参数错误，有空值出现");
            result.put("flag", 0);
            result.put("msg", "独立工程导出失败");
            return gson.toJson(result);
        }
        //默认不需要cas
        boolean needCasFlag = false;

        //默认不需要数据源
        boolean needDataSourceFlag = false;

        //默认不导出简单版
        boolean simpleExportFlag = false;
        // Only the exact lowercase string "true" enables a flag; "TRUE" or "1" leave it false.
        if ("true".equals(needCas)) {
            needCasFlag = true;
        }

        if ("true".equals(needDataSource)) {
            needDataSourceFlag = true;
        }
        if ("true".equals(simpleExport)) {
            simpleExportFlag = true;
        }

        try {
            //获取项目并放到临时导出目录下
            String tempPackagePath = copyProjectAndDeleteNoPublish(userId, simpleExportFlag);

            //创建复合画布json文件
            List<String> multiDatas = new ArrayList<>();
            // When multi-view ids are given, viewIds is replaced by a fresh list built from each
            // record's ctOption, so ids from viewIdParam are ignored. The contains check keeps a
            // view shared by several multi-views only once: records listing [a,b] and [b,c] give
            // [a,b,c].
            if (multiViewIds != null && multiViewIds.size() != 0) {
                viewIds = new ArrayList<>();
                List<DatakMultiviewRecord> datakMultiviewRecords = datakMultiviewRecordService.selectByIdList(multiViewIds);
                for (DatakMultiviewRecord datakMultiviewRecord : datakMultiviewRecords) {
                    //获取ctOption,提取其中的viewId
                    String ctOption = datakMultiviewRecord.getCtOption();
                    // ctOption must be a JSON array of objects, each with a viewId; a non-object
                    // element fails the cast below.
                    JsonArray viewInfoList = gson.fromJson(ctOption, new TypeToken<JsonArray>() {
                    }.getType());

                    Iterator<JsonElement> iterator = viewInfoList.iterator();
                    while (iterator.hasNext()) {
                        JsonObject viewInfo = (JsonObject) iterator.next();
                        //viewId
                        String viewId = viewInfo.get("viewId").getAsString();
                        //将画布id加入viewid
                        if (!viewIds.contains(viewId)) {
                            viewIds.add(viewId);
                        }
                    }
                    //获取成功,加入multiDatas列表,用于生成总画布json文件
                    String multiData = gson.toJson(datakMultiviewRecord);
                    // Each multi-view record is written as <multiViewId>_multiViewInfo.json with
                    // needDataSource passed as true, so changeDataConfIsShare never rewrites
                    // multi-view data.
                    multiDatas.add(multiData);
                    //创建复合画布json文件
                    generateJsonData(tempPackagePath, multiData, true, datakMultiviewRecord.getMultiViewId() + "_multiViewInfo.json");
                }
                //生成总复合画布json文件
                String[] params = {"all_multiViewInfo.json", "multiView", "multiViewId"};
                // Runs after the per-record files, because generateJsonData creates the json
                // directory and generateJsonViewList does not.
                generateJsonViewList(tempPackagePath, multiDatas, needCasFlag, params);
            }
            //创建画布json文件
            List<String> datas = new ArrayList<>();
            for (String viewId : viewIds) {
                // Only the "data" entry of the returned map is used, re-serialized to JSON text
                // for all later helpers.
                Map<String, Object> datakViewRecord = datakViewRecordService.getById(viewId);
                //获取画布数据
                String data = gson.toJson(datakViewRecord.get("data"));
                // Gson renders a missing data entry as the text "null", hence that check; one
                // missing view aborts the whole export.
                if (data != null && !"null".equals(data) && !"".equals(data)) {
                    //获取成功,加入datas列表,用于生成总画布json文件
                    datas.add(data);
                } else {
                    logger.error("找不到id为{}的画布数据", viewId);
                    throw new BaseException(0, "找不到id为" + viewId + "的画布数据");
                }
                // datas keeps the unmodified string, so the isShare rewrite done when
                // needDataSourceFlag is false affects only the per-view file, while
                // all_viewInfo.json and later helpers see the original data.
                generateJsonData(tempPackagePath, data, needDataSourceFlag, viewId + "_viewInfo.json");

            }
            //生成总画布json文件
            String[] params = {"all_viewInfo.json", "publishShow", "viewId"};
            // Writes all_viewInfo.json, the list of every exported view with a viewUrl added to
            // each entry.
            generateJsonViewList(tempPackagePath, datas, needCasFlag, params);
            //移除不需要的组件资源
            retainNeedModule(tempPackagePath, datas);

            //添加附件信息，并存入db
            Boolean hasFile = addFileManagerService(tempPackagePath, datas);
            // A TreeMap of property overrides for the web project. The file-initialize switch is
            // set only when at least one attachment URL was collected; handlePathMessageByWeb then
            // adds the path overrides.
            Map<String, Object> replacePropertiesMap = new TreeMap<>();
            if (hasFile) {
                replacePropertiesMap.put("datak.file.initialize.able", "true");
            }
            //更改配置文件内容
            handlePathMessageByWeb(replacePropertiesMap);
            //写入配置文件
            writePropertiesFile(tempPackagePath, "dataKService", replacePropertiesMap);
            //判断是否启用cas
            if (needCasFlag) {
                // Runs after application.properties has been rewritten, and acts on the WEB-INF
                // directory of the same temp project.
                needCasOrNot(tempPackagePath, "true");
            } else {
                needCasOrNot(tempPackagePath, "false");
            }
            //文件war包生成并将其存至下载目录
            String packagePath = fileToWarAndMoveDownload(userId, tempPackagePath, simpleExportFlag);


            // The data-source project is built only on request, from the original view strings in
            // datas.
            if (needDataSourceFlag) {
                addDataSourceWeb(datas, tempPackagePath, packagePath, simpleExportFlag);
            }

            String shellPath = resourcePathConfig.getShellPath();
            // Called with the same three flags on the download folder, after all packages are in
            // place and before zipping.
            ExecShellUtils.execCopyFileNum(shellPath, packagePath, needCasFlag, needDataSourceFlag, simpleExportFlag);


            //逻辑处理流程完成后，将目录打成zip包
            //文件动态命名
            String fileName = userId + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime()) + ".zip";
            // The zip name is the user id, an underscore, a 17-digit yyyyMMddHHmmssSSS timestamp
            // and ".zip", and the zip is created inside packagePath itself. delAllWarFile runs
            // before the flag is checked, so it runs whether or not zipping succeeded.
            boolean flag = FileUtils.fileToZip(packagePath, packagePath, fileName);
            //删除所有的war文件和文件夹
            FileUtils.delAllWarFile(packagePath);
            if (flag == false) {
                logger.error("{}的datak项目导出失败", fileName);
                throw new BaseException(0, fileName + "的datak项目导出失败");
            }
            logger.info("datak项目导出成功，名字为{}", fileName);
            // Full path of the zip; this is the value downLoadPublishPoject expects as its
            // filePath.
            String path = packagePath + File.separator + fileName;
            logger.info("导出项目花费时间为[{}]ms", useTime.intervalRestart());
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("downloadPath", path);
            result.put("flag", 1);
            // data holds JSON text inside the outer JSON, so a client decodes twice to reach
            // downloadPath.
            result.put("data", gson.toJson(resultMap));

        } catch (Exception e) {
            // Any failure, including a BaseException with a specific message from a helper, ends
            // in the same generic msg; details are only logged.
            logger.error("错误信息为:{}", e.getMessage(), e);
            result.put("flag", 0);
            result.put("msg", "独立工程导出失败");
        }
        return gson.toJson(result);
    }


    @Override
    public void downLoadPublishPoject(String filePath, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The name is taken after the last platform separator; a path without one is used whole as
        // the file name.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        Gson gson = new Gson();
        Map<String, Object> resultMap = new HashMap<>();
        File file = new File(filePath);
        if (file.exists()) {
            String fileNameDisplay = "";
            String agent = request.getHeader("user-agent");
            // Firefox gets the GB2312 bytes of the name reinterpreted as ISO-8859-1, so the header
            // carries those raw bytes. Other agents get UTF-8 percent-encoding with "+" turned
            // into "%20", because URLEncoder encodes spaces as "+": "a b.zip" becomes "a%20b.zip".
            if (agent.contains("Firefox")) {
                fileNameDisplay = new String(fileName.getBytes("GB2312"), "ISO-8859-1");
            } else {
                fileNameDisplay = URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");
            }
            // Headers are set before the output stream is opened; any origin may read the
            // response.
            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment;fileName=" + fileNameDisplay);
            // The file is copied 256 bytes at a time until read returns -1; try-with-resources
            // closes the streams in reverse order, which flushes the buffered output.
            byte[] buffer = new byte[256];
            //文件下载
            try (ServletOutputStream os = response.getOutputStream();
                 BufferedOutputStream bos = new BufferedOutputStream(os);
                 FileInputStream fis = new FileInputStream(file);
                 BufferedInputStream bis = new BufferedInputStream(fis);
            ) {
                int i = bis.read(buffer);
                while (i != -1) {
                    bos.write(buffer, 0, i);
                    i = bis.read(buffer);
                }

            } catch (Exception e) {
                logger.error("dataKExport: 独立工程下载异常", e);
                resultMap.put("flag", 0);
                resultMap.put("msg", "独立工程导出失败");
                response.getWriter().write(gson.toJson(resultMap));
            }
        } else {
            // A missing file produces a JSON error body; the HTTP status is not changed.
            logger.error("dataKExport: 独立工程不存在");
            resultMap.put("flag", 0);
            resultMap.put("msg", "独立工程导出失败");
            response.getWriter().write(gson.toJson(resultMap));
        }
    }

    /**
     * 复制项目并删除不需要的组件
     *
     * @param userId
     * @return
     */
    private String copyProjectAndDeleteNoPublish(String userId, boolean simpleExportFlag) throws Exception {

        // Creates a unique per-export directory tempExportPath/<userId>/<yyyyMMddhhmmss>_<5 random
        // alphanumerics> and runs getNeedProject.sh to unpack the web war there. The random part
        // keeps two exports by the same user within one second apart. The fourth script argument
        // is "1", or "3" for a simple export.
        String webWarFile = resourcePathConfig.getDataKWebWarFile();

        //shell脚本所在目录
        String shellPath = resourcePathConfig.getShellPath();

        //得到自己系统临时导出文件的文件root路径
        String tempExportPath = resourcePathConfig.getTempExportPath();

        //文件动态命名
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        String date = sdf.format(new Date());
        String random = RandomStringUtils.randomAlphanumeric(5);
        String userFilePath = tempExportPath + File.separator + userId + File.separator + date + "_" + random;
        // The war file base name without extension, e.g. "/x/app.war" gives "app". The file name
        // must contain a '.' after its last separator, or substring throws.
        String cpFileName = webWarFile.substring(webWarFile.lastIndexOf(File.separator) + 1, webWarFile.lastIndexOf("."));

        String type = "1";
        if (simpleExportFlag) {
            type = "3";
        }
        StringBuilder shellStr = new StringBuilder();
        shellStr.append("sh ")
                .append(shellPath)
                .append(File.separator)
                .append("getNeedProject.sh ")
                .append(webWarFile)
                .append(" ")
                .append(userFilePath)
                .append(" ")
                .append(cpFileName)
                .append(" ")
                .append(type);
        // The returned userFilePath/cpFileName is treated by every later step as the unpacked
        // project root.
        ExecShellUtils.execGetNeedProjectShell(shellStr);

        return userFilePath + File.separator + cpFileName;
    }

    /**
     * 将画布数据写入json文件
     *
     * @param tempPackagePath
     * @param data
     * @throws Exception
     */
    private void generateJsonData(String tempPackagePath, String data, boolean needDataSource, String jsonFileName) throws Exception {

        // Every JSON file goes to datak-web/json under the project; the directory is created on
        // the first call and reused afterwards.
        StringBuilder jsonPath = new StringBuilder();
        jsonPath.append(tempPackagePath).append(File.separator)
                .append("datak-web").append(File.separator)
                .append("json");

        File file = new File(jsonPath.toString());
        if (!file.exists()) {
            file.mkdirs();
            logger.debug("导出目标文件{}不存在，尝试创建目标文件", file);
        }
        jsonPath.append(File.separator).append(jsonFileName);
        file = new File(jsonPath.toString());
        FileOutputStream fos = null;
        BufferedOutputStream writer = null;
        try {
            //对数据源进行处理，增加isShare字段
            if (!needDataSource) {
                data = changeDataConfIsShare(data);
            }
            fos = new FileOutputStream(file);

            writer = new BufferedOutputStream(fos, 4096);
            // Any failure here, including a parse error from changeDataConfIsShare, is logged and
            // rethrown as BaseException.
            writer.write(data.getBytes("UTF-8"));
            writer.flush();
        } catch (Exception e) {
            logger.error("生成json文件出错", e);
            throw new BaseException(0, "生成json文件出错");
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                logger.error("生成json文件流关闭失败", e);
                throw new BaseException(0, "生成json文件出错");
            }
        }

    }

    /**
     * 生成画布或轮播画布的json文件
     * 画布：params=new String[]{"all_viewInfo.json","publishShow","viewId"};
     * 轮播画布：params=new String[]{"all_multiViewInfo.json","multiView","multiViewId"};
     *
     * @param tempPackagePath
     * @param datas
     * @param needCas
     * @param params
     */
    private void generateJsonViewList(String tempPackagePath, List<String> datas, boolean needCas, String[] params) {
        // params[0] is the output file name, params[1] the page path in the URL, and params[2] the
        // key whose value is read from each record. Example without CAS for view "v1":
        // "/datak-web/publishShow?viewId=v1&isShowHead=0&isNeedLogin=0&sourceType=2".
        StringBuilder jsonPath = new StringBuilder();
        jsonPath.append(tempPackagePath).append(File.separator)
                .append("datak-web").append(File.separator)
                .append("json").append(File.separator)
                .append(params[0]);
        File file = new File(jsonPath.toString());
        List<JsonObject> viewRecordList = new ArrayList<>();
        for (String data : datas) {
            JsonObject viewRecordMap = gson.fromJson(data, new TypeToken<JsonObject>() {}.getType());
            // The CAS variant omits isNeedLogin=0; otherwise both URLs are the same.
            if (needCas) {
                // Each record must contain params[2] as a primitive, or get(...).getAsString()
                // throws.
                viewRecordMap.addProperty("viewUrl", "/datak-web/" + params[1] + "?" + params[2] + "=" + viewRecordMap.get(params[2]).getAsString() + "&isShowHead=0&sourceType=2");
            } else {
                viewRecordMap.addProperty("viewUrl", "/datak-web/" + params[1] + "?" + params[2] + "=" + viewRecordMap.get(params[2]).getAsString() + "&isShowHead=0&isNeedLogin=0&sourceType=2");
            }
            viewRecordList.add(viewRecordMap);
        }
        // The whole list is written as one JSON array; an empty datas list gives "[]".
        String viewRecords = gson.toJson(viewRecordList);
        FileOutputStream fos = null;
        BufferedOutputStream writer = null;
        try {
            fos = new FileOutputStream(file);
            writer = new BufferedOutputStream(fos, 4096);
            writer.write(viewRecords.getBytes("UTF-8"));
            writer.flush();
        } catch (Exception e) {
            logger.error("生成所有画布记录或轮播画布记录的json文件出错", e);
            throw new BaseException(0, "生成json文件出错");
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                logger.error("生成json文件流关闭失败", e);
                throw new BaseException(0, "生成json文件出错");
            }
        }

        logger.info("所有画布信息或轮播画布信息的json文件方法执行结束");
    }

    /**
     * 根据所拥有的组件来删除多余的无用组件
     *
     * @param tempPackagePath
     * @param datas
     */
    private void retainNeedModule(String tempPackagePath, List<String> datas) {
        // Collects every component type used by the exported views, from each viewInfo entry and
        // from its drill-down chart list, then deletes each entry of datak-web/components that no
        // collected type names.
        List<String> modules = new ArrayList<>();
        for (String data : datas) {
            JsonArray jsonArray = getViewInfo(data);
            Iterator<JsonElement> iterator = jsonArray.iterator();
            //遍历某个画布的viewInfo中info数组对象去获取组件类型
            while (iterator.hasNext()) {
                JsonObject next = (JsonObject) iterator.next();
                JsonObject compConf = (JsonObject) next.get("compConf");
                //添加主组件模块类型
                addViewModuleTypes(compConf, modules);
                //如果画布配置有钻取信息
                JsonObject drillChartConf = (JsonObject) next.get("drillChartConf");
                // toString gives the JSON text, so a boolean true matches "true" but a string
                // value "true" becomes "\"true\"" and does not, and its drill-down components are
                // then not collected.
                String isConf = drillChartConf.get("isConf").toString();
                if ("true".equals(isConf)) {
                    JsonArray chartInfoList = (JsonArray) drillChartConf.get("chartInfoList");
                    if (chartInfoList.size() > 0) {
                        Iterator<JsonElement> it = chartInfoList.iterator();
                        while (it.hasNext()) {
                            JsonObject nextChild = (JsonObject) it.next();
                            JsonObject compConfChild = (JsonObject) nextChild.get("compConf");
                            //添加子组件模块类型
                            addViewModuleTypes(compConfChild, modules);
                        }
                    }
                }

            }
        }

        // Duplicates are removed through a HashSet; order does not matter because only membership
        // is tested below.
        modules = new ArrayList<>(new HashSet<String>(modules));
        StringBuilder path = new StringBuilder();
        path.append(tempPackagePath).append(File.separator)
                .append("datak-web").append(File.separator)
                .append("components");

        File file = new File(path.toString());
        //获取所有组件
        String[] moduleList = file.list();

        // An entry is kept when its name equals any collected type ignoring case, e.g. type
        // "BarChart" keeps folder "barchart"; every other entry in the directory, folder or file,
        // is removed.
        for (String moduleName : moduleList) {
            boolean deleteFlag = true;
            //判断哪几个组件需要删除
            for (String moduleType : modules) {
                if (0 == moduleType.compareToIgnoreCase(moduleName)) {
                    deleteFlag = false;
                    break;
                }
            }
            //删除
            if (deleteFlag) {
                File deleteFile = new File(path.toString() + File.separator + moduleName);
                // deletefiles is called first and delete() then removes the entry itself;
                // File.delete only removes a directory once it is empty.
                FileUtils.deletefiles(deleteFile, 1);
                deleteFile.delete();
            }
        }
        logger.info("保留所需要的组件方法执行结束");
    }

    /**
     * 写入配置文件
     * 数据大屏服务：dataKService
     * 数据大屏数据源：dataKDatasource
     *
     * @param tempPackagePath
     * @param modelName
     */
    private void writePropertiesFile(String tempPackagePath, String modelName, Map<String, Object> replacePropertiesMap) {

        // Rewrites application.properties under WEB-INF/classes. Current key=value lines are kept
        // with two values forced, then entries from allConfig whose keys are not already in the
        // file are appended. allConfig is built by ConfigureUtil from the model name and the
        // override map.
        Map<String, Object> allConfig = ConfigureUtil.getAllConfig(modelName, replacePropertiesMap);
        StringBuilder propertiesPath = new StringBuilder();
        propertiesPath.append(tempPackagePath).append(File.separator)
                .append("WEB-INF").append(File.separator)
                .append("classes").append(File.separator)
                .append("application.properties");
        File file = new File(propertiesPath.toString());
        FileReader fr = null;
        BufferedReader read = null;
        FileOutputStream fos = null;
        BufferedOutputStream writer = null;
        try {
            fr = new FileReader(file);
            read = new BufferedReader(fr);
            String str = null;
            Map<String, String> existMap = new HashMap<>();


            // Lines starting with '#' and lines without '=' are skipped, so comments and blank
            // lines are not written back.
            while ((str = read.readLine()) != null) {
                if (str.indexOf("#") != 0) {
                    if (str.indexOf("=") == -1) {
                        continue;
                    }
                    // The split stops at the first '=', so "a=b=c" gives key "a" and value "b=c";
                    // spaces around '=' stay part of the key or value.
                    String[] keyValue = str.split("=", 2);
                    String key = keyValue[0];
                    String value = keyValue[1];
                    // These two keys are forced whenever they appear in the file, whatever their
                    // value; they are not added if absent.
                    if ("datak.dataSource.export".equals(key)) {
                        value = "true";
                    }
                    if ("zk.center.server".equals(key)) {
                        value = "false";
                    }
                    // A HashMap: a duplicate key keeps its last value and the original line order
                    // is lost.
                    existMap.put(key, value);
                }
            }

            // The file is emptied and then reopened in append mode, so its whole content
            // afterwards is what dataStr holds.
            FileUtils.clearInfoForFile(propertiesPath.toString());

            fos = new FileOutputStream(file, true);
            writer = new BufferedOutputStream(fos, 4096);
            StringBuilder dataStr = new StringBuilder();
            for (Map.Entry entry : existMap.entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                dataStr.append(key).append("=").append(value).append("\r\n");
            }
            // An allConfig entry is written only when its key is absent from the file, so for a
            // key present in both the file's value stays.
            for (Map.Entry entry : allConfig.entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                if (!existMap.containsKey(key)) {
                    dataStr.append(key).append("=").append(value).append("\r\n");
                }
            }
            // Written in one call as UTF-8 with CRLF line endings.
            writer.write(dataStr.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            logger.error("写入配置文件出错", e);
            throw new BaseException(0, "写入配置文件出错");
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (read != null) {
                    read.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                logger.error("写入配置文件流关闭失败", e);
                throw new BaseException(0, "写入配置文件流关闭失败");
            }
        }

    }

    /**
     * 取得图片/小文件管理信息，并保存
     *
     * @param tempPackagePath
     * @param datas
     * @return 有附件为true，无附件为false
     */
    private Boolean addFileManagerService(String tempPackagePath, List<String> datas) {
        // Gathers attachment URLs from each view: its preview image, the imgUrl of each main and
        // drill-down component, and the data source URL when the source info type is "2". Exports
        // them into datak-web/file and datak-web/db, then loads the returned ids into the db init
        // script. Returns whether any URL was collected.
        boolean flag = true;
        StringBuilder filePath = new StringBuilder();
        filePath.append(tempPackagePath).append(File.separator)
                .append("datak-web").append(File.separator)
                .append("file").append(File.separator);

        StringBuilder dbPath = new StringBuilder();
        dbPath.append(tempPackagePath).append(File.separator)
                .append("datak-web").append(File.separator)
                .append("db").append(File.separator);
        // URLs are gathered in view order and duplicates are not removed before export.
        List<String> picUrls = new ArrayList<>();
        for (String data : datas) {
            //添加预览图
            addPreViewPic(data, picUrls);
            JsonArray jsonArray = getViewInfo(data);
            Iterator<JsonElement> iterator = jsonArray.iterator();
            //遍历某个画布的viewInfo中的组件，收集其中的附件地址
            while (iterator.hasNext()) {
                JsonObject next = (JsonObject) iterator.next();
                JsonObject compConf = (JsonObject) next.get("compConf");
                // Every component is expected to carry compConf.conf; a missing one fails the cast
                // chain.
                JsonObject conf = (JsonObject) compConf.get("conf");

                //添加组件图片
                addViewPicUrl(conf, picUrls);

                //如果画布配置有钻取信息
                JsonObject drillChartConf = (JsonObject) next.get("drillChartConf");
                String isConf = drillChartConf.get("isConf").toString();
                if ("true".equals(isConf)) {
                    JsonArray chartInfoList = (JsonArray) drillChartConf.get("chartInfoList");
                    if (chartInfoList.size() > 0) {
                        Iterator<JsonElement> it = chartInfoList.iterator();
                        while (it.hasNext()) {
                            JsonObject nextChild = (JsonObject) it.next();
                            JsonObject compConfChild = (JsonObject) nextChild.get("compConf");
                            JsonObject confChild = (JsonObject) compConfChild.get("conf");
                            //添加组件图片
                            addViewPicUrl(confChild, picUrls);
                        }
                    }
                }
                //数据源类型为"2"时，收集其文件地址
                JsonElement info = conf.get("dataSource").getAsJsonObject().get("info");
                // type is read from dataSource.info, and only when info exists and is not JSON
                // null; the nested checks below add info.url only when type is "2" and the url is
                // present.
                JsonElement type = info == null || info instanceof JsonNull ? null : info.getAsJsonObject().get("type");
                if (null != type && !(type instanceof JsonNull)) {
                    String typeStr = type.getAsString();
                    if ("2".equals(typeStr)) {
                        JsonElement url = info.getAsJsonObject().get("url");
                        if (url != null && !(url instanceof JsonNull)) {
                            String picUrl = url.getAsString();
                            picUrls.add(picUrl);
                        }
                    }
                }
            }
        }
        // A false result only drives the properties switch; the export and script load below still
        // run, with an empty list.
        if (picUrls == null || picUrls.isEmpty()) {
            flag = false;
        }
        // The ids returned by exportFiles are passed to loadData with the script path dbPath plus
        // the configured init script name. Only IOException is mapped here; other exceptions reach
        // the caller's catch.
        try {
            //导出附件
            List<Long> fileIdList = fileManagerService.exportFiles(picUrls, filePath.toString(), dbPath.toString());
            //更新脚本中的附件ids
            dataToScriptService.loadData(dbPath.toString() + configurer.getInitScriptName(), new FileModel(), fileIdList, fileModelRepository, null, 0);
        } catch (IOException e) {
            logger.error("调用图片/小文件管理模块方法异常", e);
            throw new BaseException(0, "调用图片/小文件管理模块方法异常");
        }
        return flag;
    }


    /**
     * 实现自定义增加cas删除cas功能
     *
     * @param tempPackagePath
     * @param flag
     */
    private void needCasOrNot(String tempPackagePath, String flag) {
        // Runs needCasOrNot.sh on the project's WEB-INF directory with the literal "true" or
        // "false".
        String shellPath = resourcePathConfig.getShellPath();
        StringBuilder webXmlPath = new StringBuilder();
        webXmlPath.append(tempPackagePath).append(File.separator).append("WEB-INF");
        StringBuilder shellStr = new StringBuilder();
        shellStr.append("sh ").append(shellPath).append(File.separator).append("needCasOrNot.sh ").append(webXmlPath.toString()).append(" ").append(flag);
        ExecShellUtils.execNeedCasOrNot(shellStr);
    }

    /**
     * 文件成war并移至下载文件夹并存储下载地址
     *
     * @param tempPackagePath
     * @return
     */
    private String fileToWarAndMoveDownload(String userId, String tempPackagePath, boolean simpleExportFlag) {
        // Builds exportPath/<yyyyMMdd>/<userId>_<HHmmssSSS> and runs putWarToDownload.sh with the
        // project directory, that folder, the project's last path segment (the cpFileName chosen
        // in copyProjectAndDeleteNoPublish) and ".war", or ".zip" for a simple export.
        String shellPath = resourcePathConfig.getShellPath();
        String exportPath = resourcePathConfig.getExportPath();
        //文件动态命名
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(Calendar.getInstance().getTime());
        String exportDetailPath = exportPath
                + File.separator
                + date
                + File.separator
                + userId
                + "_"
                + new SimpleDateFormat("HHmmssSSS").format(Calendar.getInstance().getTime());
        String suffix = "";
        if (simpleExportFlag) {
            suffix = ".zip";
        } else {
            suffix = ".war";
        }

        StringBuilder shellStr = new StringBuilder();
        shellStr.append("sh ")
                .append(shellPath)
                .append(File.separator)
                .append("putWarToDownload.sh ")
                .append(tempPackagePath)
                .append(" ")
                .append(exportDetailPath)
                .append(" ")
                .append(tempPackagePath.substring(tempPackagePath.lastIndexOf(File.separator) + 1))
                .append(" ")
                .append(suffix);

        ExecShellUtils.execPutWarToDownloadShell(shellStr);

        // Returns the folder, not the package file; the caller reuses it as packagePath.
        return exportDetailPath;
    }


    /**
     * 生成数据源项目，导出所需数据源并修改其配置文件，再将其打包传到下载路径中
     *
     * @param datas
     * @param tempPackagePath
     */
    private void addDataSourceWeb(List<String> datas, String tempPackagePath, String packagePath, boolean simpleExportFlag) {
        // Unpacks the data source war beside the web project, collects the data source ids the
        // views use, and asks the data source service to export them into the project's
        // data-source/db directory. It then rewrites that project's application.properties and
        // packs it into the same download folder as the web package.
        String dataSourceFile = resourcePathConfig.getDataKDataSourceFile();
        //copy项目
        String shellPath = resourcePathConfig.getShellPath();
        // The parent of the web project root, so both projects sit under the same per-export
        // directory.
        String userFilePath = tempPackagePath.substring(0, tempPackagePath.lastIndexOf(File.separator));
        String cpFileName = dataSourceFile.substring(dataSourceFile.lastIndexOf(File.separator) + 1, dataSourceFile.lastIndexOf("."));

        // The fourth getNeedProject.sh argument is "2", or "4" for a simple export.
        String type = "2";
        if (simpleExportFlag) {
            type = "4";
        }
        StringBuilder shellStr = new StringBuilder();
        shellStr.append("sh ")
                .append(shellPath)
                .append(File.separator)
                .append("getNeedProject.sh ")
                .append(dataSourceFile)
                .append(" ")
                .append(userFilePath)
                .append(" ")
                .append(cpFileName)
                .append(" ")
                .append(type);
        ExecShellUtils.execGetNeedProjectShell(shellStr);

        // Ids are gathered from main and drill-down components and may repeat; they are sent as
        // they are.
        List<String> dataSourceIds = new ArrayList<>();
        for (String data : datas) {
            JsonArray jsonArray = getViewInfo(data);
            Iterator<JsonElement> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                JsonObject next = (JsonObject) iterator.next();
                JsonObject compConf = (JsonObject) next.get("compConf");
                addViewDataSource(compConf, dataSourceIds);

                //如果画布配置有钻取信息
                JsonObject drillChartConf = (JsonObject) next.get("drillChartConf");
                String isConf = drillChartConf.get("isConf").toString();
                if ("true".equals(isConf)) {
                    JsonArray chartInfoList = (JsonArray) drillChartConf.get("chartInfoList");
                    if (chartInfoList.size() > 0) {
                        Iterator<JsonElement> it = chartInfoList.iterator();
                        while (it.hasNext()) {
                            JsonObject nextChild = (JsonObject) it.next();
                            JsonObject compConfChild = (JsonObject) nextChild.get("compConf");
                            addViewDataSource(compConfChild, dataSourceIds);
                        }
                    }
                }
            }
        }

        //请求数据源服务，将画布关联的数据源导出到项目下data-source的db目录
        StringBuilder dbPath = new StringBuilder();
        // The destination given to the service is inside the unpacked data source project, with a
        // trailing separator.
        dbPath.append(userFilePath).append(File.separator)
                .append(cpFileName).append(File.separator)
                .append("data-source").append(File.separator)
                .append("db").append(File.separator);
        HttpUtil httpUtil = new HttpUtil();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("destPath", dbPath.toString());
        paramMap.put("idList", gson.toJson(dataSourceIds));
        String ret = "";
        try {
            // The service is called only when ids were found; otherwise ret stays "" and the
            // response checks below are skipped.
            if (dataSourceIds != null && !dataSourceIds.isEmpty()) {
                logger.debug("请求数据源导出数据接口，参数{}", gson.toJson(paramMap));
                ret = httpUtil.doPostForString(resourcePathConfig.getDatakSourceWebUrl() + "export", paramMap);
            }
            httpUtil.close();
        } catch (URISyntaxException e) {
            logger.error("数据源管理导出数据接口访问失败", e);
            throw new BaseException(0, "数据源管理导出数据接口访问失败");
        } catch (SocketTimeoutException e) {
            logger.error("数据源管理导出数据接口访问超时", e);
            throw new BaseException(0, "数据源管理导出数据接口访问超时");
        } catch (Exception e) {
            logger.error("数据源管理导出数据接口访问异常", e);
            throw new BaseException(0, "数据源管理导出数据接口访问异常");
        } finally {
            httpUtil.close();
        }
        boolean hasFile = false;
        if (!"".equals(ret)) {
            Map<String, Object> result = gson.fromJson(ret, new TypeToken<Map<String, Object>>() {}.getType());
            // gson将数字解析为Double，按数值比较
            if (result.get("flag") instanceof Number && ((Number) result.get("flag")).intValue() == 0
                    && Boolean.FALSE.equals(result.get("data"))) {
                String msg = String.valueOf(result.get("msg"));
                logger.error(msg);
                throw new BaseException(0, msg);
            }
            // Gson reads numbers as Double, so data 2 arrives as "2.0" and the part before '.'
            // gives 2; only 2 marks the package as having files.
            int reData = Integer.valueOf(String.valueOf(result.get("data")).split("\\.")[0]);
            if (reData == 2) {
                hasFile = true;
            }
        }
        //修改配置文件
        Map<String, Object> replacePropertiesMap = new TreeMap<>();
        String path = userFilePath + File.separator + cpFileName;
        if (hasFile) {
            replacePropertiesMap.put("datak.file.initialize.able", "true");
        }
        // The datasource initialize switch is "true" exactly when at least one id was collected.
        if (dataSourceIds != null && !dataSourceIds.isEmpty()) {
            replacePropertiesMap.put("datak.datasource.initialize.able", "true");
        } else {
            replacePropertiesMap.put("datak.datasource.initialize.able", "false");
        }
        handlePathMessageByDataSource(replacePropertiesMap);
        // Applies the "dataKDatasource" model and the overrides to the data source project root,
        // not the web project.
        writePropertiesFile(path, "dataKDatasource", replacePropertiesMap);

        // The builder is cleared and reused; the package goes into packagePath under cpFileName,
        // so the final zip contains it alongside the web package.
        shellStr.delete(0, shellStr.length());
        String suffix = "";
        if (simpleExportFlag) {
            suffix = ".zip";
        } else {
            suffix = ".war";
        }
        //生成war包文件并转移
        shellStr.append("sh ")
                .append(shellPath)
                .append(File.separator)
                .append("putWarToDownload.sh ")
                .append(userFilePath).append(File.separator)
                .append(cpFileName)
                .append(" ")
                .append(packagePath)
                .append(" ")
                .append(cpFileName)
                .append(" ")
                .append(suffix);
        ExecShellUtils.execPutWarToDownloadShell(shellStr);

        logger.info("已执行完对dataSource模块处理操作");
    }

    /**
     * 判断某个画布的viewInfo中info数组对象中每个对象的共享状态（type不等于"3"的对象数据，增加isShare=true数据，反之不变），方法会回写viewInfo的数据
     * 返回处理后的画布数据
     *
     * @param data
     * @return
     */
    private String changeDataConfIsShare(String data) {
        // Decodes the viewInfo string and adds isShare=true to each component's
        // compConf.conf.dataSource unless its type is "3"; a missing or null type also gets the
        // marker. Example: {"type":"1"} becomes {"type":"1","isShare":true}, while {"type":"3"} is
        // left as is.
        JsonObject datakViewRecordObject = gson.fromJson(data, new TypeToken<JsonObject>() {}.getType());
        String viewInfo = datakViewRecordObject.get("viewInfo").getAsString();
        JsonArray jsonArray = gson.fromJson(viewInfo, new TypeToken<JsonArray>() {}.getType());
        Iterator<JsonElement> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            JsonObject next = (JsonObject) iterator.next();
            JsonObject dataSource = next.get("compConf").getAsJsonObject()
                    .get("conf").getAsJsonObject()
                    .get("dataSource").getAsJsonObject();
            // Reads type directly from dataSource, not from dataSource.info as
            // addFileManagerService and addViewDataSource do.
            JsonElement type = dataSource.get("type");
            if (null != type && !(type instanceof JsonNull)) {
                String typeStr = type.getAsString();
                if ("3".equals(typeStr)) {
                    continue;
                } else {
                    JsonPrimitive jsonPrimitive = new JsonPrimitive(true);
                    dataSource.add("isShare", jsonPrimitive);
                }
            } else {
                JsonPrimitive jsonPrimitive = new JsonPrimitive(true);
                dataSource.add("isShare", jsonPrimitive);
            }
        }
        // The array is re-encoded as a string so viewInfo keeps its string form; removing and
        // re-adding moves the key to the end of the object.
        JsonPrimitive resultViewInfo = new JsonPrimitive(gson.toJson(jsonArray));
        datakViewRecordObject.remove("viewInfo");
        datakViewRecordObject.add("viewInfo", resultViewInfo);
        return gson.toJson(datakViewRecordObject);
    }

    /**
     * 将某个画布记录的预览图地址放入picUrls
     *
     * @param data
     * @param picUrls
     */
    private void addPreViewPic(String data, List<String> picUrls) {
        JsonObject datakViewRecordObject = gson.fromJson(data, new TypeToken<JsonObject>() {}.getType());
        // Every view record must have a top-level imgUrl; its value is added even when it repeats
        // one already collected.
        String imgUrl = datakViewRecordObject.get("imgUrl").getAsString();
        picUrls.add(imgUrl);
    }

    /**
     * 获取某个画布记录中的viewInfo并转为Json的数组
     *
     * @param data
     * @return
     */
    private JsonArray getViewInfo(String data) {
        // viewInfo is a string holding JSON, so the record is parsed twice: once as an object,
        // then its viewInfo text as an array.
        JsonObject datakViewRecordObject = gson.fromJson(data, new TypeToken<JsonObject>() {}.getType());
        String viewInfo = datakViewRecordObject.get("viewInfo").getAsString();
        return gson.fromJson(viewInfo, new TypeToken<JsonArray>() {}.getType());
    }

    /**
     * 获取画布或轮播画布数据中的某一个主组件或子组件的组件类型放入modules
     *
     * @param compConf
     * @param modules
     */
    private void addViewModuleTypes(JsonObject compConf, List<String> modules) {
        // Because toString keeps the JSON quotes, id "bar1" (text "\"bar1\"") does not contain
        // type "bar" (text "\"bar\""), so type is used. The id is kept only when its JSON text
        // contains the type's JSON text, for example when both strings are equal.
        JsonObject basic = (JsonObject) compConf.get("basic");
        // 优先从basic.id获取，如果没有从basic.type获取
        JsonElement type = basic.get("id");

        if (type == null || type.toString().indexOf(basic.get("type").toString()) == -1) {
            type = basic.get("type");
        }

        // A component with no usable id or type adds nothing, so it keeps no folder in
        // retainNeedModule.
        if (type == null || type instanceof JsonNull) {
            return;
        }
        String moduleType = type.getAsString();
        modules.add(moduleType);
    }


    /**
     * 获取组件配置中的图片地址
     *
     * @param conf
     * @param picUrls
     */
    private void addViewPicUrl(JsonObject conf, List<String> picUrls) {
        // Reads conf.option.imgUrl; an absent or JSON null value adds nothing.
        JsonObject option = (JsonObject) conf.get("option");
        JsonElement url = option.get("imgUrl");
        if (url != null && !(url instanceof JsonNull)) {
            String picUrl = url.getAsString();
            picUrls.add(picUrl);
        }
    }

    /**
     * 添加需要的数据源id
     *
     * @param compConf
     * @param dataSourceIds 收集的数据源id
     */
    private void addViewDataSource(JsonObject compConf, List<String> dataSourceIds) {
        // Reads conf.dataSource.info. With no info or no type nothing is added. Types "-1" and "0"
        // add nothing, type "4" adds info.dataSourceId, and any other type adds info.id; an absent
        // or null id adds nothing.
        JsonObject conf = (JsonObject) compConf.get("conf");

        JsonElement info = conf.get("dataSource").getAsJsonObject()
                .get("info");

        if (null == info || info instanceof JsonNull) {
            return;
        }

        JsonElement type = info.getAsJsonObject().get("type");
        if (null != type && !(type instanceof JsonNull)) {
            String typeStr = type.getAsString();
            if ("-1".equals(typeStr) || "0".equals(typeStr) || "4".equals(typeStr)) {

                if ("4".equals(typeStr)) {
                    JsonElement id = info.getAsJsonObject().get("dataSourceId");

                    if (id == null || id instanceof JsonNull) {
                        return;
                    }

                    String dataSourceId = id.getAsString();

                    dataSourceIds.add(dataSourceId);
                }

                return;
            } else {
                JsonElement id = info.getAsJsonObject().get("id");

                if (id == null || id instanceof JsonNull) {
                    return;
                }

                String dataSourceId = id.getAsString();

                dataSourceIds.add(dataSourceId);
            }
        } else {
            return;
        }
    }

    /**
     * 统一处理父工程配置文件的路径为系统以外相对路径
     *
     * @param replacePropertiesMap
     */
    private void handlePathMessageByWeb(Map<String, Object> replacePropertiesMap) {
        // 是否外部存储
        replacePropertiesMap.put("datak.file.externalStorage", "false");
        // 临时文件存储
        replacePropertiesMap.put("datak.file.tmpDir", "{catalinaPath}" + File.separator + "tmpFile" + File.separator);
        // 图片/小文件管理存储路径
        replacePropertiesMap.put("datak.file.storePath", "{catalinaPath}" + File.separator + "file" + File.separator);
        // 图片/小文件管理数据库存储路径
        replacePropertiesMap.put("datak.file.DbPath", "{catalinaPath}" + File.separator + "db" + File.separator);
        // 图片/小文件管理初始化脚本存储路径
        replacePropertiesMap.put("datak.file.initialize.scriptPath", "{catalinaPath}" + File.separator + "db" + File.separator);
        // 发布数据地址--用于用户信息获取
        replacePropertiesMap.put("datas.web.servcie.url", "*");
        //图片数据库获取地址
        replacePropertiesMap.put("os.base.url", "*");
        //数据源服务地址
        replacePropertiesMap.put("datak.source.web.url", "http://127.0.0.1:8080/data-source/");
        //用户获取地址
        replacePropertiesMap.put("service.url.role", "*");
        //调用数据源配置的数据地址
        replacePropertiesMap.put("dsp.data.api.url", "*");
        //datak中调用datak-service项目修改为true
        replacePropertiesMap.put("datak.service.export", "true");
        //用户信息地址（菜单）
        replacePropertiesMap.put("dsp.user.prop.url", "*");
        //发布数据地址--用于用户信息获取
        replacePropertiesMap.put("datas.cube.servcie.url", "*");
    }

    /**
     * 统一处理数据源配置文件的路径为系统以外相对路径
     *
     * @param replacePropertiesMap
     */
    private void handlePathMessageByDataSource(Map<String, Object> replacePropertiesMap) {
        //数据源db存储路径
        replacePropertiesMap.put("datak.datasource.DbPath", "{catalinaPath}" + File.separator + "db" + File.separator);
        // 数据源初始化脚本存储路径
        replacePropertiesMap.put("datak.datasource.initialize.scriptPath", "{catalinaPath}" + File.separator + "db" + File.separator);
        // 是否外部存储
        replacePropertiesMap.put("datak.file.externalStorage", "false");
        // 临时文件存储
        replacePropertiesMap.put("datak.file.tmpDir", "{catalinaPath}" + File.separator + "db" + File.separator + "tmpFile" + File.separator);
        // 图片/小文件管理存储路径
        replacePropertiesMap.put("datak.file.storePath", "{catalinaPath}" + File.separator + "db" + File.separator + "file" + File.separator);
        // 图片/小文件管理数据库存储路径
        replacePropertiesMap.put("datak.file.DbPath", "{catalinaPath}" + File.separator + "db" + File.separator);
        // 图片/小文件管理初始化脚本存储路径
        replacePropertiesMap.put("datak.file.initialize.scriptPath", "{catalinaPath}" + File.separator + "db" + File.separator);
        // 原从父工程copy过来的地址
        replacePropertiesMap.put("datas.web.servcie.url", "*");
        // Same placeholder value as used for the web project's datas.web.servcie.url key.
        replacePropertiesMap.put("datas.cube.servcie.url", "*");
        // Points the image base URL at the data source project's file download path on the local
        // server.
        replacePropertiesMap.put("os.base.url", "http://127.0.0.1:8080/data-source/file/fileDownload/");
        //用户信息地址（菜单）
        replacePropertiesMap.put("dsp.user.prop.url", "*");
    }
}
