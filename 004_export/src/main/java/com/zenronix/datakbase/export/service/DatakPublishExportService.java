package com.zenronix.datakbase.export.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three flags arrive as strings rather than booleans, and both view id parameters are JSON
 * arrays.
 */
public interface DatakPublishExportService {
	/**
	 * 开启项目发布导出
	 *
	 * @param viewIdParam 画布id列表（json数组）
	 * @param multiViewIdParam 轮播画布id列表（json数组）
	 * @param userId 用户id
	 * @param needCas 是否需要身份跳转鉴权模块
	 * @param needDataSource 是否需要数据源模块
	 * @param simpleExport 是否导出简单版
	 */
	public String createPublishPoject(String viewIdParam, String multiViewIdParam, String userId, String needCas,
									String needDataSource,String simpleExport) throws Exception;

	/**
	 * 获取最终项目包
	 */
	public void downLoadPublishPoject(String filePath, HttpServletRequest request,
									  HttpServletResponse response) throws Exception;
}
