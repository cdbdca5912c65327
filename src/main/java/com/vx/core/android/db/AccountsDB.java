/*
 * Keeps the SIP credentials in a one-table SQLite file, and each save replaces what was there
 * before.
 */
package com.vx.core.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SIP account the provider gave: one row of username and password. */
public class AccountsDB extends SQLiteOpenHelper {

	public AccountsDB(Context context) {
		super(context, "accounts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE account (username TEXT, password TEXT)");
	}

	/**
	 * The version stays at 1, so this never runs, and the table only ever has the schema from
	 * onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveAccount(String username, String password) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting every row before the insert keeps the table at one row, so a second save
		// replaces the first rather than adding to it.
		db.delete("account", null, null);
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		db.insert("account", null, values);
		db.close();
	}
}
