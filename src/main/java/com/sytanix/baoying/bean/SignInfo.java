package com.sytanix.baoying.bean;

/** One sign slot of a day (morning/afternoon sign-in/out): its hours and whether it is signed ("true"). */
public class SignInfo {
    private String BeginTime;
    private String EndTime;
    private String SignFlag;
    private String SignType;

    public String getBeginTime() { return BeginTime; }
    public void setBeginTime(String beginTime) { BeginTime = beginTime; }
    public String getEndTime() { return EndTime; }
    public void setEndTime(String endTime) { EndTime = endTime; }
    public String getSignFlag() { return SignFlag; }
    public void setSignFlag(String signFlag) { SignFlag = signFlag; }
    public void setSignTyp(String signType) { SignType = signType; }
}
