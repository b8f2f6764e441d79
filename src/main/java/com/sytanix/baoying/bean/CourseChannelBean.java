package com.sytanix.baoying.bean;

/** A course channel of GetChannelInfoList; ParentId 0 marks a top-level channel. */
public class CourseChannelBean {
    private int ChannelId;
    private int ParentId;
    private String ChannelName;

    public int getChannelId() { return ChannelId; }
    public void setChannelId(int channelId) { ChannelId = channelId; }
    public int getParentId() { return ParentId; }
    public String getChannelName() { return ChannelName; }
    public void setChannelName(String channelName) { ChannelName = channelName; }
}
