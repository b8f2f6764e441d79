package com.sytanix.baoying.bean;

/** One banner link of getlink: its image and the page it names. */
public class link {
    private String Title;
    private String ImgUrl;
    private String LinkUrl;

    public String getTitle() { return Title; }
    public String getImgUrl() { return ImgUrl; }
    public String getLinkUrl() { return LinkUrl; }
}
