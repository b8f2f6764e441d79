package com.sytanix.baoying.bean;

import java.util.List;

/** A class discussion post (DiscussList); its replies come under "List" and are set by the screen. */
public class MessageInfo {
    private int Id;
    private String UserName;
    private String Content;
    private String CreateDate;
    private transient List<MessageInfo> childMsgList;

    public int getId() { return Id; }
    public String getUserName() { return UserName; }
    public void setUserName(String userName) { UserName = userName; }
    public String getContent() { return Content; }
    public void setContent(String content) { Content = content; }
    public String getCreateDate() { return CreateDate; }
    public List<MessageInfo> getGetChildMsgList() { return childMsgList; }
    public void setGetChildMsgList(List<MessageInfo> list) { childMsgList = list; }
}
