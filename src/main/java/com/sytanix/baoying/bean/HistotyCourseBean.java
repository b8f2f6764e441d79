package com.sytanix.baoying.bean;

import java.util.List;

/** One section of the play history: its title (今天/更早) and its courses. */
public class HistotyCourseBean {
    private String title;
    private List<CourseInfo> list;

    public HistotyCourseBean(String title, List<CourseInfo> list) {
        this.title = title;
        this.list = list;
    }

    public String getTitle() { return title; }
    public List<CourseInfo> getList() { return list; }
}
