/*
 * Drives the books, news, article and search screens under Robolectric against the PortalServer
 * set up by PortalTestBase, checking paging, category filtering, refresh, opening a detail page
 * and the login dialog. Each test opens a screen, runs the main looper so answers posted from the
 * network are delivered, and then waits on adapter counts, footer text or view visibility. The
 * helpers lay views out at a fixed 480x800 so RecyclerView binds holders that can be clicked.
 * failFirst replaces a server route so that the first request fails and later ones get empty
 * lists, which lets tests check that a failed page is requested again with the same parameters.
 */
package com.sytanix.baoying;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytanix.baoying.activity.BookListActivity;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.activity.InformationActivity;
import com.sytanix.baoying.activity.SearchActivity;
import com.sytanix.baoying.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Books grid and categories, news list, the article page and the search buttons against the stand-in. */
public class BooksNewsTest extends PortalTestBase {

    /**
     * Robolectric lays nothing out by itself, and a RecyclerView without a size binds no view
     * holders, so findViewHolderForAdapterPosition would return null. Measuring with EXACTLY specs
     * and laying out at 480x800 gives every test the same viewport.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * The lookup uses cls, not target.getClass(), because getDeclaredField does not see inherited
     * fields. Tests use it to take SwipeRefreshLayout's private mListener and fire a refresh
     * without a swipe gesture.
     */
    private static Object field(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * The scroll only records a target position. The second layout binds the holder there, so the
     * holder is present when the row is clicked.
     */
    private static void tapRow(RecyclerView rv, int position) {
        layout(rv);
        rv.scrollToPosition(position);
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Rows are checked in adapter order after a single layout, and the first whose treeNodeTv text
     * equals name is clicked. If no row matches, the AssertionError names the missing node.
     */
    private static void tapNode(RecyclerView menu, String name) {
        layout(menu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.treeNodeTv)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no node " + name);
    }

    /** Opens the screen; the portal answers only after its first frame, as it does on a phone. */
    private <T extends Activity> T open(Class<T> cls) {
        // The block holds the server's monitor while setup runs and the looper idles for 100 ms,
        // so the activity's first request cannot be answered until the first frame is done.
        synchronized (server) {
            T activity = Robolectric.buildActivity(cls).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity;
        }
    }

    /**
     * Reads the footer, the adapter's last item. With 20 books plus a footer that is position 20.
     */
    private static String footer(RecyclerView rv) {
        return ((TextView) row(rv, rv.getAdapter().getItemCount() - 1).findViewById(R.id.tvLoadText)).getText().toString();
    }

    /** Answers api with a failure first and empty lists after, noting what each call asked. */
    private List<String> failFirst(String api, Function<PortalServer.Call, String> note) {
        // The list is synchronized because the route lambda adds to it on a server thread while
        // the test thread reads size() and toString() inside waitFor.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        server.route(api, call -> {
            asked.add(note.apply(call));
            // Because asked.size() is checked right after the add, the first call gets a 503 with
            // an empty body and every later call gets an empty List array. For example, two
            // scrolls record ["2/-1", "2/-1"]: the first request fails and the second gets no
            // rows.
            return asked.size() == 1 ? new PortalServer.Reply(503, "text/plain", new byte[0])
                    : PortalServer.ok(Collections.singletonMap("List", new JsonArray()));
        });
        return asked;
    }

    /**
     * The news tests run 500 ms of main-looper time before they wait, so work the screen posted
     * with a delay at start-up has run.
     */
    private void idle500ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next activity
     * start that was recorded.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bookGridPagesAndCategoriesFilterAndTitle() throws Exception {
        BookListActivity activity = open(BookListActivity.class);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.bookRv);
        // 21 items are 20 books plus the footer. A book cell takes span 1, while the footer at
        // position 20 takes span 3.
        waitFor(() -> grid.getAdapter().getItemCount() == 21);
        GridLayoutManager manager = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(0));
        assertEquals(3, manager.getSpanSizeLookup().getSpanSize(20));

        scrollToEnd(grid);
        // The second page adds two books, giving 22 books plus the footer.
        waitFor(() -> grid.getAdapter().getItemCount() == 23);

        activity.findViewById(R.id.courseFragment_mulu).performClick();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.course_leftrcyView);
        // The menu adapter may still be null when the menu is first opened, so the null check
        // comes before the count is read.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 3);
        // Each tap narrows the grid, to 10, then 8, then 3 items, and the title follows the last
        // node tapped.
        tapNode(menu, "科技");
        TextView title = (TextView) activity.findViewById(R.id.coursefragment_title);
        assertEquals("科技", title.getText().toString());
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        tapNode(menu, "计算机");
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
        tapNode(menu, "网络");
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("网络", title.getText().toString());

        // The menu is opened again before 管理 is tapped. The wait lays out the grid on each check,
        // so that row 0's holder exists and its name can be read.
        activity.findViewById(R.id.courseFragment_mulu).performClick();
        tapNode(menu, "管理");
        waitFor(() -> {
            layout(grid);
            TextView first = (TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookNameTv);
            return first.getText().toString().contains("管理");
        });
        tapNode(menu, "财务管理");
        // A category with no books hides the grid entirely rather than showing an empty list, and
        // the title still changes to that category.
        waitFor(() -> activity.findViewById(R.id.booklist_nodataiv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("财务管理", title.getText().toString());
    }

    @Test
    public void bookPageThatFailedIsAskedAgainOfAllCategories() throws Exception {
        BookListActivity activity = open(BookListActivity.class);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.bookRv);
        waitFor(() -> grid.getAdapter().getItemCount() == 21);
        // The footer must not already show the final text before the failing route is installed,
        // or the wait at step 154 would pass without proving anything.
        assertNotEquals("没有更多了", footer(grid));
        // Each call is noted as page/bookTypeId. Both entries come out as 2/-1, so the second
        // request asks for the same page and is not limited to a category.
        List<String> asked = failFirst("GetBookInfoList", call -> call.param("page") + "/" + call.param("bookTypeId"));
        scrollToEnd(grid);
        // After the 503 the footer shows 没有更多了, yet the next scroll still sends a second request
        // for page 2 rather than page 3.
        waitFor(() -> "没有更多了".equals(footer(grid)));
        scrollToEnd(grid);
        waitFor(() -> asked.size() == 2);
        assertEquals("[2/-1, 2/-1]", asked.toString());
    }

    @Test
    public void bookTapOpensItsPage() {
        BookListActivity activity = open(BookListActivity.class);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.bookRv);
        // Waiting for more than one item means at least one book is present besides the footer.
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        tapRow(grid, 0);
        Intent intent = nextStarted();
        assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The Title and URL extras come from the first book in the server's data.
        assertEquals("红楼梦", intent.getStringExtra("Title"));
        assertEquals("http://portal.example/books/1.html", intent.getStringExtra("URL"));
    }

    @Test
    public void newsPagesRefreshesAndOpensArticle() throws Exception {
        InformationActivity activity = open(InformationActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.infoRv);
        idle500ms();
        // The first page has 10 articles plus the footer, and page 2 adds 4 more, giving 15.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 15);

        JsonObject fresh = new JsonObject();
        fresh.addProperty("Id", 99);
        fresh.addProperty("Title", "最新通知");
        fresh.addProperty("CategoryId", 1);
        fresh.addProperty("CreateDate", "2026-12-31 09:00:00");
        fresh.addProperty("ClickCount", 7);
        fresh.addProperty("Url", "http://portal.example/news/1.html");
        // The new article is added to the server's data before the refresh listener is called
        // directly. Afterwards the list is back to a single page of 11, and the new article sits
        // at row 0.
        server.data("news").getAsJsonArray("Articles").add(fresh);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) activity.findViewById(R.id.infoSrlt);
        ((SwipeRefreshLayout.OnRefreshListener) field(srl, SwipeRefreshLayout.class, "mListener")).onRefresh();
        idle500ms();
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        tapRow(list, 0);
        Intent intent = nextStarted();
        assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("最新通知", intent.getStringExtra("Title"));
        // ClickCount reaches the intent as the string "7", not as an int.
        assertEquals("7", intent.getStringExtra("ClickCount"));
        assertEquals("http://portal.example/news/1.html", intent.getStringExtra("URL"));
    }

    @Test
    public void newsAsksOnePageAtATimeAndAFailedPageAgain() throws Exception {
        InformationActivity activity = open(InformationActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.infoRv);
        idle500ms();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // The footer is checked first so the later wait cannot pass on text that was already
        // there.
        assertNotEquals("没有更多了", footer(list));
        List<String> asked = failFirst("GetArticleInfoList", call -> call.param("page"));
        scrollToEnd(list);
        scrollToEnd(list);                                  // again before the answer
        waitFor(() -> "没有更多了".equals(footer(list)));
        scrollToEnd(list);
        waitFor(() -> asked.size() == 2);
        // The two quick scrolls produced a single request, and the scroll after the failure asked
        // for page 2 again, giving "[2, 2]".
        assertEquals("[2, 2]", asked.toString());
    }

    @Test
    public void newsWithoutArticlesShowsNoData() {
        // Replacing Articles with an empty array empties the server's news list before the screen
        // opens.
        server.data("news").add("Articles", new JsonArray());
        InformationActivity activity = open(InformationActivity.class);
        idle500ms();
        waitFor(() -> activity.findViewById(R.id.noDataIv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.infoRv).getVisibility());
    }

    @Test
    public void articlePageShowsTitleReadCountAndLoadsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
                .putExtra("URL", "http://portal.example/news/2.html").putExtra("Title", "公告详情").putExtra("ClickCount", "42");
        InfoDetailActivity page = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
        assertEquals("公告详情", ((TextView) page.findViewById(R.id.webTitleTv)).getText().toString());
        TextView count = (TextView) page.findViewById(R.id.infodetail_ClickCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The ClickCount extra is shown with the suffix 阅读 appended.
        assertEquals("42阅读", count.getText().toString());
        assertEquals("http://portal.example/news/2.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        intent.removeExtra("ClickCount");
        page = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
        // Without a ClickCount extra the count view is INVISIBLE rather than GONE, so it still
        // takes up its space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.infodetail_ClickCount).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app views the file
        // The download listener is fired for a PDF. Since checkActivities(true) leaves no activity
        // able to view it, the screen shows the toast 无法打开附件.
        shadowOf((WebView) page.findViewById(R.id.webView)).getDownloadListener()
                .onDownloadStart("http://portal.example/files/a.pdf", "", "", "application/pdf", 1);
        assertEquals("无法打开附件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchButtonsOpenSearchWithTheirType() {
        BookListActivity books = open(BookListActivity.class);
        books.findViewById(R.id.searchBookRat).performClick();
        Intent intent = shadowOf(books).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The extra key is spelled SRARCH_TYPE, exactly as the screens use it.
        assertEquals("bookList", intent.getStringExtra("SRARCH_TYPE"));

        InformationActivity news = open(InformationActivity.class);
        news.findViewById(R.id.searchRat).performClick();
        assertEquals("information", shadowOf(news).getNextStartedActivity().getStringExtra("SRARCH_TYPE"));
    }

    @Test
    public void expiredSessionShowsLoginDialog() {
        // The server does not know this sign, so the first book request is refused and the screen
        // shows a dialog.
        User.getInstance().setSign("stale-token");
        open(BookListActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
