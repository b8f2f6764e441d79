/*
 * A course record in which every value is held as text, including numbers such as Credit and
 * ClickCount. It is Serializable, so a whole course can travel in an Intent extra or a Bundle.
 * Only the id, name, type, SelectFlag and BrowseScore have setters, so these are the only fields
 * that can change after the record is filled.
 */
package com.sytanix.baoying.bean;

import java.io.Serializable;

/**
 * One course as the portal sends it (GetCourseInfoList, getusercourseinfolist, GetHistoryCourse,
 * GetCourseDetail). SelectFlag is 未选/已选/已完成; BrowseScore is the study progress 0..100.
 */
public class CourseInfo implements Serializable {
    private String CourseId;
    private String CourseName;
    private String CourseType;
    private String OnlineUrl;
    private String CourseImg;
    private String TeacherName;
    private String Credit;
    private String SelectFlag;
    private String BrowseScore;
    private String ClickCount;
    private String ActiveDate;

    public String getCourseId() { return CourseId; }
    public void setCourseId(String courseId) { CourseId = courseId; }
    public String getCourseName() { return CourseName; }
    public void setCourseName(String courseName) { CourseName = courseName; }
    public String getCourseType() { return CourseType; }
    public void setCourseType(String courseType) { CourseType = courseType; }
    public String getOnlineUrl() { return OnlineUrl; }
    public String getCourseImg() { return CourseImg; }
    public String getTeacherName() { return TeacherName; }
    public String getCredit() { return Credit; }
    public String getSelectFlag() { return SelectFlag; }
    public void setSelectFlag(String selectFlag) { SelectFlag = selectFlag; }
    /**
     * BrowseScore is a string, so any comparison against the 0..100 range has to parse it first.
     */
    public String getBrowseScore() { return BrowseScore; }
    public void setBrowseScore(String browseScore) { BrowseScore = browseScore; }
    public String getClickCount() { return ClickCount; }
    public String getActiveDate() { return ActiveDate; }
}
