package com.sytanix.baoying.bean;

/** An icon and its title on the home screen. */
public class HomeFlg {
    private int icon;
    private String title;

    public HomeFlg(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
