/*
 * Repository for DatakBaseSequence rows with String ids, with one JPQL update that moves a named
 * sequence forward by its own increment.
 */
package com.zenronix.datakbase.ds.dao;

import com.zenronix.datakbase.ds.model.DatakBaseSequence;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public interface DatakBaseSequenceRepository extends BaseDataSourceRepository<DatakBaseSequence, String> {
	
	@Modifying
	@Query(value="UPDATE DatakBaseSequence SET currentValue =currentValue+increment where name = :name")
	int addCurrVal(@Param("name") String name);
}
