/*
 * Holds the criteria for example queries. Each GeneratedCriteria is an and-group of Criterion
 * conditions, and BaseSqlProvider.applyWhere reads oredCriteria by index to build the where clause
 * and its placeholders. Subclasses supply the concrete Criteria type through
 * createCriteriaInternal and add typed and-methods that call addCriterion.
 */
package com.zenronix.datakbase.model;

import java.util.ArrayList;
import java.util.List;

/**
 * MyBatis-Generator 风格的查询条件：oredCriteria 各组之间 or，组内各条件 and
 */
public abstract class BaseExample<C extends BaseExample.GeneratedCriteria> {
    protected String orderByClause;

    protected List<C> oredCriteria = new ArrayList<>();

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public List<C> getOredCriteria() {
        return oredCriteria;
    }

    public void or(C criteria) {
        oredCriteria.add(criteria);
    }

    /**
     * 第一组条件自动加入，其余的由 or(criteria) 加入
     */
    public C createCriteria() {
        C criteria = createCriteriaInternal();
        // Later calls return a group that is not in the list until it is passed to or. Until then
        // its conditions are ignored.
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    protected abstract C createCriteriaInternal();

    public abstract static class GeneratedCriteria {
        protected List<Criterion> criteria = new ArrayList<>();

        public boolean isValid() {
            return criteria.size() > 0;
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        /**
         * Used for conditions such as is null that need no bound value.
         */
        protected void addCriterion(String condition) {
            criteria.add(new Criterion(condition, null, true));
        }

        protected void addCriterion(String condition, Object value, String property) {
            // Rejecting null up front keeps a placeholder from binding NULL, which would never
            // match under =.
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value, false));
        }
    }

    public static class Criterion {
        private final String condition;

        private final Object value;

        private final boolean noValue;

        Criterion(String condition, Object value, boolean noValue) {
            this.condition = condition;
            this.value = value;
            this.noValue = noValue;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public boolean isNoValue() {
            return noValue;
        }
    }
}
