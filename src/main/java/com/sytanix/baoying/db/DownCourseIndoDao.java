/*
 * Stores each downloaded course's CourseInfo as a Gson JSON string in the down_course table, keyed
 * by courseId, and rebuilds the objects on read through the single query helper. When an insert
 * conflicts, save replaces the old row, so the course then gets a fresh row and moves to the end
 * of findAll's rowid order.
 */
package com.sytanix.baoying.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.sytanix.baoying.bean.CourseInfo;

import java.util.ArrayList;
import java.util.List;

/** The courses that have downloads, kept whole (as JSON) so the player can open them offline. */
public class DownCourseIndoDao {
    private static final Gson GSON = new Gson();

    public void save(CourseInfo info) {
        ContentValues v = new ContentValues();
        v.put("courseId", info.getCourseId());
        v.put("info", GSON.toJson(info));
        BaseDBHelper.getInstance().getWritableDatabase().insertWithOnConflict("down_course", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public CourseInfo findCourseInfo(String courseId) {
        List<CourseInfo> list = query("SELECT info FROM down_course WHERE courseId = ?", new String[]{courseId});
        // Returns the first matching course, or null when none is stored.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<CourseInfo> findAll() {
        return query("SELECT info FROM down_course ORDER BY rowid", null);
    }

    public void delete(String courseId) {
        BaseDBHelper.getInstance().getWritableDatabase().delete("down_course", "courseId = ?", new String[]{courseId});
    }

    private List<CourseInfo> query(String sql, String[] args) {
        List<CourseInfo> list = new ArrayList<>();
        Cursor c = BaseDBHelper.getInstance().getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            // Column 0 is always info because both queries select only that column.
            list.add(GSON.fromJson(c.getString(0), CourseInfo.class));
        }
        c.close();
        return list;
    }
}
