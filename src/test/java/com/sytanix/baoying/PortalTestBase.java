package com.sytanix.baoying;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh portal stand-in for each test, points the app at it, and waits for its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    protected PortalServer server;

    @Before
    public void startPortal() throws Exception {
        server = PortalServer.startForApp();
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field shownDialog = DialogShowUtils.class.getDeclaredField("shown");
        shownDialog.setAccessible(true);
        shownDialog.set(null, null);
        MyApplication.activityList.clear();
        MyApplication.payloadData.setLength(0);
        MyApplication.mainActivity = null;
    }

    @After
    public void stopPortal() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Signs in as this account of the stand-in's data, as a good login would leave User. */
    protected void loginAs(String account) {
        User user = User.getInstance();
        user.setUserAccount(account);
        user.setUserName(server.user(account).get("Username").getAsString());
        user.setPassWord(server.user(account).get("Password").getAsString());
        user.setSign(server.login(account));
        user.setLogin(true);
        user.save();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), at most 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The laid-out row at this position of a list, laid out tall enough to hold every row. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Scrolls the list to its last row and lets it settle, as a user paging down does. */
    protected static void scrollToEnd(RecyclerView rv) throws Exception {
        row(rv, rv.getAdapter().getItemCount() - 1);
        Field field = RecyclerView.class.getDeclaredField("mScrollListener");
        field.setAccessible(true);
        RecyclerView.OnScrollListener listener = (RecyclerView.OnScrollListener) field.get(rv);
        listener.onScrolled(rv, 0, 10);
        listener.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
    }
}
