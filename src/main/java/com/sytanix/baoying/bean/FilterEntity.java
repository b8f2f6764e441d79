package com.sytanix.baoying.bean;

/** A filter choice: the label shown and the value sent to the portal. */
public class FilterEntity {
    private final String key;
    private final String value;

    public FilterEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
}
