/*
 * Reference-counts one SQLiteDatabase shared by the whole app. initializeInstance must run before
 * getInstance, and each openDatabase must be matched by one closeDatabase: the first open opens
 * the database and the count returning to zero closes it.
 */
package com.melreLia.monitor.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared database for the whole app: the first openDatabase() opens it, the last
 * closeDatabase() closes it.
 */
public class DbManager {

    private static DbManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    /**
     * Number of openDatabase calls not yet matched by a closeDatabase.
     */
    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DbManager();
        }
        // The helper is replaced on every call, even when the instance already exists, so the
        // newest helper is used at the next first open.
        mDatabaseHelper = helper;
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DbManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // For example, open, open, close leaves the count at 1, so both callers keep sharing the
        // one open database.
        if (mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
