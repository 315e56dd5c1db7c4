/*
 * Criteria for classification queries. Each method adds one and-condition on USER_ID or STATE and
 * rejects a null value with a RuntimeException.
 */
package com.zenronix.datakbase.model;

public class DatakMaterialClassificationExample extends BaseExample<DatakMaterialClassificationExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andUserIdEqualTo(String value) {
            addCriterion("USER_ID =", value, "userId");
            return this;
        }

        public Criteria andStateEqualTo(Integer value) {
            addCriterion("STATE =", value, "state");
            return this;
        }
    }
}
