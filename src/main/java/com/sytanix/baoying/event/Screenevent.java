package com.sytanix.baoying.event;

/** Tells the screens' lists that the filter of the screen named by type is shown or hidden. */
public class Screenevent {
    private final String type;
    private final boolean show;

    public Screenevent(String type, boolean show) {
        this.type = type;
        this.show = show;
    }

    public String getType() { return type; }
    public boolean isShow() { return show; }
}
