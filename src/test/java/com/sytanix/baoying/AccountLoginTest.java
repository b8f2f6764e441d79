/*
 * Robolectric tests that drive the login, main and register screens against the portal test
 * server. They check toasts, started intents, the User singleton, shared preferences and the
 * records the server stores. The server, loginAs and waitFor come from PortalTestBase. Portal
 * calls answer asynchronously, so every check that depends on a reply polls with waitFor instead
 * of asserting right after a click.
 */
package com.sytanix.baoying;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sytanix.baoying.activity.LoginActivity;
import com.sytanix.baoying.activity.RegisterActivity;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.SaveDataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, the login checks, remember-password, and registering a user who can then log in. */
public class AccountLoginTest extends PortalTestBase {

    private void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Builds a new activity through the full setup, fills both fields and clicks login, then
     * returns at once; callers wait for the outcome themselves.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.loginAccountEt, account);
        type(a, R.id.loginPwEt, password);
        a.findViewById(R.id.loginBtn).performClick();
        return a;
    }

    /**
     * The toast record is reset first so a toast from an earlier step cannot satisfy the wait; the
     * latest toast after the action must equal expected.
     */
    private void toastAfter(String expected, Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginSavesUserWithTokenAndOpensMain() {
        // student1's record on the test server supplies the name 张三 and score rank 1; the token
        // must be held by User and also stored under sign in the user preferences.
        LoginActivity a = login("student1", "abc12345");
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = User.getInstance();
        assertTrue(user.isLogin());
        assertEquals("张三", user.getUserName());
        assertEquals("1", user.getScoreRank());
        assertNotNull(user.getSign());
        assertEquals(user.getSign(), a.getSharedPreferences("user", 0).getString("sign", null));
    }

    @Test
    public void startWithStoredLoginRefreshesTokenAndCredit() {
        // loginAs leaves a stored session, so starting MainActivity should fetch a fresh token and
        // credit and send the client id to the server.
        loginAs("student1");
        String oldSign = User.getInstance().getSign();
        // Set before MainActivity is built so its start-up request carries this client id, which
        // the server then stores as CId.
        MyApplication.ClientId = "cid-7";
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !oldSign.equals(User.getInstance().getSign()));
        assertEquals("6", User.getInstance().getTotalCredit());
        assertEquals("cid-7", server.user("student1").get("CId").getAsString());
    }

    @Test
    public void wrongPasswordShowsPortalMessage() {
        // Reset before the click, because the wait below only checks that some toast exists.
        ShadowToast.reset();
        LoginActivity a = login("student1", "wrong999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(User.getInstance().isLogin());
        assertFalse(a.isFinishing());
    }

    @Test
    public void loginChecksRememberedFieldsAndForgotDialog() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each click stops at the first failing check: empty account, then an account with an
        // underscore, which is neither digit nor letter, then empty password.
        toastAfter("请输入用户名", () -> a.findViewById(R.id.loginBtn).performClick());
        type(a, R.id.loginAccountEt, "stu_1");
        toastAfter("用户名只能是数字或者字母", () -> a.findViewById(R.id.loginBtn).performClick());
        type(a, R.id.loginAccountEt, "student1");
        toastAfter("请输入密码", () -> a.findViewById(R.id.loginBtn).performClick());

        // The forgot-password dialog opens and closes again through its own confirm button.
        a.findViewById(R.id.Forgotpassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().findViewById(R.id.btn_confimm).performClick();
        assertFalse(dialog.isShowing());

        // Tapping the password icon turns remember-password on; a new LoginActivity then fills
        // both fields from the User singleton rather than from what was typed before.
        a.findViewById(R.id.pw_icon).performClick();
        assertTrue(new SaveDataUtil(a).getIsSavePw());
        User.getInstance().setUserAccount("student2");
        User.getInstance().setPassWord("xyz98765");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("student2", ((EditText) again.findViewById(R.id.loginAccountEt)).getText().toString());
        assertEquals("xyz98765", ((EditText) again.findViewById(R.id.loginPwEt)).getText().toString());
    }

    /**
     * Fills the fields that pass their checks; grade, department and verification code are left to
     * each test, and the ID card field stays empty.
     */
    private RegisterActivity filledRegister() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.reg_accountEt, "newbie");
        type(a, R.id.reg_userPwEt, "pass1234");
        type(a, R.id.reg_confirmPwEt, "pass1234");
        type(a, R.id.reg_nameEt, "王五");
        type(a, R.id.reg_phoneEt, "13900000009");
        return a;
    }

    /** Opens the bottom picker of this field once its list has arrived, and taps an entry. */
    private void pick(RegisterActivity a, int id, int index) {
        a.findViewById(id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's first content child is taken as its ListView; waiting for the adapter count
        // covers entries that load after the dialog opens.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() > index);
        shadowOf(list).performItemClick(index);
        assertFalse(picker.isShowing());
    }

    @Test
    public void registeredUserCanLogIn() {
        // The first grade and the first group on the server become blank-named entries with id 9,
        // so picker positions no longer line up with the server's list positions.
        JsonObject blank = new JsonObject();
        blank.addProperty("Id", 9);
        blank.addProperty("Name", "");
        server.data("users").getAsJsonArray("Grades").set(0, blank); // left out of the picker, yet ids must match
        JsonObject blankGroup = new JsonObject();
        blankGroup.addProperty("UserGroupId", 9);
        blankGroup.addProperty("UserGroupName", "");
        blankGroup.addProperty("ParentId", 1);
        server.data("users").getAsJsonArray("Groups").set(0, blankGroup);
        RegisterActivity a = filledRegister();
        pick(a, R.id.reg_levelTv, 0);
        pick(a, R.id.reg_departTv, 2);
        assertEquals("信息中心", ((TextView) a.findViewById(R.id.reg_departTv)).getText().toString());
        toastAfter("短信已发送", () -> a.findViewById(R.id.reg_verCodeBtn).performClick());
        // The code button is disabled right after a successful send.
        assertFalse(a.findViewById(R.id.reg_verCodeBtn).isEnabled());
        // The code is read from the server's sms record for this phone number, so the submitted
        // code is the one actually sent.
        type(a, R.id.reg_verificationEt, server.data("sms").get("13900000009").getAsString());
        toastAfter("注册成功", () -> a.findViewById(R.id.reg_Btn).performClick());
        assertTrue(a.isFinishing());
        // The stored ids, 2 and 4, must be the server ids of the entries picked at picker
        // positions 0 and 2.
        assertEquals(2, server.user("newbie").get("Grade").getAsInt());
        assertEquals(4, server.user("newbie").get("GroupId").getAsInt());

        // The new account must then log in with its chosen password and show the name entered at
        // registration.
        LoginActivity l = login("newbie", "pass1234");
        waitFor(l::isFinishing);
        assertEquals("王五", User.getInstance().getUserName());
    }

    @Test
    public void registerChecksFieldsAndPortalRules() {
        // Fixes one field at a time so that each click reaches the next check, ending with a 503
        // reply on each of the two portal calls.
        RegisterActivity a = filledRegister();
        type(a, R.id.reg_phoneEt, "1390000");
        toastAfter("手机号格式不正确", () -> a.findViewById(R.id.reg_verCodeBtn).performClick());
        // Eight digits with no letter fail the password rule.
        type(a, R.id.reg_userPwEt, "12345678");
        toastAfter("请输入 8到 20位 数字加字母组合密码", () -> a.findViewById(R.id.reg_Btn).performClick());
        type(a, R.id.reg_userPwEt, "pass1234");
        type(a, R.id.reg_confirmPwEt, "pass12345");
        toastAfter("两次输入的密码不一致", () -> a.findViewById(R.id.reg_Btn).performClick());
        type(a, R.id.reg_confirmPwEt, "pass1234");
        toastAfter("请选择部门", () -> a.findViewById(R.id.reg_Btn).performClick());
        pick(a, R.id.reg_departTv, 0);
        type(a, R.id.reg_idEt, "12345");
        toastAfter("身份证格式不正确", () -> a.findViewById(R.id.reg_Btn).performClick());
        // An empty ID card passes its check; the phone is still the short 1390000 from earlier, so
        // the phone check is what fails next.
        type(a, R.id.reg_idEt, "");
        toastAfter("手机号格式不正确", () -> a.findViewById(R.id.reg_Btn).performClick());
        type(a, R.id.reg_phoneEt, "13900000009");
        toastAfter("验证码错误", () -> a.findViewById(R.id.reg_Btn).performClick());
        // Switching to an account that already exists changes the message while the code is still
        // wrong, so the account check comes before the code check.
        type(a, R.id.reg_accountEt, "student1");
        toastAfter("用户名已存在", () -> a.findViewById(R.id.reg_Btn).performClick());
        // A 503 reply with an empty body must be shown as the network-failure toast, both for
        // sending the code and for registering.
        server.route("SendMsg", call -> new PortalServer.Reply(503, "text/plain", new byte[0]));
        toastAfter("网络连接失败..", () -> a.findViewById(R.id.reg_verCodeBtn).performClick());
        server.route("Register", call -> new PortalServer.Reply(503, "text/plain", new byte[0]));
        toastAfter("网络连接失败..", () -> a.findViewById(R.id.reg_Btn).performClick());
    }
}
