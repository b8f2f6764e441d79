package com.sytanix.baoying.bean;

/** A department of GetGroupList's Data.GroupInfoList (RegisterActivity reads them as GetDegreeBean). */
public class GroupInfo {
}
