/*
 * Bean carrying one user's id, used as an element of UserList.
 */
package com.zenronix.datakbase.model;

public class UserInfo {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
