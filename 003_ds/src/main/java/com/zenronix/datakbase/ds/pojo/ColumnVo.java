/*
 * Extends ExcelColumn with an operation type, a string list and a value, and can be built from a
 * DbColumn.
 */
package com.zenronix.datakbase.ds.pojo;

import com.zenronix.common.dbService.DbColumn;
import com.zenronix.common.model.ExcelColumn;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ColumnVo extends ExcelColumn {
  private int operaType;
  private List<String> colList;

  private String value;

  /**
   * Copies a name only when it is not blank, into both name and columnName, and copies type and
   * order only when they are not null; anything absent keeps its ExcelColumn default.
   */
  public ColumnVo(final DbColumn column) {
    if (StringUtils.isNotBlank(column.getName())) {
      this.setName(column.getName());
      this.setColumnName(column.getName());
    }
    if (null != column.getType()) {
      this.setType(column.getType());
    }
    if (null != column.getOrder()) {
      this.setOrder(column.getOrder());
    }
  }

}
