/*
 * Collects conditions for a native SQL query as field, operator and value triples, plus an order
 * clause. addParam returns this, so calls can be chained. Each Param renders itself as SQL text
 * through getOption.
 */
package com.zenronix.datakbase.ds.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 原生sql查询条件：条件列表与排序
 */
@Data
public class JpaOption {
    private List<Param> params = new ArrayList<>();

    /** 排序，如 create_time desc */
    private String order;

    public JpaOption addParam(String field, String op, Object value) {
        params.add(new Param(field, op, value));
        return this;
    }

    /**
     * 单个条件：字段 运算符 值
     */
    public static class Param {
        private final String field;
        private final String op;
        private final Object value;

        public Param(String field, String op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        /**
         * sql条件，如 type = 2、name = 'a'
         */
        public String getOption() {
            // Numbers go in bare, while anything else, null included, is quoted with inner single
            // quotes doubled. For example, O'Neil becomes 'O''Neil' and null becomes 'null'.
            String val = value instanceof Number ? value.toString() : "'" + String.valueOf(value).replace("'", "''") + "'";
            return field + " " + op + " " + val;
        }
    }
}
