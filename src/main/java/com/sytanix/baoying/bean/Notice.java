package com.sytanix.baoying.bean;

/** One notice of GetNoticeInfoList; NoticeContent is the address of its page. */
public class Notice {
    private String NoticeTitle;
    private String NoticeAuthor;
    private String NoticeCreatedate;
    private String NoticeContent;

    public String getNoticeTitle() { return NoticeTitle; }
    public String getNoticeAuthor() { return NoticeAuthor; }
    public String getNoticeCreatedate() { return NoticeCreatedate; }
    public String getNoticeContent() { return NoticeContent; }
}
