/*
 * Parses uploaded xls/xlsx workbooks and loads their rows into an H2 table, either in the Excel
 * database from BaseConfig or in a file data source's own database. checkSheetName and
 * mergerColumn read a workbook to offer sheet names and a column list with guessed types, and
 * checkTable compares that list with an existing table in the Excel database. ImportExcelByAsync
 * then passes the same CheckInfo to importExcel on the pooled executor. The executor is built
 * after injection and shut down on destroy, and the parsing code shares one DataFormatter per
 * thread. Import results go to the log and, for a file data source, to its import tasks.
 */
package com.zenronix.datakbase.ds.service.impl;

import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.model.ExcelColumn;
import com.zenronix.datakbase.ds.base.BaseConfig;
import com.zenronix.datakbase.ds.dao.DatakDataSourceRepository;
import com.zenronix.datakbase.ds.model.DatakDataSource;
import com.zenronix.datakbase.ds.model.ImportTask;
import com.zenronix.datakbase.ds.pojo.ColumnVo;
import com.zenronix.datakbase.ds.service.DataSourceH2Service;
import com.zenronix.datakbase.ds.service.FileUploadAnalysisService;
import com.zenronix.datakbase.ds.service.ImportTaskService;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Excel（xls、xlsx）文件数据源的解析与导入，数据写入Excel数据库（H2）
 */
@Service("fileUploadAnalysisService")
public class FileUploadAnalysisServiceImpl implements FileUploadAnalysisService {
    private static final Logger log = LoggerFactory.getLogger(FileUploadAnalysisServiceImpl.class);

    /** 列类型：文本 */
    public static final int TYPE_TEXT = 1;
    /** 列类型：数字 */
    public static final int TYPE_NUMBER = 2;
    /** 导入任务状态：导入成功（启动时会重新导入） */
    public static final int STATE_SUCCESS = 2;
    /** 导入任务状态：导入失败 */
    public static final int STATE_FAIL = 3;
    /** 文件数据源类型 */
    private static final int DS_TYPE_FILE = 2;

    @Autowired
    private BaseConfig baseConfig;
    @Autowired
    private DatakDataSourceRepository datakDataSourceRepository;
    @Autowired
    private ImportTaskService importTaskService;
    @Autowired
    private DataSourceH2Service dataSourceH2Service;

    /** DataFormatter非线程安全，每个线程各用一个 */
    private final ThreadLocal<DataFormatter> formatter = ThreadLocal.withInitial(DataFormatter::new);

    private ThreadPoolExecutor executor;

    /**
     * Runs after field injection, so baseConfig is already set; pool sizes, keep-alive and queue
     * bound all come from it. No rejection handler is given, so with the default policy execute
     * throws once all threads are busy and the bounded queue is full.
     */
    @PostConstruct
    public void initPool() {
        executor = new ThreadPoolExecutor(baseConfig.getCorePoolSize(), baseConfig.getMaxPoolSize(),
                baseConfig.getKeepAliveSeconds(), TimeUnit.SECONDS, new LinkedBlockingQueue<>(baseConfig.getQueueCapaCity()));
    }

    /**
     * shutdown refuses new imports but lets queued and running ones finish; it does not wait for
     * them.
     */
    @PreDestroy
    public void shutdownPool() {
        executor.shutdown();
    }

    @Override
    public List<String> checkSheetName(String filePath) throws Exception {
        List<String> names = new ArrayList<>();
        // Sheets are listed in workbook order, so a name's position in this list is the index that
        // mergerColumn and the import pass to getSheetAt.
        try (Workbook workbook = WorkbookFactory.create(new File(filePath))) {
            workbook.forEach(sheet -> names.add(sheet.getSheetName()));
        }
        return names;
    }

    @Override
    public CheckInfo mergerColumn(String filePath, List<Integer> sheetIndex, Boolean isMerge) throws Exception {
        //不合并时只取第一个sheet，未选sheet时同导入取第一个sheet
        List<Integer> sheets = Boolean.TRUE.equals(isMerge) ? sheetIndex
                : null == sheetIndex || sheetIndex.isEmpty() ? Collections.singletonList(0) : sheetIndex.subList(0, 1);
        // With isMerge false, sheetIndex [2, 0] becomes [2] and null or empty becomes [0]; with
        // isMerge true, [2, 0] is used as given. Keyed by trimmed header text, the LinkedHashMap
        // keeps columns in first-seen order across merged sheets.
        Map<String, ExcelColumn> columns = new LinkedHashMap<>();
        try (Workbook workbook = WorkbookFactory.create(new File(filePath))) {
            for (Integer index : sheets) {
                Sheet sheet = workbook.getSheetAt(index);
                // The header is the sheet's first physical row, and the type sample is the row
                // directly after it; when that row is missing every column becomes TYPE_TEXT.
                Row header = sheet.getRow(sheet.getFirstRowNum());
                Row firstRow = sheet.getRow(sheet.getFirstRowNum() + 1);
                for (Cell cell : header) {
                    String name = formatter.get().formatCellValue(cell).trim();
                    // Blank headers and names already seen, in this sheet or an earlier merged
                    // one, are skipped, so the first sheet that uses a name decides its type and
                    // order.
                    if (name.isEmpty() || columns.containsKey(name)) {
                        continue;
                    }
                    ExcelColumn column = new ExcelColumn();
                    column.setName(name);
                    column.setColumnName(name);
                    // Order is the number of columns kept so far; for example, headers "id", "",
                    // "name" get orders 0 and 1.
                    column.setOrder(columns.size());
                    //按第一行数据判断列类型
                    Object value = null == firstRow ? null : cellValue(firstRow.getCell(cell.getColumnIndex()));
                    // Only a Double from cellValue yields TYPE_NUMBER, meaning a plain number or a
                    // formula with a numeric cached result that is not date-formatted. Dates, text
                    // and empty sample cells yield TYPE_TEXT.
                    column.setType(value instanceof Double ? TYPE_NUMBER : TYPE_TEXT);
                    columns.put(name, column);
                }
            }
        }
        CheckInfo checkInfo = new CheckInfo();
        checkInfo.setSheetIndex(new ArrayList<>(sheets));
        checkInfo.setColumns(new ArrayList<>(columns.values()));
        return checkInfo;
    }

    @Override
    public void ImportExcelByAsync(String filePath, CheckInfo checkInfo, String tableName, String currentUser,
                                   List<ColumnVo> colList, List<ColumnVo> keyStringColumnVOS) throws Exception {
        // Checked before submitting, so a missing file fails the caller at once; every later
        // failure happens on a pool thread and is only logged.
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException("导入文件不存在：" + filePath);
        }
        //tableName为文件数据源id时，表名为数据源的port
        DatakDataSource ds = NumberUtils.isDigits(tableName)
                ? datakDataSourceRepository.findById(Integer.valueOf(tableName)).orElse(null) : null;
        // Example: "15" looks up data source 15, and if it has type 2 its port becomes the table
        // name and it is passed on, so the import uses its connection and updates its tasks.
        // "sales", or an id whose data source has another type, keeps tableName as a table in the
        // Excel database.
        if (null != ds && !Integer.valueOf(DS_TYPE_FILE).equals(ds.getType())) {
            ds = null;
        }
        // Copied to an effectively final local so the lambda can capture it.
        DatakDataSource dataSource = ds;
        String table = null == ds ? tableName : ds.getPort();
        executor.execute(() -> importExcel(filePath, checkInfo, dataSource, table));
    }

    @Override
    public Map checkTable(String tableName, CheckInfo checkInfo) throws Exception {
        Map<String, Object> result = new HashMap<>();
        // getConn(null) means the check always runs against the Excel database, never against a
        // file data source's database.
        try (Connection conn = getConn(null)) {
            List<String> dbColumns = tableColumns(conn, tableName);
            // File column names are uppercased before comparison with the names read from
            // information_schema; for example, file column "amount" matches table column "AMOUNT".
            List<String> fileColumns = checkInfo.getColumns().stream()
                    .map(c -> c.getColumnName().toUpperCase()).collect(Collectors.toList());
            //表中有、文件中没有的列
            List<ExcelColumn> lostList = new ArrayList<>();
            for (String name : dbColumns) {
                if (!fileColumns.contains(name)) {
                    ExcelColumn column = new ExcelColumn();
                    column.setName(name);
                    column.setColumnName(name);
                    lostList.add(column);
                }
            }
            // A missing table is detected by having no columns; in that case lostList is empty and
            // moreList is forced empty.
            result.put("isExist", !dbColumns.isEmpty());
            result.put("lostList", lostList);
            //文件中有、表中没有的列
            result.put("moreList", dbColumns.isEmpty() ? Collections.emptyList() : checkInfo.getColumns().stream()
                    .filter(c -> !dbColumns.contains(c.getColumnName().toUpperCase())).collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * 导入：按checkInfo建表（已存在则重建）或清空表，表不存在时建表，再插入所选sheet的数据行；
     * 只插入表中存在的列，结果（状态、条数）记录到数据源对应的导入任务
     */
    private void importExcel(String filePath, CheckInfo checkInfo, DatakDataSource ds, String table) {
        int count = 0;
        boolean success = false;
        try (Workbook workbook = WorkbookFactory.create(new File(filePath)); Connection conn = getConn(ds)) {
            // The inserts are made permanent by the single commit after the batch.
            conn.setAutoCommit(false);
            boolean exist = !tableColumns(conn, table).isEmpty();
            try (Statement st = conn.createStatement()) {
                // With createTable set, an existing table is dropped and rebuilt from checkInfo. A
                // missing table is created even when createTable is false. Otherwise clearTable
                // deletes all rows, and with neither flag the rows are appended.
                if (checkInfo.isCreateTable() && exist) {
                    st.execute("drop table " + quote(table));
                }
                if (checkInfo.isCreateTable() || !exist) {
                    // Example: a text column name and a number column amount give create table `t`
                    // (`name` varchar, `amount` double).
                    st.execute(checkInfo.getColumns().stream()
                            .map(c -> quote(c.getColumnName()) + " " + (Integer.valueOf(TYPE_NUMBER).equals(c.getType()) ? "double" : "varchar"))
                            .collect(Collectors.joining(", ", "create table " + quote(table) + " (", ")")));
                } else if (checkInfo.isClearTable()) {
                    st.execute("delete from " + quote(table));
                }
            }
            // Read again after any create, so only columns present in the table are inserted. File
            // columns missing from an existing table are dropped, and table columns absent from
            // the file are left unset.
            List<String> dbColumns = tableColumns(conn, table);
            List<ExcelColumn> columns = checkInfo.getColumns().stream()
                    .filter(c -> dbColumns.contains(c.getColumnName().toUpperCase())).collect(Collectors.toList());
            // Example: columns name and amount give insert into `t` (`name`, `amount`) values (?,
            // ?).
            String sql = columns.stream().map(c -> quote(c.getColumnName()))
                    .collect(Collectors.joining(", ", "insert into " + quote(table) + " (", ")"))
                    + columns.stream().map(c -> "?").collect(Collectors.joining(", ", " values (", ")"));
            // Same default as mergerColumn: when no sheet is selected, sheet 0 is imported.
            List<Integer> sheets = null == checkInfo.getSheetIndex() || checkInfo.getSheetIndex().isEmpty()
                    ? Collections.singletonList(0) : checkInfo.getSheetIndex();
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (Integer index : sheets) {
                    Sheet sheet = workbook.getSheetAt(index);
                    //按表头名称定位每列所在的单元格
                    Map<String, Integer> position = new HashMap<>();
                    Row header = sheet.getRow(sheet.getFirstRowNum());
                    // Cells are matched by each sheet's own header text, so merged sheets may hold
                    // a column at different indexes. putIfAbsent keeps the leftmost of duplicate
                    // header names, and the lookup below uses getName, not columnName.
                    header.forEach(cell -> position.putIfAbsent(formatter.get().formatCellValue(cell).trim(), cell.getColumnIndex()));
                    // Rows run from just after the header to the last row; a row missing from the
                    // sheet gives all-null values.
                    for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                        Row row = sheet.getRow(r);
                        boolean blank = true;
                        for (int i = 0; i < columns.size(); i++) {
                            Integer cellIndex = position.get(columns.get(i).getName());
                            Object value = null == row || null == cellIndex ? null : cellValue(row.getCell(cellIndex));
                            // blank stays true only when every inserted column is null; such rows
                            // are neither batched nor counted, for example empty rows that carry
                            // only formatting.
                            blank = blank && null == value;
                            ps.setObject(i + 1, value);
                        }
                        if (!blank) {
                            ps.addBatch();
                            count++;
                        }
                    }
                }
                // Rows from all selected sheets go into one batch, executed once.
                ps.executeBatch();
            }
            conn.commit();
            success = true;
            log.info("导入Excel数据完成：文件[{}]，表[{}]，条数{}", filePath, table, count);
        } catch (Exception e) {
            // Any failure, whether in the connection, the DDL or the batch, is logged and leaves
            // success false; count may already be non-zero.
            log.error("导入Excel数据出错：文件[{}]，表[{}]", filePath, table, e);
        }
        // An import into the Excel database has no data source, so there is no task to update.
        if (null == ds) {
            return;
        }
        // Tasks are matched by data source id and by the file path in extra1; every matching task
        // gets the same state and count.
        ImportTask param = new ImportTask();
        param.setDataSourceId(ds.getId());
        param.setExtra1(filePath);
        for (ImportTask task : importTaskService.list(param)) {
            task.setState(success ? STATE_SUCCESS : STATE_FAIL);
            task.setCount(count);
            importTaskService.update(task);
        }
    }

    /**
     * 文件数据源的连接（ip为JDBC URL），无数据源时连接Excel数据库
     */
    private Connection getConn(DatakDataSource ds) throws SQLException {
        // For a data source, its ip field is passed as the URL together with its port, user,
        // password and database name; the Excel database passes null for port and database name. A
        // null connection is turned into an SQLException, so callers' catch blocks handle it.
        Connection conn = null == ds
                ? dataSourceH2Service.getConn(baseConfig.getExcelDbUrl(), null, baseConfig.getExcelDbUserName(), baseConfig.getExcelDbPwd(), null)
                : dataSourceH2Service.getConn(ds.getIp(), ds.getPort(), ds.getUser(), ds.getPasswd(), ds.getDbName());
        if (null == conn) {
            throw new SQLException("连接数据库失败");
        }
        return conn;
    }

    /**
     * 表的列名（大写），表不存在时为空
     */
    private List<String> tableColumns(Connection conn, String table) throws SQLException {
        List<String> columns = new ArrayList<>();
        // Only the PUBLIC schema is searched and the table name is uppercased, so "sales" finds
        // SALES. Ordering by ordinal_position keeps the table's column order in lostList.
        try (PreparedStatement ps = conn.prepareStatement(
                "select column_name from information_schema.columns where table_schema = 'PUBLIC' and table_name = ? order by ordinal_position")) {
            ps.setString(1, table.toUpperCase());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    columns.add(rs.getString(1));
                }
            }
        }
        return columns;
    }

    /**
     * 表名、列名加反引号，其中的反引号双写
     */
    private static String quote(String name) {
        // Example: a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * 单元格的值：数字为Double，其余为显示文本，空为null
     */
    private Object cellValue(Cell cell) {
        if (null == cell) {
            return null;
        }
        // Formula cells are judged by their cached result type and are not evaluated again.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        // Date-formatted numbers skip this branch and come back as their formatted display text.
        if (type == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)) {
            return cell.getNumericCellValue();
        }
        // Strings keep their raw value, and other types use the formatted text. Empty text becomes
        // null, so blank cells count as empty both for the blank-row check and for type detection.
        String text = type == CellType.STRING ? cell.getStringCellValue() : formatter.get().formatCellValue(cell);
        return text.isEmpty() ? null : text;
    }
}
