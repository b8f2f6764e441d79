/*
 * Shows a course list by placing the fragment from newFragment into its container; subclasses
 * override newFragment to host another fragment in the same screen.
 */
package com.sytanix.baoying.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.fragment.CourseFragment;

/** The course supermarket: hosts CourseFragment. */
public class CourseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        MyApplication.getInstance().addActivity(this);
        // Only on a fresh start: after a re-creation the fragment manager restores the fragment
        // itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.courseContainer, newFragment()).commit();
        }
    }

    /** The fragment this screen hosts. */
    protected Fragment newFragment() {
        return new CourseFragment();
    }
}
