/*
 * A read-only course comment: who posted it, when, its text, and a Score held as a float so that a
 * fractional rating keeps its fraction.
 */
package com.sytanix.baoying.bean;

/** One comment on a course, as getCourseCommentList gives it. */
public class CourseCommentBean {
    private String UserName;
    private String Content;
    private String PostDate;
    private float Score;

    public String getUserName() {
        return UserName;
    }

    public String getContent() {
        return Content;
    }

    public String getPostDate() {
        return PostDate;
    }

    public float getScore() {
        return Score;
    }
}
