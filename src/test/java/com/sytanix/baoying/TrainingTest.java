/*
 * Robolectric tests for the training-class screens, run against the "training" data of the portal
 * test server. Each test opens the class list once through openList and keeps it in pxController.
 * Detail and sign-history screens are built from the intent captured by tapping a list row, so
 * they depend on that list. Tests replace server routes with server.route to make calls fail or to
 * record the requested Page. Location comes from the shadow LocationManager, and QR codes are
 * Base64 texts drawn into NV21 camera frames.
 */
package com.sytanix.baoying;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sytanix.baoying.activity.CommentActivity;
import com.sytanix.baoying.activity.PxActivity;
import com.sytanix.baoying.activity.PxDetailActivity;
import com.sytanix.baoying.activity.ScsnnerQrActivity;
import com.sytanix.baoying.activity.SignDetatlActivity;
import com.sytanix.baoying.activity.SubmitCommectActivity;
import com.sytanix.baoying.event.Pxevent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training classes: list and filter, sign-up, detail, QR scanner and sign-in, sign history, discussion. */
public class TrainingTest extends PortalTestBase {
    /**
     * Holds the list screen shared by the helpers. It is null until openList runs and is torn down
     * after each test.
     */
    private ActivityController<PxActivity> pxController;

    @After
    public void closeList() {
        // Runs the list through pause, stop and destroy, so it ends through its normal lifecycle
        // before the next test builds another.
        if (pxController != null) pxController.pause().stop().destroy();
    }

    @Test
    public void listFiltersByJoinStatusAndBlocksRowsWhileTheFilterIsOpen() {
        PxActivity px = openList(0);
        RecyclerView rv = px.findViewById(R.id.pxRv);
        // Item counts include a trailing loading row, as the filtered counts and the loadLayout
        // check below show.
        assertEquals(5, rv.getAdapter().getItemCount());
        px.findViewById(R.id.pxFilterTv).performClick();
        // With the filter panel open, tapping a row starts nothing.
        row(rv, 0).performClick();
        assertNull(shadowOf(px).getNextStartedActivity());
        px.findViewById(R.id.pxFilterJoin).performClick();
        // Choosing a filter reloads the list and hides the filter group (GONE).
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, px.findViewById(R.id.pxFilterRg).getVisibility());
        // The class name is shown with the number of people who signed up appended in brackets.
        assertEquals("党务干部综合能力提升培训班 (2人报名)", text(row(rv, 0), R.id.pxNameTv));
        assertEquals("已报名", text(row(rv, 0), R.id.pxStatusTv));
        px.findViewById(R.id.pxFilterUnAudit).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && text(row(rv, 0), R.id.pxNameTv).startsWith("基层治理"));
    }

    @Test
    public void listFiltersByTypeAndAsksAgainForAFailedPage() throws Exception {
        RecyclerView rv = openList(0).findViewById(R.id.pxRv);
        EventBus.getDefault().post(new Pxevent(2, ""));                 // classes of type 2 only: 103 and 104
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        List<String> pages = new CopyOnWriteArrayList<>();
        // From here on, every list request records its Page parameter and fails with a 503 and an
        // empty body.
        server.route("GetTrainingClass", call -> {
            pages.add(call.param("Page"));
            return new PortalServer.Reply(503, "text/plain", new byte[0]);
        });
        // The first scroll asks for page 2 and fails, which hides the loading layout. The second
        // scroll asks again, and pages.get(1) being "2" shows the failed page is requested again
        // instead of skipping to 3.
        scrollToEnd(rv);
        waitFor(() -> row(rv, 2).findViewById(R.id.loadLayout).getVisibility() == View.GONE);
        scrollToEnd(rv);
        waitFor(() -> pages.size() == 2);
        assertEquals("2", pages.get(1));
    }

    @Test
    public void signUpShowsUnderReviewAndTheStandInKeepsIt() {
        // Opens the list filtered to classes the user has not joined.
        PxActivity px = openList(R.id.pxFilterUnJoin);
        RecyclerView rv = px.findViewById(R.id.pxRv);
        assertEquals("报名", text(row(rv, 0), R.id.pxStatusTv));
        // Tapping the status label of a not-joined row signs the user up.
        row(rv, 0).findViewById(R.id.pxStatusTv).performClick();
        waitFor(() -> "审核中".equals(text(row(rv, 0), R.id.pxStatusTv)));
        assertEquals("报名成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // On the server, student1's entry for class 103 now has status UnAudit.
        assertEquals("UnAudit", member(103).get("Status").getAsString());
    }

    @Test
    public void detailShowsTheClassAndTodaysSlots() {
        PxDetailActivity detail = openDetail(0);
        View page = detail.getWindow().getDecorView();
        assertEquals("围绕党务工作实务、公文写作与组织建设开展系统培训。", text(page, R.id.px_descriptionTv));
        assertEquals("市委党校第一教学楼301", text(page, R.id.px_AddressTv));
        ListView slots = detail.findViewById(R.id.signLv);
        // The slot list loads asynchronously and holds one entry, for today.
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 1);
        // Passing a null convertView makes the adapter inflate a fresh row to read.
        View day = slots.getAdapter().getView(0, null, slots);
        assertEquals("上午签到 08:00-08:30 未签", text(day, R.id.amInTv));
        // The sign button opens the discussion screen, and the next null check shows it started
        // exactly one activity.
        detail.findViewById(R.id.signBtn).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void detailRefusesScanAndDiscussionUntilJoined() {
        // Row 1 is under review, so scanning and the discussion are each refused with their own
        // toast. Row 2 has not been joined, and scanning it gives a different refusal.
        PxDetailActivity review = openDetail(1);
        review.findViewById(R.id.scannerRat).performClick();
        assertEquals("当前培训班报名审核中，暂不能签到或签退", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.signBtn).performClick();
        assertEquals("正在审核，请稍等", ShadowToast.getTextOfLatestToast());
        PxDetailActivity unjoined = openDetail(2);
        unjoined.findViewById(R.id.scannerRat).performClick();
        assertEquals("请先报名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unjoined).getNextStartedActivity());
    }

    @Test
    public void scannerDecodesAQrFrameAndBackCancels() throws Exception {
        // Grants the camera permission beforehand, so the scanner can open without a permission
        // request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScsnnerQrActivity scanner = Robolectric.buildActivity(ScsnnerQrActivity.class).setup().get();
        // A 200x200 NV21 frame is 200*200 luma bytes plus half as many chroma bytes, 60000 in all.
        // An all-zero frame holds no code, so decodeFrame returns false and the scanner stays
        // open.
        assertFalse(scanner.decodeFrame(new byte[200 * 200 * 3 / 2], 200, 200));
        assertFalse(scanner.isFinishing());
        // A real QR frame decodes. The text comes back as the "result" extra with RESULT_OK, and
        // the scanner finishes.
        assertTrue(scanner.decodeFrame(qrFrame(qr(101), 200), 200, 200));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(qr(101), shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertTrue(scanner.isFinishing());

        ScsnnerQrActivity back = Robolectric.buildActivity(ScsnnerQrActivity.class).setup().get();
        back.findViewById(R.id.backRat).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }

    @Test
    public void qrSignInWithTheRightCodeMarksTheSlotAndRefusesAnotherClasssCode() {
        // Sets a fresh GPS fix before the detail opens, so the scan below has a position.
        locationAt(116.39, 39.91);
        PxDetailActivity detail = openDetail(0);
        ListView slots = detail.findViewById(R.id.signLv);
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 1);
        detail.findViewById(R.id.scannerRat).performClick();
        // The scanner button starts ScsnnerQrActivity, and only that one activity.
        Intent scan = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScsnnerQrActivity.class.getName(), scan.getComponent().getClassName());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // A scan returning class 102's code is refused on class 101's detail screen.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", qr(102)));
        assertEquals("请选择对应培训班的二维码", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", qr(101)));
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the signed slot's name under today's date in Signs. Which slot it is
        // depends on the time of day, so the test reads it back: AMIn checks amInTv and any other
        // name checks pmInTv.
        String slot = member(101).getAsJsonObject("Signs").getAsJsonArray(LocalDate.now().toString()).get(0).getAsString();
        int id = slot.equals("AMIn") ? R.id.amInTv : R.id.pmInTv;
        waitFor(() -> text(slots.getAdapter().getView(0, null, slots), id).endsWith("已签"));
    }

    @Test
    public void historyPagesAllDaysAndShowsNoDataForAClassWithoutSlots() throws Exception {
        PxDetailActivity detail = openDetail(0);
        detail.findViewById(R.id.signDetailLat).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNull(shadowOf(detail).getNextStartedActivity());
        SignDetatlActivity history = Robolectric.buildActivity(SignDetatlActivity.class, intent).setup().get();
        RecyclerView rv = history.findViewById(R.id.signRv);
        // The first page of history gives 21 rows. Row 0 carries today's date.
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        assertEquals(LocalDate.now().toString(), text(row(rv, 0), R.id.signDateTv));
        assertEquals("上午签到 08:00-08:30 已签", text(row(rv, 1), R.id.amInTv));
        scrollToEnd(rv);
        // Moves the main looper's clock on 600 ms, so a delayed load-more runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rv.getAdapter().getItemCount() == 26);
        // Sleeps and idles once more to show that no further page arrives: the count stays at 26.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, rv.getAdapter().getItemCount());

        // Row 2 of the whole list is a class with no slots. Its pxb_info extra is passed on as
        // PxbInfo to build a history intent directly.
        row(pxController.get().findViewById(R.id.pxRv), 2).performClick();
        Intent later = shadowOf(pxController.get()).getNextStartedActivity();
        Intent future = new Intent(RuntimeEnvironment.getApplication(), SignDetatlActivity.class)
                .putExtra("PxbInfo", later.getSerializableExtra("pxb_info"));
        SignDetatlActivity empty = Robolectric.buildActivity(SignDetatlActivity.class, future).setup().get();
        waitFor(() -> empty.findViewById(R.id.sign_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void historyScanOfAnotherClassIsRefusedAndACancelledScanSaysNothing() {
        PxDetailActivity detail = openDetail(0);
        detail.findViewById(R.id.signDetailLat).performClick();
        SignDetatlActivity history = Robolectric.buildActivity(SignDetatlActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        history.findViewById(R.id.scannerRat).performClick();
        Intent scan = shadowOf(history).getNextStartedActivity();
        // Records the toast count, so the check below proves a cancelled scan shows no toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(history).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Class 104's code is refused on class 101's history.
        shadowOf(history).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", qr(104)));
        assertEquals("请选择对应培训班的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailSaysWhenTheSignListOrASignUpFails() {
        // One route answers 503 with an empty body for the sign list and for both sign-up calls.
        PortalServer.Route down = call -> new PortalServer.Reply(503, "text/plain", new byte[0]);
        for (String api : new String[] {"GetClassUserSignList", "UpdateTrainingStudentup", "UpdateTrainingStudentdown"}) server.route(api, down);
        PxDetailActivity detail = openDetail(0);
        // Each failure shows exactly one toast: 1 after opening (the sign list), 2 after sign, 3
        // after cancelSign.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        detail.sign("103");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        detail.cancelSign("101");
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("网络连接失败..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScanBeforeAnyFixAsksToWaitAndPausedScreensHoldNoLocationRequest() {
        // GPS is enabled but there is no last known location, so no fix exists.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The detail has no fix, and the history is opened with coordinates 0,0. Both answer a
        // valid scan with the same wait-for-location toast.
        for (ActivityController<? extends Activity> c : Arrays.asList(detailController(0), historyController(0, 0))) {
            c.get().findViewById(R.id.scannerRat).performClick();
            shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", qr(101)));
            assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
            // Pausing each screen must remove its location listener, which the final check
            // confirms.
            c.pause();
        }
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void historySignsInAtTheCoordinatesItWasOpenedWith() {
        // Opened with real coordinates, the history signs in without asking the LocationManager
        // for a fix.
        SignDetatlActivity history = historyController(116.39, 39.91).get();
        history.findViewById(R.id.scannerRat).performClick();
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", qr(101)));
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historyAsksForEachNextPageOnceAndAgainAfterAFailureOrTheLastPage() throws Exception {
        RecyclerView rv = historyController(0, 0).get().findViewById(R.id.signRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        List<String> pages = new CopyOnWriteArrayList<>();
        // The first request fails and every later one returns an empty list.
        server.route("GetClassUserSignList", call -> {
            pages.add(call.param("Page"));
            return pages.size() == 1 ? new PortalServer.Reply(503, "text/plain", new byte[0]) : PortalServer.ok(new ArrayList<>());
        });
        // Two scrolls in a row must send only one request while it is pending. After the failure
        // toast, a scroll asks for page 2 again. The empty answer brings the all-loaded toast, and
        // a further scroll still asks for page 2, so the three recorded pages are all "2".
        scrollToEnd(rv);
        scrollToEnd(rv);
        waitFor(() -> "网络连接失败..".equals(ShadowToast.getTextOfLatestToast()));
        scrollToEnd(rv);
        waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        scrollToEnd(rv);
        waitFor(() -> pages.size() == 3);
        assertEquals(Arrays.asList("2", "2", "2"), pages);
    }

    @Test
    public void discussionListsPostsWithRepliesAndPostsANewOne() {
        loginAs("student1");
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("TrainingId", "101")).setup();
        CommentActivity comments = controller.get();
        RecyclerView rv = comments.findViewById(R.id.commentRv);
        // Three rows: the posts with their replies shown under them.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("分组研讨的题目已经公布了。", text(row(rv, 0), R.id.commentContentTv));
        assertEquals("张三: 班级群里有共享链接。", text(row(rv, 1), R.id.commentChildTv));

        comments.findViewById(R.id.commentRat).performClick();
        Intent write = shadowOf(comments).getNextStartedActivity();
        SubmitCommectActivity submit = Robolectric.buildActivity(SubmitCommectActivity.class, write).setup().get();
        // An empty submission is refused with a toast and nothing is sent.
        submit.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.commectEt)).setText("结业考核安排在周五。");
        submit.findViewById(R.id.submitBtn).performClick();
        waitFor(submit::isFinishing);
        // The result is handed back, then pause and resume make the list reload with the new post
        // at the top, giving 4 rows.
        shadowOf(comments).receiveResult(write, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        controller.pause().resume();
        waitFor(() -> rv.getAdapter().getItemCount() == 4 && "结业考核安排在周五。".equals(text(row(rv, 0), R.id.commentContentTv)));
    }

    @Test
    public void replyGoesUnderItsPost() {
        loginAs("student2");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("TrainingId", "101")).setup().get();
        RecyclerView rv = comments.findViewById(R.id.commentRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, 0).findViewById(R.id.commentReplyTv).performClick();
        // Tapping reply opens a popup; Robolectric's application shadow returns the latest one
        // shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.popCommentEt)).setText("收到，谢谢");
        pop.getContentView().findViewById(R.id.popSendBtn).performClick();
        // The reply appears under its post as the author's name, a colon and the text.
        waitFor(() -> "李四: 收到，谢谢".equals(text(row(rv, 0), R.id.commentChildTv)));
        JsonArray all = server.data("training").getAsJsonArray("Discussions");
        // The last discussion in the server data is the new reply. It is tied to post 3 by
        // ParentId and to class 101.
        JsonObject reply = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(3, reply.get("ParentId").getAsInt());
        assertEquals(101, reply.get("TrainingId").getAsInt());
    }

    @Test
    public void aClassWithAnUnreadableDateShowsNoDatesOfTheRowBefore() {
        PxActivity px = openList(0);
        RecyclerView rv = px.findViewById(R.id.pxRv);
        assertTrue(text(row(rv, 0), R.id.pxTimeTv).startsWith("培训时间: 20"));
        // Replaces the list with a single class 105 that has only Id, Name, Status and StartDate.
        server.route("GetTrainingClass", call -> PortalServer.ok(JsonParser.parseString(
                "{\"List\":[{\"Id\":105,\"Name\":\"新班\",\"Status\":\"UnJoin\",\"StartDate\":\"2024-05-01\"}]}")));
        px.findViewById(R.id.pxFilterTv).performClick();
        px.findViewById(R.id.pxFilterUnJoin).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The new row must show the bare labels rather than keeping the dates bound to the row
        // that was there before.
        assertEquals("培训时间: ", text(row(rv, 0), R.id.pxTimeTv));
        assertEquals("报名时间: ", text(row(rv, 0), R.id.signTimeTv));
    }

    /**
     * Logs in as student1, grants fine location, builds the list and waits for all 5 items. A
     * non-zero filter is a view id: the panel is opened, that option is clicked, and the helper
     * waits for the count to drop below 5.
     */
    private PxActivity openList(int filter) {
        loginAs("student1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pxController = Robolectric.buildActivity(PxActivity.class).setup();
        PxActivity px = pxController.get();
        RecyclerView rv = px.findViewById(R.id.pxRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        if (filter != 0) {
            px.findViewById(R.id.pxFilterTv).performClick();
            px.findViewById(filter).performClick();
            waitFor(() -> rv.getAdapter().getItemCount() < 5);
        }
        return px;
    }

    /** Opens the detail of this row of the whole list (101 joined, 102 under review, 103 and 104 not joined) by a tap. */
    private PxDetailActivity openDetail(int position) {
        return detailController(position).get();
    }

    private ActivityController<PxDetailActivity> detailController(int position) {
        // The returned controller lets tests pause the detail screen, which the location test
        // needs.
        return Robolectric.buildActivity(PxDetailActivity.class, rowIntent(position)).setup();
    }

    /** The sign history of this row's class, opened with these coordinates. */
    private ActivityController<SignDetatlActivity> historyController(double longitude, double latitude) {
        // The history gets row 0's PxbInfo plus longitude and latitude as doubles, which it uses
        // instead of a location fix.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignDetatlActivity.class).putExtra("PxbInfo",
                rowIntent(0).getSerializableExtra("pxb_info")).putExtra("longitude", longitude).putExtra("latitude", latitude);
        return Robolectric.buildActivity(SignDetatlActivity.class, intent).setup();
    }

    private Intent rowIntent(int position) {
        // Opens the list on first use and reuses it afterwards, so every row tap goes to the same
        // list.
        PxActivity px = pxController == null ? openList(0) : pxController.get();
        row(px.findViewById(R.id.pxRv), position).performClick();
        // The intent is consumed here, so each call taps the row again to get a fresh one.
        return shadowOf(px).getNextStartedActivity();
    }

    /**
     * Finds the class by Id in training.Classes and returns student1's entry under its Users.
     * Returns null if no class has that Id.
     */
    private JsonObject member(int classId) {
        for (JsonElement c : server.data("training").getAsJsonArray("Classes")) {
            if (c.getAsJsonObject().get("Id").getAsInt() == classId) {
                return c.getAsJsonObject().getAsJsonObject("Users").getAsJsonObject("student1");
            }
        }
        return null;
    }

    private static String qr(int classId) {
        // NO_WRAP keeps the code on one line. For example, qr(101) is the Base64 of the UTF-8
        // bytes of "101,培训班".
        return Base64.encodeToString((classId + ",培训班").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** An NV21 camera frame showing this text as a QR code. */
    private static byte[] qrFrame(String text, int size) throws Exception {
        // The first size*size bytes form the luma plane: dark modules are 0 and light ones 255.
        // The remaining size*size/2 chroma bytes stay at 128, which is neutral grey.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        }
        return frame;
    }

    /**
     * Enables GPS and sets a last known fix stamped with the current time.
     */
    private static void locationAt(double longitude, double latitude) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Scrolls the list to its last row and lets it settle, as a user's swipe does. */

    private static String text(View root, int id) {
        // Reads the text of the view with this id under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
