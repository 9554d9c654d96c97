/*
 * Starts the launcher screen, waits until it has started another screen, and checks that this
 * screen is the home screen. It then builds the home screen from the captured intent and compares
 * its category tabs with the titles in the string array.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Wait;
import tordaro.msunsoft.com.myapplication.ui.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivittyTest {

    @Test
    public void theLauncherOpensTheHomeScreenWithItsFourOrderTabs() throws Exception {
        Robolectric.buildActivity(StartActivitty.class).setup();
        // A one-element array, because the anonymous Callable can only capture a final local, yet
        // it must hand the started intent back.
        final Intent[] next = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tl_category);
        String[] titles = home.getResources().getStringArray(R.array.main_content_tab_titles);
        assertEquals(4, tabs.getTabCount());
        // Only the first four titles are compared, so the array must hold at least four entries.
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }
}
