/*
 * Persists DownFileInfo download records in down_file, one row per downKey (the value of getKey),
 * copying each field into a column on save and back on read. A record is saved again on every
 * progress or state change, so save updates the matching row and inserts only when no row matched,
 * which avoids duplicate rows. All reads go through one query helper that maps columns by name;
 * findByCourse keeps insertion order and find returns one record or null.
 */
package com.sytanix.baoying.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytanix.baoying.downmanager.DownFileInfo;

import java.util.ArrayList;
import java.util.List;

/** The downloaded (or downloading) nodes, keyed by course name + download name. */
public class DownFileDao {

    public void save(DownFileInfo f) {
        ContentValues v = new ContentValues();
        v.put("downKey", f.getKey());
        v.put("courseId", f.getCourseId());
        v.put("courseName", f.getCourseName());
        v.put("nodeId", f.getNodeId());
        v.put("nodeName", f.getNodeName());
        v.put("downName", f.getDownName());
        v.put("url", f.getDownloadUrl());
        v.put("sdPath", f.getSdPath());
        v.put("size", f.getSize());
        v.put("currentLength", f.getCurrentLength());
        v.put("progress", f.getProgress());
        v.put("state", f.getState());
        v.put("duration", f.getDuration());
        v.put("start", f.getStart());
        // Updating in place keeps the row's rowid, so findByCourse lists nodes in the order they were added.
        SQLiteDatabase db = BaseDBHelper.getInstance().getWritableDatabase();
        // update returns the number of rows changed; 0 means no row has this key yet, so the
        // record is inserted as new.
        if (db.update("down_file", v, "downKey = ?", new String[]{f.getKey()}) == 0) {
            db.insert("down_file", null, v);
        }
    }

    public List<DownFileInfo> findByCourse(String courseId) {
        // ORDER BY rowid lists nodes in the order each was first saved.
        return query("SELECT * FROM down_file WHERE courseId = ? ORDER BY rowid", courseId);
    }

    public DownFileInfo find(String key) {
        List<DownFileInfo> list = query("SELECT * FROM down_file WHERE downKey = ?", key);
        // Returns null when no row has this key.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Removes the rows of every node of the course; the downloaded files themselves are not
     * touched here.
     */
    public void deleteCourse(String courseId) {
        BaseDBHelper.getInstance().getWritableDatabase().delete("down_file", "courseId = ?", new String[]{courseId});
    }

    private List<DownFileInfo> query(String sql, String arg) {
        List<DownFileInfo> list = new ArrayList<>();
        // Every caller's SQL has exactly one placeholder, which is why the helper takes a single
        // argument.
        Cursor c = BaseDBHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{arg});
        while (c.moveToNext()) {
            DownFileInfo f = new DownFileInfo();
            f.setCourseId(c.getString(c.getColumnIndex("courseId")));
            f.setCourseName(c.getString(c.getColumnIndex("courseName")));
            f.setNodeId(c.getString(c.getColumnIndex("nodeId")));
            f.setNodeName(c.getString(c.getColumnIndex("nodeName")));
            f.setDownName(c.getString(c.getColumnIndex("downName")));
            f.setDownloadUrl(c.getString(c.getColumnIndex("url")));
            f.setSdPath(c.getString(c.getColumnIndex("sdPath")));
            // size and currentLength are read back as the text they were saved as, such as "0M" or
            // "12.34M", not as numbers.
            f.setSize(c.getString(c.getColumnIndex("size")));
            f.setCurrentLength(c.getString(c.getColumnIndex("currentLength")));
            f.setProgress(c.getInt(c.getColumnIndex("progress")));
            f.setState(c.getInt(c.getColumnIndex("state")));
            f.setDuration(c.getInt(c.getColumnIndex("duration")));
            f.setStart(c.getInt(c.getColumnIndex("start")));
            list.add(f);
        }
        // The cursor is closed only after every row has been copied into a new DownFileInfo.
        c.close();
        return list;
    }
}
