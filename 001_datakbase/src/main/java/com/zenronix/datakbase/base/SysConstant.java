/*
 * Shared integer codes: result flags, view share scopes, aggregation types and operation types.
 * The share scope fields are static but not final, so they are not compile-time constants and
 * cannot serve as switch case labels.
 */
package com.zenronix.datakbase.base;

/**
 * Desicription: 系统常量类
 */
public class SysConstant {
    public static final int SUCCESS = 1;
    /**
     * ExceptionHandlerAdvice writes this same value, 0, as the literal flag it sends on failure.
     */
    public static final int ERROR = 0;

    /**
     * 1 仅本人
     */
    public static  int SHARE_TO_ONE = 1;
    /**
     * 3 指定人员
     */
    public static  int SHARE_TO_OTHER = 3;
    /**
     * 2 所有人
     */
    public static  int SHARE_TO_ALL = 2;
    // 汇总方式
    public static final int TOTALTYPE_NULL = 0;
    /**
     * Together with TOTALTYPE_NULL at 0, the aggregation codes run from 0 to 6 with no gaps.
     */
    public static final int TOTALTYPE_SUM = 1;
    public static final int TOTALTYPE_COUNT = 2;
    public static final int TOTALTYPE_AVG = 3;
    public static final int TOTALTYPE_MAX = 4;
    public static final int TOTALTYPE_MIN = 5;
    public static final int TOTALTYPE_DISCOUNT = 6;

    /**
     * Operation codes run from 1 to 16. Each name holds only its number, so the trailing comments
     * are what give each code its meaning.
     */
    public static final int OPRATE_1 = 1; // 下线
    public static final int OPRATE_2 = 2; // 发布上线
    public static final int OPRATE_3 = 3; // 删除
    public static final int OPRATE_4 = 4; // 编辑
    public static final int OPRATE_5 = 5; // 上传视图
    public static final int OPRATE_6 = 6; // 下载视图
    public static final int OPRATE_7 = 7; // 新增数据集
    public static final int OPRATE_8 = 8; // 编辑数据集
    public static final int OPRATE_9 = 9; // 分享数据集（给指定人/其他人）
    public static final int OPRATE_10 = 10; // 删除数据集
    public static final int OPRATE_11 = 11; // 新增维度
    public static final int OPRATE_12 = 12; // 编辑维度
    public static final int OPRATE_13 = 13; // 删除维度
    public static final int OPRATE_14 = 14; // 查看
    public static final int OPRATE_15 = 15; // 判断失败
    public static final int OPRATE_16 = 16; // 高访
}
