/*
 * Holds the session in one shared instance: getInstance creates it on first use and fills it from
 * the user preferences file, after which the setters change memory only. save() writes every field
 * back with apply(), which commits in the background. reset() writes nothing, so a later save() is
 * needed for a sign-out to outlast a restart.
 */
package com.sytanix.baoying.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytanix.baoying.MyApplication;

/**
 * The signed-in user: one instance for the whole app, kept in SharedPreferences so a login survives
 * a restart. save() writes the fields; reset() ends the session in memory and keeps the account and
 * password, which the login screen fills in when 记住密码 is on.
 */
public class User {
    private static final String PREFS = "user";
    private static User instance;

    private String sign;
    private String userAccount;
    private String userName;
    private String passWord;
    /**
     * Defaults to 0 here, in load, and through setTotalCredit, so a missing credit shows as 0.
     */
    private String totalCredit = "0";
    private String scoreRank = "";
    private boolean login;

    public User() {
    }

    /**
     * synchronized, so two threads arriving at once still get a single instance that is loaded
     * once.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
            // load runs before the instance is returned, so the first caller already sees the
            // saved values.
            instance.load();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences sp = prefs();
        sign = sp.getString("sign", null);
        userAccount = sp.getString("userAccount", null);
        userName = sp.getString("userName", null);
        passWord = sp.getString("passWord", null);
        totalCredit = sp.getString("totalCredit", "0");
        scoreRank = sp.getString("scoreRank", "");
        login = sp.getBoolean("login", false);
    }

    public synchronized void save() {
        // putString with a null value removes that key, so a cleared sign reads back as null on
        // the next load.
        prefs().edit()
                .putString("sign", sign)
                .putString("userAccount", userAccount)
                .putString("userName", userName)
                .putString("passWord", passWord)
                .putString("totalCredit", totalCredit)
                .putString("scoreRank", scoreRank)
                .putBoolean("login", login)
                .apply();
    }

    public synchronized void reset() {
        sign = null;
        userName = null;
        totalCredit = "0";
        scoreRank = "";
        // With login false, isLogin reports signed-out at once, even before any save().
        login = false;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        // A null credit becomes 0, the same default that load uses.
        this.totalCredit = totalCredit == null ? "0" : totalCredit;
    }

    public String getScoreRank() {
        return scoreRank;
    }

    public void setScoreRank(String scoreRank) {
        this.scoreRank = scoreRank;
    }
}
