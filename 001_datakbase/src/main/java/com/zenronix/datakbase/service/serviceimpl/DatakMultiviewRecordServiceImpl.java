/*
 * Implements the multiview record service over a MyBatis mapper, taking new ids from a named
 * sequence through SeqService. saveOrUpdate validates the record, then sends requests with an id
 * to update and those without to save; both stamp times before writing. The map-returning methods
 * answer with flag 1 or 0, a message and data. Paged listing relies on PageHelper being started
 * directly before the mapper query it paginates.
 */
package com.zenronix.datakbase.service.serviceimpl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.mapper.DatakMultiviewRecordMapper;
import com.zenronix.datakbase.model.DatakMultiviewRecord;
import com.zenronix.datakbase.service.DatakMultiviewRecordService;
import com.zenronix.datakbase.service.SeqService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatakMultiviewRecordServiceImpl implements DatakMultiviewRecordService {
    private Logger logger = LoggerFactory.getLogger(DatakMultiviewRecordServiceImpl.class);

    @Autowired
    private SeqService seqService;

    @Autowired
    private DatakMultiviewRecordMapper datakMultiviewRecordMapper;

    @Override
    public int getId() {
        // Each call takes the next value of mult_view_id_sequence, which save uses as the primary
        // key.
        return seqService.nextVal("mult_view_id_sequence");
    }

    @Override
    public Map<String, Object> saveOrUpdate(DatakMultiviewRecord record, String multiViewId) throws Exception {

        Map<String, Object> result = new HashMap<>();

        // View name and ctOption must both be non-blank (null, empty or whitespace fail);
        // otherwise nothing is written and flag 0 is returned.
        if (StringUtils.isBlank(record.getViewName()) || StringUtils.isBlank(record.getCtOption())) {
            result.put("flag", 0);
            result.put("msg", "参数错误");
            result.put("data", null);
            return result;
        }

        try {
            // A non-blank id selects update; a non-numeric id such as "abc" makes parseInt throw,
            // which the catch below turns into flag 0 without touching the database.
            if(StringUtils.isNotBlank(multiViewId)){
                //表示更新
                record.setMultiViewId(Integer.parseInt(multiViewId));
                result = update(record);
            }
            else {
                //表示保存
                result = save(record);
            }
            return result;
        } catch (Exception e) {
            // Database or parse errors from either path reach the caller as a flag 0 map rather
            // than as a thrown exception.
            logger.error("保存失败", e);
            result.put("flag", 0);
            result.put("msg", "操作数据库失败");
            result.put("data", null);
            return result;
        }

    }


    @Override
    public Map<String, Object> save(DatakMultiviewRecord record) {
        Map<String, Object> result = new HashMap<>();
        // The id is set before the insert so the row carries the sequence value; the two
        // timestamps come from separate Date objects and can differ by a few milliseconds.
        int id = getId();
        record.setMultiViewId(id);
        record.setCreateTime(new Date());
        record.setUpdateTime(new Date());
        int cnt = datakMultiviewRecordMapper.insertSelective(record);
        // Zero inserted rows means nothing was written. On success data stays null, so save does
        // not hand the new id back, unlike update.
        if (0 == cnt) {
            logger.error("保存失败");
            result.put("flag", 0);
            result.put("msg", "写入数据库失败");
            result.put("data", null);
            return result;
        } else {
            logger.info("保存成功");
            result.put("flag", 1);
            result.put("msg", "写入数据库成功");
            result.put("data", null);
            return result;
        }
    }

    @Override
    public Map<String, Object> update(DatakMultiviewRecord record) {
        Map<String, Object> result = new HashMap<>();
        record.setUpdateTime(new Date());
        // Zero affected rows, for example an id that matches no record, gives flag 0; on success
        // data carries the multiview id.
        int cn = datakMultiviewRecordMapper.updateSelectiveById(record);
        if(0 != cn){
            logger.info("更新成功");
            result.put("flag", 1);
            result.put("msg", "更新数据库成功");
            result.put("data", record.getMultiViewId());
            return result;
        }
        else{
            logger.error("更新失败");
            result.put("flag", 0);
            result.put("msg", "更新数据库失败");
            result.put("data", null);
            return result;
        }
    }


    @Override
    public Map<String, Object> selectMultiViewById(String multiViewId) {
        Map<String, Object> result = new HashMap<>();
        if (StringUtils.isBlank(multiViewId)) {
            logger.error("参数错误");
            result.put("flag", 0);
            result.put("msg", "参数[multiViewId]不能为空!");
            result.put("data", null);
            return result;
        }
        if (multiViewId == null) {
            return null;
        }
        DatakMultiviewRecord record = null;
        try {
            // A non-numeric id is caught here as a query error; a numeric id with no row falls
            // through to the not-found branch.
            record = datakMultiviewRecordMapper.selectByPrimaryKey(Integer.parseInt(multiViewId));
        } catch (NumberFormatException e) {
            logger.error("查询数据库错误", e);
            result.put("flag", 0);
            result.put("msg", "查询数据库错误");
            result.put("data", null);
            return result;
        }
        if (record == null) {
            logger.error("未查询到数据");
            result.put("flag", 0);
            result.put("msg", "查询数据库失败");
            result.put("data", null);
            return result;
        }
        result.put("flag", 1);
        result.put("msg", "查询数据库成功");
        result.put("data", record);
        return result;
    }


    @Override
    public int selectExistById(String multiViewId) {
        // parseInt throws NumberFormatException for null or non-numeric ids, and nothing here
        // catches it.
        return datakMultiviewRecordMapper.selectCountByPrimaryKey(Integer.parseInt(multiViewId));
    }


    @Override
    public Map<String, Object> getMultiViewDataList(String userId, String searchViewName, int pageSize, int curPage) {
        Map<String, Object> resultMap = new HashMap<>();
        // Pages below 1, such as 0 or -3, become 1, and a page size of 0 becomes 10; a negative
        // size passes through unchanged.
        if (curPage <= 1) curPage = 1;
        if (pageSize == 0) pageSize = 10;
        PageInfo<DatakMultiviewRecord> viewListPageInfo = null;

        Map<String, Object> data = new HashMap<>();

        try {

            // startPage applies to the next query on this thread, so it must stay directly before
            // selectMultiViewDataList; PageInfo then exposes that page and the full total.
            PageHelper.startPage(curPage, pageSize);
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("searchViewName", searchViewName);

            List<DatakMultiviewRecord> list = datakMultiviewRecordMapper.selectMultiViewDataList(params);
            viewListPageInfo = new PageInfo(list);
            data.put("viewListPageInfo", viewListPageInfo);

        } catch (Exception e) {
            // Only the exception message is logged; on success data wraps the page under
            // viewListPageInfo.
            logger.error("getMultiViewDataList: selectMultiViewDataList查询数据库出错");
            logger.error(e.getMessage());
            resultMap.put("flag", 0);
            resultMap.put("data", null);
            resultMap.put("msg", "query fail");
            return resultMap;
        }

        resultMap.put("flag", 1);
        resultMap.put("data", data);
        resultMap.put("msg", "query success");
        return resultMap;
    }

    @Override
    public List<DatakMultiviewRecord> selectByIdList(List<String> idList){
        return datakMultiviewRecordMapper.selectByPrimaryKeyList(idList);
    }
}
