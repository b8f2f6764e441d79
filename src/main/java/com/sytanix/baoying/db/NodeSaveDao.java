package com.sytanix.baoying.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The study data of each JYAicc node, with its state ("offline" until it is sent). */
public class NodeSaveDao {

    public void save(String courseId, String nodeId, String data, String state) {
        ContentValues values = new ContentValues();
        values.put("courseId", courseId);
        values.put("nodeId", nodeId);
        values.put("data", data);
        values.put("state", state);
        BaseDBHelper.getInstance().getWritableDatabase().insertWithOnConflict("node_save", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Rows [courseId, nodeId, data] in this state. */
    public ArrayList<List<String>> findCourselist(String state) {
        ArrayList<List<String>> list = new ArrayList<>();
        Cursor c = BaseDBHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT courseId, nodeId, data FROM node_save WHERE state = ?", new String[]{state});
        while (c.moveToNext()) {
            list.add(Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return list;
    }

    /** Moves the row to newState unless its data changed since it was read. */
    public void updateState(String courseId, String nodeId, String data, String newState) {
        ContentValues values = new ContentValues();
        values.put("state", newState);
        BaseDBHelper.getInstance().getWritableDatabase().update("node_save", values,
                "courseId = ? AND nodeId = ? AND data = ?", new String[]{courseId, nodeId, data});
    }
}
