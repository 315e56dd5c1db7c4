/*
 * Hands out named integer sequences stored through DatakBaseSequenceRepository. nextVal creates a
 * missing sequence row at value 0 with increment 1, asks the repository to advance it, and then
 * reads the stored value back through currVal.
 */
package com.zenronix.datakbase.ds.service;

import com.zenronix.datakbase.ds.dao.DatakBaseSequenceRepository;
import com.zenronix.datakbase.ds.model.DatakBaseSequence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SeqService {

    private static final Logger logger = LoggerFactory.getLogger(SeqService.class);

    @Autowired
    private DatakBaseSequenceRepository datakBaseSequenceRepository;

    /**
     * Returns -1 after logging when no row exists for the name.
     */
    private Integer currVal(String seqName) {
        DatakBaseSequence sequence = datakBaseSequenceRepository.findById(seqName).orElse(null);
        if (null == sequence) {
            logger.error("getSeq fail seqName:" + seqName);
            return -1;
        }
        return sequence.getCurrentValue();
    }

    /**
     * synchronized serializes calls on this bean, so one caller's advance and read-back are not
     * interleaved with another caller's in this instance.
     */
    public synchronized Integer nextVal(String seqName) {
        DatakBaseSequence sequence = datakBaseSequenceRepository.findById(seqName).orElse(null);
        if (null == sequence) {
            sequence = new DatakBaseSequence();
            sequence.setName(seqName);
            sequence.setCurrentValue(0);
            sequence.setIncrement((short) 1);
            // Saving before the advance lets the read-back find a row instead of returning -1.
            datakBaseSequenceRepository.save(sequence);
        }
        datakBaseSequenceRepository.addCurrVal(seqName);
        return currVal(seqName);
    }

}
