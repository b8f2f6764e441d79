/*
 * Native graphics mode makes the decor view really draw into the bitmap, so the PNG shows the
 * rendered screen. The test checks only the start path; the printed texts and the image are for a
 * person to inspect.
 */
package com.sytanix.baoying;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.baoying.activity.WelcomeActivity;
import com.sytanix.baoying.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from WelcomeActivity as Android would, waits past the splash to
 * MainActivity, prints the texts on its screen and writes a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends PortalTestBase {

    @Test
    public void startReachesMainActivityWithFourTabs() throws Exception {
        // ACTION_MAIN with CATEGORY_LAUNCHER, the intent a home screen sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        final Intent[] next = new Intent[1];
        // Same capture as in ShellTest: the consumed intent is kept in a one-element array so it
        // survives the lambda.
        waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = controller.get();
        for (int id : new int[]{R.id.btn_home, R.id.btn_course, R.id.btn_exam, R.id.btn_me}) {
            assertNotNull(main.findViewById(id));
        }
        assertTrue(main.findViewById(R.id.btn_home).isSelected());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(home);
        TextView notice = (TextView) main.findViewById(R.id.home_date);
        // home_date is filled asynchronously once the home data arrives. Waiting for it keeps the
        // dump and the screenshot from catching an empty screen.
        waitFor(() -> notice.getText().length() > 0);

        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":\n" + texts);
        // The decor view already has its size from setup's layout. ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs creates target/ relative to the working directory if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE (INVISIBLE or GONE) is skipped with
     * its whole subtree. Each non-empty TextView, buttons included, adds one line indented by two
     * spaces.
     */
    private static void collectTexts(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), into);
        }
    }
}
