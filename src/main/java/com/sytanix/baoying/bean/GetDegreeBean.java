package com.sytanix.baoying.bean;

/** An entry of GetGradeList (Id, Name) or GetGroupList (UserGroupId, UserGroupName). */
public class GetDegreeBean {
    private int Id;
    private String Name;
    private int UserGroupId;
    private String UserGroupName;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public int getUserGroupId() {
        return UserGroupId;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }
}
