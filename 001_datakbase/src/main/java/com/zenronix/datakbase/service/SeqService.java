/*
 * Hands out numbers from named counters stored as rows of datak_base_sequence. nextVal creates a
 * missing counter at 0 with step 1, adds the step in SQL and reads the new value back, all in one
 * transaction; currVal reports -1 when no row has the name.
 */
package com.zenronix.datakbase.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 序列：表 datak_base_sequence(name, current_value, increment)，与 ds.service.SeqService 相同
 */
@Component
public class SeqService {

    private static final Logger logger = LoggerFactory.getLogger(SeqService.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Logs and returns -1 when the name has no row, which is how nextVal knows it must create the
     * counter first.
     */
    private Integer currVal(String seqName) {
        try {
            return jdbcTemplate.queryForObject("select current_value from datak_base_sequence where name = ?",
                    Integer.class, seqName);
        } catch (EmptyResultDataAccessException e) {
            logger.error("getSeq fail seqName:" + seqName);
            return -1;
        }
    }

    @Transactional
    public Integer nextVal(String seqName) {
        if (-1 == currVal(seqName)) {
            try {
                // A parallel first call may insert the same name first; the duplicate key is
                // ignored and both callers go on to the update.
                jdbcTemplate.update("insert into datak_base_sequence (name, current_value, increment) values (?, 0, 1)", seqName);
            } catch (DuplicateKeyException e) {
                // 同时调用的另一方已建好该序列
            }
        }
        // The step is added by the database and read back inside the same transaction, which the
        // concurrency test relies on when 400 parallel calls must get 400 distinct values.
        jdbcTemplate.update("update datak_base_sequence set current_value = current_value + increment where name = ?", seqName);
        return currVal(seqName);
    }

}
