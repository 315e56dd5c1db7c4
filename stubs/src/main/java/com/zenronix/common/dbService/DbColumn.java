// Stand-in for the maker's common library class com.zenronix.common.dbService.DbColumn (not served anywhere):
// one column of a database table. Called members only.
package com.zenronix.common.dbService;

public class DbColumn {
    private String name;
    private Integer type;
    private Integer order;

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public Integer getOrder() {
        return order;
    }
}
