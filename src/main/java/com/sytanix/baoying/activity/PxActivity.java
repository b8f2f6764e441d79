/*
 * Hosts the training-class list fragment and a radio-group filter over the classes' join status.
 * The chosen index `position` selects both a radio button and a status value. It is saved in
 * MyApplication, so reopening the screen restores the last filter. Changing the filter posts a
 * Pxevent with the new status on EventBus for subscribers to reload. Showing or hiding the filter
 * panel posts a Screenevent. The first onStart posts the initial Pxevent, and every later start
 * calls the registered PxRefreshListener with the current index instead.
 */
package com.sytanix.baoying.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.FilterEntity;
import com.sytanix.baoying.event.Pxevent;
import com.sytanix.baoying.event.Screenevent;
import com.sytanix.baoying.fragment.PxFragment;

import de.greenrobot.event.EventBus;

/** 培训班: hosts PxFragment's class list and the join-status filter (全部/已报名/未报名/审核中). */
public class PxActivity extends BaseActivity {

    /**
     * Registered through setPxRefresh and called from onStart on each start after the first, with
     * the current filter index.
     */
    public interface PxRefreshListener {
        void onPxRefresh(int position);
    }

    /**
     * Parallel to STATUS by index, so adding a filter needs an entry at the same index in both
     * arrays.
     */
    private static final int[] CHOICES = {R.id.pxFilterAll, R.id.pxFilterJoin, R.id.pxFilterUnJoin, R.id.pxFilterUnAudit};
    private static final String[] STATUS = {"", "Join", "UnJoin", "UnAudit"};
    private PxRefreshListener pxRefreshListener;
    private RadioGroup filterRg;
    private TextView filterTv;
    /**
     * Index into CHOICES and STATUS; it stays 0 when nothing is saved or the saved value matches
     * no status.
     */
    private int position;
    /**
     * False until the first onStart, which tells the initial load apart from a return to this
     * screen.
     */
    private boolean loaded;

    public void setPxRefresh(PxRefreshListener listener) {
        pxRefreshListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_px);
        MyApplication.getInstance().addActivity(this);
        filterRg = (RadioGroup) findViewById(R.id.pxFilterRg);
        filterTv = (TextView) findViewById(R.id.pxFilterTv);
        FilterEntity saved = ((MyApplication) getApplication()).getPxSelectFilterEntity();
        // Example: a saved value of "UnJoin" matches index 2, so pxFilterUnJoin is checked below;
        // a null entity skips the loop.
        for (int i = 0; saved != null && i < STATUS.length; i++) {
            if (STATUS[i].equals(saved.getValue())) position = i;
        }
        filterRg.check(CHOICES[position]);
        filterTv.setText(filterLabel());
        findViewById(R.id.backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        filterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel: a hidden or gone group is shown, a visible one is hidden.
                showFilter(filterRg.getVisibility() != View.VISIBLE);
            }
        });
        filterRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its index; an id not in CHOICES leaves position
                // unchanged.
                for (int i = 0; i < CHOICES.length; i++) {
                    if (CHOICES[i] == checkedId) position = i;
                }
                filterTv.setText(filterLabel());
                ((MyApplication) getApplication()).setPxSelectFilterEntity(new FilterEntity(STATUS[position]));
                showFilter(false);
                // Posts the status string rather than the index, so subscribers get the value
                // directly.
                EventBus.getDefault().post(new Pxevent(0, STATUS[position]));
            }
        });
        // The classes' sign-in (PxDetailActivity, SignDetatlActivity) needs a location fix.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores PxFragment itself, so adding it again
            // would stack a second copy.
            getSupportFragmentManager().beginTransaction().add(R.id.pxContent, new PxFragment()).commit();
        }
    }

    private String filterLabel() {
        // The label reuses the checked radio button's own text, so it follows the layout's
        // wording.
        return "筛选: " + ((TextView) findViewById(CHOICES[position])).getText();
    }

    private void showFilter(boolean show) {
        filterRg.setVisibility(show ? View.VISIBLE : View.GONE);
        // Tagged with this screen's name so subscribers can tell whose filter panel changed.
        EventBus.getDefault().post(new Screenevent("PxActivity", show));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment has registered by now; a later start (back from a class) reloads the list.
        if (!loaded) {
            loaded = true;
            EventBus.getDefault().post(new Pxevent(0, STATUS[position]));
        } else if (pxRefreshListener != null) {
            pxRefreshListener.onPxRefresh(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from MyApplication's static activity list when it is destroyed.
        MyApplication.activityList.remove(this);
    }
}
