/*
 * Turns JPA entities into a SQL script of INSERT statements and appends it to a file. loadData
 * fetches rows by id through the given repository, and dataToInsertSql builds one statement per
 * row. The column list comes from @Column fields on the template entity, and the values come from
 * the getters of each row's own declared fields. When a sequence name is given, a row for the
 * sequence table goes last. writerFile then appends every statement to the target file, creating
 * the file and its directories first when they are missing.
 */
package com.zenronix.datakbase.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

import java.util.Base64;

@Service
public class DataToScriptService {

    private static final Logger log = LoggerFactory.getLogger(DataToScriptService.class);
    /**
     * @param filePath       目录文件的物理路径 ex:D:/Codes/datak/datak-simulation/src/main/resources/db/dataK/DatakDataInit.sql
     * @param entity         jpa实体单例 ex:PrdCategory.class.newInstance()
     * @param ids            查询条件 in的id
     * @param jpaRepository  jpa的repository Ex:PrdCategoryRepository
     * @param sequenceName   序列名称 Ex:SEQUENCE_EPC_ID
     * @param seqValue       序列初始值
     */
    public String loadData(String filePath, Object entity, List ids, JpaRepository jpaRepository, String sequenceName,int seqValue) throws IOException {
        // 1准备sql集合
        List dataList = jpaRepository.findAllById(ids);
        // Each element is one complete INSERT for one fetched entity, ending in CRLF, in the order
        // findAllById returns them.
        List<String> sqlLists = dataToInsertSql(entity, dataList);
        sqlLists.forEach(s-> log.info(s));
        // 2如果sql集合不为空,写入目录文件
        if (null != sqlLists && !sqlLists.isEmpty()) {
            // 有序列,则先初始化序列的value,注意:每个序列只能初始化一个值
            if (StringUtils.isNotBlank(sequenceName)) {
                // The sequence row is added after all data rows, so in the script it follows the
                // inserts.
                this.initSequence(sqlLists, sequenceName,seqValue);
            }
            // The file is opened in append mode, so repeated calls build up one script.
            writerFile(filePath, sqlLists);
        } else {
            log.warn("未获取到数据,不执行写入文件操作");
        }
        // The given path is returned whether or not anything was written.
        return filePath;
    }

    /**
     * @param entity  实体
     * @param datas   对象
     * @return insert sql集合
     * @description 对象写入数据库sql
     */
    private List<String> dataToInsertSql(Object entity, List datas) throws RuntimeException {

        // 获取table名称
        Table table = entity.getClass().getAnnotation(Table.class);
        // The prefix is built once from the template entity and shared by every row; without
        // @Table it stays empty and each row is just its bracketed values.
        StringBuilder sql = new StringBuilder();
        if (null != table) {
            sql.append("INSERT INTO ");
            sql.append(table.name());
            // 获取column名称
            List<String> columns = new ArrayList<>();
            // Only @Column fields declared directly on the class are read, in declaration order;
            // inherited fields are not scanned.
            for (Field field : entity.getClass().getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (null != column) {
                    columns.add(column.name());
                }
            }
            // For example, table T with columns A and B gives "INSERT INTO T (A,B) \n\tVALUES ".
            sql.append(" (").append(StringUtils.join(columns, ",")).append(")")
                    .append(" \n\tVALUES ");
        }
        return (List<String>) datas.stream().map((data) -> {
            // 获取值
            List<String> rowVals = new ArrayList<>();
            // Values are matched to the columns above by position, so both rely on the same field
            // order.
            for (Field field : data.getClass().getDeclaredFields()) {
                // 跳过非表字段和serialVersionUID
                try {
                    Transient ts = field.getAnnotation(Transient.class);
                    if (null != ts) {
                        log.warn("[{}]非表字段跳过", field.getName());
                    } else if (!encoderByMd5("serialVersionUID").equals(encoderByMd5(field.getName()))) {
                        Method method = data.getClass().
                                getMethod("get" + toUpperCaseFirstOne(field.getName()));
                        Object val = method.invoke(data);
                        if (null == val) {
                            rowVals.add("null");
                        } else {
                            if (val instanceof java.lang.Number) {
                                // Numbers are written bare, so 12.5 stays 12.5.
                                rowVals.add(val.toString());
                            } else if (val instanceof java.util.Date) {
                                // Dates are written as their toString text inside quotes, with no
                                // escaping.
                                rowVals.add("'" + val + "'");
                            } else {
                                // Single quotes are doubled to escape them, so O'Brien becomes
                                // 'O''Brien'.
                                rowVals.add("'" + val.toString().replace("'", "''") + "'");
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // 取不到字段值时该行的值会少于列，不写出错误的sql
                    throw new RuntimeException("[" + field.getName() + "]取值失败", e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("[" + field.getName() + "]取值失败", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("[" + field.getName() + "]取值失败", e);
                } catch (NoSuchAlgorithmException e) {
                    // A digest failure only prints the stack trace, and that field is left out of
                    // the row.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            // For example, the prefix plus "(1,'a',null);\r\n".
            return sql.toString() + "(" + StringUtils.join(rowVals, ",") + ");\r\n";
        }).collect(Collectors.toList());
    }

    /**
     * @param filePath 文件物理路径
     * @param dataVals 有序数据集合
     * @description 逐行写入文件
     */
    private void writerFile(String filePath, List<String> dataVals) throws IOException {
        Path path = Paths.get(filePath);
        File dest = new File(filePath);
        // A bare file name such as "x.sql" has no parent, so it is rejected before anything is
        // created.
        File dir = dest.getParentFile();
        if (null == dir) {
            log.error("dir is error");
            log.error(filePath);
            throw new IOException("创建数据库文件存放目录失败");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!Files.exists(path)) {
            try {
                // The file is created here because the writer below is opened with APPEND alone,
                // which needs an existing file.
                Files.createFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(path, StandardOpenOption.APPEND)){
            dataVals.forEach((d) -> {
                try {
                    // A failed write is printed, and the remaining statements are still written.
                    bufferedWriter.write(d);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            bufferedWriter.flush();
            // The count is the list size, which includes any sequence row.
            log.info("成功写入[{}]行数据到文件[{}]中", dataVals.size(), filePath);
        }

    }

    /**
     * The first character is capitalised only when it is not already upper case, so "name" becomes
     * "Name"; an empty string fails at charAt(0).
     */
    public static String toUpperCaseFirstOne(String s) {
        if (Character.isUpperCase(s.charAt(0)))
            return s;
        else
            return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The MD5 digest of the UTF-8 bytes is Base64-encoded; equal inputs give equal outputs, which
     * is all the caller relies on.
     */
    private String encoderByMd5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        //确定计算方法
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        Base64.Encoder base64en = Base64.getEncoder();
        //加密后的字符串
        return base64en.encodeToString(md5.digest(str.getBytes("utf-8")));
    }

    /**
     * @param initSqls       sql集合
     * @param sequenceName   sql序列名称
     * @param attributeValue 要初始化的值
     * @description 初始化序列
     */
    private void initSequence(List<String> initSqls, String sequenceName, int attributeValue) {
        // For example, SEQ with value 100 gives VALUES('SEQ',100,1); the increment is always 1,
        // and unlike the data rows this statement has no trailing line break.
        String sql = "INSERT INTO datak_base_sequence(name,current_value,increment) \r\n" +
                "\tVALUES('" + sequenceName.replace("'", "''") + "'," + attributeValue + ",1);";
        initSqls.add(sql);
    }
}
