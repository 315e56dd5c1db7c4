/*
 * Bean for a JSON body holding the users to share with, each given by its id.
 */
package com.zenronix.datakbase.pojo;

import com.zenronix.datakbase.model.UserInfo;

import java.util.List;

/**
 * 分享给指定人员时的用户列表，如 {"userIdList":[{"id":"..."}]}
 */
public class UserList {
    private List<UserInfo> userIdList;

    public List<UserInfo> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<UserInfo> userIdList) {
        this.userIdList = userIdList;
    }
}
