/*
 * Stores saved logins in a single SQLite table and maps its rows to and from Nutzer objects.
 * SQLiteOpenHelper creates the table on first use and drops and recreates it on upgrade, so stored
 * logins are lost on upgrade. insertUser, updateUser and deleteUser each open the writable
 * database, run one statement and close it. Update and delete match on the row ID held in the
 * Nutzer's androidID, which insertUser fills in from the generated key.
 */
package com.daldevel.mensamax.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldevel.mensamax.objectClasses.Nutzer;

import java.util.ArrayList;

public class Datenbank extends SQLiteOpenHelper{
	private final String LOG_TAG = "MensaMax_Database";	
	private static final String DATABASE_NAME = "MensaMax";
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_LOGIN = "tbl_Login";
	private static final String KEY_ID = "ID";
	private static final String KEY_PROJEKT = "Projekt";
	private static final String KEY_EINRICHTUNG = "Einrichtung";
	private static final String KEY_BENUTZERNAME = "Benutzername";
	private static final String KEY_PASSWORT = "Passwort";
	private static final String KEY_AUTOLOGIN = "autoLogin";

	public Datenbank(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID is an autoincrement key, and autoLogin is stored as INTEGER 1 or 0 because SQLite has
		// no boolean type.
		String CREATE_NUTZER_IN_DB = "CREATE TABLE " + TABLE_LOGIN
									+ "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				                    + KEY_PROJEKT +" TEXT, "+ KEY_EINRICHTUNG +" TEXT, "
									+ KEY_BENUTZERNAME +" TEXT, " + KEY_PASSWORT +" TEXT, "
									+ KEY_AUTOLOGIN +" INTEGER" + ")";
		db.execSQL(CREATE_NUTZER_IN_DB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
		// The table is dropped before onCreate runs because CREATE TABLE would fail while the
		// table still exists.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}	
	
	
	//neuen Nutzer in tbl_Login anlegen
	public boolean insertUser(Nutzer nutzer){
		Log.i(this.LOG_TAG, "InsertUser: " + nutzer.toString());
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_PROJEKT, nutzer.getProjekt());
		values.put(KEY_EINRICHTUNG, nutzer.getEinrichtung());
		values.put(KEY_BENUTZERNAME, nutzer.getBenutzername());
		values.put(KEY_PASSWORT, nutzer.getPasswort());
		values.put(KEY_AUTOLOGIN, nutzer.isAutoLogin() ? 1 : 0);
		
		// insert returns the new row ID, or -1 on failure. The value is cast to int and written
		// back into the Nutzer so later updates and deletes can find the row.
		final int returnValue = (int) db.insert(TABLE_LOGIN, null, values);
		nutzer.setAndroidID(returnValue);
		
		db.close();
		// Success means a row ID other than -1 was assigned.
		return (nutzer.getAndroidID() != -1);
	}

	//lade alle in der tbl_Login gespeicherten Nutzer aus DB, und in eine ArrayList
	public ArrayList<Nutzer> getAllUsers() {
		ArrayList<Nutzer> nutzerList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;
		// Reads every column of every row. The ID is read too, so each Nutzer returned can later
		// be updated or deleted.
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst is false on an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst()) 
		{
			do {
				int androidID = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String projekt = cursor.getString(cursor.getColumnIndex(KEY_PROJEKT));
				String einrichtung = cursor.getString(cursor.getColumnIndex(KEY_EINRICHTUNG));
				String benutzername = cursor.getString(cursor.getColumnIndex(KEY_BENUTZERNAME));
				String passwort = cursor.getString(cursor.getColumnIndex(KEY_PASSWORT));
				// Any stored value other than 1 reads as false.
				boolean autoLogin = cursor.getInt(cursor.getColumnIndex(KEY_AUTOLOGIN)) == 1;
				Nutzer mmNutzer = new Nutzer(projekt, einrichtung, benutzername, passwort);
				mmNutzer.setAndroidID(androidID);
				mmNutzer.setAutoLogin(autoLogin);
				nutzerList.add(mmNutzer);
			} while (cursor.moveToNext());
		}

		cursor.close();
		Log.i(this.LOG_TAG,  nutzerList.size() + " Nutzer geladen.");
		return nutzerList;
	}
	
	//schreibe/update einen Nutzer in die DB (anhand der androidID)
	public boolean updateUser(Nutzer nutzer){
		Log.i(this.LOG_TAG, "UpdateUser: " + nutzer.toString());
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PROJEKT, nutzer.getProjekt());
		values.put(KEY_EINRICHTUNG, nutzer.getEinrichtung());
		values.put(KEY_BENUTZERNAME, nutzer.getBenutzername());
		values.put(KEY_PASSWORT, nutzer.getPasswort());
		
		values.put(KEY_AUTOLOGIN, nutzer.isAutoLogin() ? 1 : 0);
		
		// The androidID is bound as a text argument. A Nutzer whose ID matches no row changes
		// nothing and yields false.
		int returnValue = db.update(TABLE_LOGIN, 
				values, KEY_ID + " = ?",
				new String[] { String.valueOf(nutzer.getAndroidID()) });
		
		db.close();
		// Returns true only when exactly one row changed.
		return (returnValue == 1);
	}
	
	public boolean deleteUser(Nutzer nutzer) {
		Log.i(this.LOG_TAG, "DeleteUser: " + nutzer.toString());
		SQLiteDatabase db = this.getWritableDatabase();
	    // Deletes by the same ID match as updateUser and returns true only when exactly one row
	    // was removed.
	    int returnValue = db.delete(TABLE_LOGIN, KEY_ID + " = ?",
	            new String[] { String.valueOf(nutzer.getAndroidID()) });
	    
	    db.close();
		return (returnValue == 1);
	}

}
