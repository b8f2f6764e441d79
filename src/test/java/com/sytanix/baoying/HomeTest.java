/*
 * Tests the home tab shown by MainActivity, the rankings tab, and the screens they open: notices,
 * messages, the privacy policy and the pages behind grid cells. host holds the MainActivity
 * controller from the latest show(), and find, next and text all read from that activity. Tests
 * change server.data, trigger a reload with pause/resume or the refresh listener, and wait for the
 * ticker, banner, course grid, badge or leaderboards to follow. board switches rankVp pages and
 * returns each page's rankRv.
 */
package com.sytanix.baoying;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jude.rollviewpager.RollPagerView;
import com.sytanix.baoying.activity.*;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (HomeFragment and the screens it opens) and the leaderboards, against the portal stand-in. */
public class HomeTest extends PortalTestBase {
    /**
     * Set again by each show(), so helpers always use the most recent MainActivity.
     */
    private ActivityController<MainActivity> host;

    /** Starts MainActivity, which shows its HomeFragment in fragment_container, and lets its re-login land. */
    private void show() {
        // The sign is captured before setup. When logged in, the wait lasts until the sign
        // differs, so later requests use the new one. When logged out there is nothing to wait
        // for.
        String sign = User.getInstance().getSign();
        host = Robolectric.buildActivity(MainActivity.class).setup();
        if (User.getInstance().isLogin()) waitFor(() -> !sign.equals(User.getInstance().getSign()));
    }

    /** Taps the rankings tab, so MainActivity swaps its RankingFragment in. */
    private void showRankings() {
        find(R.id.btn_exam).performClick();
        // Runs the fragment swap at once, so rankVp and flg_tabs can be found right after the tap.
        host.get().getSupportFragmentManager().executePendingTransactions();
    }

    private <V extends View> V find(int id) {
        return host.get().findViewById(id);
    }

    private Intent next() {
        return shadowOf(host.get()).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tickerShowsNewestNoticeOrWelcome() {
        show();
        waitFor(() -> text(R.id.home_date).startsWith("年度学习考核安排的通知"));
        // Removing Notices entry 11 makes the ticker show a different notice after pause/resume
        // reloads. With an empty Notices array it falls back to fixed text.
        server.data("home").getAsJsonArray("Notices").remove(11);
        host.pause().resume();
        waitFor(() -> text(R.id.home_date).startsWith("学习积分规则调整公告"));
        server.data("home").add("Notices", new com.google.gson.JsonArray());
        host.pause().resume();
        waitFor(() -> text(R.id.home_date).equals("欢迎来到示例干部教育掌上课堂欢迎来到示例干部"));
    }

    @Test
    public void bannerPageOpensItsLink() {
        show();
        ViewPager pager = ((RollPagerView) find(R.id.roll_view_pager)).getViewPager();
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        Intent intent = next();
        assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://learning.example/home/guide.html", intent.getStringExtra("URL"));
        assertEquals("学习指南", intent.getStringExtra("Title"));
    }

    @Test
    public void recommendedCourseOpensLoginOrItsPlayer() {
        show();
        GridView grid = find(R.id.courseGv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Records the last index of an Mp4 course and the last of an h5 course.
        int mp4 = -1, html = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CourseInfo course = (CourseInfo) grid.getAdapter().getItem(i);
            if (course.getCourseType().equals("Mp4")) mp4 = i;
            if (course.getCourseType().equals("h5")) html = i;
        }
        // Logged out, the Mp4 tap opens LoginActivity. After loginAs the same tap opens
        // PlayVideoActivity.
        grid.performItemClick(null, mp4, mp4);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        loginAs("student1");
        grid.performItemClick(null, mp4, mp4);
        Intent play = next();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Mp4", ((CourseInfo) play.getSerializableExtra("info")).getCourseType());
        grid.performItemClick(null, html, html);
        Intent web = next();
        assertEquals(PlayH5Activity.class.getName(), web.getComponent().getClassName());
        CourseInfo h5 = (CourseInfo) grid.getAdapter().getItem(html);
        // PlayH5Activity receives the course's OnlineUrl joined to the portal host, along with its
        // CourseId.
        assertEquals("http://learning.example" + h5.getOnlineUrl(), web.getStringExtra("url"));
        assertEquals(h5.getCourseId(), web.getStringExtra("CourseId"));
    }

    @Test
    public void pullToRefreshReloadsBannerCoursesAndBadge() throws Exception {
        loginAs("student1");
        show();
        TextView badge = find(R.id.home_badgeview);
        GridView grid = find(R.id.courseGv);
        // Logged in, the badge shows 2 messages once the first load is done.
        waitFor(() -> "2".equals(badge.getText().toString()) && grid.getAdapter() != null);
        int courses = grid.getAdapter().getCount();
        // One link is removed, one more course is marked Recommend, and one message is added.
        // After the refresh the banner has 2 pages, the grid has one more course, and the badge
        // shows 3.
        server.data("home").getAsJsonArray("Links").remove(0);
        server.data("courses").getAsJsonArray("Courses").get(2).getAsJsonObject().addProperty("Recommend", true);
        server.data("home").getAsJsonArray("Messages").add(JsonParser.parseString(
                "{\"Id\":9,\"Title\":\"新消息\",\"Content\":\"内容\",\"SendDate\":\"2024-06-01 08:00:00\",\"ReadBy\":[]}"));
        SwipeRefreshLayout refresh = find(R.id.home_Swiperlt);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle(500);
        ViewPager pager = ((RollPagerView) find(R.id.roll_view_pager)).getViewPager();
        waitFor(() -> pager.getAdapter().getCount() == 2 && grid.getAdapter().getCount() == courses + 1
                && "3".equals(badge.getText().toString()) && !refresh.isRefreshing());
    }

    @Test
    public void gridCellsOpenTheirScreens() {
        show();
        GridView grid = find(R.id.GridView);
        // Each of the 9 cells matches the screen at the same index in screens.
        assertEquals(9, grid.getAdapter().getCount());
        Class<?>[] screens = {CourseActivity.class, LocalcurriculumActivity.class, BookListActivity.class,
                DownloadActivity.class, CloudLearnActivity.class, PersonActivity.class, PxActivity.class,
                NoticeListActivity.class, InformationActivity.class};
        boolean[] loginOnly = {true, true, false, false, true, true, true, false, false};
        for (int i = 0; i < 9; i++) {
            grid.performItemClick(null, i, i);
            Intent intent = next();
            assertEquals(loginOnly[i] ? LoginActivity.class.getName() : screens[i].getName(), intent.getComponent().getClassName());
            // Where loginOnly is true, the logged-out tap opens LoginActivity with NeedCallback
            // set. After loginAs every cell opens its own screen.
            if (loginOnly[i]) assertTrue(intent.getBooleanExtra("NeedCallback", false));
        }
        loginAs("student1");
        for (int i = 0; i < 9; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void noticeListPagesAndOpensANotice() {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.homeListRv);
        // 10 notices plus the footer. Scrolling far past the end loads 2 more, giving 13.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        // Scrolling back and idling gives row 0 a bound holder before it is clicked.
        rv.scrollToPosition(0);
        idle(100);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 opens notice 12's content URL.
        assertEquals("http://learning.example/api/mobile/GetNoticeInfoContent?id=12", intent.getStringExtra("URL"));
    }

    @Test
    public void scorePopupShowsCreditAndRankAndCloses() {
        loginAs("student1");
        show();
        // Credit "3" is shown as 3.0 in the dialog text, and the rank as 1.
        User.getInstance().setTotalCredit("3");
        User.getInstance().setScoreRank("1");
        find(R.id.main_persionBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("张三", ((TextView) dialog.findViewById(R.id.dlgUserNameTv)).getText().toString());
        assertEquals("已经获学分3.0分,排名第1名", ((TextView) dialog.findViewById(R.id.dlgUserScoreTv)).getText().toString());
        dialog.findViewById(R.id.cancelDlgRat).performClick();
        // Dismissal is checked only after 600 ms of looper time.
        idle(600);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void historyAndMessagesButtonsAndBadgeDropsAfterReading() {
        loginAs("student1");
        show();
        TextView badge = find(R.id.home_badgeview);
        waitFor(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        find(R.id.home_historyBtn).performClick();
        assertEquals(PlayHistoryActivity.class.getName(), next().getComponent().getClassName());
        find(R.id.home_mail).performClick();
        Intent mail = next();
        assertEquals(MessageActivity.class.getName(), mail.getComponent().getClassName());
        // host is paused while MessageActivity runs, so resuming it below reloads the badge.
        host.pause();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, mail).setup().get();
        ListView list = messages.findViewById(R.id.messageLv);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        // Tapping list row 0 marks Messages entry 1 as read on the server, and the badge drops to
        // 1 after resume.
        waitFor(() -> server.data("home").getAsJsonArray("Messages").get(1).getAsJsonObject().getAsJsonArray("ReadBy").size() == 1);
        host.resume();
        waitFor(() -> "1".equals(badge.getText().toString()));
    }

    @Test
    public void privacyNoticeShowsOnceAndLinksToThePolicy() {
        show();
        // The first show() leaves the privacy dialog unanswered, so the next show() builds a new
        // one.
        AlertDialog unanswered = ShadowAlertDialog.getLatestAlertDialog();
        show();                                            // left without agreeing: asked again
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(unanswered, dialog);
        TextView content = dialog.findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        // The first ClickableSpan in the dialog content opens UserPrivacyActivity.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent intent = next();
        assertEquals(UserPrivacyActivity.class.getName(), intent.getComponent().getClassName());
        UserPrivacyActivity policy = Robolectric.buildActivity(UserPrivacyActivity.class, intent).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.contentTv)).getText().toString().contains("隐私"));
        dialog.findViewById(R.id.btn_confim).performClick();
        assertFalse(dialog.isShowing());
        show();
        // After btn_confim, a third show() builds no new dialog, so the latest AlertDialog is
        // still the confirmed one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    private RecyclerView board(ViewPager pager, int page) {
        // idle(0) runs the work posted by the page change, so the fragment's view exists before
        // rankRv is read.
        pager.setCurrentItem(page);
        idle(0);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.rankRv);
    }

    private String row(RecyclerView rv, int position, int id) {
        // Requires a bound holder at position. Callers wait for it to be non-null first.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void leaderboardsRankStudentsCoursesAndUnits() {
        loginAs("student1");
        // student2 gets two finished courses and 60 seconds on another, which puts 李四 above 张三 on
        // the student board.
        server.data("progress").add("student2", JsonParser.parseString("{\"1001\":{\"Finished\":true},\"1005\":{\"Finished\":true},\"2901\":{\"Seconds\":60}}"));
        show();
        showRankings();
        ViewPager pager = find(R.id.rankVp);
        assertEquals(3, ((android.support.design.widget.TabLayout) find(R.id.flg_tabs)).getTabCount());
        RecyclerView students = board(pager, 0);
        waitFor(() -> students.getAdapter().getItemCount() == 2 && students.findViewHolderForAdapterPosition(0) != null);
        assertEquals("李四", row(students, 0, R.id.rankNameTv));
        assertEquals("张三", row(students, 1, R.id.rankNameTv));
        RecyclerView courses = board(pager, 1);
        waitFor(() -> courses.getAdapter().getItemCount() > 0 && courses.findViewHolderForAdapterPosition(0) != null);
        assertEquals("领导干部沟通艺术", row(courses, 0, R.id.rankNameTv));
        // The top course row shows 领导干部沟通艺术 with a value of 211.
        assertEquals("211", row(courses, 0, R.id.rankValueTv));
        RecyclerView units = board(pager, 2);
        waitFor(() -> units.getAdapter().getItemCount() == 2 && units.findViewHolderForAdapterPosition(0) != null);
        assertEquals("财务处", row(units, 0, R.id.rankNameTv));
    }

    @Test
    public void emptyLeaderboardShowsTheNoDataImage() {
        // With an empty Users array the student board has nothing to rank.
        server.data("users").add("Users", new com.google.gson.JsonArray());
        show();
        showRankings();
        RecyclerView students = board((ViewPager) find(R.id.rankVp), 0);
        // Rank_noDataIv is found through rankRv's parent because it sits in the same page view,
        // not in MainActivity.
        View noData = ((View) students.getParent()).findViewById(R.id.Rank_noDataIv);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, students.getVisibility());
    }

    @Test
    public void expiredSessionOnLeaderboardAsksToLogInAgain() {
        loginAs("student1");
        show();
        // The privacy dialog is kept so that the wait below only passes on a different dialog.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        // Logging the sign out on the server makes the board's request come back expired, and the
        // dialog message contains 登录已过期.
        server.logout(User.getInstance().getSign());
        showRankings();
        board((ViewPager) find(R.id.rankVp), 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != privacy);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("登录已过期"));
    }
}
