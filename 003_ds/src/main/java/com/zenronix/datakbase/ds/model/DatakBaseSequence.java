package com.zenronix.datakbase.ds.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 序列表
 */
@Data
@Entity
@Table(name = "datak_base_sequence")
public class DatakBaseSequence {
    /** 序列名称 */
    @Id
    @Column(name = "name")
    private String name;

    /** 当前值 */
    @Column(name = "current_value")
    private Integer currentValue;

    /** 步长 */
    @Column(name = "increment")
    private Short increment;
}
