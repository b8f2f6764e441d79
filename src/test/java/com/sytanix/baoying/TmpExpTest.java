package com.sytanix.baoying;

import android.support.v4.app.FragmentActivity;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.fragment.HomeFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TmpExpTest extends PortalTestBase {
    @Test
    public void expired() throws Exception {
        loginAs("student1");
        server.logout(User.getInstance().getSign());
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(30); }
    }
}
