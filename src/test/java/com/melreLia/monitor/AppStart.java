/*
 * Robolectric entry point that runs one activity through its full lifecycle, chosen by the start
 * system property and defaulting to the card screen. ServiceHost then runs the services the
 * activity starts for half a second. Next the window's decor view is rendered into a bitmap and
 * saved as a PNG. ServiceHost.reset then destroys those services so nothing outlives the run.
 */
package com.melreLia.monitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melreLia.monitor.cardmonitoring.CardMonitorActivity;
import com.melreLia.monitor.transactionmonitoring.TransactionMonitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one launcher activity as Android would (-Dstart=card or -Dstart=transaction), does the
 * host's part for its services and writes a screenshot to target/screens/NAME.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "card");
        // Any value other than transaction, a misspelling included, falls back to
        // CardMonitorActivity.
        Class<? extends Activity> launcher = name.equals("transaction")
                ? TransactionMonitorActivity.class : CardMonitorActivity.class;
        // setup drives create, start, postCreate, resume and visible, so the window is attached
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        ServiceHost.idleFor(500);

        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ServiceHost.reset();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
