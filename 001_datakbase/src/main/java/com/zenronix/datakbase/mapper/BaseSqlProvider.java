/*
 * Builds MyBatis SQL strings for the table-specific providers. Inserts and updates list only the
 * record's writable non-null bean properties, and where clauses come from an Example's criteria
 * groups. The update and where helpers return the SQL builder instead of a string. A caller can
 * therefore get the SET clause from updateSelectiveSql, then pass the same builder through
 * applyWhere or add its own WHERE, and call toString last.
 */
package com.zenronix.datakbase.mapper;

import com.zenronix.datakbase.model.BaseExample;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.jdbc.SQL;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * SqlProvider 公共部分：按 Example 拼 where，按非空属性拼 insert/update（列名为属性名转大写下划线，如 createUserId -> CREATE_USER_ID）
 */
public abstract class BaseSqlProvider {

    /**
     * Each non-null property becomes a column plus a placeholder of the same name; for example, a
     * non-null viewId gives VIEW_ID with #{viewId}. Null properties are left out, so the column's
     * database default applies.
     */
    protected static String insertSelectiveSql(String table, Object record) {
        SQL sql = new SQL().INSERT_INTO(table);
        BeanWrapper bean = new BeanWrapperImpl(record);
        for (String property : nonNullProperties(bean)) {
            sql.VALUES(column(property), "#{" + property + "}");
        }
        return sql.toString();
    }

    /**
     * @param prefix 参数前缀，如 "record."
     * @param key 不更新的属性（主键），可为 null
     */
    protected static SQL updateSelectiveSql(String table, Object record, String prefix, String key) {
        SQL sql = new SQL().UPDATE(table);
        BeanWrapper bean = new BeanWrapperImpl(record);
        for (String property : nonNullProperties(bean)) {
            // A null key matches no property, so every non-null property is set. Skipping the key
            // keeps the primary key out of SET; it is used only in the caller's WHERE.
            if (!property.equals(key)) {
                sql.SET(column(property) + " = #{" + prefix + property + "}");
            }
        }
        return sql;
    }

    protected static String selectByExampleSql(String table, BaseExample<?> example) {
        SQL sql = applyWhere(new SQL().SELECT("*").FROM(table), example, "");
        if (example != null && example.getOrderByClause() != null) {
            sql.ORDER_BY(example.getOrderByClause());
        }
        return sql.toString();
    }

    /**
     * @param prefix 参数前缀，Example 作为 @Param("example") 传入时为 "example."
     */
    protected static SQL applyWhere(SQL sql, BaseExample<?> example, String prefix) {
        if (example == null) {
            return sql;
        }
        StringBuilder where = new StringBuilder();
        List<? extends BaseExample.GeneratedCriteria> oredCriteria = example.getOredCriteria();
        // Placeholders point back into the example by index: i=1, j=0 with prefix example. gives
        // #{example.oredCriteria[1].criteria[0].value}. Empty groups are skipped without
        // renumbering, so the indexes still match the list MyBatis reads.
        for (int i = 0; i < oredCriteria.size(); i++) {
            List<BaseExample.Criterion> criteria = oredCriteria.get(i).getCriteria();
            if (criteria.isEmpty()) {
                continue;
            }
            where.append(where.length() == 0 ? "(" : " or (");
            for (int j = 0; j < criteria.size(); j++) {
                BaseExample.Criterion criterion = criteria.get(j);
                where.append(j == 0 ? "" : " and ").append(criterion.getCondition());
                // Conditions added without a value, such as is null, get no placeholder.
                if (!criterion.isNoValue()) {
                    where.append(String.format(" #{%soredCriteria[%d].criteria[%d].value}", prefix, i, j));
                }
            }
            where.append(')');
        }
        // With a null example or no non-empty group, no WHERE is added, so the statement covers
        // every row of the table.
        if (where.length() > 0) {
            sql.WHERE(where.toString());
        }
        return sql;
    }

    private static String column(String property) {
        return property.replaceAll("([A-Z])", "_$1").toUpperCase();
    }

    private static List<String> nonNullProperties(BeanWrapper bean) {
        List<String> properties = new ArrayList<>();
        for (PropertyDescriptor descriptor : bean.getPropertyDescriptors()) {
            // Requiring a setter drops read-only properties such as class, which comes from
            // getClass.
            if (descriptor.getWriteMethod() != null && bean.getPropertyValue(descriptor.getName()) != null) {
                properties.add(descriptor.getName());
            }
        }
        return properties;
    }
}
