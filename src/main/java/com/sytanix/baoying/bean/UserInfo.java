package com.sytanix.baoying.bean;

/** Data of ValidateUser: the user's name, total credit and rank. */
public class UserInfo {
    private String Username;
    private String TotalCredit;
    private String ScoreRank;

    public String getUsername() {
        return Username;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    public String getScoreRank() {
        return ScoreRank;
    }
}
