/*
 * Binds six path and URL settings from the datak.export.* keys and datak.source.web.url, and
 * exposes them through getters to other beans. None of the @Value placeholders has a default, so
 * Spring fails to start the context if any key is missing.
 */
package com.zenronix.datakbase.export.base;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * dataK的property配置信息
 */
@Configuration
public class ResourcePathConfig {

	@Value("${datak.export.web.war.filepath}")
	private  String dataKWebWarFile;

	@Value("${datak.export.shell.path}")
	private  String shellPath;

	/**
	 * tempExportPath and exportPath are the two directories that ClearExportFileTask empties on
	 * its nightly run.
	 */
	@Value("${datak.export.temp.path}")
	private  String tempExportPath;

	@Value("${datak.export.download.path}")
	private  String exportPath;

	@Value("${datak.export.datasource.war.filepath}")
	private  String dataKDataSourceFile;

	@Value("${datak.source.web.url}")
	private  String datakSourceWebUrl;

	public String getDataKWebWarFile() {
		return dataKWebWarFile;
	}

	public String getShellPath() {
		return shellPath;
	}

	public String getTempExportPath() {
		return tempExportPath;
	}

	public String getExportPath() {
		return exportPath;
	}

	public String getDataKDataSourceFile() {
		return dataKDataSourceFile;
	}

	public String getDatakSourceWebUrl() {
		return datakSourceWebUrl;
	}
}
