/*
 * Shared names for the SQLite database file, its schema version and the tables and columns that
 * DBHelper builds and DBManager callers query by.
 */
package com.zenralix.quicke.db;

public class ColumDef {
	// 数据库名
	public static final String DB_NAME = "hangdlDB.db";
	/**
	 * DBHelper passes only DB_NAME and DB_VERSION to the framework; this path plays no part there.
	 */
	public static final String DB_PATH = "area";
	// 数据库版本
	public static final int DB_VERSION = 1;
	// 版本定义
	public static int oldVersion = -1;

	/* 用户表 */
	public static final String DB_TABLE_USER = "t_user";
	/**
	 * DBHelper declares this column UNIQUE ON CONFLICT FAIL, so each phone value can appear in
	 * only one row.
	 */
	public static final String USER_TEL = "tel";
	public static final String USER_APIKEY = "apikey";

	/* 推荐表 */
	public static final String DB_TABLE_RECOMMEND = "t_recommend";
	/**
	 * Also declared unique, so a second row with the same code fails to insert.
	 */
	public static final String RECOMMEND_CODE = "code";
	public static final String RECOMMEND_STATUS = "status";

	/* 消息表 */
	public static final String DB_TABLE_MESSAGE = "t_message";
	public static final String MESSAGE_TITLE = "title";
	public static final String MESSAGE_CONTENT = "content";
	public static final String MESSAGE_DATE = "date";
	public static final String MESSAGE_PID = "pid";
	public static final String MESSAGE_TYPE = "type";
	/**
	 * Shares the column name "status" with RECOMMEND_STATUS, but the two live in separate tables.
	 */
	public static final String MESSAGE_STATUS = "status";

}
