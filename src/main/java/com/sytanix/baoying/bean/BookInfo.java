package com.sytanix.baoying.bean;

/**
 * 图书：名称、作者、封面和阅读链接
 */
public class BookInfo {
    private int BookId;
    private String BookName;
    private String Author;
    private String BookImg;
    private String BookUrl;

    public int getBookId() {
        return BookId;
    }

    public String getBookName() {
        return BookName;
    }

    public String getAuthor() {
        return Author;
    }

    public String getBookImg() {
        return BookImg;
    }

    public String getBookUrl() {
        return BookUrl;
    }
}
