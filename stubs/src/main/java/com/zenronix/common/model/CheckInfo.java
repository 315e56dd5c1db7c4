// Stand-in for the maker's common library class com.zenronix.common.model.CheckInfo (not served anywhere):
// the check result of an uploaded Excel file, Gson-read from ImportTask.extra2. Called members only.
package com.zenronix.common.model;

import java.util.List;

public class CheckInfo {
    /** 是否建表 */
    private boolean createTable;
    /** 是否清空表（覆盖）, 否则追加 */
    private boolean clearTable;
    /** 所选sheet序号 */
    private List<Integer> sheetIndex;
    /** 表头列 */
    private List<ExcelColumn> columns;

    public boolean isCreateTable() {
        return createTable;
    }

    public void setCreateTable(boolean createTable) {
        this.createTable = createTable;
    }

    public boolean isClearTable() {
        return clearTable;
    }

    public void setClearTable(boolean clearTable) {
        this.clearTable = clearTable;
    }

    public List<Integer> getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(List<Integer> sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public List<ExcelColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<ExcelColumn> columns) {
        this.columns = columns;
    }
}
