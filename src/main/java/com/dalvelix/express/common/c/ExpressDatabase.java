/*
 * Wraps the SQLite database of tracked orders and user settings, and opens and closes a connection
 * from DatabaseHelper inside each data method, so no connection is held between calls.
 * Construction purges orders that were soft-deleted more than a week ago. Orders are keyed by
 * orderId, the ExpressItem key. saveOrder checks whether that key exists, then storeOrder maps
 * every column into ContentValues and writeOrder inserts or updates. The shared instance is kept
 * on App, not in a static field here.
 */
package com.dalvelix.express.common.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.dalvelix.express.App;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.settings.UserSettings;

import java.util.ArrayList;

public class ExpressDatabase {
	public final static String TABLE_EXPRESS = "my_express";
	public final static String TABLE_USER_INFO = "user_info";

	private final String dbName = "express.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes SQLiteOpenHelper call DatabaseHelper.onUpgrade
	 * on an existing database.
	 */
	private final int dbVersion = 1;

	private DatabaseHelper dbHelper;

	/**
	 * clearExpired runs straight away, so dbHelper has to be assigned first.
	 */
	private void initHelper() {
		dbHelper = new DatabaseHelper(App.getInstance().getApplicationContext(), dbName, null, dbVersion);
		this.clearExpired();
	}

	public ExpressDatabase() {
		initHelper();
	}

	public static ExpressDatabase getInstance() {
		return App.getInstance().database;
	}

	/**
	 * A count of zero rows for the key marks the item as new; the existence check and the later
	 * write use separate connections.
	 */
	public void saveOrder(final ExpressItem item) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(ExpressDatabase.TABLE_EXPRESS, new String[] { "orderId" }, "orderId=?", new String[] { item.getKey() }, null, null, null);
		boolean isNew = cursor.getCount() <= 0;
		cursor.close();
		db.close();
		storeOrder(item,isNew);
	}

	/**
	 * Writes every order column, for when the whole item may have changed. isNew must match
	 * whether the orderId row exists: inserting an existing key is rejected by the UNIQUE
	 * constraint, and updating a missing key changes nothing.
	 */
	public void storeOrder(final ExpressItem item,boolean isNew) {
		ContentValues values = new ContentValues();
		values.put("orderId", item.getKey());
		values.put("companyId", item.getCompany().code);
		values.put("code", item.getNumber());
		values.put("jsonStr", item.getJsonStr());
		values.put("addTime", item.getAddTime());
		values.put("updateTime", item.getUpdateTime());
		values.put("isChecked", item.isChecked() ? 1 : 0);
		values.put("note", item.getNote());
		values.put("isDel", item.isDeleted() ? 1 : 0);
		values.put("isDel", item.isDeleted() ? 1 : 0);
		values.put("delTime", item.getDelTime());
		values.put("isModified", item.isModified() ? 1 : 0);
		values.put("modifiedTime", item.getModifiedTime());
		writeOrder( item, values,isNew);
	}

	/**
	 * Applies only the columns present in values, so callers can pass a partial set such as
	 * updateTime alone; the row is matched on the item's key.
	 */
	public void writeOrder(final ExpressItem item, ContentValues values, boolean isNew) {
		String key = item.getKey();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (isNew) {
			db.insert(ExpressDatabase.TABLE_EXPRESS, null, values);
		} else {
			db.update(ExpressDatabase.TABLE_EXPRESS, values, "orderId=?", new String[] { key });
		}
		db.close();
		App.logDebug("db save order : " + key);
	}
	
	/**
	 * Updates every row of user_info; when getUserInfo has not yet created the row, zero rows are
	 * updated.
	 */
	public void saveUserInfo(ContentValues values){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(ExpressDatabase.TABLE_USER_INFO, values, null, null);
		db.close();
		App.logDebug("db save user info");
	}


	/**
	 * Hard-deletes every soft-deleted order, whatever its delTime.
	 */
	public void clearDeleted() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int num = db.delete(TABLE_EXPRESS, "isDel = ?", new String[] { "1" });
		db.close();
		App.logDebug("----------------- >>>  clear recyle, delete : " + num);
	}

	/**
	 * Removes the row outright rather than setting isDel.
	 */
	public void deleteOrder(final ExpressItem item) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int num = db.delete(TABLE_EXPRESS, "orderId = ?", new String[] { item.getKey() });
		db.close();
		App.logDebug("----------------- >>>  clear recyle, delete : " + num);
	}

	// Removes orders that were deleted more than a week ago.
	public void clearExpired() {
		// Example: with a current time T, the cutoff is T minus 604,800,000 ms. A row with isDel=1
		// and delTime one day before T stays, and one deleted eight days before T is removed.
		long time = System.currentTimeMillis()-DateUtils.WEEK_IN_MILLIS;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int num = db.delete(TABLE_EXPRESS, "isDel = 1 and delTime < ?", new String[] { "" + time });
		db.close();
		App.logDebug("----------------- >>>  autoClearRecyle, delete : " + num);
	}

	/**
	 * Returns an empty list, never null, when the table has no rows; ExpressItem.fromCursor
	 * converts each row.
	 */
	public ArrayList<ExpressItem> getAllOrders() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(ExpressDatabase.TABLE_EXPRESS, null, null, null, null, null, null);
		ArrayList<ExpressItem> list = new ArrayList<ExpressItem>();
		if (cursor.moveToFirst()) {

			do {
				list.add(ExpressItem.fromCursor(cursor));
			} while (cursor.moveToNext());

		} else {
			App.logDebug("my_express is empty");
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public UserSettings getUserInfo(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(ExpressDatabase.TABLE_USER_INFO, null, null, null, null, null, null);
		 UserSettings userSettings;
		if (cursor.moveToFirst()) {	
			userSettings = UserSettings.fromCursor(cursor);
		} else {
			// With no row present, the defaults come from UserSettings.fromCursor(null), and a row
			// with an empty companys value is inserted so that later saveUserInfo calls have a row
			// to update.
			userSettings = UserSettings.fromCursor(null);
			App.logDebug("user_info is empty");
			// Create the single user_info row on first use
			SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("companys", "");
			writableDb.insert(ExpressDatabase.TABLE_USER_INFO, null, values);
			writableDb.close();
		}
		cursor.close();
		db.close();
		return userSettings;

	}

}
