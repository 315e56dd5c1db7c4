/*
 * JPA entity for an import_task row that records one import into a file data source. It stores the
 * owning source's id and name, a state, an operation type, a row count and four extra columns.
 * Three of the extra columns are @Lob fields that hold JSON text, and one holds the uploaded
 * file's path.
 */
package com.zenronix.datakbase.ds.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Data;

/**
 * 文件数据源导入任务
 */
@Data
@Entity
@Table(name = "import_task")
public class ImportTask {
    /**
     * The id is generated by the database on insert and stays null on a task that has not yet been
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    @Column(name = "data_source_id")
    private Integer dataSourceId;

    @Column(name = "data_source_name")
    private String dataSourceName;

    /** 任务状态 */
    @Column(name = "state")
    private Integer state;

    /** 操作类型 */
    @Column(name = "opera_type")
    private Integer operaType;

    /** 导入条数 */
    @Column(name = "count")
    private Integer count;

    /** 上传文件路径 */
    @Column(name = "extra1")
    private String extra1;

    /** CheckInfo JSON */
    @Lob
    @Column(name = "extra2")
    private String extra2;

    /** 缺失列 List<ColumnVo> JSON */
    @Lob
    @Column(name = "extra3")
    private String extra3;

    /** 多余列 List<ColumnVo> JSON */
    @Lob
    @Column(name = "extra4")
    private String extra4;
}
