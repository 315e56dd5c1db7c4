package com.zenronix.datakbase.ds.service;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * The outer list holds row lists, and each row maps a column key to a value. Output is written to
 * the given response.
 */
public interface ExportService {

    /**
     * 导出数据到文件
     *
     * @param exportTitle 导出的文件名（标题）
     * @param dataList    要导出的数据
     * @param response
     * @throws Exception
     */
    void exportExcel(String exportTitle, List<List<Map<String, Object>>> dataList, HttpServletResponse response) throws Exception;
}
