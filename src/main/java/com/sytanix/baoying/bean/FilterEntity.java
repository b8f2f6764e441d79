package com.sytanix.baoying.bean;

/** A filter choice: the value sent to the portal. */
public class FilterEntity {
    private final String value;

    public FilterEntity(String value) {
        this.value = value;
    }

    public String getValue() { return value; }
}
