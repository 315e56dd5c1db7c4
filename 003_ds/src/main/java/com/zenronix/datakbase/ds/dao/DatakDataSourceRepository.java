/*
 * Repository for DatakDataSource entities with Integer ids; it inherits selectByOption and the
 * standard JPA methods.
 */
package com.zenronix.datakbase.ds.dao;

import com.zenronix.datakbase.ds.model.DatakDataSource;

import org.springframework.stereotype.Repository;

@Repository
public interface DatakDataSourceRepository extends BaseDataSourceRepository<DatakDataSource, Integer> {
	
}
