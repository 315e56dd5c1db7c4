/*
 * Declares the view record operations: id generation, saving tied to a user, updating, and a
 * save-or-update entry keyed by an optional view id. Lookup by view id comes as a result map or as
 * a bare record, and three paged queries take a raw parameter map. getViewDataList combines user,
 * type, name filter, one view id or an id list, and page settings.
 */
package com.zenronix.datakbase.service;

import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.model.DatakViewRecord;

import java.util.Map;

public interface DatakViewRecordService {

    int getId();

    Map<String,Object> save(DatakViewRecord datakViewRecord, String userId);

    Map<String,Object> updata(DatakViewRecord datakViewRecord);

    Map<String,Object> saveOrUpdate(DatakViewRecord record, String viewId, String userId) throws Exception;

    PageInfo<DatakViewRecord> getList(String userId, int pageNum, int pageSize);

    Map<String,Object> getById(String viewId) throws Exception;

    PageInfo<DatakViewRecord> selectViewDataList(Map record);

    PageInfo<DatakViewRecord> selectViewDataShareList( Map record);

    PageInfo<DatakViewRecord> selectViewDataMyselfList(Map record);

    Map<String, Object> getViewDataList(String userId, String type, String searchViewName, String viewId, int pageSize, int curPage, String viewIdList) throws Exception;

    DatakViewRecord selectViewById(String viewId);
}
