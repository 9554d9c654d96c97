/*
 * Runs as a single test at a 360x640dp xhdpi size with native graphics, so the view drawn to the
 * bitmap has real layout sizes and pixels. The backend listens on the port already written in
 * GlobalVar.httpUrl, so the app's own URLs reach it unchanged; the launcher's recorded intent is
 * then rebuilt into the activity it names.
 */
package tordaro.msunsoft.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.BackendServer;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.ui.StartActivitty;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (README): starts the backend stand-in where GlobalVar.httpUrl
 * points, starts the launcher as Android would, follows it to the screen it opens, prints that
 * screen's visible text and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // httpUrl must name an explicit port; URL.getPort gives -1 when it has none.
        BackendServer backend = BackendServer.start(new URL(GlobalVar.httpUrl).getPort());
        System.out.println("backend stand-in at " + backend.baseUrl());
        // The launcher's startActivity is recorded, not performed, so the next screen has to be
        // built from that intent below.
        Robolectric.buildActivity(StartActivitty.class).setup();
        final Intent[] next = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Polled for up to Wait's ten-second limit; the launcher may start its next screen
                // after a delay or a request.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        View root = activity.getWindow().getDecorView();
        // Runs work posted during setup so the screen's text and layout are settled before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getSimpleName() + " ==");
        printText(root);
        // The root must already have a non-zero size, or createBitmap throws.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory; the target folder must exist or the stream fails to
        // open.
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/start.png");
    }

    private static void printText(View view) {
        // Views out of sight (hidden, or on pages beside the one shown) are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; a missing hint turns into "null" through
            // String.valueOf and is dropped just below, so such a view prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) {
                System.out.println(shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
