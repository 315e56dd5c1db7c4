/*
 * Declares a generic Spring Data JPA base repository that adds selectByOption to the standard
 * CRUD, paging and Specification methods; BaseDataSourceRepositoryImpl supplies its body.
 */
package com.zenronix.datakbase.ds.dao;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.PagingAndSortingRepository;

@NoRepositoryBean
public interface BaseDataSourceRepository<T, ID extends Serializable> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T>,PagingAndSortingRepository<T, ID> {

	/**
	 * 通过实体和查询条件查询数据
	 * @param option
	 * @return
	 */
	List<T> selectByOption(T option);
}
