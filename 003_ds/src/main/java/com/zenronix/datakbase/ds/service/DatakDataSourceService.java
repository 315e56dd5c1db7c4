/*
 * Declares the operations on data-source records: creating, changing, deleting, listing, testing a
 * new one and fetching one by id. It also covers an export driven by an SQL string over chosen ids
 * and per-user visibility queries. Most results come back as maps.
 */
package com.zenronix.datakbase.ds.service;

import com.zenronix.datakbase.ds.model.DatakDataSource;

import java.util.List;
import java.util.Map;

public interface DatakDataSourceService {

  Map<String, Object> addDataSource(DatakDataSource datakDataSource) throws Exception;

  Map<String, Object> updateDataSource(DatakDataSource datakDataSource) throws Exception;

  Map<String, Object> delDataSource(String dataSourceId) throws Exception;

  Map<String, Object> getDataSourceList(String dataSourceName, String dbType) throws Exception;

  Map<String, Object> testNewDataSource(DatakDataSource datakDataSource) throws Exception;

  Map<String, Object> getDataSource(String dataSourceId) throws Exception;


  Integer exportDataSource(String sql, List<Integer> dataSourceIds) throws Exception;

  /**
   * This is the only method here that declares no checked exception, so callers need no try block
   * or throws clause for it.
   */
  Map<String, Object> getDataSourceListOnlySelf(String dataSourceName, String dbType, Integer fetchType, String currentUser, String orderBy);

  Map<String, Object> getVisibleDataSource(String currentUser) throws Exception;
}
