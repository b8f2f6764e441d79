package com.sytanix.baoying.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/** The last time node ("HHmmss") of each Mp4 course, with its state ("offline" until it is sent). */
public class NstdcProgressDao {

    public void save(String courseId, String timeNode, String state) {
        ContentValues values = new ContentValues();
        values.put("courseId", courseId);
        values.put("timeNode", timeNode);
        values.put("state", state);
        BaseDBHelper.getInstance().getWritableDatabase().insertWithOnConflict("nstdc_progress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** courseId -> time node of the rows in this state. */
    public HashMap<String, String> findCourseNum(String state) {
        HashMap<String, String> map = new HashMap<>();
        Cursor c = BaseDBHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT courseId, timeNode FROM nstdc_progress WHERE state = ?", new String[]{state});
        while (c.moveToNext()) {
            map.put(c.getString(0), c.getString(1));
        }
        c.close();
        return map;
    }

    /** Moves the row to newState unless its time node changed since it was read. */
    public void updateState(String courseId, String timeNode, String newState) {
        ContentValues values = new ContentValues();
        values.put("state", newState);
        BaseDBHelper.getInstance().getWritableDatabase().update("nstdc_progress", values,
                "courseId = ? AND timeNode = ?", new String[]{courseId, timeNode});
    }
}
