/*
 * Criteria for material queries. The equality methods bind a value and reject null, while
 * andClassificationIdIsNull adds a condition with no placeholder.
 */
package com.zenronix.datakbase.model;

public class DatakMaterialExample extends BaseExample<DatakMaterialExample.Criteria> {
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

        public Criteria andClassificationIdEqualTo(Integer value) {
            addCriterion("CLASSIFICATION_ID =", value, "classificationId");
            return this;
        }

        /**
         * Returns this like the other methods, so calls chain within one and-group.
         */
        public Criteria andClassificationIdIsNull() {
            addCriterion("CLASSIFICATION_ID is null");
            return this;
        }
    }
}
