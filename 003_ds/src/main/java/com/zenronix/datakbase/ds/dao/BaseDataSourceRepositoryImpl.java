/*
 * Extends SimpleJpaRepository, so repositories built on it keep the standard JPA operations and
 * gain selectByOption. That method builds a native SQL select over datak_data_source from the
 * conditions and order held in a DatakDataSource's JpaOption.
 */
package com.zenronix.datakbase.ds.dao;

import com.zenronix.datakbase.ds.model.DatakDataSource;
import com.zenronix.datakbase.ds.model.JpaOption;
import com.zenronix.datakbase.ds.utils.Utils;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * 扩展默认SpringJpa的基础DAO，提供按条件查询数据源的方法
 */
public class BaseDataSourceRepositoryImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID> implements BaseDataSourceRepository<T, ID> {
	@PersistenceContext(name = "dataSourceUnitName")
	private EntityManager entityManager;

	public BaseDataSourceRepositoryImpl(Class<T> domainClass, EntityManager em) {
		super(domainClass, em);
		// Both constructors keep the EntityManager they pass to the superclass, so the native
		// query runs on the same manager as the inherited methods.
		this.entityManager = em;
	}

	public BaseDataSourceRepositoryImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
		super(entityInformation, entityManager);
		this.entityManager = entityManager;
	}

	@Override
	public List<T> selectByOption(T option) {
		// The cast ignores T: a non-null option of another type throws ClassCastException, and the
		// rows are always mapped to DatakDataSource.
		DatakDataSource dsParam = (DatakDataSource)option;
		StringBuilder sql = new StringBuilder();
		// The always-true 1=1 lets every condition be added with a leading " and ". For example,
		// conditions A and B with order O give "... where 1=1 and A and B order by O".
		sql.append("select id,name,type,db_type,ip,port,user,passwd,db_name,url,create_user,create_time,state from datak_data_source where 1=1");
		// A null option runs the select with no filter and returns every row; a non-null option
		// must carry non-null options.
		if(null != dsParam) {
			List<JpaOption.Param> paramList = dsParam.getOptions().getParams();
			if(null != paramList && !paramList.isEmpty()) {
				for(JpaOption.Param param : paramList) {
					// Each condition's text is put into the SQL exactly as given, so it must
					// already be valid SQL for this table.
					sql.append(" and ").append(param.getOption());
				}
			}
			if(Utils.isNotBlank(dsParam.getOptions().getOrder())) {
				sql.append(" order by ").append(dsParam.getOptions().getOrder());
			}
		}

		Query query = this.entityManager.createNativeQuery(sql.toString(),DatakDataSource.class);
		return query.getResultList();
	}
}
