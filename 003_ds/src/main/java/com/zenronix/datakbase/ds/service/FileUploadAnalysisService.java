package com.zenronix.datakbase.ds.service;

import com.zenronix.common.model.CheckInfo;
import com.zenronix.datakbase.ds.pojo.ColumnVo;

import java.util.List;
import java.util.Map;

/**
 * Steps of an Excel upload: read the sheet names, build the header, decide the operation, then
 * import. isMerge is a boxed Boolean, so null can reach implementations.
 */
public interface FileUploadAnalysisService {

    /**
     * 获取上传Excel的所有表名
     *
     * @param filePath
     * @return
     */
    List<String> checkSheetName(String filePath) throws Exception;

    /**
     * 获取表头
     *
     * @param filePath
     * @param sheetIndex
     * @param isMerge
     * @return
     */
    CheckInfo mergerColumn(String filePath, List<Integer> sheetIndex, Boolean isMerge) throws Exception;

    /**
     * 导入Excel数据(异步)
     *
     * @param filePath    上传文件路径
     * @param checkInfo   上传文件对象
     * @param tableName   文件名称
     * @param currentUser 用户
     * @param colList
     * @param keyStringColumnVOS  文件导入的主键字段
     * @throws Exception
     */
    void ImportExcelByAsync(String filePath, CheckInfo checkInfo, String tableName, String currentUser, List<ColumnVo> colList, List<ColumnVo> keyStringColumnVOS) throws Exception;

    /**
     * 判断Excel导入是什么操作
     *
     * @param tableName
     * @param checkInfo
     * @return
     */
    Map checkTable(String tableName, CheckInfo checkInfo) throws Exception;

}
