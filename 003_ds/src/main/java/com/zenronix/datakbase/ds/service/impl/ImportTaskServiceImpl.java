/*
 * Spring service over ImportTaskRepository for saving, querying and deleting import tasks. Both
 * list methods use one shared Sort constant, so results come back with the highest id first.
 */
package com.zenronix.datakbase.ds.service.impl;

import com.zenronix.datakbase.ds.dao.ImportTaskRepository;
import com.zenronix.datakbase.ds.model.ImportTask;
import com.zenronix.datakbase.ds.service.ImportTaskService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * 元数据导入任务服务，任务按id倒序（最新的在前）返回
 */
@Service("importTaskService")
public class ImportTaskServiceImpl implements ImportTaskService {

    private static final Sort NEWEST_FIRST = Sort.by(Sort.Direction.DESC, "id");

    @Autowired
    private ImportTaskRepository importTaskRepository;

    @Override
    public Integer add(ImportTask importTask) {
        // save inserts when the id is null and merges otherwise, and the id of the stored entity
        // is returned.
        return importTaskRepository.save(importTask).getId();
    }

    @Override
    public Integer update(ImportTask importTask) {
        return importTaskRepository.save(importTask).getId();
    }

    @Override
    public List<ImportTask> list(ImportTask importTask) {
        // Query by example: with the default matcher, the non-null fields of importTask become
        // equality filters and null fields are ignored.
        return importTaskRepository.findAll(Example.of(importTask), NEWEST_FIRST);
    }

    @Override
    public void delete(Integer id) {
        importTaskRepository.deleteById(id);
    }

    /**
     * 根据数据源id列表获取导入任务列表（InitData按数据源id分组）
     */
    @Override
    public List<ImportTask> listByIds(List<Integer> ids) {
        // A null or empty id list returns a new empty list without building an IN query.
        if (null == ids || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The Specification filters dataSourceId IN ids, which requires the repository to support
        // specifications.
        return importTaskRepository.findAll((root, query, cb) -> root.get("dataSourceId").in(ids), NEWEST_FIRST);
    }

    @Override
    public void updateDataSourceName(Integer id, String datasourceName) {
        importTaskRepository.updateByDataSourceName(id, datasourceName);
    }
}
