/*
 * List adapter for the recommended courses on the home screen, showing each course's cover, name
 * and teacher. It holds its own copy of the courses. The constructor fills the copy, and
 * changeDataAdapter replaces its contents and refreshes the view. Rows reuse recycled views and
 * load covers through Glide.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.CourseInfo;

import java.util.ArrayList;
import java.util.List;

/** The recommended courses on home: cover, name and teacher. */
public class HomeCourseAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A private copy, so changes the caller makes to its own list show only after
     * changeDataAdapter.
     */
    private final List<CourseInfo> courses = new ArrayList<>();

    public HomeCourseAdapter(Context context, List<CourseInfo> courses) {
        this.context = context;
        this.courses.addAll(courses);
    }

    public void changeDataAdapter(List<CourseInfo> list) {
        // Cleared before adding, so the new list replaces the old one rather than being appended.
        courses.clear();
        courses.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false because the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_course, parent, false);
        }
        CourseInfo course = courses.get(position);
        ((TextView) convertView.findViewById(R.id.homeCourseNameTv)).setText(course.getCourseName());
        ((TextView) convertView.findViewById(R.id.homeCourseTeacherTv)).setText("讲师: " + course.getTeacherName());
        // The same default image covers both loading and a failed load.
        Glide.with(context).load(course.getCourseImg()).error(R.mipmap.home_course_default)
                .placeholder(R.mipmap.home_course_default).into((ImageView) convertView.findViewById(R.id.homeCourseIv));
        return convertView;
    }
}
