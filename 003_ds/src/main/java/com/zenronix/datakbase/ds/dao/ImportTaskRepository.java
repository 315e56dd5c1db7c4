/*
 * Repository for ImportTask entities with Integer ids, adding a delete and a rename, both keyed by
 * data source id.
 */
package com.zenronix.datakbase.ds.dao;

import com.zenronix.datakbase.ds.model.ImportTask;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method runs in a transaction. The derived deleteByDataSourceId removes all tasks of one
 * data source. updateByDataSourceName is a JPQL bulk update that sets dataSourceName on every task
 * with that id; it bypasses entities already loaded in the persistence context.
 */
@Transactional
@Repository
public interface ImportTaskRepository extends BaseDataSourceRepository<ImportTask, Integer> {
	/**
	 * 根据数据源id删除
	 * @param dataSourceId
	 */
	@Transactional
	void deleteByDataSourceId(@Param("dataSourceId") Integer dataSourceId) ;
	
	/**
	 * 更新任务表中数据源名称
	 * @param dataSourceId
	 * @param dataSourceName
	 */
	@Modifying
	@Query(value = "update ImportTask set dataSourceName=:name where dataSourceId=:dataSourceId")
	void updateByDataSourceName(@Param("dataSourceId") Integer dataSourceId, @Param("name")String dataSourceName);

}
