/*
 * Stores sent messages in SQLite through a private open helper. The db field is set only by
 * open(), so open() must be called before addRow, the query or the delete, or they fail on a null
 * reference. close() releases the helper's connection. Rows are read and deleted by recipient
 * number.
 */
package com.vx.core.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The sent messages, in the table "database_table_sms". */
public class SmsDBManager {

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public SmsDBManager(Context context) {
		helper = new SQLiteOpenHelper(context, "sms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE database_table_sms (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " table_row_number TEXT, table_row_time TEXT, table_row_message TEXT,"
						+ " table_row_type TEXT, table_row_user_id TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * The table name comes from the caller, and the keys in values must match the columns created
	 * in onCreate.
	 */
	public void addRow(String table, ContentValues values) {
		db.insert(table, null, values);
	}

	/** The number's rows, oldest first, each as [id, number, time, message, type, user_id]. */
	public ArrayList<ArrayList<Object>> getAllRowsAsArraysAllNums(String number) {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		Cursor cursor = db.query("database_table_sms", null, "table_row_number = ?",
				new String[] { number }, null, null, "id");
		while (cursor.moveToNext()) {
			ArrayList<Object> row = new ArrayList<Object>();
			// Every column is read as a string, so the autoincrement id comes back as text, for
			// example "7" rather than 7.
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.add(cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	public void deletechatRow(String number, String id) {
		// Both conditions must hold, so an id that belongs to a different number deletes nothing.
		db.delete("database_table_sms", "table_row_number = ? AND id = ?", new String[] { number, id });
	}
}
