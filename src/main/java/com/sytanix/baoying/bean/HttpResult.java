package com.sytanix.baoying.bean;

/**
 * The envelope of every portal reply: Type 1 is success, 401 an expired session, 0 an error with
 * its Message.
 */
public class HttpResult {
    private int Type;
    private String Message;

    public int getType() {
        return Type;
    }

    public String getMessage() {
        return Message;
    }

    @Override
    public String toString() {
        return "HttpResult{Type=" + Type + ", Message=" + Message + "}";
    }
}
