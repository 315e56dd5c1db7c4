/*
 * Stores and reads who a report view is shared with, as rows in the share table tied to one
 * viewId. Each row's shareUserId is a user id or "*" for everyone, and the creator's own id marks
 * a view kept private. insert replaces a view's whole share set inside one transaction by deleting
 * then re-inserting rows. getShareType reads the rows back into a share type and user list.
 * deleteViewShareByViewIdAndUserId lets one user drop a view, either by deleting their row or, for
 * a view shared to everyone, by recording a removal row that the next insert clears.
 */
package com.zenronix.datakbase.service.serviceimpl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenronix.datakbase.base.SysConstant;
import com.zenronix.datakbase.mapper.DatakViewShareMapper;
import com.zenronix.datakbase.model.DatakViewRecord;
import com.zenronix.datakbase.model.DatakViewShare;
import com.zenronix.datakbase.model.DatakViewShareExample;
import com.zenronix.datakbase.model.DatakViewShareRemove;
import com.zenronix.datakbase.model.UserInfo;
import com.zenronix.datakbase.pojo.UserList;
import com.zenronix.datakbase.service.DatakViewShareService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class DatakViewShareServiceImpl implements DatakViewShareService{
	/**
	 * One shared instance; it is used only to parse the userIdlist JSON in insert.
	 */
	private final static Gson gson = new GsonBuilder().serializeNulls().create();//序列化
	@Autowired
	private DatakViewShareMapper datakViewShareMapper;
	
	@Override
	public int save(DatakViewShare datakViewShare) {
		// A null argument returns 0 without a database call; any nonzero insert count becomes 1.
		if(datakViewShare==null){
			return 0;
		}
		
		int cnt = datakViewShareMapper.insert(datakViewShare);
		if(cnt!=0){
			return 1;
		}else{
			return 0;
		}
	}
	
	@Override
	public Map<String, Object> getShareType(String viewIdStr) throws Exception {
		Map<String,Object> result = new HashMap<String, Object>();
		// With one argument, isNoneBlank rejects null, empty and whitespace-only ids, so these
		// return flag 0 before any parsing.
		if(!StringUtils.isNoneBlank(viewIdStr)){
			result.put("flag", 0);
			result.put("msg", "参数[viewId]不能为空");
			return result;
		}

		Long viewId = null;
		Map<String,Object> shareMap = null;
		try {
			shareMap = new HashMap<String,Object>();
			// A non-numeric id throws here and the catch below reports it as the generic database
			// error.
			viewId = Long.parseLong(viewIdStr);
			DatakViewShareExample datakViewShareExample = new DatakViewShareExample();
			DatakViewShareExample.Criteria criteria = datakViewShareExample.createCriteria();
			criteria.andViewIdEqualTo(viewId);
			List<DatakViewShare> viewShareList = datakViewShareMapper.selectByExample(datakViewShareExample);
			// The share type comes from the row count: no rows or one non-"*" row gives 1, one "*"
			// row gives 2, and more rows give 3.
			if(viewShareList.size() == 0){
				shareMap.put("shareType", "1");//1仅自己使用
				shareMap.put("userList", null);
			}else if(viewShareList.size() == 1){
				String shareUserId = viewShareList.get(0).getShareUserId();
				if("*".equals(shareUserId)){
					shareMap.put("shareType", "2");//2所有人使用
				}else{
					shareMap.put("shareType", "1");//1仅自己使用 
				}
				shareMap.put("userList", null);
			}else{
				// Rows whose createUserId equals shareUserId are the creator's own row, which
				// insert always adds for SHARE_TO_OTHER, so they are left out. Example: rows A→A,
				// A→B and A→C give userList [B, C].
				shareMap.put("shareType", "3");//3部分租户使用 
				List<String> userList = new ArrayList<String>();
				for(int i=0;i<viewShareList.size();i++){
					if(!viewShareList.get(i).getCreateUserId().equals(viewShareList.get(i).getShareUserId())){
						userList.add(viewShareList.get(i).getShareUserId());
					}
				}
				shareMap.put("userList", userList);
			}
		} catch (Exception e) {
			result.put("flag", 0);
			result.put("msg", "数据库操作错误！");
			return result;
		}
		
		result.put("flag", 1);
		result.put("msg", "success");
		result.put("data", shareMap);	
		return result;
	}

	@Override
	public int deleteByViewId(DatakViewShare datakViewShare) {
		DatakViewShareExample datakViewShareExample = new DatakViewShareExample();
		DatakViewShareExample.Criteria criteria = datakViewShareExample.createCriteria();
		// Only viewId is read from the argument, so every share row of the view is deleted
		// whatever its share user.
		criteria.andViewIdEqualTo(datakViewShare.getViewId());
		return datakViewShareMapper.deleteByExample(datakViewShareExample);
	}
	
	@Override
	public List<DatakViewShare> selectByViewId(String viewId){
		return datakViewShareMapper.selectByViewId(viewId);
	} 
	@Override
	@Transactional
	public Map<String, Object> insert(String userId, DatakViewRecord record,
			String userIdlist, String poupTypeStr) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Validation runs before any database work, so these early returns need no rollback.
		if(userId==null || "".equals(userId.trim())){
			resultMap.put("flag", 0);
			resultMap.put("msg", "参数[userId]不能为空，分享失败");
			resultMap.put("data", null);
			return resultMap;
		}
		
		if(poupTypeStr==null || "".equals(poupTypeStr.trim())){
			resultMap.put("flag", 0);
			resultMap.put("msg", "参数[poupType]不能为空，分享失败");
			resultMap.put("data", null);
			return resultMap;
		}

		String cretateUserId = record.getUserId();
		// Only the user recorded as the view's creator may change its sharing.
		if(!cretateUserId.equals(userId)){
			resultMap.put("flag", 0);
			resultMap.put("msg", "不是创建人不能分享报表");
			resultMap.put("data", null);
			return resultMap;
		}
		
		DatakViewShare datakViewShare = new DatakViewShare();
		datakViewShare.setViewId((long)record.getViewId());
		datakViewShare.setCreateUserId(userId);
		int poupType = Integer.parseInt(poupTypeStr);
		try {
			//先删除，再插入
			deleteByViewId(datakViewShare);
			// Clearing removal rows means users who hid a view shared to everyone see it again
			// after it is reshared.
			deleteDatakViewShareRemoveByViewId((long)record.getViewId());//分享报表之后，可以看见
			if(poupType == SysConstant.SHARE_TO_ONE){  //分享给自己
				datakViewShare.setShareUserId(userId);
				datakViewShareMapper.insert(datakViewShare);
			}else if(poupType == SysConstant.SHARE_TO_ALL){  //分享给全部
				datakViewShare.setShareUserId("*");
				datakViewShareMapper.insert(datakViewShare);
			}else if(poupType==SysConstant.SHARE_TO_OTHER){  //分享给指定人
				UserList userList = gson.fromJson(userIdlist, UserList.class);//字符串转实体类

				List<UserInfo> tmpUserList = userList.getUserIdList();
				UserInfo userInfo = new UserInfo();
				userInfo.setId(userId);
				// The creator is appended so the creator always keeps a row of their own, which
				// getShareType filters out again.
				tmpUserList.add(userInfo);
				
				// The same object is inserted repeatedly, with only shareUserId changed on each
				// pass.
				for (UserInfo user : tmpUserList) {
					datakViewShare.setShareUserId(user.getId());
					datakViewShareMapper.insert(datakViewShare);
				}
			}else{
				// The deletes have already run, so an unknown type must mark rollback; a normal
				// return would otherwise commit them.
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//撤销上面的删除
				resultMap.put("flag", 0);
				resultMap.put("msg", "参数[poupType]错误，分享失败");
				resultMap.put("data", null);
				return resultMap;	
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			// The exception is caught here, so Spring would not roll back on its own. Marking
			// rollback-only keeps the previous shares.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//撤销上面的删除，原分享保留
			resultMap.put("flag", 0);
			resultMap.put("msg", "数据库操作错误，分享失败");
			resultMap.put("data", null);
			return resultMap;
		}
		resultMap.put("flag", 1);
		resultMap.put("msg", "分享成功");
		resultMap.put("data", 1);
		return resultMap;
	}

	@Override
	public boolean deleteViewShareByViewIdAndUserId(String viewIdStr,
			String shareUserIdStr) {
		boolean resultFlag = false;
		List<DatakViewShare> datakViewShareList = datakViewShareMapper.selectByViewId(viewIdStr);
		// A single "*" row has no per-user row to delete, so a removal row records that this user
		// hid the view.
		if(datakViewShareList.size()==1){
			DatakViewShare datakViewShare = datakViewShareList.get(0);
			String shareUserId = datakViewShare.getShareUserId();
			if("*".equals(shareUserId)){//分享给全部人
				//插入DatakViewShareRemove表
				DatakViewShareRemove record = new DatakViewShareRemove();
				record.setCreateUserId(datakViewShare.getCreateUserId());
				record.setShareUserId(shareUserIdStr);
				record.setViewId(datakViewShare.getViewId());
				record.setRemoveTime(new Date());
				datakViewShareMapper.insertDatakViewShareRemoveSelective(record);
			}else{
				// A single row for a specific user is deleted only when it belongs to the
				// requested user.
				if(shareUserIdStr.equals(shareUserId)){
					deleteByViewIdAndShareUserId(datakViewShare);
				}
			}
		}else{//分享给部分人
			for (DatakViewShare datakViewShare : datakViewShareList) {
				String shareUserId = datakViewShare.getShareUserId();
				if(shareUserIdStr.equals(shareUserId)){
					deleteByViewIdAndShareUserId(datakViewShare);
				}
			}
		}
		// Every path that returns gives true; failures surface only as exceptions from the mapper.
		resultFlag = true;
		return resultFlag;
	}

	
	/**
	 * Deletes by both viewId and shareUserId, so other users' rows for the same view remain.
	 */
	public int deleteByViewIdAndShareUserId(DatakViewShare datakViewShare){
		DatakViewShareExample datakViewShareExample = new DatakViewShareExample();
		DatakViewShareExample.Criteria criteria = datakViewShareExample.createCriteria();
		criteria.andViewIdEqualTo(datakViewShare.getViewId());
		criteria.andShareUserIdEqualTo(datakViewShare.getShareUserId());
		return datakViewShareMapper.deleteByExample(datakViewShareExample);
	}
	
	public int deleteDatakViewShareRemoveByViewId(Long viewId){
		DatakViewShareRemove datakViewShareRemove = new DatakViewShareRemove();
		// The mapper takes the removal entity as its parameter, so the id is wrapped in one.
		datakViewShareRemove.setViewId(viewId);
		return datakViewShareMapper.deleteDatakViewShareRemoveByViewId(datakViewShareRemove);
	}
}
