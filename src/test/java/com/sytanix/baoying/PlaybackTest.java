package com.sytanix.baoying;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.sytanix.baoying.activity.DownNodeActivity;
import com.sytanix.baoying.activity.DownloadActivity;
import com.sytanix.baoying.activity.PlayH5Activity;
import com.sytanix.baoying.activity.PlayVideoActivity;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.db.BaseDBHelper;
import com.sytanix.baoying.db.DownCourseIndoDao;
import com.sytanix.baoying.db.DownFileDao;
import com.sytanix.baoying.db.NodeSaveDao;
import com.sytanix.baoying.db.NstdcProgressDao;
import com.sytanix.baoying.downmanager.DownFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course player, study progress (online and offline), comments, the H5 player and downloads. */
public class PlaybackTest extends PortalTestBase {

    @Before
    public void freshState() {
        // The two download maps are static fields on MyApplication, so without this clearing they
        // would carry entries from one test into the next.
        BaseDBHelper.clearInstance();
        MyApplication.downMap.clear();
        MyApplication.downloadInfoMap.clear();
        loginAs("student1");
    }

    @Test
    public void mp4CourseShowsNodesAndReportsEachEndedNode() {
        // The node list loads asynchronously, so callers must wait for its rows before touching
        // them.
        PlayVideoActivity a = open("1001", 0);
        ViewGroup nodes = a.findViewById(R.id.play_nodes);
        waitFor(() -> nodes.getChildCount() == 3);
        assertEquals("新思想概论", text(a, R.id.play_title));
        assertEquals("第一讲 新思想概论", ((TextView) nodes.getChildAt(0).findViewById(R.id.play_node_name)).getText().toString());
        VideoView video = a.findViewById(R.id.play_video);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/video/lesson1.mp4"));

        shadowOf(video).getOnCompletionListener().onCompletion(null);   // node 1 (600 s of 1800 s) ends
        // The report arrives on another thread; waiting on the stored seconds avoids reading a
        // half-written record.
        waitFor(() -> progress("1001") != null && progress("1001").get("Seconds").getAsInt() == 600);
        // The browse score is a percentage of the course length: 600 of 1800 seconds gives 33.33,
        // checked to within 0.01.
        assertEquals(33.3, progress("1001").get("BrowseScore").getAsDouble(), 0.01);
        // Ending a node also moves the player on to the next node's file.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/video/lesson2.mp4"));
    }

    @Test
    public void jyaiccNodeOpensInTheWebViewAndSyncsItsStudyTime() {
        PlayVideoActivity a = open("1002", 0);
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.play_nodes)).getChildCount() == 2);
        WebView web = a.findViewById(R.id.play_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.play_video).getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/aicc/lesson1.html"));

        // Advancing the main looper's clock by 30 seconds lets the timed sync fire without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // AICC time is kept per node, under the Nodes object keyed by node id.
        waitFor(() -> progress("1002") != null && progress("1002").getAsJsonObject("Nodes").get("1002-1").getAsInt() == 30);
        assertEquals(2.0, progress("1002").get("BrowseScore").getAsDouble(), 0.01);
    }

    @Test
    public void offlineProgressIsKeptAndSentByMainActivityWhenOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so that it can be put back later to simulate coming
        // online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app treats itself as offline and keeps progress in its local
        // tables.
        shadowOf(cm).setActiveNetworkInfo(null);
        PlayVideoActivity a = open("1003", 0);
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.play_nodes)).getChildCount() == 2);
        shadowOf((VideoView) a.findViewById(R.id.play_video)).getOnCompletionListener().onCompletion(null);
        // This adds an offline node record for a second course, so the upload covers both the
        // course table and the node table.
        new NodeSaveDao().save("1002", "1002-1", "{\"Seconds\":120}", "offline");
        assertEquals("001000", new NstdcProgressDao().findCourseNum("offline").get("1003"));
        assertNull(progress("1003"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Starting MainActivity with the network restored is what uploads the pending records.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both tables must drain; a record only leaves once it has been sent.
        waitFor(() -> new NstdcProgressDao().findCourseNum("offline").isEmpty()
                && new NodeSaveDao().findCourselist("offline").isEmpty());
        assertEquals(600, progress("1003").get("Seconds").getAsInt());
        assertEquals(120, progress("1002").getAsJsonObject("Nodes").get("1002-1").getAsInt());
    }

    @Test
    public void commentsArePagedAddedWithStarsAndEmptyOnesRefused() {
        PlayVideoActivity a = open("1001", 0);
        RecyclerView list = a.findViewById(R.id.play_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 12          // header + first 10 of 11 + footer
                && ((ViewGroup) a.findViewById(R.id.play_nodes)).getChildCount() == 3);
        // Without a real layout, the scroll below would not move and no next page would be asked
        // for.
        layOutAsOnScreen(list);
        // Position 11 is the footer, and reaching it triggers the load of the second comment page.
        list.smoothScrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The count is 13 because the header, all 11 comments and the footer are now shown.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Sending with an empty edit box must be refused with a toast and no request.
        a.findViewById(R.id.play_comment_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.play_comment_edit)).setText("很有收获");
        ((ViewGroup) a.findViewById(R.id.play_rating)).getChildAt(3).performClick();
        a.findViewById(R.id.play_comment_send).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject first;
        synchronized (server) {
            // Index 0 is read as the new comment, so new comments must be stored first in the
            // course's array.
            first = server.data("play").getAsJsonObject("Comments").getAsJsonArray("1001").get(0).getAsJsonObject();
        }
        assertEquals("很有收获", first.get("Content").getAsString());
        assertEquals(4, first.get("Score").getAsInt());
        assertEquals("张三", first.get("UserName").getAsString());
        // The edit box is cleared only after a successful send.
        waitFor(() -> "".equals(((EditText) a.findViewById(R.id.play_comment_edit)).getText().toString()));
    }

    @Test
    public void h5CourseReportsTimeAndClosesThroughTheBackBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayH5Activity.class)
                .putExtra("url", "http://portal.example/h5/course1004.html").putExtra("CourseId", "1004");
        PlayH5Activity a = Robolectric.buildActivity(PlayH5Activity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals("http://portal.example/h5/course1004.html", shadowOf(web).getLastLoadedUrl());
        // "000200" is read the same way as the offline string above and becomes 120 seconds.
        a.uploadTimeNode("000200", "1004");
        waitFor(() -> progress("1004") != null);
        assertEquals(120, progress("1004").get("Seconds").getAsInt());
        ((PlayH5Activity) shadowOf(web).getJavascriptInterface("montauk")).back();
        // The bridge registered as "montauk" is the activity itself, so its back() ends the
        // activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void h5CourseCountsNoMinutesWhileInTheBackground() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayH5Activity.class)
                .putExtra("url", "http://portal.example/h5/course1004.html").putExtra("CourseId", "1004");
        ActivityController<PlayH5Activity> h5 = Robolectric.buildActivity(PlayH5Activity.class, intent).setup();
        // The timer's first tick runs at once and leaves the counter at 0; the field is read
        // reflectively because the activity exposes no getter.
        waitFor(() -> (int) field(h5.get(), "minute") == 0); // the first tick runs at once
        // While paused, a tick must not add a minute; running the TimerTask directly avoids
        // waiting a real minute.
        h5.pause();
        ((TimerTask) field(h5.get(), "task")).run();
        assertEquals(0, field(h5.get(), "minute"));
        h5.resume();
        ((TimerTask) field(h5.get(), "task")).run();
        // After resume the same tick counts, giving exactly 1.
        assertEquals(1, field(h5.get(), "minute"));
    }

    /**
     * Reads only fields declared on the object's own runtime class, not on its superclasses. A
     * reflection failure becomes an AssertionError, so the test fails rather than errors.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void h5CourseWithAnExpiredSessionShowsTheLoginDialog() {
        com.sytanix.baoying.bean.User.getInstance().setSign("expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayH5Activity.class)
                .putExtra("url", "http://portal.example/h5/course1004.html").putExtra("CourseId", "1004");
        Robolectric.buildActivity(PlayH5Activity.class, intent).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void downloadedNodeShowsInTheListAndPlaysFromItsFile() throws Exception {
        seedDownload(1).delete();                                      // 1001-1 still downloading
        // The stored record of the unfinished node is kept so that it can be saved again later, in
        // the middle of the test.
        DownFileInfo downloading = new DownFileDao().find("新思想概论1001-1");
        PlayVideoActivity a = open("1001", 0);
        ViewGroup nodes = a.findViewById(R.id.play_nodes);
        waitFor(() -> nodes.getChildCount() == 3);
        // Row 1 is node 1001-2, whose download starts from this tap.
        nodes.getChildAt(1).findViewById(R.id.play_node_down).performClick();
        File file = new File(AppConstants.downrootPath + "1001/1001-2.mp4");
        waitFor(() -> MyApplication.downMap.get("新思想概论1001-2").getState() == 4);
        assertTrue(file.length() > 0);

        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView courses = list.findViewById(R.id.download_recycler);
        assertEquals("新思想概论", text(row(courses, 0), R.id.down_title));
        list.findViewById(R.id.download_edit).performClick();
        row(courses, 0).findViewById(R.id.download_layout).performClick();
        Intent nodeIntent = shadowOf(list).getNextStartedActivity();
        DownNodeActivity nodeList = Robolectric.buildActivity(DownNodeActivity.class, nodeIntent).setup().get();
        RecyclerView files = nodeList.findViewById(R.id.downnode_recycler);
        // The downloaded node is row 1 and must show as complete.
        assertEquals("100%", text(row(files, 1), R.id.downnode_progress));
        row(files, 1).performClick();
        Intent playIntent = shadowOf(nodeList).getNextStartedActivity();
        // The play intent from the node list opens the player on the same node.
        assertEquals(1, playIntent.getIntExtra("NODEPOSITION", -1));
        downloading.setProgress(50);
        new DownFileDao().save(downloading);                           // its next progress save

        PlayVideoActivity online = Robolectric.buildActivity(PlayVideoActivity.class, playIntent).setup().get();
        waitFor(() -> ((ViewGroup) online.findViewById(R.id.play_nodes)).getChildCount() == 3);
        // While online, a downloaded node still plays from the local file, not from its URL.
        assertEquals(Uri(file), shadowOf((VideoView) online.findViewById(R.id.play_video)).getVideoURIString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        PlayVideoActivity offline = Robolectric.buildActivity(PlayVideoActivity.class, playIntent).setup().get();
        waitFor(() -> ((ViewGroup) offline.findViewById(R.id.play_nodes)).getChildCount() == 2);
        assertEquals(Uri(file), shadowOf((VideoView) offline.findViewById(R.id.play_video)).getVideoURIString());
    }

    @Test
    public void editModeDeletesTheChosenCourseWithItsFiles() throws Exception {
        // State 4 leaves the empty seeded file in place, so the test can check that deleting the
        // course removes it.
        File file = seedDownload(4);
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView courses = a.findViewById(R.id.download_recycler);
        // This first delete tap comes before edit mode, and only the tap after entering edit mode
        // is checked for the prompt.
        a.findViewById(R.id.download_delete).performClick();
        a.findViewById(R.id.download_edit).performClick();
        a.findViewById(R.id.download_delete).performClick();
        assertEquals("请选择要删除的课程", ShadowToast.getTextOfLatestToast());
        // One course is ticked so that the next delete has something to remove.
        row(courses, 0).findViewById(R.id.download_ck).performClick();
        a.findViewById(R.id.download_delete).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(new DownCourseIndoDao().findAll().isEmpty());
        // Removing the only course leaves the list empty, so the empty-state view shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.download_empty).getVisibility());
    }

    @Test
    public void aCheckedRowReboundToAnotherCourseShowsThatCoursesOwnState() throws Exception {
        // With the file deleted, the seeded node looks unfinished, and a second course is saved
        // beside it.
        seedDownload(4).delete();
        CourseInfo other = course("1002");
        other.setCourseName("新发展理念专题");
        new DownCourseIndoDao().save(other);
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView courses = a.findViewById(R.id.download_recycler);
        a.findViewById(R.id.download_edit).performClick();
        CheckBox box = row(courses, 0).findViewById(R.id.download_ck);
        box.performClick();
        RecyclerView.ViewHolder holder = courses.findContainingViewHolder(box);
        // Binding the same holder to another position stands in for RecyclerView recycling. The
        // box must follow that course's state, not the last click on the view.
        courses.getAdapter().bindViewHolder(holder, 1);                  // recycled for the other course
        assertFalse(box.isChecked());
        // Binding back to the first course must restore its tick, so the tick is kept per course.
        courses.getAdapter().bindViewHolder(holder, 0);
        assertTrue(box.isChecked());
    }

    @Test
    public void aFinishedRowReboundToANodeNotInTheDownloadMapCanStartIt() throws Exception {
        seedDownload(4).delete();
        // The finished record is reused as a paused record for node 1001-2, giving the list a
        // second row.
        DownFileInfo next = new DownFileDao().find("新思想概论1001-1");
        next.setDownName("1001-2");
        next.setState(2);
        new DownFileDao().save(next);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownNodeActivity.class).putExtra("CourseListInfo", course("1001"));
        RecyclerView files = Robolectric.buildActivity(DownNodeActivity.class, intent).setup().get().findViewById(R.id.downnode_recycler);
        View button = row(files, 0).findViewById(R.id.downnode_bt);
        // A finished row's button is disabled.
        assertFalse(button.isEnabled());
        // With no download-map entry, the rebound row has only its stored state to go by.
        MyApplication.downMap.remove(next.getKey());
        files.getAdapter().bindViewHolder(files.findContainingViewHolder(button), 1);
        // The paused node's row must re-enable the button, so a button disabled for a finished row
        // does not stay disabled after rebinding.
        assertTrue(button.isEnabled());
    }

    @Test
    public void nodeDownloadPausesAndResumesToTheEnd() throws Exception {
        File file = seedDownload(3);
        // Deleting the seeded file lets the later download be checked by the file growing.
        file.delete();
        DownFileInfo waiting = new DownFileDao().find("新思想概论1001-1");
        // Placing the record in the download map marks it as active, which sets the pause-all
        // label.
        MyApplication.downMap.put(waiting.getKey(), waiting);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownNodeActivity.class).putExtra("CourseListInfo", course("1001"));
        DownNodeActivity a = Robolectric.buildActivity(DownNodeActivity.class, intent).setup().get();
        View row = row((RecyclerView) a.findViewById(R.id.downnode_recycler), 0);
        assertEquals("全部暂停", text(a, R.id.downnode_allstart));
        row.findViewById(R.id.downnode_bt).performClick();               // waiting -> paused
        // State 2 is paused, set at once by the tap.
        assertEquals(2, waiting.getState());
        // With nothing active, the shared button offers start-all instead.
        assertEquals("全部开始", text(a, R.id.downnode_allstart));
        row.findViewById(R.id.downnode_bt).performClick();               // paused -> downloading
        waitFor(() -> waiting.getState() == 4);
        assertTrue(file.length() > 0);
        // The final state is also saved to the database, not only kept on the in-memory record.
        assertEquals(4, new DownFileDao().find(waiting.getKey()).getState());
    }

    /**
     * Saves course 1001 and one node record for 1001-1 with the given state, then creates an empty
     * file at the record's path. Callers delete the file to mimic a node that is not yet
     * downloaded.
     */
    private File seedDownload(int state) throws Exception {
        CourseInfo info = course("1001");
        info.setCourseName("新思想概论");
        new DownCourseIndoDao().save(info);
        DownFileInfo f = new DownFileInfo();
        f.setCourseId("1001");
        f.setCourseName("新思想概论");
        f.setNodeId("1001-1");
        f.setNodeName("第一讲 新思想概论");
        f.setDownName("1001-1");
        f.setDownloadUrl("http://portal.example/video/lesson1.mp4");
        f.setSdPath(AppConstants.downrootPath + "1001");
        f.setState(state);
        new DownFileDao().save(f);
        File file = new File(f.getFilePath());
        // The download root may not exist yet in a fresh test run.
        file.getParentFile().mkdirs();
        new java.io.FileOutputStream(file).close();
        return file;
    }

    /**
     * Gives the file URI in the string form that the VideoView shadow reports.
     */
    private static String Uri(File file) {
        return android.net.Uri.fromFile(file).toString();
    }

    private PlayVideoActivity open(String courseId, int node) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("info", course(courseId)).putExtra("NODEPOSITION", node);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    /**
     * Only the id is set; the screens under test fetch or look up the rest.
     */
    private static CourseInfo course(String id) {
        CourseInfo info = new CourseInfo();
        info.setCourseId(id);
        return info;
    }

    private JsonObject progress(String courseId) {
        synchronized (server) {
            JsonObject mine = server.data("progress").getAsJsonObject("student1");
            return mine == null || !mine.has(courseId) ? null : mine.getAsJsonObject(courseId).deepCopy();
        }
    }

    /** Lays the list out shorter than its rows, so a scroll to the end really scrolls. */
    private static void layOutAsOnScreen(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
    }

    /**
     * Accepts either a row view or an activity as the parent of the text view.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
