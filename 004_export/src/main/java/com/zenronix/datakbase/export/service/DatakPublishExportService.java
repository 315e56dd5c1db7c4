package com.zenronix.datakbase.export.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DatakPublishExportService {
	/**
	 * 开启项目发布导出
	 *
	 * @param projectId 项目专案英文名
	 * @param createOrDowload 下载或导出前校验信息标识
	 * @param needCas 是否需要身份跳转鉴权模块
	 * @param simpleBiInfoRoles 简单bi附加信息
	 * @param needDataSource 是否需要数据源模块
	 * @param username 用户名
	 */
	public String createPublishPoject(String projectId, String createOrDowload, String needCas, String simpleBiInfoRoles,
									String needDataSource,String username) throws Exception;

	/**
	 * 获取最终项目包
	 */
	public void downLoadPublishPoject(String projectId, HttpServletRequest request,
									  HttpServletResponse response) throws Exception;
}
