/*
 * Declares view sharing operations: inserting shares of a view for a list of user ids with a share
 * type, reading shares and share type by view id, and deleting by view or by view and user. The
 * interface also carries a static SLF4J logger constant.
 */
package com.zenronix.datakbase.service;

import com.zenronix.datakbase.model.DatakViewRecord;
import com.zenronix.datakbase.model.DatakViewShare;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public interface DatakViewShareService {
    public static final Logger logger = LoggerFactory.getLogger(DatakViewShareService.class);
    int save(DatakViewShare datakViewShare);

    Map<String,Object> getShareType(String viewId) throws Exception;

    int deleteByViewId(DatakViewShare datakViewShare);

    List<DatakViewShare> selectByViewId(String viewId);

    Map<String,Object> insert(String userId, DatakViewRecord datakViewRecord, String shareUserIds, String shareType) throws Exception;

    public boolean deleteViewShareByViewIdAndUserId(String viewId, String userId);
}
