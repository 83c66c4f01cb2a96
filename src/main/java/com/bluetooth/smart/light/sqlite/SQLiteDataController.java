package com.bluetooth.smart.light.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bluetooth.smart.light.bean.Group;
import com.bluetooth.smart.light.bean.Light;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.lanvozo.smart.light.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the group database: table groups (groupName) and table lights (name,
 * groupName, bluetooth = the light's address).
 */
public class SQLiteDataController {

	private static final String DB_NAME = "smart_light.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_GROUPS = "groups";
	private static final String TABLE_LIGHTS = "lights";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_GROUP_NAME = "groupName";
	private static final String COLUMN_BLUETOOTH = "bluetooth";

	private static DataBaseHelper mHelper;
	private static SmartLightApplication mApplication;

	private SQLiteDataController() {
	}

	// One helper over the application context, created on first use
	private static synchronized SQLiteDatabase getDatabase() {
		// A new application instance (a restarted app) gets its own helper
		if (mHelper == null || mApplication != SmartLightApplication.getInstance()) {
			mApplication = SmartLightApplication.getInstance();
			mHelper = new DataBaseHelper(mApplication);
		}
		return mHelper.getWritableDatabase();
	}

	/**
	 * The all-lights entry first, then the stored groups in insertion order.
	 */
	public static List<Group> selectGroupList() {
		List<Group> list = new ArrayList<Group>();
		list.add(new Group(SmartLightApplication.getInstance().getString(R.string.light_all)));

		Cursor cursor = getDatabase().query(TABLE_GROUPS, new String[] { COLUMN_GROUP_NAME },
				null, null, null, null, COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				list.add(new Group(cursor.getString(0)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The lights stored in the group; an empty list when there are none.
	 */
	public static List<Light> selectLightList(String groupName) {
		List<Light> list = new ArrayList<Light>();

		Cursor cursor = getDatabase().query(TABLE_LIGHTS,
				new String[] { COLUMN_NAME, COLUMN_GROUP_NAME, COLUMN_BLUETOOTH },
				COLUMN_GROUP_NAME + " = ?", new String[] { groupName }, null, null, COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				list.add(new Light(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The addresses of the lights stored in the group.
	 */
	public static List<String> selectLightGroupList(String groupName) {
		List<String> list = new ArrayList<String>();
		for (Light light : selectLightList(groupName)) {
			list.add(light.getBluetooth());
		}
		return list;
	}

	public static void addGroup(String groupName) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_NAME, groupName);
		getDatabase().insert(TABLE_GROUPS, null, values);
	}

	public static void addLight(String name, String groupName, String bluetooth) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_GROUP_NAME, groupName);
		values.put(COLUMN_BLUETOOTH, bluetooth);
		getDatabase().insert(TABLE_LIGHTS, null, values);
	}

	/**
	 * Renames the group in the groups table.
	 */
	public static void updateGroupName(String oldName, String newName) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_NAME, newName);
		getDatabase().update(TABLE_GROUPS, values, COLUMN_GROUP_NAME + " = ?", new String[] { oldName });
	}

	/**
	 * Renames the group in the lights table.
	 */
	public static void updateLight(String oldGroupName, String newGroupName) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_NAME, newGroupName);
		getDatabase().update(TABLE_LIGHTS, values, COLUMN_GROUP_NAME + " = ?", new String[] { oldGroupName });
	}

	/**
	 * Puts the light into the group, unless it is already stored there.
	 */
	public static void updateLightGroup(String groupName, String bluetooth) {
		SQLiteDatabase db = getDatabase();
		boolean exists = DatabaseUtils.queryNumEntries(db, TABLE_LIGHTS,
				COLUMN_GROUP_NAME + " = ? AND " + COLUMN_BLUETOOTH + " = ?", new String[] { groupName, bluetooth }) > 0;
		if (!exists) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_GROUP_NAME, groupName);
			values.put(COLUMN_BLUETOOTH, bluetooth);
			db.insert(TABLE_LIGHTS, null, values);
		}
	}

	public static void deleteGroup(String groupName) {
		getDatabase().delete(TABLE_GROUPS, COLUMN_GROUP_NAME + " = ?", new String[] { groupName });
	}

	/**
	 * Deletes every light row of the group.
	 */
	public static void deleteLight(String groupName) {
		getDatabase().delete(TABLE_LIGHTS, COLUMN_GROUP_NAME + " = ?", new String[] { groupName });
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {

		DataBaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_GROUP_NAME + " TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_LIGHTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NAME + " TEXT, " + COLUMN_GROUP_NAME + " TEXT, " + COLUMN_BLUETOOTH + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
