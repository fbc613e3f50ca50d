/*
 * Thin wrapper over one writable SQLite connection opened in the constructor and shared by every
 * method until closeDB. insert and update catch exceptions and return -1, while add, query and
 * delete let them reach the caller.
 */
package com.zenralix.quicke.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		try {
			helper = new DBHelper(context);
			// If opening throws, the exception is only printed and db stays null, so later calls
			// fail; insert and update turn that into -1.
			db = helper.getWritableDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// 插入
	public long insert(String table,ContentValues values){
		// -1 also matches what SQLiteDatabase.insert returns when a row is not written.
		long rowId = -1;
		try {
			rowId = db.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	public void add(String sql) {
		// Without setTransactionSuccessful, endTransaction rolls back, so a failing statement
		// leaves no partial change.
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 查询
	public Cursor query(String sql, String[] selectionArgs) {
		// The caller owns the returned Cursor and must close it.
		Cursor c = db.rawQuery(sql, selectionArgs);
		return c;
	}

	// 修改
	public int update(String table,ContentValues values,String whereClause,String[] whereArgs){
		// -1 marks a failure, kept apart from 0, which means no row matched.
		int rows = -1;
		try {
			rows = db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}
	
	public void delete(String table, String whereClause, String[] whereArgs) {
		db.delete(table, whereClause, whereArgs);
	}

	// 关闭数据库
	public void closeDB() {
		// After this the shared connection cannot be reused; a new DBManager must be built.
		db.close();
	}

}
