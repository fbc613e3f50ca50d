/*
 * Creates the app's SQLite file and its user, recommend and message tables from the names in
 * ColumDef when the file is first opened. DBManager builds one of these and asks it for a writable
 * database, which is what makes the framework call onCreate.
 */
package com.zenralix.quicke.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private Context mContext;

	public DBHelper(Context context) {
		// A null cursor factory gives the default cursors; the framework compares DB_VERSION with
		// the stored version to decide whether onUpgrade runs.
		super(context, ColumDef.DB_NAME, null, ColumDef.DB_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("TAG", "Create*****SQLiteDatabase*************");
		// IF NOT EXISTS lets this run without error on a file whose tables are already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ColumDef.DB_TABLE_USER
				+ "(" + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY"
				+ " AUTOINCREMENT," + ColumDef.USER_TEL
				+ " TEXT UNIQUE ON CONFLICT FAIL," + ColumDef.USER_APIKEY
				+ " TEXT DEFAULT NULL" + ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ ColumDef.DB_TABLE_RECOMMEND + "(" + BaseColumns._ID
				+ " INTEGER NOT NULL PRIMARY KEY"
				+ " AUTOINCREMENT," + ColumDef.RECOMMEND_CODE
				+ " TEXT UNIQUE ON CONFLICT FAIL," + ColumDef.RECOMMEND_STATUS
				+ " TEXT DEFAULT NULL" + ");");
		// Every message column is nullable TEXT, date included, so dates sort and compare as
		// strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ColumDef.DB_TABLE_MESSAGE
				+ "(" + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY"
				+ " AUTOINCREMENT," + ColumDef.MESSAGE_CONTENT
				+ " TEXT DEFAULT NULL," + ColumDef.MESSAGE_TITLE
				+ " TEXT DEFAULT NULL," + ColumDef.MESSAGE_DATE
				+ " TEXT DEFAULT NULL," + ColumDef.MESSAGE_PID
				+ " TEXT DEFAULT NULL," + ColumDef.MESSAGE_TYPE
				+ " TEXT DEFAULT NULL," + ColumDef.MESSAGE_STATUS
				+ " TEXT DEFAULT NULL" + ");");
	}

	/**
	 * Empty body: when DB_VERSION is raised the framework calls this, and no table is altered or
	 * recreated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
