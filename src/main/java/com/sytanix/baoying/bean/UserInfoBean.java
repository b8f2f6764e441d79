/*
 * A read-only record of the user's study status. The credit amounts arrive as doubles, while the
 * scores, the credit still needed, the rank and the pass status arrive as text, and PassFlag gives
 * the pass result as a boolean. Having only getters, it is read as received and shown.
 */
package com.sytanix.baoying.bean;

/** Data of GetUserInfo: the user's group, post, credits and assessment. */
public class UserInfoBean {
    private String Username;
    private String GroupName;
    private String UserZW;
    /**
     * Credit figures are doubles so that fractions such as 2.5 keep their value; format them
     * before showing, or sums can print long decimals.
     */
    private double RequiredCredit;
    private double ElectiveCredit;
    private double OtherPcCreditHour;
    private double OnlineCreditHour;
    private double TrainningCredit;
    private String OnLineScore;
    private String OffLineScore;
    private String NeedCredit;
    private String NeedRequiredCredit;
    private String ScoreRank;
    private String PassStatus;
    private boolean PassFlag;

    public String getUsername() {
        return Username;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getUserZW() {
        return UserZW;
    }

    public double getRequiredCredit() {
        return RequiredCredit;
    }

    public double getElectiveCredit() {
        return ElectiveCredit;
    }

    public double getOtherPcCreditHour() {
        return OtherPcCreditHour;
    }

    public double getOnlineCreditHour() {
        return OnlineCreditHour;
    }

    public double getTrainningCredit() {
        return TrainningCredit;
    }

    public String getOnLineScore() {
        return OnLineScore;
    }

    public String getOffLineScore() {
        return OffLineScore;
    }

    public String getNeedCredit() {
        return NeedCredit;
    }

    public String getNeedRequiredCredit() {
        return NeedRequiredCredit;
    }

    public String getScoreRank() {
        return ScoreRank;
    }

    public String getPassStatus() {
        return PassStatus;
    }

    public boolean isPassFlag() {
        return PassFlag;
    }
}
