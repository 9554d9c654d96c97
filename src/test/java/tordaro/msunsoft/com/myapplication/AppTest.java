/*
 * Sets up each Robolectric test in a fixed order: clear GlobalVar and UserList, start the backend
 * on a free port, aim GlobalVar.httpUrl at it, then fetch the Application. Subclasses drive
 * screens with start, type and click, then block on the wait helpers, which idle the main looper
 * until the app's worker-thread answers have posted their callbacks. The media store is lazily
 * registered so gallery picks resolve to real files on disk.
 */
package tordaro.msunsoft.com.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.model.UserList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's screens against the backend stand-in: each test gets its
 * own server on a free port, GlobalVar.httpUrl points at it, and the app's shared state starts
 * empty (logged out).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A fresh server per test, started in startBackend and stopped in stopBackend.
     */
    protected BackendServer backend;
    protected Application app;
    /**
     * Null until mediaStore() first runs; JUnit builds a new instance per test, so it is
     * registered at most once per test.
     */
    private MediaStoreFake mediaStore;

    @Before
    public void startBackend() throws Exception {
        // Sets every public static field except httpUrl to 0 if it is an int and to "" otherwise;
        // a static field of any other type, or a final one, makes field.set throw and fails every
        // test at setup.
        for (Field field : GlobalVar.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getName().equals("httpUrl")) {
                field.set(null, field.getType() == int.class ? (Object) 0 : "");
            }
        }
        // Static state outlives a single test, so leftover users would leak into the next one.
        UserList.userArrayList.clear();
        // Port 0 lets the system choose a free port, so tests never clash; baseUrl reports the
        // port actually bound.
        backend = BackendServer.start(0);
        GlobalVar.httpUrl = backend.baseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Registers a user on the server and logs the app in as that user, as a log-in would. */
    protected Store.User logIn(String phone, String password) {
        // The display name ends in the phone's digits from index 7 on, e.g. "13800001111" gives
        // "用户1111"; a phone shorter than 8 characters throws.
        Store.User user = backend.store().addUser(phone, password, "用户" + phone.substring(7));
        // Puts the server-issued token straight into GlobalVar, skipping the log-in screen
        // entirely.
        GlobalVar.access_token = backend.store().logIn(user);
        // The trailing space matters: the app joins type and token, giving "Bearer <token>" in the
        // header.
        GlobalVar.token_type = "Bearer ";
        return user;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Sets the text directly without key events; the view must be a TextView, EditText included,
     * or the cast throws.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener synchronously; any request it starts answers later on a
     * worker thread, so follow it with a wait.
     */
    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        Wait.until(condition);
    }

    /** For requests whose answer the app doesn't show: lets them answer, then runs the main looper. */
    protected static void settle() throws Exception {
        // A fixed half-second pause: an answer that arrives after it has its callback run only by
        // a later idle.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the TextView with this id shows. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        // Searches the whole window's view tree, not just the content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits until the TextView with this id shows the text. */
    protected static void waitForText(final View parent, final int id, final String shown) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return shown.equals(text(parent, id));
            }
        });
    }

    protected static void waitForText(Activity screen, int id, String shown) throws Exception {
        waitForText(screen.getWindow().getDecorView(), id, shown);
    }

    /** Waits until a toast with this text shows. */
    protected static void waitForToast(final String text) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Compares only the latest toast, so the same text shown earlier in the test
                // satisfies the wait at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the screen finishes. */
    protected static void waitForFinish(final Activity screen) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** The next screen the app started, waiting for it. */
    protected Intent nextScreen() throws Exception {
        // A one-slot array because the anonymous Callable cannot assign a local variable.
        final Intent[] next = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call hands back a
                // different started screen.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** A PNG picture of this size; written to the file when one is given. */
    protected static byte[] picture(File file, int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A new bitmap of the given size with no pixels drawn, encoded as PNG; the quality
        // argument does not affect PNG output.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        if (file != null) {
            // The file must have a parent path; a bare name gives a null parent and throws.
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
        }
        return bytes.toByteArray();
    }

    /** The phone's media store, registered on first use. */
    protected MediaStoreFake mediaStore() {
        if (mediaStore == null) {
            mediaStore = new MediaStoreFake();
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            // attachInfo gives the provider its context and authority before queries can reach it.
            mediaStore.attachInfo(app, info);
            // From here, resolver calls for the media authority are served by this instance.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        }
        return mediaStore;
    }

    /** Taps the photo slot, chooses 相册 in the dialog and hands the picture back as the gallery does. */
    protected void pickFromGallery(Activity host, View slot, File picture) throws Exception {
        slot.performClick();
        // The dialog must contain a view with id xiangce, or the lookup returns null and the click
        // throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
        Intent gallery = nextScreen();
        // Checks that the app asked for a picker before the result is delivered.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers the result to the host's onActivityResult as a finished picker would, with a
        // Uri the app can resolve back to the file through query.
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(mediaStore().add(picture)));
    }

    /** The phone's media store: the pictures it knows, as content://media/external/images/media/<index>. */
    protected static final class MediaStoreFake extends ContentProvider {
        /**
         * A file's index in this list is the last segment of its Uri; entries are never removed,
         * so handed-out Uris stay valid.
         */
        final List<File> files = new ArrayList<File>();

        public Uri add(File file) {
            files.add(file);
            // The first file added gives .../media/0, the second .../media/1.
            return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
        }

        public File file(Uri uri) {
            // A Uri that was not produced by add fails here with a parse or index exception.
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        /** MediaStore.scanFile: the file's Uri in the store. */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Ignores the requested columns, selection and order; the result is always one row
            // with the file path in the DATA column.
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{file(uri).getPath()});
            return row;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            // Always reports PNG, whatever the Uri.
            return "image/png";
        }

        /**
         * insert, delete and update change nothing and report nothing done.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
