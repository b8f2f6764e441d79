/*
 * Robolectric tests that drive the app shell against the portal server set up in PortalTestBase.
 * They cover night mode read at start, the splash screen and its deep links, the bottom tabs, the
 * exit dialog, push registration and payloads, and the weak-password gate. Each test builds
 * activities with Robolectric, reads the intents they start through their shadows, and hands
 * results back with receiveResult so the caller's own result handling runs. Some tests touch
 * process-wide state (MyApplication's static fields and AppCompatDelegate's default night mode),
 * so they put it back when they finish.
 */
package com.sytanix.baoying;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.activity.LoginActivity;
import com.sytanix.baoying.activity.ModifyPasswordactivity;
import com.sytanix.baoying.activity.WelcomeActivity;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.fragment.ContactusFragment;
import com.sytanix.baoying.fragment.MyCourseFragment;
import com.sytanix.baoying.fragment.RankingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app shell: start, deep links, tabs, exit and push. */
public class ShellTest extends PortalTestBase {

    /**
     * Runs a MainActivity with no intent extras through create, start and resume, and returns the
     * live instance.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns. So the lambda stores the first
     * non-null one in a one-element array and returns that. A second call on the same activity
     * waits for a later start.
     */
    private Intent next(android.app.Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Idles the main looper first so pending fragment transactions are committed. Then it returns
     * the fragment now in fragment_container, and callers check its class.
     */
    private Object shownTab(MainActivity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startAppliesStoredNightMode() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // commit rather than apply makes the write finish before onCreate runs below.
        app.getSharedPreferences(app.getPackageName() + "_preference", Context.MODE_PRIVATE)
                .edit().putBoolean("isNight", true).commit();
        // onCreate is called a second time by hand, so the application start runs again with the
        // stored flag present.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is process-wide, so it is reset to day mode for the tests that
        // follow in the same JVM.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void splashLeftByBackOpensNothingLater() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Sleeps 2.5 s of real time so that any delayed start the splash had scheduled would have
        // fired. The null check then shows that leaving by back stopped it.
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void linkLoggedInOpensTheNoticeAndOtherLinksClose() throws Exception {
        loginAs("student1");
        // A deep link with scheme baoying and host JyMLink_key. Its query carries Type, Id and
        // Title, and the Title comes back unchanged as an extra of the started screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("baoying://JyMLink_key?Type=Notice&Id=7&Title=电子书库新增图书公告"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        Intent opened = next(welcome);
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail URL is built from Id: Id=7 gives a URL ending in GetNoticeInfoContent?id=7.
        assertTrue(opened.getStringExtra("URL").endsWith("/api/mobile/GetNoticeInfoContent?id=7"));
        assertEquals("电子书库新增图书公告", opened.getStringExtra("Title"));
        // Fetches that URL from the test server and checks that the page contains the title. This
        // shows the link leads to the served notice and not just to a well-formed address.
        try (Scanner page = new Scanner(new URL(opened.getStringExtra("URL")).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("电子书库新增图书公告"));
        }
        assertTrue(welcome.isFinishing());
        // One link has a Type with no handler here (Exam) and one has no query at all. Both only
        // finish the splash and start nothing.
        for (String other : new String[]{"baoying://JyMLink_key?Type=Exam&Id=5", "baoying://JyMLink_key"}) {
            Intent otherLink = new Intent(Intent.ACTION_VIEW, Uri.parse(other));
            WelcomeActivity closed = Robolectric.buildActivity(WelcomeActivity.class, otherLink).setup().get();
            waitFor(closed::isFinishing);
            assertNull(shadowOf(closed).getNextStartedActivity());
        }
    }

    @Test
    public void linkLoggedOutOpensMainAfterTheLoginAndClosesOnBack() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("baoying://JyMLink_key?Type=Course&Id=1001"));
        WelcomeActivity backedOut = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        // While logged out, the splash sends a course link to the login screen first.
        Intent firstLogin = next(backedOut);
        LoginActivity left = Robolectric.buildActivity(LoginActivity.class, firstLogin).setup().get();
        // Back on that login screen starts MainActivity. The login screen's result is then fed to
        // the splash, which finishes on it.
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), next(left).getComponent().getClassName());
        shadowOf(backedOut).receiveResult(firstLogin, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        assertTrue(backedOut.isFinishing());

        // Second round on the same link, this time completing the login.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        Intent login = next(welcome);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The splash stays alive while login is open, so it can receive the login result.
        assertFalse(welcome.isFinishing());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.loginAccountEt)).setText("student1");
        ((EditText) screen.findViewById(R.id.loginPwEt)).setText("abc12345");
        screen.findViewById(R.id.loginBtn).performClick();
        // abc12345 is student1's password on the test server (see the last test). The screen
        // finishes only after the server has answered.
        waitFor(screen::isFinishing);
        shadowOf(welcome).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Only after the result arrives does the splash open MainActivity and close itself.
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tabsSwitchAndCourseTabOpensAfterTheLogin() {
        MainActivity main = main();
        main.findViewById(R.id.btn_course).performClick();
        // The course tab needs a login, so the first click starts LoginActivity instead of
        // switching tabs.
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The home tab stays selected while the login is open, so a declined login leaves the
        // shell where it was.
        assertTrue(main.findViewById(R.id.btn_home).isSelected());
        loginAs("student1");
        // Logs in on the server side, then returns RESULT_OK with no data, as a successful login
        // screen would. MainActivity then switches to the course tab.
        shadowOf(main).receiveResult(login, android.app.Activity.RESULT_OK, null);
        assertTrue(shownTab(main) instanceof MyCourseFragment);
        assertTrue(main.findViewById(R.id.btn_course).isSelected());

        main.findViewById(R.id.btn_exam).performClick();
        assertTrue(shownTab(main) instanceof RankingFragment);
        assertTrue(main.findViewById(R.id.btn_exam).isSelected());
        assertFalse(main.findViewById(R.id.btn_home).isSelected());

        main.findViewById(R.id.btn_me).performClick();
        assertTrue(shownTab(main) instanceof ContactusFragment);
    }

    @Test
    public void courseTabListsTheUsersCourses() {
        loginAs("student1");
        // Seeds student1's progress with course 1003 selected and a BrowseScore of 40, so the
        // course tab has server data to list.
        server.data("progress").add("student1", JsonParser.parseString(
                "{\"1003\":{\"Selected\":true,\"BrowseScore\":40,\"ActiveDate\":\"2026-01-02 10:00:00\"}}"));
        MainActivity main = main();
        main.findViewById(R.id.btn_course).performClick();
        assertTrue(shownTab(main) instanceof MyCourseFragment);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.courseRv);
        // The adapter fills asynchronously after the server answers.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Robolectric does no layout on its own. Measuring and laying out the list at 480x800
        // makes it create row views, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.courseNameTv);
        assertEquals("党章学习要点", name.getText().toString());
    }

    @Test
    public void personToExamOpensTheRankingTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers TAG=PersonToExam to the running activity, which tests the new-intent
        // path rather than a fresh create.
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("TAG", "PersonToExam"));
        assertTrue(shownTab(controller.get()) instanceof RankingFragment);
        assertTrue(controller.get().findViewById(R.id.btn_exam).isSelected());
        controller.get().findViewById(R.id.btn_course).performClick();     // logged out: the login opens, the tab stays
        assertTrue(shownTab(controller.get()) instanceof RankingFragment);
        assertTrue(controller.get().findViewById(R.id.btn_exam).isSelected());
    }

    @Test
    public void backAsksBeforeExit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(main.getPackageName(), MyApplication.getInstance().getPackageName());
        boolean[] cancelled = new boolean[1];
        // Registers a fake download under the key "node" that only records whether it was
        // cancelled. Confirming exit must cancel it.
        MyApplication.downloadInfoMap.put("node", new Callback.Cancelable() {
            public void cancel() {
                cancelled[0] = true;
            }

            public boolean isCancelled() {
                return cancelled[0];
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("确定退出应用吗?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
            // Cancel closes the dialog and leaves the activity running.
            dialog.findViewById(R.id.btn_cancel).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(main.isFinishing());

            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // A second back opens the dialog again. Confirming cancels the registered download and
            // finishes the activity.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
            assertTrue(cancelled[0]);
            assertTrue(main.isFinishing());
            // Destroying the activity must remove it from MyApplication.activityList.
            controller.destroy();
            assertFalse(MyApplication.activityList.contains(main));
        } finally {
            // Clears the static map even when an assertion fails, so the fake download cannot
            // reach other tests.
            MyApplication.downloadInfoMap.clear();
        }
    }

    @Test
    public void pushHandsOnClientIdAndPayload() {
        // Clears the static client id, so the wait below passes only after the push SDK registers
        // again.
        MyApplication.ClientId = null;
        MainActivity main = main();
        // If MainActivity asked for permissions, it gets two granted results (0 is
        // PackageManager.PERMISSION_GRANTED), so push start-up can go on.
        if (shadowOf(main).getLastRequestedPermission() != null) {
            main.onRequestPermissionsResult(0, new String[]{"storage", "phone"}, new int[]{0, 0});
        }
        waitFor(() -> MyApplication.ClientId != null);
        // The app's receiver appends each payload as text followed by a newline to payloadData,
        // which the wait checks.
        assertTrue(PushManager.getInstance().sendPayload(main, "课程更新".getBytes()));
        waitFor(() -> MyApplication.payloadData.toString().equals("课程更新\n"));
    }

    @Test
    public void weakPasswordOpensThePasswordChange() {
        // Changes the user record on the server directly, so the next login finds the simple
        // password 123456.
        JsonObject user = server.user("student1");
        user.addProperty("Password", "123456");
        loginAs("student1");
        MainActivity main = main();
        AlertDialog gate = null;
        // Looks through the shown dialogs for the AlertDialog with the password warning as its
        // title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "您好！您的密码过于简单，请修改密码！".equals(
                    String.valueOf(shadowOf((AlertDialog) d).getTitle()))) gate = (AlertDialog) d;
        }
        // The gate cannot be cancelled, so back or an outside tap cannot get past it.
        assertFalse(shadowOf(gate).isCancelable());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent change = next(main);
        assertEquals(ModifyPasswordactivity.class.getName(), change.getComponent().getClassName());
        // Opening the password change also finishes MainActivity.
        assertTrue(main.isFinishing());

        ModifyPasswordactivity modify = Robolectric.buildActivity(ModifyPasswordactivity.class, change).setup().get();
        ((EditText) modify.findViewById(R.id.modify_oldPwEt)).setText("123456");
        ((EditText) modify.findViewById(R.id.modify_newPwEt)).setText("abcd5678");
        ((EditText) modify.findViewById(R.id.modify_confirmPwEt)).setText("abcd5679");
        modify.findViewById(R.id.modify_Btn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.modify_confirmPwEt)).setText("abcd5678");
        modify.findViewById(R.id.modify_Btn).performClick();
        waitFor(modify::isFinishing);
        // Both the server record and the local User singleton now hold the new password.
        assertEquals("abcd5678", user.get("Password").getAsString());
        assertEquals("abcd5678", User.getInstance().getPassWord());
        // After a successful change, the password screen opens MainActivity again.
        assertEquals(MainActivity.class.getName(), next(modify).getComponent().getClassName());
    }

    @Test
    public void passwordChangeRefusesAWrongOldPassword() {
        loginAs("student1");
        // Built with no intent, as a direct visit to the password change.
        ModifyPasswordactivity modify = Robolectric.buildActivity(ModifyPasswordactivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.modify_oldPwEt)).setText("wrong123");
        ((EditText) modify.findViewById(R.id.modify_newPwEt)).setText("abcd5678");
        ((EditText) modify.findViewById(R.id.modify_confirmPwEt)).setText("abcd5678");
        modify.findViewById(R.id.modify_Btn).performClick();
        waitFor(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // After the refusal, the server still holds student1's original password.
        assertEquals("abc12345", server.user("student1").get("Password").getAsString());
    }
}
