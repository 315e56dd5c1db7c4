// Stand-in for the maker's common library class com.zenronix.common.model.ExcelColumn (not served anywhere):
// one column of an imported Excel sheet. Called members only.
package com.zenronix.common.model;

public class ExcelColumn {
    /** 表头名称 */
    private String name;
    /** 数据库列名 */
    private String columnName;
    /** 列类型 */
    private Integer type;
    /** 列顺序 */
    private Integer order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
