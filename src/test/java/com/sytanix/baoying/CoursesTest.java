/*
 * Exercises the course screens: the course supermarket, local courses, cloud learning, search, my
 * courses and play history. Each test uses PortalServer data that it edits per test, signs in with
 * loginAs, and then waits on adapter counts or visibility. Paging tests replace the course route
 * so page 2 fails or is held back. This shows whether a failed page is requested again, and
 * whether a page that arrives after a refresh or a segment switch is dropped rather than appended.
 * pagedCourses restarts the server and blocks page 2 with server.wait until release changes the
 * shared hold array and calls notifyAll on the same monitor.
 */
package com.sytanix.baoying;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytanix.baoying.activity.CloudLearnActivity;
import com.sytanix.baoying.activity.CourseActivity;
import com.sytanix.baoying.activity.H5blendActivity;
import com.sytanix.baoying.activity.LocalcurriculumActivity;
import com.sytanix.baoying.activity.MyCourseActivity;
import com.sytanix.baoying.activity.PlayHistoryActivity;
import com.sytanix.baoying.activity.PlayVideoActivity;
import com.sytanix.baoying.activity.SearchActivity;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.TimeUtil;
import com.sytanix.baoying.widget.CustomTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course supermarket, local courses, cloud learning, search, my courses and the play history. */
public class CoursesTest extends PortalTestBase {

    @Test
    public void supermarketShowsChannelsListsAChannelAndOpensTheCourse() {
        loginAs("student1");
        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class).setup();
        Activity a = controller.get();
        RecyclerView strip = a.findViewById(R.id.course_recy_horizontal), list = a.findViewById(R.id.courseFragment_rcyView);
        RecyclerView tree = a.findViewById(R.id.course_leftrcyView);
        // The screen is ready when the channel strip has 5 items, the tree has 5 nodes, and the
        // list has 11 rows (10 courses plus the footer).
        waitFor(() -> strip.getAdapter().getItemCount() == 5 && tree.getAdapter().getItemCount() == 5
                && list.getAdapter().getItemCount() == 11);

        a.findViewById(R.id.courseFragment_mulu).performClick();
        row(tree, 0).performClick();                       // 理论学习: opens its two children, lists its six courses
        // Expanding the first node adds its two children, so the 5 nodes become 7. That puts 综合素养
        // at row 6.
        assertEquals(7, tree.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("理论学习", text(a, R.id.coursefragment_title));
        row(tree, 6).performClick();                       // 综合素养: a leaf without courses
        waitFor(() -> a.findViewById(R.id.noDataIv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        row(strip, 1).performClick();                      // 业务能力
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("业务能力", text(a, R.id.coursefragment_title));
        // Row 0 of the 业务能力 list is course 2001, and the PlayVideoActivity intent carries it as a
        // serializable CourseInfo under "info".
        row(list, 0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2001", ((CourseInfo) play.getSerializableExtra("info")).getCourseId());

        // A progress record marked Selected is added for 2001. pause() then resume() makes the
        // screen reload, and row 0 then shows 已选.
        progress("student1", "2001", false, 30, TimeUtil.getNowTime());
        controller.pause().resume();
        waitFor(() -> "已选".equals(((TextView) row(list, 0).findViewById(R.id.courseFragment_selected)).getText().toString()));
    }

    @Test
    public void aCourseOfAnotherTypeShowsNoTypeLabelOfTheRowBefore() {
        loginAs("student1");
        // Index 6 of Courses is course 2001. Giving it CourseType Pdf makes its row carry no type
        // label.
        server.data("courses").getAsJsonArray("Courses").get(6).getAsJsonObject().addProperty("CourseType", "Pdf");  // 2001
        Activity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
        RecyclerView strip = a.findViewById(R.id.course_recy_horizontal), list = a.findViewById(R.id.courseFragment_rcyView);
        waitFor(() -> strip.getAdapter().getItemCount() == 5 && list.getAdapter().getItemCount() == 11);
        row(strip, 1).performClick();                      // 业务能力: 2001, then 2002 (精品)
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        TextView label = row(list, 0).findViewById(R.id.courseFragment_imagetype);
        // One holder is bound to position 1 and then to position 0, as a recycled row would be.
        // The label must end up as "" for 2001 and not keep 精品 from the earlier bind.
        RecyclerView.ViewHolder holder = list.findContainingViewHolder(label);
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("精品", label.getText().toString());
        list.getAdapter().bindViewHolder(holder, 0);       // recycled for 2001
        assertEquals("", label.getText().toString());
    }

    @Test
    public void courseListAnswers401WithTheLoginDialog() {
        // The server refuses this sign, so the course list request fails and a login AlertDialog
        // appears.
        User.getInstance().setSign("expired");
        Robolectric.buildActivity(CourseActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void localCoursesListChannel260() {
        loginAs("student1");
        Activity a = Robolectric.buildActivity(LocalcurriculumActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.courseFragment_rcyView);
        // The local course list has 3 courses plus the footer. The channel strip course_recy is
        // GONE on this screen.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("本土课程", text(a, R.id.coursefragment_title));
        assertEquals(View.GONE, a.findViewById(R.id.course_recy).getVisibility());
    }

    @Test
    public void supermarketAsksAgainForAFailedPageAndDropsALatePage() throws Exception {
        loginAs("student1");
        Activity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.courseFragment_rcyView);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Here page 2 holds 8 more courses, so a successful load ends at 19 rows: 18 courses plus
        // the footer.
        failThenHoldPageTwo(a, () -> list.getAdapter().getItemCount() == 19);
        assertEquals(19, list.getAdapter().getItemCount());
    }

    @Test
    public void localCoursesAskAgainForAFailedPageAndDropALatePage() throws Exception {
        loginAs("student1");
        Activity a = Robolectric.buildActivity(LocalcurriculumActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.courseFragment_rcyView);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The local list has nothing on page 2, so success is the toast and the count staying at
        // 4.
        failThenHoldPageTwo(a, () -> ShadowToast.showedToast("数据已加载完毕"));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** After a pull to refresh, page 2 fails, hides the footer and is asked for again; held past a refresh, it is
     *  dropped, and the next scroll asks for page 2 once more and adds it. */
    @SuppressWarnings("unchecked")
    private void failThenHoldPageTwo(Activity a, BooleanSupplier added) throws Exception {
        RecyclerView list = a.findViewById(R.id.courseFragment_rcyView);
        SwipeRefreshLayout swipe = a.findViewById(R.id.courseFragment_fresh);
        // routes is PortalServer's private route map. The original course handler is taken from
        // it, under the lower-case name, so the replacement route can hand page 2 to it.
        Field routes = PortalServer.class.getDeclaredField("routes"), listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        routes.setAccessible(true);
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        // A first refresh brings the list back to page 1, and the route is replaced only after
        // that refresh ends, so the calls noted in pages all come from the steps below.
        swipe.setRefreshing(true);
        refresh.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> !swipe.isRefreshing());
        PortalServer.Route all = ((Map<String, PortalServer.Route>) routes.get(server)).get("getcourseinfolist");
        // A CopyOnWriteArrayList lets handler threads add to it while the test thread reads it.
        List<String> pages = new CopyOnWriteArrayList<>();
        CountDownLatch hold = new CountDownLatch(1);
        boolean[] held = new boolean[1];
        server.route("GetCourseInfoList", call -> {
            pages.add(call.param("Page"));
            // Trace: call 1 (page 2) sees size 1 and gets a 503 at once. Call 2 (page 2) waits on
            // the latch and then gets the original answer. Call 3 (page 1, from the refresh) skips
            // the await and gets a 503. Call 4 (page 2) passes the already-open latch and gets the
            // original answer.
            boolean answer = pages.size() > 1 && !"1".equals(call.param("Page")) && hold.await(10, TimeUnit.SECONDS);
            // held[0] is set on the handler thread once call 2 has passed its await, so the test
            // knows the late page 2 is on its way.
            if (pages.size() == 2) held[0] = true;
            return answer ? all.handle(call) : new PortalServer.Reply(503, "text/plain", new byte[0]);
        });
        scrollToEnd(list);
        // After the failed page the footer's loadLayout is GONE.
        waitFor(() -> row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.loadLayout).getVisibility() == View.GONE);
        // This scroll sends call 2, which stays blocked on the latch.
        scrollToEnd(list);
        // The refresh starts while page 2 is blocked, and only then is the latch opened. Page 2
        // therefore answers after the refresh began, and its rows must not be added.
        swipe.setRefreshing(true);
        refresh.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        hold.countDown();
        waitFor(() -> held[0] && !swipe.isRefreshing());
        // Half a second of wall-clock time lets the late page 2 answer be delivered and discarded
        // before the next scroll.
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);
        scrollToEnd(list);
        waitFor(added);
        // The expected order follows the four calls traced at step 431: a failed page 2, the held
        // page 2, the refresh's page 1, and the page 2 that is finally added.
        assertEquals(java.util.Arrays.asList("2", "2", "1", "2"), pages);
    }

    @Test
    public void cloudLearningTabsGridAndPartnerPage() {
        loginAs("student1");
        Activity a = Robolectric.buildActivity(CloudLearnActivity.class).setup().get();
        CustomTabLayout tabs = a.findViewById(R.id.course_tab_layout);
        RecyclerView grid = a.findViewById(R.id.courseListRv);
        // The grid's 3 courses are the selected channel's list, which waitFor sees before the tabs
        // are checked.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(4, tabs.getTabLayout().getTabCount());   // "分秒" + three channels, "全部" left out
        // Tab 0 is not a course channel, so the screen starts on tab 1.
        assertEquals(1, tabs.getTabLayout().getSelectedTabPosition());

        tabs.getTabLayout().getTabAt(2).select();
        waitFor(() -> "人工智能基础".equals(((TextView) row(grid, 0).findViewById(R.id.myCourseTitleTv)).getText().toString()));

        // Selecting tab 0 opens H5blendActivity instead of loading the grid. Its URL carries the
        // signed-in account.
        tabs.getTabLayout().getTabAt(0).select();
        Intent h5 = shadowOf(a).getNextStartedActivity();
        assertEquals(H5blendActivity.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("H5PageUrl").contains("platformAccount=student1"));
        H5blendActivity page = Robolectric.buildActivity(H5blendActivity.class, h5).setup().get();
        // The H5 page loads exactly the H5PageUrl extra into its WebView.
        assertEquals(h5.getStringExtra("H5PageUrl"), shadowOf((android.webkit.WebView) page.findViewById(R.id.h5WebView)).getLastLoadedUrl());
        page.findViewById(R.id.h5BackIv).performClick();
        // The back image finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchCoursesRefusesEmptyAndShowsMatchesOrNothing() {
        loginAs("student1");
        Activity a = search("CourseFragment");
        RecyclerView rv = a.findViewById(R.id.searchRv);
        // With an empty keyword the screen only shows a toast.
        a.findViewById(R.id.searchBtn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        type(a, "党章");
        // A matching keyword gives two rows. A keyword with no match hides searchRv and shows
        // search_noDataIv.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("党章学习要点", ((TextView) row(rv, 0).findViewById(R.id.courseFragment_title)).getText().toString());
        type(a, "没有这门课");
        waitFor(() -> a.findViewById(R.id.search_noDataIv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void searchBooksAndArticles() {
        // Books and articles are searched without logging in. These are the same SRARCH_TYPE
        // values that the search buttons in BooksNewsTest send.
        Activity books = search("bookList");
        type(books, "红楼");
        waitFor(() -> ((RecyclerView) books.findViewById(R.id.searchRv)).getAdapter().getItemCount() == 2);
        Activity news = search("information");
        type(news, "继续教育");
        waitFor(() -> ((RecyclerView) news.findViewById(R.id.searchRv)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void myCoursesBySegment() {
        loginAs("student1");
        // Three progress records are added for student1, and the counts below follow that data per
        // segment: 3, then 2, then 4.
        progress("student1", "1001", false, 40, TimeUtil.getNowTime());
        progress("student1", "2901", false, 10, "2024-05-01 10:00:00");
        progress("student1", "1003", true, 100, "2024-05-02 10:00:00");
        Activity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.courseRv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Row 0 shows the BrowseScore of 40 given to course 1001, as 学习进度:40%.
        assertEquals("学习进度:40%", ((TextView) row(rv, 0).findViewById(R.id.courseProgressTv)).getText().toString());
        ViewGroup segments = a.findViewById(R.id.segmentControlView);
        segments.getChildAt(1).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        segments.getChildAt(2).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
    }

    @Test
    public void myCoursesDropAPageAskedBeforeTheSegmentChangedAndAskAFailedPageAgain() throws Exception {
        // hold[0] true makes page 2 wait, and hold[1] false lets it succeed once released.
        boolean[] hold = {true, false};
        List<Integer> asked = pagedCourses("getusercourseinfolist", hold);
        Activity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.courseRv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The 11 rows are page 1's ten courses plus the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        scrollToEnd(rv);                                   // page 2, held
        waitFor(() -> asked.size() == 2);
        ((ViewGroup) a.findViewById(R.id.segmentControlView)).getChildAt(1).performClick();
        // Segment 1 asks with Finish 1, so pagedCourses answers with 3 courses, giving 4 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        release(hold, false);                              // the old segment's page 2 comes last
        // The old segment's page 2 arrives after the switch, and the count stays at 4.
        assertEquals(4, rv.getAdapter().getItemCount());

        // From here page 2 fails. The next scroll gets a 503, and the footer at row 3 hides its
        // loadLayout.
        release(hold, true);
        scrollToEnd(rv);
        waitFor(() -> row(rv, 3).findViewById(R.id.loadLayout).getVisibility() == View.GONE);
        release(hold, false);
        scrollToEnd(rv);
        // Failing is turned off, and the next scroll asks for page 2 again, adding 2 courses to
        // make 6. Trace of asked: 1, 2 (held), 1 (segment), 2 (failed), 2.
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals("[1, 2, 1, 2, 2]", asked.toString());
    }

    @Test
    public void cloudLearningDropsAPageAskedBeforeARefresh() throws Exception {
        boolean[] hold = {true, false};
        pagedCourses("GetCourseInfoList", hold);
        Activity a = Robolectric.buildActivity(CloudLearnActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.courseListRv);
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        // Row 10 is the footer. It must not already show the final text, so that the scroll below
        // really asks for page 2.
        assertNotEquals("没有更多了", ((TextView) row(grid, 10).findViewById(R.id.tvLoadText)).getText().toString());
        scrollToEnd(grid);                                 // page 2, held
        SwipeRefreshLayout srl = a.findViewById(R.id.courseSRL);
        srl.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        waitFor(() -> !srl.isRefreshing());
        // After release the held page 2 answers after the refreshed page 1, and the grid stays at
        // 11.
        release(hold, false);                              // page 2 comes after the new page 1
        assertEquals(11, grid.getAdapter().getItemCount());
    }

    /**
     * Restarts the stand-in answering side by side, signed in as student1, with api answering page 1 with ten
     * courses (three for Finish 1) and page 2 with two, noting each page asked. Page 2 waits while hold[0] and
     * fails while hold[1].
     */
    private List<Integer> pagedCourses(String api, boolean[] hold) throws Exception {
        // Port 0 gives the new server a free port. Setting http.proxyPort sends the app's HTTP to
        // it through the JVM proxy settings.
        server.stop();
        server = new PortalServer(0);
        // sideBySide is switched on before start().
        server.sideBySide();
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Signing in happens again after the restart, against the new server.
        loginAs("student1");
        JsonArray courses = server.data("courses").getAsJsonArray("Courses");
        List<Integer> asked = Collections.synchronizedList(new ArrayList<>());
        server.route(api, call -> {
            // A missing page parameter counts as page 1.
            int page = call.intParam("page", 1);
            asked.add(page);
            while (page == 2 && hold[0]) server.wait();
            if (page == 2 && hold[1]) return new PortalServer.Reply(503, "text/plain", new byte[0]);
            JsonArray list = new JsonArray();
            // Page 2 gets 2 courses, a Finish 1 request gets 3, and any other request gets 10, all
            // taken from the front of Courses. For example, page 2 returns courses 0 and 1 again.
            for (int i = 0; i < (page == 2 ? 2 : call.intParam("Finish", 0) == 1 ? 3 : 10); i++) list.add(courses.get(i));
            return PortalServer.ok(Collections.singletonMap("List", list));
        });
        return asked;
    }

    /** Lets a held page 2 go (failing from now on if fail) and runs the main looper for its answer. */
    private void release(boolean[] hold, boolean fail) {
        // The flags are written and notifyAll is called under the same monitor that the handler's
        // wait uses, so the waiting handler sees the new values.
        synchronized (server) {
            hold[0] = false;
            hold[1] = fail;
            server.notifyAll();
        }
        // A 300 ms wall-clock wait gives the released answer time to arrive.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void historySplitsTodayFromEarlier() {
        loginAs("student1");
        progress("student1", "1001", false, 40, TimeUtil.getNowTime());
        progress("student1", "2901", false, 10, "2024-05-01 10:00:00");
        Activity a = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.historyRv);
        // The 4 rows are a 今天 header, the course played now, a 更早 header, and the earlier course.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("今天", ((TextView) row(rv, 0)).getText().toString());
        assertEquals("新思想概论", ((TextView) row(rv, 1).findViewById(R.id.historyNameTv)).getText().toString());
        assertEquals("更早", ((TextView) row(rv, 2)).getText().toString());
    }

    @Test
    public void emptyHistoryShowsNoData() {
        // student2 has no progress records, so the history shows noDataIv.
        loginAs("student2");
        Activity a = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.noDataIv).getVisibility() == View.VISIBLE);
    }

    private Activity search(String type) {
        // Only SRARCH_TYPE is set, which is enough to choose what the search screen looks for.
        Intent intent = new Intent().putExtra("SRARCH_TYPE", type);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void type(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.searchEt)).setText(keyword);
        a.findViewById(R.id.searchBtn).performClick();
    }

    /**
     * Adds a Selected progress record to the server's data, keyed by account and then course id.
     * The account object is created on first use, a second call for the same course replaces the
     * record, and Seconds is always 60.
     */
    private void progress(String account, String courseId, boolean finished, int score, String date) {
        JsonObject all = server.data("progress");
        if (!all.has(account)) all.add(account, new JsonObject());
        JsonObject p = new JsonObject();
        p.addProperty("Selected", true);
        p.addProperty("Finished", finished);
        p.addProperty("BrowseScore", score);
        p.addProperty("Seconds", 60);
        p.addProperty("ActiveDate", date);
        all.getAsJsonObject(account).add(courseId, p);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The laid-out row at this position. */
}
