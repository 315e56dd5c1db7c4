/*
 * Nightly job that empties both the temporary export directory and the download directory, whose
 * paths come from ResourcePathConfig. Spring's @Scheduled cron trigger calls run(), which works
 * only from paths resolved at call time, so configuration changes apply on the next run.
 */
package com.zenronix.datakbase.export.task;

import com.zenronix.datakbase.export.base.ResourcePathConfig;
import com.zenronix.datakbase.export.utils.FileUtils;

import java.io.File;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 清理任务JOB
 */
@Service
@EnableScheduling
public class ClearExportFileTask extends TimerTask{
    private static final Logger logger = LoggerFactory.getLogger(ClearExportFileTask.class);

    @Autowired
    private ResourcePathConfig resourcePathConfig;

    /**
     * 每天0点5分30秒执行
     */
    @Override
    @Scheduled(cron = "30 5 0 * * ?")
    public void run() {
        String tempExportPath = resourcePathConfig.getTempExportPath();
        String exportPath = resourcePathConfig.getExportPath();
        File tempExportFile = new File(tempExportPath);
        File exportFile = new File(exportPath);
        // Each directory is checked for existence first, so a missing path is skipped instead of
        // being passed to FileUtils.deletefiles; both calls use the same second argument, 1.
        if (tempExportFile.exists()) {
            FileUtils.deletefiles(tempExportFile, 1);
        }
        if (exportFile.exists()) {
            FileUtils.deletefiles(exportFile, 1);
        }
        // The message is logged on every run, even when neither directory existed and nothing was
        // deleted.
        logger.info("清空项目导出临时目录和存放目录内容");
    }

}
