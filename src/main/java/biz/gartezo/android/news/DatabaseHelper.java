/*
 * Opens and sets up the app's SQLite database through SQLiteOpenHelper, which calls onCreate the
 * first time the file is created and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onCreate builds both tables from the DDL in ConstantsAN, and onUpgrade adds
 * the two columns that a version 1 fumetti table lacks.
 */
package biz.gartezo.android.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseHelper(Context context) {
		super(context, ConstantsAN.DATABASE_NAME, null, ConstantsAN.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ConstantsAN.CREATE_TABLE_FUMETTI);
		Log.d(ConstantsAN.LOG_APP, ConstantsAN.CREATE_TABLE_FUMETTI);
		db.execSQL(ConstantsAN.CREATE_TABLE_EDITORI);
		Log.d(ConstantsAN.LOG_APP, ConstantsAN.CREATE_TABLE_EDITORI);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion is not checked. If the first ALTER throws, for example because the column
		// already exists, the second ALTER is skipped and the exception is only logged.
		if (newVersion == 2) {
			try {
				db.execSQL(ConstantsAN.ALTER_ADD_ACQUISTATO);
				db.execSQL(ConstantsAN.ALTER_ADD_VERSIONE);
			} catch (Exception e) {
				Log.d(ConstantsAN.LOG_APP, e.getLocalizedMessage());
			}
		}
	}
	
	public boolean checkDataBase(String dbName) {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase("data/data/biz.gartezo.android.news/databases/" + dbName,
					null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			Log.d(ConstantsAN.LOG_APP,e.getLocalizedMessage());
		} catch (Exception e) {
			Log.d(ConstantsAN.LOG_APP, e.getLocalizedMessage());
		}
		
		if (checkDB != null) {
			checkDB.close();
		}
		// Returns true only when the read-only open succeeded, and the handle is closed before
		// returning.
		return checkDB != null;
	}
}
