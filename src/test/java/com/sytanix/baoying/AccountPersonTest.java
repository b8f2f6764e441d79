/*
 * Robolectric tests for the personal centre and the screens it opens, run against the portal test
 * server. Each test seeds state through loginAs, the server's data or the User singleton, builds
 * an activity, waits with waitFor for asynchronous portal replies, and then checks view text,
 * started intents, preferences and the server's stored records. The session test sets a token the
 * server rejects and follows the expiry dialog back to login.
 */
package com.sytanix.baoying;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatDelegate;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytanix.baoying.activity.FeedbackActivity;
import com.sytanix.baoying.activity.LoginActivity;
import com.sytanix.baoying.activity.ModifyPasswordactivity;
import com.sytanix.baoying.activity.MyCreditsActivity;
import com.sytanix.baoying.activity.PersonActivity;
import com.sytanix.baoying.activity.SetActivity;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.SaveDataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import book.utils.SharedPreferencesUtil;
import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre and the screens it opens: credits, settings, feedback, logout; and a dead session. */
public class AccountPersonTest extends PortalTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue, so each call consumes one start.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** student1 finished 1001 (2, a required course) and 1003 (1, elective); 1002 is under way. Training.json
     *  gives student1 a joined class of 4 credits. */
    private void studied() {
        // Progress is keyed by account and then by course id; only the Finished flag is set, false
        // for 1002 alone.
        JsonObject mine = new JsonObject();
        for (String id : new String[]{"1001", "1002", "1003"}) {
            JsonObject p = new JsonObject();
            p.addProperty("Finished", !id.equals("1002"));
            mine.add(id, p);
        }
        server.data("progress").add("student1", mine);
    }

    @Test
    public void personCentreShowsCreditsAndOpensMyCredits() {
        loginAs("student1");
        studied();
        PersonActivity a = Robolectric.buildActivity(PersonActivity.class).setup().get();
        waitFor(() -> text(a, R.id.fg_getCreditsTv).length() > 0);
        assertEquals("张三", text(a, R.id.fg_name));
        // Earned 7.0 is the 2 + 1 from the two finished courses plus the 4 of the joined class.
        assertEquals("规定学分： 20.0", text(a, R.id.fg_requireCreditsTv));
        assertEquals("获得学分:  7.0", text(a, R.id.fg_getCreditsTv));
        a.findViewById(R.id.fg_mycredits).performClick();
        assertEquals(MyCreditsActivity.class.getName(), next(a));
    }

    @Test
    public void myCreditsShowsEveryFigure() {
        loginAs("student1");
        studied();
        MyCreditsActivity a = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        // The rank field serves as the sign that the portal reply has been applied to the screen.
        waitFor(() -> text(a, R.id.Your_mycredits).length() > 0);
        assertEquals("教务处", text(a, R.id.Company_mycredits));
        assertEquals("教师", text(a, R.id.post_mycredits));
        // 3.0 equals the credits of the two finished courses seeded by studied, 2 + 1.
        assertEquals("3.0", text(a, R.id.one_mycredits));
        assertEquals("2.0", text(a, R.id.OtherPcCreditHour));
        assertEquals("5", text(a, R.id.On_line));
        assertEquals("4", text(a, R.id.line));
        assertEquals("3.0", text(a, R.id.Examination_mycredits));
        assertEquals("20.0", text(a, R.id.total_mycredits));
        assertEquals("4.0", text(a, R.id.RequirementOne_mycredits));
        assertEquals("未通过", text(a, R.id.Assessment_mycredits));
        assertEquals("1", text(a, R.id.Your_mycredits));
    }

    @Test
    public void nightSwitchWritesIsNightAndPasswordRowOpensModify() {
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The finally block restores the process-wide default night mode, which would otherwise
        // carry over into later tests.
        try {
            a.findViewById(R.id.set_nightSwitch).performClick();
            // One click must both store isNight through SharedPreferencesUtil and switch the
            // default night mode.
            assertTrue(SharedPreferencesUtil.getInstance().getBoolean("isNight", false));
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            a.findViewById(R.id.set_modifyPwdLat).performClick();
            assertEquals(ModifyPasswordactivity.class.getName(), next(a));
            // A main screen built after the switch must draw its first grid label with luminance
            // above 0.5, light enough to read on the night background.
            GridView grid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.GridView);
            // Measuring and laying out at 480 by 800 makes the grid create its child views.
            grid.measure(0, 0);
            grid.layout(0, 0, 480, 800);
            TextView label = grid.getChildAt(0).findViewById(R.id.text);
            assertTrue("home grid label dark on the night background", Color.luminance(label.getCurrentTextColor()) > 0.5f);
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void feedbackChecksFieldsAndIsStored() {
        loginAs("student1");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gv);
        // Waits until the three feedback types have loaded into the grid before publishing.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        String[] missing = {"请输入反馈标题", "请输入反馈内容", "请选择反馈类型"};
        int[] fields = {R.id.title, R.id.content};
        // Each pass clicks publish, expects the toast for the first missing field and then fills
        // it: title, then content; the third pass finds no type chosen, and grid item 1 is picked
        // after the loop.
        for (int i = 0; i < missing.length; i++) {
            a.findViewById(R.id.publish).performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) ((EditText) a.findViewById(fields[i])).setText(i == 0 ? "卡顿" : "视频加载慢");
        }
        shadowOf(grid).performItemClick(1);
        a.findViewById(R.id.publish).performClick();
        // A successful publish finishes the activity, and the server must then hold exactly one
        // message with the account and class code app.
        waitFor(a::isFinishing);
        JsonArray messages = server.data("users").getAsJsonArray("Messages");
        assertEquals(1, messages.size());
        JsonObject m = messages.get(0).getAsJsonObject();
        assertEquals("student1", m.get("Account").getAsString());
        assertEquals("app", m.get("ClassCode").getAsString());
        assertEquals("视频加载慢", m.get("Content").getAsString());
        // Reset so the wait below can only be met by the toast from this publish, which gets a 503
        // from AddMessage.
        ShadowToast.reset();
        server.route("AddMessage", call -> new PortalServer.Reply(503, "text/plain", new byte[0]));
        a.findViewById(R.id.publish).performClick();
        waitFor(() -> "网络连接失败..".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logoutDropsTokenResetsUserAndOpensLoginFilledWhenRemembered() throws Exception {
        loginAs("student1");
        new SaveDataUtil(RuntimeEnvironment.getApplication()).setIsSavePw(true);
        String token = User.getInstance().getSign();
        // The server's private token map is read by reflection so the test can see the old token
        // being removed.
        Field tokens = PortalServer.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        Map<String, String> live = (Map<String, String>) tokens.get(server);
        PersonActivity a = Robolectric.buildActivity(PersonActivity.class).setup().get();
        a.findViewById(R.id.outLoginBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗?", ((TextView) dialog.getWindow().findViewById(R.id.dialog_content)).getText());
        dialog.getWindow().findViewById(R.id.btn_confim).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        // The token is removed on the server asynchronously, so the test waits for it.
        waitFor(() -> !live.containsKey(token));
        assertFalse(User.getInstance().isLogin());
        // With true as the default, this passes only if the login flag is stored as false.
        assertFalse(a.getSharedPreferences("user", 0).getBoolean("login", true));
        // Remember-password was turned on, so a new login screen is filled with the account and
        // the password the server stores for it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("student1", ((EditText) login.findViewById(R.id.loginAccountEt)).getText().toString());
        assertEquals(server.user("student1").get("Password").getAsString(),
                ((EditText) login.findViewById(R.id.loginPwEt)).getText().toString());
    }

    @Test
    public void deadTokenShowsExpiryDialogLeadingToLogin() {
        loginAs("student1");
        // The server does not know this token, so the first credits request is rejected.
        User.getInstance().setSign("dead-token");
        MyCreditsActivity a = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage().toString());
        // Confirming the expiry dialog must open login and clear the logged-in state.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), next(a));
        assertFalse(User.getInstance().isLogin());
    }
}
