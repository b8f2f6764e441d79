/*
 * InfoItemAdapter reads all four fields, to fill a row and to open the article's page by its Url.
 */
package com.sytanix.baoying.bean;

/**
 * 新闻资讯文章
 */
public class ArticleInfo {
    private String Title;
    private String CreateDate;
    private int ClickCount;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public int getClickCount() {
        return ClickCount;
    }

    public String getUrl() {
        return Url;
    }
}
