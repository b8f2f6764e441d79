/*
 * Lists the courses saved for offline use and, in edit mode, deletes the chosen ones. load
 * rebuilds the list and a fresh adapter from DownCourseIndoDao on every resume and every mode
 * switch, and clears the selection. The adapter reports ticks through checkGroup into the checked
 * set. Deleting pauses any active download of a course's nodes, drops them from
 * MyApplication.downMap, removes the node and course rows and deletes the course folder, then
 * leaves edit mode.
 */
package com.sytanix.baoying.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.AppConstants;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.Down_EditAdapter;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.db.DownCourseIndoDao;
import com.sytanix.baoying.db.DownFileDao;
import com.sytanix.baoying.downmanager.DownFileInfo;
import com.sytanix.baoying.downmanager.DownManager;
import com.sytanix.baoying.utils.Filehelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The downloaded courses; in edit mode the chosen ones are deleted with their files. */
public class DownloadActivity extends BaseActivity implements Down_EditAdapter.CheckInterface {
    private final DownCourseIndoDao downCourseIndoDao = new DownCourseIndoDao();
    private final DownFileDao downFileDao = new DownFileDao();
    private final List<CourseInfo> courses = new ArrayList<>();
    /**
     * Courses ticked in edit mode, held as the same objects that sit in courses; emptied on each
     * load.
     */
    private final Set<CourseInfo> checked = new HashSet<>();
    private RecyclerView recyclerView;
    private TextView editTv;
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        recyclerView = (RecyclerView) findViewById(R.id.download_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        editTv = (TextView) findViewById(R.id.download_edit);
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditing(!editing);
            }
        });
        findViewById(R.id.download_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.download_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    /**
     * A new adapter is made rather than refreshed so the edit flag reaches it through isShow.
     * Because checked is cleared here, any ticks vanish with each reload.
     */
    private void load() {
        courses.clear();
        courses.addAll(downCourseIndoDao.findAll());
        checked.clear();
        Down_EditAdapter adapter = new Down_EditAdapter(this, courses);
        adapter.setCheckInterface(this);
        adapter.isShow(editing);
        recyclerView.setAdapter(adapter);
        // The empty view shows exactly when DownCourseIndoDao returns no courses.
        findViewById(R.id.download_empty).setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Every toggle reloads, so entering or leaving edit mode starts with nothing ticked.
     */
    private void setEditing(boolean editing) {
        this.editing = editing;
        editTv.setText(editing ? "完成" : "编辑");
        findViewById(R.id.download_delete).setVisibility(editing ? View.VISIBLE : View.GONE);
        load();
    }

    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        if (isChecked) {
            checked.add(courses.get(groupPosition));
        } else {
            checked.remove(courses.get(groupPosition));
        }
    }

    private void deleteChecked() {
        // With nothing ticked, only the toast shows and edit mode stays on.
        if (checked.isEmpty()) {
            showToast("请选择要删除的课程");
            return;
        }
        for (CourseInfo course : checked) {
            for (DownFileInfo file : downFileDao.findByCourse(course.getCourseId())) {
                // Nodes found in downloadInfoMap are paused before their rows and folder are
                // removed.
                if (MyApplication.downloadInfoMap.containsKey(file.getKey())) {
                    DownManager.getInstance().pause(file);
                }
                // Dropping the entry keeps DownNodeActivity from reusing a live object for a
                // course that no longer has rows.
                MyApplication.downMap.remove(file.getKey());
            }
            downFileDao.deleteCourse(course.getCourseId());
            downCourseIndoDao.delete(course.getCourseId());
            // A course's files sit in a folder named downrootPath followed by the course id.
            Filehelper.getInstance().delete(new File(AppConstants.downrootPath + course.getCourseId()));
        }
        showToast("已删除");
        // Leaving edit mode reloads, so the deleted courses drop off the list.
        setEditing(false);
    }
}
