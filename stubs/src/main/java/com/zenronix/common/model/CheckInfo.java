// Stand-in for the maker's common library class com.zenronix.common.model.CheckInfo (not served anywhere):
// the check result of an uploaded Excel file, Gson-read from ImportTask.extra2. Called members only.
package com.zenronix.common.model;

public class CheckInfo {
    /** 是否建表 */
    private boolean createTable;
    /** 是否清空表（覆盖）, 否则追加 */
    private boolean clearTable;

    public void setCreateTable(boolean createTable) {
        this.createTable = createTable;
    }

    public void setClearTable(boolean clearTable) {
        this.clearTable = clearTable;
    }
}
