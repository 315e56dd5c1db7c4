/*
 * Binds the datak.file tmpDir, storePath and suffix properties. It returns the two directories as
 * absolute paths that end in the platform separator.
 */
package com.zenronix.datakbase.file.base;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 图片/小文件管理的配置信息
 */
@Configuration
public class FileConfigurationProperties {

    /**
     * 上传临时文件目录
     */
    @Value("${datak.file.tmpDir}")
    private String tmpDir;

    /**
     * 文件存储目录
     */
    @Value("${datak.file.storePath}")
    private String storePath;

    /**
     * 允许上传的文件后缀正则
     */
    @Value("${datak.file.suffix}")
    private String suffix;

    /**
     * MultipartFile.transferTo会把相对路径放到容器的临时目录下，所以返回绝对路径
     */
    public String getUploadTmpDir() {
        // A relative path resolves against the working directory, for example tmp run from /app
        // gives /app/tmp/.
        return new File(tmpDir).getAbsolutePath() + File.separator;
    }

    public String getStorePath() {
        return new File(storePath).getAbsolutePath() + File.separator;
    }

    public String getSuffix() {
        return suffix;
    }
}
