/*
 * Groups the four sign slots of one day, each a SignInfo, with the date and the class id.
 * TrainingId and OpenFlag can be set but have no getters here, while the date and the slots have
 * both. SignItemAdapter.bind reads every slot's fields, so all four have to be non-null before a
 * row is shown.
 */
package com.sytanix.baoying.bean;

/** One day of a class's sign slots (GetClassUserSignList). */
public class SignData {
    private int TrainingId;
    private boolean OpenFlag;
    private String SignInDate;
    private SignInfo AmSignIn, AmSignOut, PmSignIn, PmSignOut;

    public void setTrainingId(int trainingId) { TrainingId = trainingId; }
    public void setOpenFlag(boolean openFlag) { OpenFlag = openFlag; }
    public String getSignInDate() { return SignInDate; }
    public void setSignInDate(String signInDate) { SignInDate = signInDate; }
    public SignInfo getAmSignIn() { return AmSignIn; }
    public void setAmSignIn(SignInfo amSignIn) { AmSignIn = amSignIn; }
    public SignInfo getAmSignOut() { return AmSignOut; }
    public void setAmSignOut(SignInfo amSignOut) { AmSignOut = amSignOut; }
    public SignInfo getPmSignIn() { return PmSignIn; }
    public void setPmSignIn(SignInfo pmSignIn) { PmSignIn = pmSignIn; }
    public SignInfo getPmSignOut() { return PmSignOut; }
    public void setPmSignOut(SignInfo pmSignOut) { PmSignOut = pmSignOut; }
}
