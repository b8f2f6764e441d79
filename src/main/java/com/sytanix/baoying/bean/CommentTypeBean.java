package com.sytanix.baoying.bean;

/** A feedback type of CommentType's Data.List. */
public class CommentTypeBean {
    private String ClassCode;
    private String ClassName;

    public String getClassCode() {
        return ClassCode;
    }

    public String getClassName() {
        return ClassName;
    }
}
