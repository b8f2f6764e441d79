package com.sytanix.baoying.bean;

/** One row of GetRankInfoList: a student, course or unit and its score (credit or plays). */
public class RankInfo {
    private String Name;
    private String Score;

    public String getName() { return Name; }
    public String getScore() { return Score; }
}
