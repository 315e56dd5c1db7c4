/*
 * Once the application is ready, queues stored import tasks for file data sources (type 2) again
 * through FileUploadAnalysisService. A sequence value gates the run, so it goes on only when that
 * value is 1 or lower. The data sources are read with selectByOption, and their tasks are loaded
 * by id and grouped per data source in a HashMap. Each group's tasks in state 2 are then rebuilt
 * from their JSON extra fields and passed to ImportExcelByAsync.
 */
package com.zenronix.datakbase.ds.init;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.datakbase.ds.dao.DatakDataSourceRepository;
import com.zenronix.datakbase.ds.model.DatakDataSource;
import com.zenronix.datakbase.ds.model.ImportTask;
import com.zenronix.datakbase.ds.model.JpaOption;
import com.zenronix.datakbase.ds.pojo.ColumnVo;
import com.zenronix.datakbase.ds.service.FileUploadAnalysisService;
import com.zenronix.datakbase.ds.service.ImportTaskService;
import com.zenronix.datakbase.ds.service.SeqService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(2)
public class InitData implements ApplicationListener<ApplicationReadyEvent> {
    private static final Logger log = LoggerFactory.getLogger(InitData.class);

    @Autowired
    private DatakDataSourceRepository datakDataSourceRepository;
    @Autowired
    private FileUploadAnalysisService fileUploadAnalysisService;
    @Autowired
    private ImportTaskService importTaskService;
    @Autowired
    private SeqService seqService;

    /**
     * Gson转换对象
     */
    private Gson gson = new Gson();
    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        initData();
    }

    public void initData() {
        // nextVal is called on every start, and the value it returns decides the run: 1 or less
        // continues, anything higher returns at once.
        Integer id = seqService.nextVal("init_sequence");
        if (id > 1) { //仅执行一次
            return;
        }
        log.debug("开始初始化文件数据源");

        JpaOption option = new JpaOption();
        //文件类型的数据源
        option.addParam("type", "=", 2);
        DatakDataSource dsParam = new DatakDataSource();
        dsParam.setOptions(option);
        // The rows come back as DatakDataSource objects, and only their ids are used below.
        List<DatakDataSource> retList = datakDataSourceRepository.selectByOption(dsParam);
        //提取需要更新的数据源id
        List<Integer> idList = retList.stream().map(DatakDataSource::getId).collect(Collectors.toList());
        //查询对应的任务列表
        List<ImportTask> importTaskList = importTaskService.listByIds(idList);
        //将该任务根据数据源id分组
        Map<Integer, List<ImportTask>> importTaskMap = importTaskList.stream().collect(HashMap::new, (map,item)->{
            // computeIfAbsent creates the list at a data source's first task, so within each group
            // the tasks keep the order listByIds returned. The order of the groups follows HashMap
            // iteration and is unspecified.
            List<ImportTask> list = map.computeIfAbsent(item.getDataSourceId(), key -> new ArrayList<>());
            list.add(item);
        }, Map::putAll);
        //循环把数据源入队列
        importTaskMap.forEach((dataSourceId, taskList) -> {
            //仅处理状态为2的任务
            for (ImportTask task : taskList) {
                // Only state-2 tasks are imported again; any other task is skipped before it
                // reaches the break check below.
                if (2 != task.getState().intValue()) {
                    continue;
                }
                // The stored check settings are reused, but both table creation and table clearing
                // are forced off through these flags for the rerun.
                CheckInfo checkInfo = gson.fromJson(task.getExtra2(), new TypeToken<CheckInfo>() {}.getType());
                checkInfo.setCreateTable(false);//建表与否为否
                checkInfo.setClearTable(false);//覆盖或追加 为否
                // extra3 and extra4 hold JSON lists of the missing and extra columns, which are
                // passed on unchanged.
                List<ColumnVo> lostList = gson.fromJson(task.getExtra3(), new TypeToken<List<ColumnVo>>() {}.getType());//缺失列
                List<ColumnVo> moreList = gson.fromJson(task.getExtra4(), new TypeToken<List<ColumnVo>>() {}.getType());//多余列
                try {
                    // The data source id is passed as text, and the fourth argument as null.
                    fileUploadAnalysisService.ImportExcelByAsync(task.getExtra1(), checkInfo, String.valueOf(dataSourceId), null, lostList, moreList);
                } catch (Exception e) {
                    // A failure is printed and logged with the task's count, and the loop still
                    // reaches the break check and any later tasks.
                    e.printStackTrace();
                    log.error("初始化文件数据源出错：数据源[{}]初始化失败,失败条数{}", dataSourceId, task.getCount());
                }
                //操作类型为1的任务处理后不再继续执行
                if (1 == task.getOperaType().intValue()) {
                    // break leaves only this data source's task loop, and other groups still run,
                    // even when the import above failed. For example, tasks [state 1; state 2 with
                    // type 1; state 2 with type 0] import only the second.
                    break;
                }
            }
        });
        log.debug("文件数据源初始化任务已全部放进队列中...");
    }
}
