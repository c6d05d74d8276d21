/*
 * Builds the on-device SQLite schema: one table of tracked orders and one table of user settings,
 * both named by constants in ExpressDatabase. SQLiteOpenHelper calls onCreate only when the
 * database file does not exist yet. That path also sets App.firstRun, so other code can detect
 * that the schema was just created.
 */
package com.dalvelix.express.common.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvelix.express.App;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	/**
	 * Runs once per fresh database file, so the column set and defaults here are what every later
	 * ExpressDatabase query relies on.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		App.logDebug("create Database------------->");
		// UNIQUE (orderId) makes a second insert with the same key fail, so callers must choose
		// between insert and update themselves, as ExpressDatabase.saveOrder does by checking
		// first; flags are smallint 0 or 1, and the times default to 0.
		String my_express = "CREATE TABLE " + ExpressDatabase.TABLE_EXPRESS + " ("
				+ "  id integer PRIMARY KEY AUTOINCREMENT," 
				+ "  orderId varchar,"
				+ "  companyId varchar," 
				+ "  code varchar," 
				+ "  jsonStr varchar," 
				+ "  note varchar,"
				+ "  addTime bigint DEFAULT(0)," 
				+ "  updateTime bigint DEFAULT(0)," 
				+ "  isChecked smallint DEFAULT(0),"
				+ "  isDel smallint DEFAULT(0),"
				+ "  delTime bigint DEFAULT(0),"
				+ "  isModified smallint DEFAULT(0),"
				+ "  modifiedTime bigint DEFAULT(0),"
				+ "  UNIQUE (orderId)" 
				+ ");";

		db.execSQL(my_express);
		
		// user_info holds a single row: ExpressDatabase updates it with no WHERE clause and
		// inserts the row only when getUserInfo finds the table empty.
		String user_info = "CREATE TABLE "+ ExpressDatabase.TABLE_USER_INFO + " ("
				+ "  id integer PRIMARY KEY AUTOINCREMENT,"
				+ "  account varchar,"
				+ "  selfInfo varchar,"
				+ "  companys varchar,"
				+ "  traceSetting varchar,"
				+ "  otherSetting varchar," 
				+ "  expand varchar" + ");";
		db.execSQL(user_info);
		
		
		App.firstRun = true;
	}

	/**
	 * Leaves the schema as it is and only writes a log line.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		App.logDebug("upgrade Database------------->");

	}

}
