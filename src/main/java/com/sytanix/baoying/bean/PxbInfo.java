/*
 * A training class record read through getters. Status is the only field with a setter, so it is
 * the one value that can change in memory after loading. Being Serializable, the whole record can
 * be put into an Intent extra.
 */
package com.sytanix.baoying.bean;

import java.io.Serializable;

/** A training class (GetTrainingClass). Status is the user's join status: Join, UnJoin or UnAudit. */
public class PxbInfo implements Serializable {
    private int Id;
    private String Name;
    private int UserCount;
    private String Address;
    private String StartDate;
    /**
     * All dates, including the sign-up dates, are kept as the strings received; nothing here
     * parses them.
     */
    private String EndDate;
    private String SignStartDate;
    private String SignEndDate;
    private String Status;
    private String Img;
    private String Description;
    private String TeachingPlan;
    private String TrainingObject;

    public int getId() { return Id; }
    public String getName() { return Name; }
    public int getUserCount() { return UserCount; }
    public String getAddress() { return Address; }
    public String getStartDate() { return StartDate; }
    public String getEndDate() { return EndDate; }
    public String getSignStartDate() { return SignStartDate; }
    public String getSignEndDate() { return SignEndDate; }
    public String getStatus() { return Status; }
    public void setStatus(String status) { Status = status; }
    public String getImg() { return Img; }
    public String getDescription() { return Description; }
    public String getTeachingPlan() { return TeachingPlan; }
    public String getTrainingObject() { return TrainingObject; }
}
