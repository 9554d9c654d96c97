package tordaro.msunsoft.com.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.model.UserList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's screens against the backend stand-in: each test gets its
 * own server on a free port, GlobalVar.httpUrl points at it, and the app's shared state starts
 * empty (logged out).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        for (Field field : GlobalVar.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getName().equals("httpUrl")) {
                field.set(null, field.getType() == int.class ? (Object) 0 : "");
            }
        }
        UserList.userArrayList.clear();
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
        Store.User user = backend.store().addUser(phone, password, "用户" + phone.substring(7));
        GlobalVar.access_token = backend.store().logIn(user);
        GlobalVar.token_type = "Bearer ";
        return user;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        Wait.until(condition);
    }

    /** For requests whose answer the app doesn't show: lets them answer, then runs the main looper. */
    protected static void settle() throws Exception {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with this text shows. */
    protected static void waitForToast(final String text) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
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
        final Intent[] next = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
