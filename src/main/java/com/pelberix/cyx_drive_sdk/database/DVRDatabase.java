/*
 * Keeps a per-user record, in two SQLite tables, of CSV file names already downloaded or uploaded,
 * so later runs can skip them. Initialize must run first to set the uid and context. openDB must
 * then run before any add, delete or query call, since these all use the handle it opens. Every
 * row is tagged with the current uid, and every lookup filters on it.
 */
package com.pelberix.cyx_drive_sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DVRDatabase {

    private static DVRDatabase mInstance = null;
    private String mUID;
    private SQLiteDatabase mDVRDB;
    private Context mContext;

    private DVRDatabase() {
    }

    /**
     * The single instance is created lazily under a class lock. All callers therefore share one
     * uid, one context and one open database handle.
     */
    public static DVRDatabase getInstance() {
        synchronized (DVRDatabase.class) {
            if (mInstance == null) {
                mInstance = new DVRDatabase();
            }
        }
        return mInstance;
    }

    /**
     * store the uid used to tag records and the context used to open the database
     *
     * @param uid
     * @param context
     */
    public void Initialize(String uid, Context context) {
        mUID = uid;
        mContext = context;
    }

    /**
     * Needs Initialize to have set mContext. Each call builds a new helper and replaces mDVRDB. On
     * the first open, getWritableDatabase runs onCreate to build both tables.
     */
    public void openDB() {
        DVRSQLiteOpenHelper dvrSQLiteOpenHelper = new DVRSQLiteOpenHelper(mContext);
        mDVRDB = dvrSQLiteOpenHelper.getWritableDatabase();
    }

    public void closeDB() {
        if (mDVRDB != null)
            mDVRDB.close();
    }

    /**
     * insert returns -1 on failure, so false means nothing was stored. The schema has no unique
     * constraint, so adding the same name twice stores two rows.
     */
    public boolean addDownload(String fileName) {
        ContentValues values = new ContentValues();
        values.put("uid", mUID);
        values.put("file", fileName);
        return (mDVRDB.insert("download_csv", null, values) != -1);
    }

    public boolean addUpload(String fileName) {
        ContentValues values = new ContentValues();
        values.put("uid", mUID);
        values.put("file", fileName);
        return (mDVRDB.insert("upload_csv", null, values) != -1);
    }


    /**
     * Deletes every row matching the current uid and file name. True whenever at least one row
     * went: with two duplicate rows ret is 2, which gives true.
     */
    public boolean deleteDownload(String fileName) {
        int ret = mDVRDB.delete("download_csv", "uid = ? and file = ?", new String[]{mUID, fileName});
        return (ret == 0 ? false : true);
    }

    public boolean deleteUpload(String fileName) {
        int ret = mDVRDB.delete("upload_csv", "uid = ? and file = ?", new String[]{mUID, fileName});
        return (ret == 0 ? false : true);
    }


    /**
     * True if at least one matching row exists. The cursor is closed before returning on both
     * outcomes.
     */
    public boolean queryDownload(String fileName) {
        Cursor cursor = mDVRDB.query("download_csv", null, "uid = ? and file = ?", new String[]{mUID, fileName}, null, null, null, null);

        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }


    public boolean queryUpload(String fileName) {
        Cursor cursor = mDVRDB.query("upload_csv", null, "uid = ? and file = ?", new String[]{mUID, fileName}, null, null, null, null);

        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    private class DVRSQLiteOpenHelper extends SQLiteOpenHelper {

        public DVRSQLiteOpenHelper(Context context) {
            // Version 1 of the database file. Passing a higher number here is what makes
            // SQLiteOpenHelper call onUpgrade on existing installs.
            super(context, "chainway_dvr.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Both tables share one layout: an auto-increment id, the owner uid and the file name.
            sqLiteDatabase.execSQL("create table download_csv(_id integer primary key autoincrement, uid char(32), file char(12))");
            sqLiteDatabase.execSQL("create table upload_csv(_id integer primary key autoincrement, uid char(32), file char(12))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }
}
