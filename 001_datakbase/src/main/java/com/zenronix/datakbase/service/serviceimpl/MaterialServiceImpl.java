/*
 * Manages material classifications and the materials inside them for one operator, using soft
 * deletes that set state to 0 instead of removing rows. The list queries combine two OR'd
 * conditions: rows owned by operId, or shared rows whose userId is empty. They page the results
 * through PageHelper. Deleting a classification first either moves its materials to another
 * classification or soft-deletes them, and then deactivates the classification itself. The save
 * methods insert when the id is null and otherwise update only the non-null fields.
 */
package com.zenronix.datakbase.service.serviceimpl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.mapper.DatakMaterialClassificationMapper;
import com.zenronix.datakbase.mapper.DatakMaterialMapper;
import com.zenronix.datakbase.model.DatakMaterial;
import com.zenronix.datakbase.model.DatakMaterialClassification;
import com.zenronix.datakbase.model.DatakMaterialClassificationExample;
import com.zenronix.datakbase.model.DatakMaterialExample;
import com.zenronix.datakbase.service.MaterialService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterialServiceImpl implements MaterialService {

	@Autowired
	private DatakMaterialMapper datakMaterialMapper;
	@Autowired
	private DatakMaterialClassificationMapper datakMaterialClassificationMapper;

	@Override
	public PageInfo<DatakMaterialClassification> getDatakMaterialClassificationList(String operId, int pageNum,
			int pageSize) {
		DatakMaterialClassificationExample datakMaterialClassificationExample = new DatakMaterialClassificationExample();
		DatakMaterialClassificationExample.Criteria criteria = datakMaterialClassificationExample.createCriteria();
		// The second criteria is OR'd with the first, matching active classifications with an
		// empty userId alongside the operator's own.
		DatakMaterialClassificationExample.Criteria criteria2 = datakMaterialClassificationExample.createCriteria();
		
		criteria.andUserIdEqualTo(operId);
		criteria.andStateEqualTo(1);
		// The ordering applies to the whole OR'd query, not to one branch.
		datakMaterialClassificationExample.setOrderByClause("create_time desc");
		
		criteria2.andUserIdEqualTo("");
		criteria2.andStateEqualTo(1);
		datakMaterialClassificationExample.or(criteria2);
		
		// PageHelper pages only the next query, so startPage must stay directly before the select.
		PageHelper.startPage(pageNum, pageSize);
		List<DatakMaterialClassification> list = datakMaterialClassificationMapper.selectByExample(datakMaterialClassificationExample);
		PageInfo<DatakMaterialClassification> pageInfo = new PageInfo<DatakMaterialClassification>(list);
		return pageInfo;
	}

	@Override
	public int delDatakMaterialClassification(int classificationId, int newClassificationId, String operId) {
		DatakMaterialClassification datakMaterialClassification = datakMaterialClassificationMapper.selectByPrimaryKey(classificationId);
		// Only the owner may delete; anyone else gets 0 and nothing changes.
		if(operId.equals(datakMaterialClassification.getUserId())){
			
			DatakMaterial datakMaterial = new DatakMaterial();
			// A newClassificationId of 0 means no target, so the materials are soft-deleted.
			if(newClassificationId == 0){
				datakMaterial.setState(0);
			}else{
				DatakMaterialClassification newDatakMaterialClassification = datakMaterialClassificationMapper.selectByPrimaryKey(newClassificationId);
				// Materials move only into a shared classification (blank userId) or one owned by
				// the operator; another user's classification soft-deletes them instead.
				if(StringUtils.isBlank(newDatakMaterialClassification.getUserId()) || operId.equals(newDatakMaterialClassification.getUserId())){
					datakMaterial.setClassificationId(newClassificationId);
				}else{
					datakMaterial.setState(0);
				}
			}
			DatakMaterialExample datakMaterialExample = new DatakMaterialExample();
			DatakMaterialExample.Criteria criteria = datakMaterialExample.createCriteria();
			criteria.andClassificationIdEqualTo(classificationId);
			// The selective update writes only the non-null field set above, either state or
			// classificationId, to every material in the old classification.
			datakMaterialMapper.updateByExampleSelective(datakMaterial, datakMaterialExample);
					
			// The full row as read is written back, with only state changed to 0.
			datakMaterialClassification.setState(0);
			return datakMaterialClassificationMapper.updateByPrimaryKey(datakMaterialClassification);
		}
		return 0;
	}

	@Override
	public int saveDatakMaterialClassification(DatakMaterialClassification materialClassification) {
		// Saving always reactivates the row; update time is set on both paths and create time only
		// on insert.
		materialClassification.setState(1);
		materialClassification.setUpdateTime(new Date());
		if(materialClassification.getClassificationId()==null){
			materialClassification.setCreateTime(new Date());
			return datakMaterialClassificationMapper.insertSelective(materialClassification);
		}else{
			// The selective update leaves createTime unchanged, since it is null on the incoming
			// object.
			return datakMaterialClassificationMapper.updateByPrimaryKeySelective(materialClassification);
		}
	}

	@Override
	public PageInfo<DatakMaterial> getDatakMaterial(String operId, int classificationId, int pageNum, int pageSize) {
		DatakMaterialExample datakMaterialExample = new DatakMaterialExample();
		DatakMaterialExample.Criteria criteria = datakMaterialExample.createCriteria();
		DatakMaterialExample.Criteria criteria2 = datakMaterialExample.createCriteria();
		
		criteria.andUserIdEqualTo(operId);
		criteria.andStateEqualTo(1);
		criteria.andClassificationIdEqualTo(classificationId);
		datakMaterialExample.setOrderByClause("create_time desc");
		
		// The shared branch ignores classificationId and matches unclassified shared materials, so
		// they appear alongside the operator's materials whatever classification is requested.
		criteria2.andUserIdEqualTo("");
		criteria2.andClassificationIdIsNull();
		criteria2.andStateEqualTo(1);
		datakMaterialExample.or(criteria2);
		
		PageHelper.startPage(pageNum, pageSize);
		List<DatakMaterial> list = datakMaterialMapper.selectByExample(datakMaterialExample);
		PageInfo<DatakMaterial> pageInfo = new PageInfo<DatakMaterial>(list);
		return pageInfo;
	}

	@Override
	public int delDatakMaterial(int materialId, String operId) {
		DatakMaterial datakMaterial = datakMaterialMapper.selectByPrimaryKey(materialId);
		// A soft delete by the owner only; any other operId returns 0.
		if(operId.equals(datakMaterial.getUserId())){
			datakMaterial.setState(0);
			return datakMaterialMapper.updateByPrimaryKeySelective(datakMaterial);
		}
		return 0;
	}

	@Override
	public int saveDatakMaterial(DatakMaterial datakMaterial) {
		datakMaterial.setUpdateTime(new Date());
		datakMaterial.setState(1);
		// A null materialId means a new row; create time is set only then.
		if(datakMaterial.getMaterialId()==null){
			datakMaterial.setCreateTime(new Date());
			return datakMaterialMapper.insertSelective(datakMaterial);
		}else{
			return datakMaterialMapper.updateByPrimaryKeySelective(datakMaterial);
		}
	}

}
