/*
 * Holds the settings for one grouping field: its name and comment, data type, case conversion,
 * substring cutting and date grouping, each with a default set where it is declared. The accessors
 * only read and store fields, and the class applies none of these rules itself. A new instance
 * therefore describes a String field taken whole, with no case change, no cutting and raw date
 * values.
 */
package com.zenronix.datakbase.ds.pojo;

/**
 * There is no explicit constructor, so the implicit no-argument one yields the defaults below.
 */
public class GroupField {
    /**
     * 字段注释
     */
    String colComment;
    /**
     * 字段名称
     */
    String colName;

    /**
     * 字段类型，1.Number，2.String，3.Date
     * 默认为2
     */
    int dataType = 2;
    /**
     * 大小写，0.不处理，1.转为大写，2.转为小写
     * 默认为0
     */
    int upperCase = 0;

    /**
     * 是否用于截取
     * 默认为false
     */
    boolean cutOut = false;

    /**
     * 截取方式，1.逆序，2.顺序,3.指定长度
     * 默认为1
     */
    int cutOutType = 1;

    /**
     * 截取开始位置（从0开始）；
     * 正序：字符串序号小的位置开始，最小值为0，
     * 逆序：字符串序号大的位置开始（默认为0），最小值为0
     * 默认为0
     */
    int cutOutStartIndex = 0;

    /**
     * 截取结束位置（从1开始）；
     * 正序：字符串序号小的位置开始，最大值为字符串长度，
     * 逆序：字符串序号大的位置开始，最小值为1，
     * 也可以按照从0到字符串长度按逆序计算，最大值为字符串长度-1（可能更好理解）；
     * 默认为99
     */
    int cutOutEndIndex = 99;

    /**
     * 截取长度，0表示全部，1表示1个字符，以此类推
     * 默认为0
     */
    int cutOutLength = 0;

    /**
     * 日期格式，默认为%Y%m%d %H:%i:%s
     */
    String dateFormat = "%Y%m%d %H:%i:%s";

    /**
     * 维度分组类型，0.原值，1.半年，2.季度，3.月，4.周，5.日，6.时， 默认为0
     */
    int dateFormatType = 0;

    public String getColComment() {
        return colComment;
    }

    public void setColComment(String colComment) {
        this.colComment = colComment;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Accepts any int; nothing here limits it to the documented codes 1 to 3.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getUpperCase() {
        return upperCase;
    }

    /**
     * Stores any int without checking it against the codes 0 to 2.
     */
    public void setUpperCase(int upperCase) {
        this.upperCase = upperCase;
    }

    public boolean isCutOut() {
        return cutOut;
    }

    public void setCutOut(boolean cutOut) {
        this.cutOut = cutOut;
    }

    public int getCutOutType() {
        return cutOutType;
    }

    public void setCutOutType(int cutOutType) {
        this.cutOutType = cutOutType;
    }

    public int getCutOutStartIndex() {
        return cutOutStartIndex;
    }

    /**
     * Start and end are stored independently; nothing checks that start is below end.
     */
    public void setCutOutStartIndex(int cutOutStartIndex) {
        this.cutOutStartIndex = cutOutStartIndex;
    }

    public int getCutOutEndIndex() {
        return cutOutEndIndex;
    }

    public void setCutOutEndIndex(int cutOutEndIndex) {
        this.cutOutEndIndex = cutOutEndIndex;
    }

    public int getCutOutLength() {
        return cutOutLength;
    }

    public void setCutOutLength(int cutOutLength) {
        this.cutOutLength = cutOutLength;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * The default pattern uses %-prefixed tokens, not SimpleDateFormat letters; this setter stores
     * whatever string it is given.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getDateFormatType() {
        return dateFormatType;
    }

    /**
     * Stores any int; nothing limits it to the documented codes 0 to 6.
     */
    public void setDateFormatType(int dateFormatType) {
        this.dateFormatType = dateFormatType;
    }
}
