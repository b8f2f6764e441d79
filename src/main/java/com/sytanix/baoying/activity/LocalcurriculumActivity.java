package com.sytanix.baoying.activity;

import android.support.v4.app.Fragment;

import com.sytanix.baoying.fragment.LocalcurriculumFragment;

/** Local courses (本土课程): the course screen hosting LocalcurriculumFragment. */
public class LocalcurriculumActivity extends CourseActivity {
    @Override
    protected Fragment newFragment() {
        return new LocalcurriculumFragment();
    }
}
