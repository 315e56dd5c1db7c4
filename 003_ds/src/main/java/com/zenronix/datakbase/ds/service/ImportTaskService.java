package com.zenronix.datakbase.ds.service;

import com.zenronix.datakbase.ds.model.ImportTask;

import java.util.List;

/**
 * Stores and queries import tasks by integer id. Add and update return Integer results.
 */
public interface ImportTaskService {

    /**
     * 添加元数据导入任务
     *
     * @param importTask
     * @return
     */
    Integer add(ImportTask importTask);

    /**
     * 更新元数据导入任务
     *
     * @param importTask
     * @return
     */
    Integer update(ImportTask importTask);

    /**
     * 查询元数据导入任务列表
     *
     * @param importTask
     * @return
     */
    List<ImportTask> list(ImportTask importTask);

    /**
     * 根据id删除任务
     *
     * @param id
     */
    void delete(Integer id);

    /**
     * 根据任务id列表获取导入任务列表
     *
     * @param ids
     * @return
     */
    List<ImportTask> listByIds(List<Integer> ids);
    /**
     * Takes the task id and the new data source name.
     */
    void updateDataSourceName(Integer id, String datasourceName);
}
