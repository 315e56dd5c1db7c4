package com.zenronix.datakbase.ds.base;

/**
 * 项目常量
 * @desc  Project Constant
 */
public class SysConstant {
	/**
	 * 成功
	 */
	public static final int SUCCESS = 1;
	/**
	 * 失败
	 */
	public static final int ERROR = 0;

	/**
	 * 资源共享方式：本方或配对方可见
	 */
	public static int SHARE_TO_ONE = 1;

	/**
	 * 资源共享方式：公开(全国)可见
	 */
	public static int SHARE_TO_OTHER = 3;

	/**
	 * 资源共享方式：本方与全国可见
	 */
	public static int SHARE_TO_ALL = 2;

	/**
	 * 图表汇总类型：不汇总
	 */
	public static final int TOTALTYPE_NULL = 0;

	/**
	 * 图表汇总类型：求和
	 */
	public static final int TOTALTYPE_SUM = 1;

	/**
	 * 图表汇总类型：数量统计
	 */
	public static final int TOTALTYPE_COUNT = 2;

	/**
	 * 图表汇总类型：计算平均值
	 */
	public static final int TOTALTYPE_AVG = 3;

	/**
	 * 图表汇总类型：求最大值
	 */
	public static final int TOTALTYPE_MAX = 4;

	/**
	 * 图表汇总类型：求最小值
	 */
	public static final int TOTALTYPE_MIN = 5;

	/**
	 * 图表汇总类型：第一条
	 */
	public static final int TOTALTYPE_DISCOUNT = 6;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： 等于
	 */
	public static final int OPRATE_1 = 1;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： 不等于
	 */
	public static final int OPRATE_2 = 2;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： 大于
	 */
	public static final int OPRATE_3 = 3;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： 大于等于
	 */
	public static final int OPRATE_4 = 4;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： 小于
	 */
	public static final int OPRATE_5 = 5;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： 小于等于
	 */
	public static final int OPRATE_6 = 6;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： like
	 */
	public static final int OPRATE_7 = 7;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： not like
	 */
	public static final int OPRATE_8 = 8;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： in
	 */
	public static final int OPRATE_9 = 9;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： not in
	 */
	public static final int OPRATE_10 = 10;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： is null
	 */
	public static final int OPRATE_11 = 11;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： is not null
	 */
	public static final int OPRATE_12 = 12;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： between
	 */
	public static final int OPRATE_13 = 13;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： like左
	 */
	public static final int OPRATE_14 = 14;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： like右
	 */
	public static final int OPRATE_15 = 15;

	/**
	 * 报表、图表、仪表盘、页面里，图表、仪表盘筛选条件的运算符操作类型： not between
	 */
	public static final int OPRATE_16 = 16;

	/**
	 * 时间维度格式
	 */
	public static final String[] DATEFORMAT = { "%Y年%m月%d日", "%Y-%m-%d", "%Y年%m月", "%Y-%m", "%Y年", "%Y" };

	/**
	 * 时间维度格式(Oracle)
	 */
	public static final String[] ORACLEDATEFORMAT = { "yyyy\"年\"mm\"月\"dd\"日\"", "YYYY-MM-DD", "YYYY\"年\"MM\"月\"",
			"YYYY-MM", "YYYY\"年\"", "YYYY" };

	/**
	 * 数据库类型：mysql
	 */
	public static final String DB_TYPE_MYSQL = "mysql";
	
	/**
	 * 数据库类型：oracle
	 */
	public static final String DB_TYPE_ORACLE = "oracle";
	
	/**
	 * 数据库类型：h2
	 */
	public static final String DB_TYPE_H2 = "h2";
	
	/**
	 * 数据库类型：ES
	 */
	public static final String DB_TYPE_ES = "elasticsearch";
}
