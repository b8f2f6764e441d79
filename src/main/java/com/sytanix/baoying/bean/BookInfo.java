/*
 * A read-only book record with getters only, so nothing in it changes after it is filled.
 */
package com.sytanix.baoying.bean;

/**
 * 图书：名称、封面和阅读链接
 */
public class BookInfo {
    private String BookName;
    private String BookImg;
    private String BookUrl;

    public String getBookName() {
        return BookName;
    }

    public String getBookImg() {
        return BookImg;
    }

    public String getBookUrl() {
        return BookUrl;
    }
}
