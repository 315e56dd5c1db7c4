/*
 * Criteria for share queries, matching on view_ID or SHARE_USER_ID. Null values are rejected by
 * addCriterion.
 */
package com.zenronix.datakbase.model;

public class DatakViewShareExample extends BaseExample<DatakViewShareExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andViewIdEqualTo(Long value) {
            addCriterion("view_ID =", value, "viewId");
            return this;
        }

        public Criteria andShareUserIdEqualTo(String value) {
            addCriterion("SHARE_USER_ID =", value, "shareUserId");
            return this;
        }
    }
}
