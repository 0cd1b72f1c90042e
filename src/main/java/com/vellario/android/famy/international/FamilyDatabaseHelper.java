/*
 * Keeps the app's SQLite schema of seven tables (message, location, location_log, notification,
 * geofence, geofence_reserve, inquiry_member) and brings older on-device files up to it. The
 * Android framework calls onCreate for a new file and onUpgrade when the stored version is below
 * 75. Both end in createDB, whose CREATE TABLE IF NOT EXISTS statements fill in whatever tables
 * are still missing. Static helpers drop or empty all seven tables on a database passed in, and
 * getInstance hands out one shared helper.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("SimpleDateFormat")
class FamilyDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Version 75 is the schema that createDB builds; raising it makes the framework call onUpgrade
	 * on existing files, whose branches must then cover the new changes.
	 */
	public FamilyDatabaseHelper(Context context) {
		super(context, "com.vellario.android.famy.international.db", null, 75);
	}

	/**
	 * Runs only when the database file has no schema yet, so createDB builds the full version-75
	 * layout directly.
	 */
	@Override
	public void onCreate( SQLiteDatabase db ) {
		createDB( db );
	}

	/**
	 * Each branch handles exactly one stored version and lists every column that version still
	 * lacks, with no fall-through. For example, oldVersion 72 runs just the battery column, then
	 * createDB adds geofence_reserve and inquiry_member. SQLite rejects ADD COLUMN for a column
	 * that already exists, so a branch naming one too many aborts the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The column count of a SELECT * query tells whether location already has the later
		// columns, because SQLite reports the table's columns even when no row matches. A count
		// under 10 means they are missing.
		if (oldVersion <= 63) {
			Cursor cursor = db.rawQuery("SELECT * FROM location WHERE _id > 0 LIMIT 1", null);
			if (cursor.getColumnCount() < 10) {
				db.execSQL("ALTER TABLE location ADD COLUMN provider TEXT");
				db.execSQL("ALTER TABLE location ADD COLUMN log_date INTEGER");
				db.execSQL("ALTER TABLE location ADD COLUMN poi_info TEXT");
				db.execSQL("ALTER TABLE location ADD COLUMN address TEXT");
				db.execSQL("ALTER TABLE message ADD COLUMN latitude DOUBLE");
				db.execSQL("ALTER TABLE message ADD COLUMN longitude DOUBLE");
				db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
				db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
				db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			}
			// IF NOT EXISTS leaves an existing table untouched, so these statements only take
			// effect where the table is absent, and then create it with the full version-75
			// columns.
			db.execSQL("CREATE TABLE IF NOT EXISTS location_log ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, latitude DOUBLE, longitude DOUBLE, in_date INTEGER, out_date INTEGER, reg_date INTEGER, accuracy FLOAT, provider TEXT, speed FLOAT, log_date INTEGER, client_env TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER, type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER);");
		} else if (oldVersion == 64) {
			// Each later branch drops the first column of the one before; version 64 files already
			// hold provider, so this list starts at log_date.
			db.execSQL("ALTER TABLE location ADD COLUMN log_date INTEGER");
			db.execSQL("ALTER TABLE location ADD COLUMN poi_info TEXT");
			db.execSQL("ALTER TABLE location ADD COLUMN address TEXT");
			db.execSQL("ALTER TABLE message ADD COLUMN latitude DOUBLE");
			db.execSQL("ALTER TABLE message ADD COLUMN longitude DOUBLE");
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			db.execSQL("CREATE TABLE IF NOT EXISTS location_log ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, latitude DOUBLE, longitude DOUBLE, in_date INTEGER, out_date INTEGER, reg_date INTEGER, accuracy FLOAT, provider TEXT, speed FLOAT, log_date INTEGER, client_env TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER, type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER);");
		} else if (oldVersion == 65) {
			db.execSQL("ALTER TABLE location ADD COLUMN poi_info TEXT");
			db.execSQL("ALTER TABLE location ADD COLUMN address TEXT");
			db.execSQL("ALTER TABLE message ADD COLUMN latitude DOUBLE");
			db.execSQL("ALTER TABLE message ADD COLUMN longitude DOUBLE");
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			db.execSQL("CREATE TABLE IF NOT EXISTS location_log ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, latitude DOUBLE, longitude DOUBLE, in_date INTEGER, out_date INTEGER, reg_date INTEGER, accuracy FLOAT, provider TEXT, speed FLOAT, log_date INTEGER, client_env TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER, type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER);");
		} else if (oldVersion == 66) {
			db.execSQL("ALTER TABLE location ADD COLUMN poi_info TEXT");
			db.execSQL("ALTER TABLE location ADD COLUMN address TEXT");
			db.execSQL("ALTER TABLE message ADD COLUMN latitude DOUBLE");
			db.execSQL("ALTER TABLE message ADD COLUMN longitude DOUBLE");
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER, type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER);");
		} else if (oldVersion == 67) {
			db.execSQL("ALTER TABLE location ADD COLUMN address TEXT");
			db.execSQL("ALTER TABLE message ADD COLUMN latitude DOUBLE");
			db.execSQL("ALTER TABLE message ADD COLUMN longitude DOUBLE");
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER, type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER);");
		} else if (oldVersion == 68) {
			db.execSQL("ALTER TABLE message ADD COLUMN latitude DOUBLE");
			db.execSQL("ALTER TABLE message ADD COLUMN longitude DOUBLE");
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER, type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER);");
		} else if (oldVersion == 69) {
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER, type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER);");
		} else if (oldVersion == 70) {
			db.execSQL("ALTER TABLE geofence ADD COLUMN alert_volume INTEGER");
			db.execSQL("ALTER TABLE geofence ADD COLUMN end_date INTEGER");
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
			// ADD COLUMN leaves existing geofence rows with NULL, so this sets both new columns to
			// 0 in every row; there is no WHERE clause.
			db.execSQL("UPDATE geofence SET alert_volume = " + 0 + ", end_date = " + 0);
		} else if (oldVersion == 71) {
			db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
			db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
		} else if (oldVersion == 72) {
			db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
		} else if (oldVersion == 73) {
			// Only the table added in the next version is missing here; createDB below then finds
			// it and skips it.
			db.execSQL("CREATE TABLE IF NOT EXISTS geofence_reserve (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER, date INTEGER, latitude DOUBLE, longitude DOUBLE);");
		} else if (oldVersion == 74) {
			db.execSQL("CREATE TABLE IF NOT EXISTS inquiry_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER, date INTEGER);");
		}
		// Runs after every branch and adds any of the seven tables the branch did not create, for
		// example notification if it was never present.
		createDB( db );
		// Runs for every oldVersion, so after any upgrade each location and location_log row has
		// speed 0 and each location row battery 0. This replaces stored values as well as the
		// NULLs left by ADD COLUMN.
		db.execSQL("UPDATE location SET speed = " + 0);
		db.execSQL("UPDATE location SET battery = " + 0);
		db.execSQL("UPDATE location_log SET speed = " + 0);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so this can run on a new or partly built file and only
	 * adds missing tables. It never alters an existing table with fewer columns, which is why
	 * onUpgrade must add columns before calling it.
	 */
	public static void createDB( SQLiteDatabase db ) {
		// message
		db.execSQL( "CREATE TABLE IF NOT EXISTS message ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_sn INTEGER, "
					+ "usn INTEGER, "
					+ "tusn INTEGER, "
					+ "type INTEGER, "
					+ "action INTEGER, "
					+ "status TEXT, "
					+ "attach_name TEXT, "
					+ "message TEXT, "
					+ "reg_date INTEGER, "
					+ "latitude DOUBLE, "
					+ "longitude DOUBLE"
					+ ");" );

		// location
		db.execSQL( "CREATE TABLE IF NOT EXISTS location ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_sn INTEGER, "
					+ "usn INTEGER, "
					+ "latitude DOUBLE, "
					+ "longitude DOUBLE, "
					+ "in_date INTEGER, "
					+ "out_date INTEGER, "
					+ "reg_date INTEGER, "
					+ "accuracy FLOAT, "
					+ "provider TEXT, "
					+ "speed FLOAT, "
					+ "log_date INTEGER, "
					+ "poi_info TEXT, "
					+ "address TEXT, "
					+ "battery INTEGER"
					+ ");" );

		// location log
		db.execSQL( "CREATE TABLE IF NOT EXISTS location_log ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_sn INTEGER, "
					+ "usn INTEGER, "
					+ "latitude DOUBLE, "
					+ "longitude DOUBLE, "
					+ "in_date INTEGER, "
					+ "out_date INTEGER, "
					+ "reg_date INTEGER, "
					+ "accuracy FLOAT, "
					+ "provider TEXT, "
					+ "speed FLOAT, "
					+ "log_date INTEGER, "
					+ "client_env TEXT"
					+ ");" );

		// notification
		db.execSQL( "CREATE TABLE IF NOT EXISTS notification ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_sn INTEGER, "
					+ "usn INTEGER, "
					+ "msg_type INTEGER, "
					+ "count INTEGER, "
					+ "last_date INTEGER"
					+ ");" );

		db.execSQL( "CREATE TABLE IF NOT EXISTS geofence ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_sn INTEGER, "
					+ "usn INTEGER, "
					+ "policy_sn INTEGER, "
					+ "bsn INTEGER, "
					+ "type TEXT, "
					+ "step INTEGER, "
					+ "device_name TEXT, "
					+ "member_name TEXT, "
					+ "check_in INTEGER, "
					+ "check_out INTEGER, "
					+ "alert_volume INTEGER, "
					+ "end_date INTEGER"
					+ ");" );

		db.execSQL( "CREATE TABLE IF NOT EXISTS geofence_reserve (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"usn INTEGER, " +
					"date INTEGER, " +
					"latitude DOUBLE, " +
					"longitude DOUBLE" +
					");");

		db.execSQL( "CREATE TABLE IF NOT EXISTS inquiry_member (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"usn INTEGER, " +
					"date TEXT" +
					");");
	}

	/**
	 * Drops all seven tables, so both data and schema are gone; calling createDB afterwards
	 * rebuilds them empty.
	 */
	public static void dropDB( SQLiteDatabase db ) {
		db.execSQL( "DROP TABLE IF EXISTS message" );
		db.execSQL( "DROP TABLE IF EXISTS location" );
		db.execSQL( "DROP TABLE IF EXISTS location_log" );
		db.execSQL( "DROP TABLE IF EXISTS notification" );
		db.execSQL( "DROP TABLE IF EXISTS geofence" );
		db.execSQL( "DROP TABLE IF EXISTS geofence_reserve" );
		db.execSQL( "DROP TABLE IF EXISTS inquiry_member" );
	}

	/**
	 * Removes every row but keeps the tables. SQLite does not reset AUTOINCREMENT counters on
	 * DELETE, so new _id values continue after the highest used before.
	 */
	public static void truncatDB( SQLiteDatabase db ) {
		db.execSQL( "DELETE FROM message" );
		db.execSQL( "DELETE FROM location" );
		db.execSQL( "DELETE FROM location_log" );
		db.execSQL( "DELETE FROM notification" );
		db.execSQL( "DELETE FROM geofence" );
		db.execSQL( "DELETE FROM geofence_reserve" );
		db.execSQL( "DELETE FROM inquiry_member" );
	}

	public static void upgradeDB( SQLiteDatabase db ) {
	}

	/**
	 * Builds one helper on the first call and returns that same object afterwards; only the first
	 * call's context is kept and later ones are ignored. The database file is opened later, on
	 * demand, not here.
	 */
	public static FamilyDatabaseHelper getInstance( Context context ) {
		if ( instance == null ) {
			instance = new FamilyDatabaseHelper( context );
		}

		return instance;
	}

	/**
	 * Null until getInstance first runs, then held for the life of the class.
	 */
	private static FamilyDatabaseHelper instance = null;
}
