/*
 * Implements the view record service over MyBatis mappers for views and view shares, with ids from
 * a named sequence through SeqService. saveOrUpdate validates the record, updates when a view id
 * is given, and otherwise saves the view plus a self-share row for the creating user.
 * getViewDataList builds one parameter map and picks one of three paged queries by type. When a
 * type is given, it runs all three again to report their totals. Each query relies on
 * PageHelper.startPage being called directly before it.
 */
package com.zenronix.datakbase.service.serviceimpl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.mapper.DatakViewRecordMapper;
import com.zenronix.datakbase.mapper.DatakViewShareMapper;
import com.zenronix.datakbase.model.DatakViewRecord;
import com.zenronix.datakbase.model.DatakViewShare;
import com.zenronix.datakbase.service.DatakViewRecordService;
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
public class DatakViewRecordServiceImpl implements DatakViewRecordService {
    private Logger logger = LoggerFactory.getLogger(DatakViewRecordServiceImpl.class);

    @Autowired
    private DatakViewRecordMapper datakViewRecordMapper;

    @Autowired
    private DatakViewShareMapper datakViewShareMapper;

    @Autowired
    private SeqService seqService;

    @Override
    public int getId() {
        // Each new view id is the next value of view_id_sequence.
        return seqService.nextVal("view_id_sequence");
    }

    @Override
    public Map<String, Object> save(DatakViewRecord datakViewRecord, String userId) {
        Map<String,Object> result = new HashMap<>();
        // The id is assigned before inserting so the same number can key the share row below and
        // be returned as data.
        int id = getId();
        datakViewRecord.setViewId(id);
        datakViewRecord.setCreateTime(new Date());
        datakViewRecord.setUpdateTime(new Date());
        // Zero inserted rows stops here with flag 0, before any share row is written.
        int cnt = datakViewRecordMapper.insert(datakViewRecord);
        if( 0 == cnt ){
            logger.error("保存失败");
            result.put("flag", 0);
            result.put("msg", "写入数据库失败");
            result.put("data", null);
            return result;
        }
        // The new view is shared with its own creator: create and share user ids are both the
        // given userId, and the view id is widened to Long.
        DatakViewShare datakViewShare = new DatakViewShare();
        datakViewShare.setCreateUserId(userId);
        datakViewShare.setShareUserId(userId);
        datakViewShare.setViewId(Long.valueOf(id));
        int resultShare = datakViewShareMapper.insert(datakViewShare);
        // Success needs both inserts; if the share insert returns 0, flag 0 and null data come
        // back although the view row has already been inserted above.
        if (resultShare != 0){
            result.put("flag", 1);
            result.put("msg", "保存操作，分享成功！");
            result.put("data", id);
            return result;
        }else {
            result.put("flag", 0);
            result.put("msg", "保存操作，分享失败！");
            result.put("data", null);
            return result;
        }
    }

    @Override
    public Map<String, Object> updata(DatakViewRecord datakViewRecord) {
        Map<String,Object> result = new HashMap<>();
        datakViewRecord.setUpdateTime(new Date());
        // Both outcomes return the view id as data, so callers must read flag, not data, to tell
        // success from failure.
        int cn = datakViewRecordMapper.updateByPrimaryKeyWithBLOBs(datakViewRecord);
        if(0 != cn){
            result.put("flag", 1);
            result.put("msg", "写入数据库成功");
            result.put("data", datakViewRecord.getViewId());
        }else{
            result.put("flag", 0);
            result.put("msg", "写入数据库失败");
            result.put("data", datakViewRecord.getViewId());
        }
        return result;
    }

    @Override
    public Map<String,Object> saveOrUpdate(DatakViewRecord record, String viewId, String userId) throws Exception {
        Map<String,Object> result = new HashMap<>();

        // View name and view info must both be non-blank; otherwise flag 0 is returned without
        // writing.
        if (StringUtils.isBlank(record.getViewName()) || StringUtils.isBlank(record.getViewInfo())) {
            result.put("flag", 0);
            result.put("msg", "参数错误");
            result.put("data", null);
            return result;
        }

        try {
            // A non-blank viewId means update; a non-numeric one such as "12a" throws in parseInt,
            // and the catch below turns it into flag 0, as it does database exceptions from save
            // or updata.
            if(StringUtils.isNotBlank(viewId)){
                //表示更新
                record.setViewId(Integer.parseInt(viewId));
                result = updata(record);
            }
            else {
                //表示保存
                result = save(record, userId);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("保存失败");
            result.put("flag", 0);
            result.put("msg", "写入数据库失败");
            result.put("data", null);
            return result;
        }
    }

    @Override
    public PageInfo<DatakViewRecord> getList(String userId, int pageNum, int pageSize) {
        // startPage must stay directly before selectByUserId so the paging applies to that query.
        PageHelper.startPage(pageNum, pageSize);
        List<DatakViewRecord> list =  datakViewRecordMapper.selectByUserId(userId);
        return new PageInfo(list);
    }

    @Override
    public Map<String,Object> getById(String viewId) throws Exception {

        Map<String,Object> result = new HashMap<>();
        // A blank id gives flag 0 with a message, a non-numeric id is caught as a query error, and
        // an unknown numeric id gives flag 0 with null data.
        if (StringUtils.isBlank(viewId)) {
            logger.error("参数错误");
            result.put("flag", 0);
            result.put("msg", "参数[viewId]不能为空!");
            result.put("data", null);
            return result;
        }
        if (viewId == null) {
            return null;
        }
        DatakViewRecord record = null;
        try {
            record = datakViewRecordMapper.selectByPrimaryKey(Integer.parseInt(viewId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            logger.error("查询数据库错误");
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
    public PageInfo<DatakViewRecord> selectViewDataList(Map params) {
        // curPage and pageSize must be in the map as Integer values: the cast unboxes them,
        // throwing NullPointerException if absent and ClassCastException for other types.
        // getViewDataList fills both.
        int curPage = (int)params.get("curPage");
        int pageSize = (int)params.get("pageSize");
        PageHelper.startPage(curPage, pageSize);
        List<DatakViewRecord> list = datakViewRecordMapper.selectViewDataList(params);
        return new PageInfo(list);
    }

    @Override
    public PageInfo<DatakViewRecord> selectViewDataShareList(Map params) {
        // Same paging contract as selectViewDataList, applied to the selectViewDataShareList
        // query.
        int curPage = (int)params.get("curPage");
        int pageSize = (int)params.get("pageSize");
        PageHelper.startPage(curPage, pageSize);
        List<DatakViewRecord> list = datakViewRecordMapper.selectViewDataShareList(params);
        return new PageInfo(list);
    }

    @Override
    public PageInfo<DatakViewRecord> selectViewDataMyselfList(Map params) {
        // Same paging contract again, applied to the selectViewDataMyselfList query.
        int curPage = (int)params.get("curPage");
        int pageSize = (int)params.get("pageSize");
        PageHelper.startPage(curPage, pageSize);
        List<DatakViewRecord> list = datakViewRecordMapper.selectViewDataMyselfList(params);
        return new PageInfo(list);
    }


    @Override
    public Map<String, Object> getViewDataList(String userId, String type, String searchViewName, String viewId, int pageSize, int curPage, String viewIdList) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        // A blank userId returns a map holding only viewList set to null, with no flag, msg or
        // data keys.
        if (StringUtils.isBlank(userId)) {
            logger.error("getViewList: 参数错误，userId为空");
            resultMap.put("viewList", null);
            return resultMap;
        }
        // Pages below 1 become 1 and a page size of 0 becomes 10; negative sizes pass through.
        if (curPage <= 1) { curPage = 1;}
        if (pageSize == 0){ pageSize = 10;}

        Map params = new HashMap();
        params.put("userId", userId);
        params.put("curPage",curPage);
        params.put("pageSize",pageSize);
        //viewName查询参数
        if(StringUtils.isNotBlank(searchViewName)){
            params.put("viewName",searchViewName);
        }
        else{
            params.put("viewName",null);
        }
        //viewId和viewIdList二选一
        if (StringUtils.isNotBlank(viewId)&&StringUtils.isBlank(viewIdList)){
            params.put("viewIdList",viewId);
        }
        if (StringUtils.isBlank(viewId)&&StringUtils.isNotBlank(viewIdList)){
            viewIdList = viewIdList.replace("[","");
            viewIdList = viewIdList.replace("]","");
            params.put("viewIdList",viewIdList);
        }
        PageInfo<DatakViewRecord> viewListPageInfo = null;
        PageInfo<DatakViewRecord> pageTotal = null;
        PageInfo<DatakViewRecord> pageByShare = null;
        PageInfo<DatakViewRecord> pageByMyself = null;

        Map<String,String> resultListMap = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        try {
            // Type "0", "1" and "2" pick the full, share and myself queries; null or any other
            // value, including "", falls back to the full query.
            if( type != null && type.equals("0") ) {
                viewListPageInfo = selectViewDataList(params);
            } else if( type != null && type.equals("1") ) {
                viewListPageInfo = selectViewDataShareList(params);
            } else if( type != null && type.equals("2") ) {
                viewListPageInfo = selectViewDataMyselfList(params);
            } else {
                viewListPageInfo = selectViewDataList(params);
            }
            // For a non-empty type, all three queries run again with the same page settings to
            // fill the counts. The chosen query runs twice. getTotal counts across all pages, so
            // 23 matches with page size 10 still report "23".
            if (type != null && !type.equals("") ) {
                pageTotal = selectViewDataList(params);
                if (pageTotal != null){
                    resultListMap.put("total",String.valueOf(pageTotal.getTotal()));
                }else {
                    resultListMap.put("total","0");
                }

                pageByShare = selectViewDataShareList(params);
                if (pageByShare != null){
                    resultListMap.put("totalShare",String.valueOf(pageByShare.getTotal()));
                }else {
                    resultListMap.put("totalShare","0");
                }

                pageByMyself = selectViewDataMyselfList(params);
                if (pageByMyself != null){
                    resultListMap.put("totalByMyself",String.valueOf(pageByMyself.getTotal()));
                }else {
                    resultListMap.put("totalByMyself","0");
                }

            }

            // totalList is always included; it stays empty when type is null or empty.
            data.put("totalList",resultListMap);
            data.put("viewListPageInfo", viewListPageInfo);

        }catch (Exception e) {
            // Any query failure discards partial results and returns flag 0 with null data.
            logger.error("getViewDataList: selectViewDataList查询数据库出错");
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
    public DatakViewRecord selectViewById(String viewId) {
        // Unlike getById, this returns the bare record with no flag map; parseInt throws on null
        // or non-numeric ids, and nothing here catches it.
        return datakViewRecordMapper.selectByPrimaryKey(Integer.parseInt(viewId));
    }

}
