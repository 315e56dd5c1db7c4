/*
 * Declares the multiview record operations. It offers a sequence-style id source, a save-or-update
 * entry taking an optional multiview id beside plain save and update, and lookups by one id, by an
 * id list or as an existence count. It also has a paged per-user listing filtered by view name.
 */
package com.zenronix.datakbase.service;

import com.zenronix.datakbase.model.DatakMultiviewRecord;

import java.util.List;
import java.util.Map;

public interface DatakMultiviewRecordService {
    int getId();

    Map<String,Object> saveOrUpdate(DatakMultiviewRecord record, String multiViewId) throws Exception;

    Map<String,Object> save(DatakMultiviewRecord record);

    Map<String,Object> update(DatakMultiviewRecord record);

    Map<String, Object> selectMultiViewById(String multiViewId);

    int selectExistById(String multiViewId);

    Map<String,Object> getMultiViewDataList(String userId, String searchViewName, int pageSize, int curPage);

    List<DatakMultiviewRecord> selectByIdList(List<String> idList);
}
