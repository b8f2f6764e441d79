/*
 * Opens one SQLite database per account, named baoying_ plus the account, e.g. account 1001 gives
 * baoying_1001.db. getInstance keeps a single helper, and clearInstance closes it so the next call
 * opens the file of the account set then. onCreate builds four tables the first time a file is
 * opened: course progress, saved nodes, downloaded files and downloaded courses.
 */
package com.sytanix.baoying.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.bean.User;

/**
 * The app's SQLite database, one per account: offline study progress and downloads.
 * clearInstance() drops the open one, so the next getInstance() opens the new user's database.
 */
public class BaseDBHelper extends SQLiteOpenHelper {
    private static BaseDBHelper instance;

    private BaseDBHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static synchronized BaseDBHelper getInstance() {
        if (instance == null) {
            // The account is read only when the helper is first made, so after a switch of account
            // clearInstance has to run first or the old file stays in use.
            instance = new BaseDBHelper(MyApplication.getContext(), "baoying_" + User.getInstance().getUserAccount() + ".db");
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE nstdc_progress (courseId TEXT PRIMARY KEY, timeNode TEXT, state TEXT)");
        // The pair (courseId, nodeId) is the key, so each node of a course holds exactly one row.
        db.execSQL("CREATE TABLE node_save (courseId TEXT, nodeId TEXT, data TEXT, state TEXT, PRIMARY KEY (courseId, nodeId))");
        db.execSQL("CREATE TABLE down_file (downKey TEXT PRIMARY KEY, courseId TEXT, courseName TEXT, nodeId TEXT, nodeName TEXT,"
                + " downName TEXT, url TEXT, sdPath TEXT, size TEXT, currentLength TEXT, progress INTEGER, state INTEGER, duration INTEGER, start INTEGER)");
        db.execSQL("CREATE TABLE down_course (courseId TEXT PRIMARY KEY, info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
