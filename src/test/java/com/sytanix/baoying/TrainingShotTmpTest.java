package com.sytanix.baoying;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.sytanix.baoying.activity.CommentActivity;
import com.sytanix.baoying.activity.PxActivity;
import com.sytanix.baoying.activity.PxDetailActivity;
import com.sytanix.baoying.activity.SignDetatlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingShotTmpTest extends PortalTestBase {
    @Test
    public void shots() throws Exception {
        loginAs("student1");
        PxActivity px = Robolectric.buildActivity(PxActivity.class).setup().get();
        RecyclerView rv = px.findViewById(R.id.pxRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        px.findViewById(R.id.pxFilterTv).performClick();
        shot(px, "/tmp/px_list.png");
        px.findViewById(R.id.pxFilterTv).performClick();
        shot(px, "/tmp/px_list2.png");
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent i = shadowOf(px).getNextStartedActivity();
        PxDetailActivity d = Robolectric.buildActivity(PxDetailActivity.class, i).setup().get();
        ListView lv = d.findViewById(R.id.signLv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); return System.currentTimeMillis() > end; });
        System.out.println("DRAWABLE " + ((android.widget.ImageView) d.findViewById(R.id.pxDetailIv)).getDrawable());
        shot(d, "/tmp/px_detail.png");
        d.findViewById(R.id.signDetailLat).performClick();
        SignDetatlActivity s = Robolectric.buildActivity(SignDetatlActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        RecyclerView srv = s.findViewById(R.id.signRv);
        waitFor(() -> srv.getAdapter().getItemCount() == 21);
        shot(s, "/tmp/px_history.png");
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("TrainingId", "101")).setup().get();
        RecyclerView crv = c.findViewById(R.id.commentRv);
        waitFor(() -> crv.getAdapter().getItemCount() == 3);
        shot(c, "/tmp/px_comment.png");
    }

    private void shot(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        for (int k = 0; k < 3; k++) { root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); root.layout(0, 0, 480, 800); }
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
