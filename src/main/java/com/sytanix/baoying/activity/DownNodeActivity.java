/*
 * Lists one course's downloaded nodes from the database and lets the user start or pause them all.
 * Each row is swapped for the live entry in MyApplication.downMap when one exists, so the list and
 * DownManager work on the same objects; rows not yet in the map are added to it. While the screen
 * is in the foreground, DownManager's listener refreshes the adapter and the all-start label. The
 * adapter can call updateAllStart and hideAllStartLayout.
 */
package com.sytanix.baoying.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.DownNodeAdapter;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.db.DownCourseIndoDao;
import com.sytanix.baoying.db.DownFileDao;
import com.sytanix.baoying.downmanager.DownFileInfo;
import com.sytanix.baoying.downmanager.DownManager;

import java.util.ArrayList;
import java.util.List;

/** The downloaded nodes of one course (extra "CourseListInfo") with their progress, pause and resume. */
public class DownNodeActivity extends BaseActivity {
    private final DownFileDao downFileDao = new DownFileDao();
    /**
     * The rows shown, in database order; the adapter and the all-start button read and change
     * these same objects.
     */
    private final List<DownFileInfo> files = new ArrayList<>();
    private DownNodeAdapter adapter;
    private TextView allStartTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_node);
        CourseInfo courseInfo = (CourseInfo) getIntent().getSerializableExtra("CourseListInfo");
        ((TextView) findViewById(R.id.downnode_title_tv)).setText(courseInfo.getCourseName());
        for (DownFileInfo file : downFileDao.findByCourse(courseInfo.getCourseId())) {
            // The key ties a database row to an entry DownManager may be running, so the row shown
            // is the object whose state moves as the download proceeds.
            DownFileInfo live = MyApplication.downMap.get(file.getKey());
            if (live == null) {
                // Nothing runs for a row left downloading or waiting by an earlier run.
                if (file.getState() == 1 || file.getState() == 3) {
                    // State 2 makes such a row one the all-start button can start again, since it
                    // starts rows in state 0 or 2.
                    file.setState(2);
                }
                MyApplication.downMap.put(file.getKey(), file);
                live = file;
            }
            files.add(live);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.downnode_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownNodeAdapter(this, courseInfo, files, downFileDao, new DownCourseIndoDao());
        recyclerView.setAdapter(adapter);
        allStartTv = (TextView) findViewById(R.id.downnode_allstart);
        allStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label picks the action: while it reads 全部暂停, each row in state 1 or
                // 3 is paused; otherwise each row in state 0 or 2 is started. Rows in any other
                // state are left alone.
                boolean pauseAll = "全部暂停".contentEquals(allStartTv.getText());
                for (DownFileInfo file : files) {
                    if (pauseAll && (file.getState() == 1 || file.getState() == 3)) {
                        DownManager.getInstance().pause(file);
                    } else if (!pauseAll && (file.getState() == 0 || file.getState() == 2)) {
                        DownManager.getInstance().download(file);
                    }
                }
                // The empty argument makes the label be worked out again from the rows' new
                // states.
                updateAllStart("");
            }
        });
        findViewById(R.id.downnode_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateAllStart("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set on resume and cleared on pause, so DownManager only refreshes this
        // screen's views while it is visible.
        DownManager.getInstance().setListener(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                updateAllStart("");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        DownManager.getInstance().setListener(null);
    }

    /** Shows this label on the all-start button; "" picks it from the rows' states. */
    public void updateAllStart(String text) {
        // An empty argument means the label is derived: 全部暂停 if any row is in state 1 or 3, else
        // 全部开始. For example, rows in states 4, 2, 3 give 全部暂停.
        if (TextUtils.isEmpty(text)) {
            text = "全部开始";
            for (DownFileInfo file : files) {
                if (file.getState() == 1 || file.getState() == 3) {
                    text = "全部暂停";
                }
            }
        }
        allStartTv.setText(text);
    }

    /** Hides the all-start button once every node is downloaded. */
    public void hideAllStartLayout() {
        // Any row not in state 4 keeps the button. With no rows at all the loop finishes and the
        // layout is hidden.
        for (DownFileInfo file : files) {
            if (file.getState() != 4) {
                return;
            }
        }
        findViewById(R.id.downnode_allstart_layout).setVisibility(View.GONE);
    }
}
