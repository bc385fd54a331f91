package com.tutk.kalay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The older device store. InitCamActivity reads its "device" table once and moves the rows into
 * the xUtils database.
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "device.db";
	private static final int DB_VERSION = 1;

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT,"
				+ " dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, event_notification INTEGER DEFAULT 0,"
				+ " camera_channel INTEGER DEFAULT 0, snapshot BLOB, ask_format_sdcard INTEGER DEFAULT 0,"
				+ " audioformat INTEGER DEFAULT 0, dev_type INTEGER DEFAULT 0, debug_mode INTEGER DEFAULT 0,"
				+ " notification_mode INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Decodes a stored snapshot; null for no data or data that is not an image. */
	public static Bitmap getBitmapFromByteArray(byte[] data) {
		if (data == null || data.length == 0) return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
