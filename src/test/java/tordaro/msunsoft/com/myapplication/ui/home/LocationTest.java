/*
 * Drives the location-based screens under Robolectric: the device's position is set as the GPS
 * provider's last known fix, screens are worked through clicks and typed text, and where a map
 * should point is read by reflection from its control's pending camera move, since the map does
 * not render. The city picker is opened, tapped and its result intent handed back to the screen
 * that started it with receiveResult. GDLocationHelper is one instance for the whole process, so
 * its client is destroyed after each test. The tests cover the home screen following the device
 * and a picked city, the location search in a chosen city, and the bottom sheet keeping its height
 * when the home screen is recreated.
 */
package tordaro.msunsoft.com.myapplication.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.ui.StartActivitty;
import tordaro.msunsoft.com.myapplication.ui.home.activities.AddLocationActivity;
import tordaro.msunsoft.com.myapplication.ui.home.activities.SelectLocationActivity;
import tordaro.msunsoft.com.myapplication.ui.home.data.AddLocationBean;
import tordaro.msunsoft.com.myapplication.ui.home.map.GDLocationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screens against the AMap stand-ins: the device's own position, the city picker and the
 * location search over the place list; and the home screen's bottom sheet over the map.
 */
public class LocationTest extends AppTest {

    /** The helper is a process-wide singleton; drop the client made for this test's application. */
    @After
    public void stopLocating() {
        GDLocationHelper.get().destroyLocationServer();
    }

    /** Grants the location permissions and, when given, puts the device's last GPS fix there. */
    private void device(double[] at) {
        // Permissions are granted on every call so no screen asks for them; a null position leaves
        // the device with no new fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (at != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            fix.setTime(System.currentTimeMillis());
            // Only the GPS provider gets the fix, with the current time as its time.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    /**
     * Waits until the screen's map control has asked the map to move to the point (the map does
     * not render here, so its camera does not move; the control's pending move shows the target).
     */
    private static void waitForMapAt(final Activity screen, final String control, final double[] at)
            throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The control is looked up by field name (fGDMapObserver on the home screen,
                // fGDMapControl on the search screen), then its fAnimateCameraRunnable.
                Object move = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, control),
                        "fAnimateCameraRunnable");
                // The Double fields unbox, so this is exact equality: the target must equal the
                // given constant to the last bit.
                return ReflectionHelpers.<Double>getField(move, "latitude") == at[0]
                        && ReflectionHelpers.<Double>getField(move, "longitude") == at[1];
            }
        });
    }


    /** Opens the city picker the screen started, taps the city and returns the picker's answer. */
    private Intent pickCity(Intent picker, String city) throws Exception {
        assertEquals(CityPickerActivity.class.getName(), picker.getComponent().getClassName());
        CityPickerActivity screen = start(CityPickerActivity.class, picker);
        ViewGroup rows = screen.findViewById(R.id.ll_cities);
        // Rows are taken to be TextViews; every row whose text equals the city is tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (city.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        // The picker must end with RESULT_OK; its intent is what the calling screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /**
     * Known points: the first two serve as device fixes (BUND is also where the search result
     * lies), the last two are where the map goes for a picked city.
     */
    private static final double[] WANGFUJING = {39.914395, 116.410652};
    private static final double[] BUND = {31.240018, 121.490317};
    private static final double[] SHANGHAI = {31.230416, 121.473701};
    private static final double[] BEIJING = {39.904179, 116.407387};

    @Test
    public void theHomeMapCentresOnTheDevicesPosition() throws Exception {
        device(WANGFUJING);
        // The launcher's window gets the focus, as on a device; that asks for a fix.
        Robolectric.buildActivity(StartActivitty.class).setup().windowFocusChanged(true);
        // GlobalVar keeps the fix as strings, written exactly as the coordinates were given.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "39.914395".equals(GlobalVar.latitude) && "116.410652".equals(GlobalVar.longitude);
            }
        });

        // The launcher goes on to MainActivity, which shows the city found for the fix and moves
        // the map onto it.
        MainActivity home = start(MainActivity.class, nextScreen());
        waitForText(home, R.id.home_tv_city, "北京市");
        waitForMapAt(home, "fGDMapObserver", WANGFUJING);

        // The device has moved; the locate-me button asks for a new fix.
        device(BUND);
        click(home, R.id.btn_post_location);
        // The locating toast is shown at once, before any fix arrives.
        assertEquals("定位中…", ShadowToast.getTextOfLatestToast());
        waitForText(home, R.id.home_tv_city, "上海市");
        waitForMapAt(home, "fGDMapObserver", BUND);
        assertEquals("31.240018", GlobalVar.latitude);
        assertEquals("121.490317", GlobalVar.longitude);

        // The user picks another city, then the device has no fix: the failed request leaves the
        // picked city and the map there.
        click(home, R.id.home_tv_city);
        Intent picker = nextScreen();
        // Picking Beijing moves the map to the city's point, not to the device's last fix.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, pickCity(picker, "北京市"));
        waitForMapAt(home, "fGDMapObserver", BEIJING);
        // Clearing the fix makes the next locate-me request fail.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(home, R.id.btn_post_location);
        // Lets the failed request finish before checking that the city and map stay where the pick
        // put them.
        settle();
        assertEquals("北京市", text(home, R.id.home_tv_city));
        waitForMapAt(home, "fGDMapObserver", BEIJING);
    }

    @Test
    public void aCityPickedOnTheHomeScreenMovesTheMapThere() throws Exception {
        device(null);
        MainActivity home = start(MainActivity.class);
        click(home, R.id.home_tv_city);
        Intent picker = nextScreen();
        Intent picked = pickCity(picker, "上海市");
        // The picker answers the city without its "市" suffix, while the home screen shows the full
        // name.
        assertEquals("上海", picked.getStringExtra("city"));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals("上海市", text(home, R.id.home_tv_city));
        waitForMapAt(home, "fGDMapObserver", SHANGHAI);
    }

    @Test
    public void searchALocationInTheChosenCity() throws Exception {
        device(null);
        // The form's intent to the search screen is kept so the search result can be handed back
        // to it at the end.
        AddLocationActivity form = start(AddLocationActivity.class);
        click(form, R.id.et_local);
        Intent search = nextScreen();
        final SelectLocationActivity screen = start(SelectLocationActivity.class, search);

        // No city yet: typing opens the city picker.
        type(screen, R.id.home_et_search, "外滩");
        assertEquals("请先选择城市", text(screen, R.id.tv_hint_info));
        Intent picker = nextScreen();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, pickCity(picker, "上海市"));
        assertEquals("上海市", text(screen, R.id.home_btn_select_location));
        waitForMapAt(screen, "fGDMapControl", SHANGHAI);

        type(screen, R.id.home_et_search, "外滩");
        final RecyclerView tips = screen.findViewById(R.id.home_rv_content);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both counts are needed: the adapter holding one tip and the list having laid it
                // out as one child, so the row can be read and tapped.
                return tips.getAdapter().getItemCount() == 1 && tips.getChildCount() == 1;
            }
        });
        assertEquals("外滩", text(tips.getChildAt(0), R.id.tv_title));
        assertEquals("中山东一路13号", text(tips.getChildAt(0), R.id.tv_location));
        tips.getChildAt(0).performClick();
        waitForFinish(screen);

        Intent result = shadowOf(screen).getResultIntent();
        // The result intent carries the place's address, region and its coordinates, which equal
        // BUND exactly.
        AddLocationBean bean = SelectLocationActivity.obtainAddLocationBean(result);
        assertEquals("中山东一路13号", bean.getAddress());
        assertEquals("上海市", bean.getProvince());
        assertEquals("上海市", bean.getCity());
        assertEquals("黄浦区", bean.getArea());
        assertEquals(BUND[0], bean.getLatitude(), 0);
        assertEquals(BUND[1], bean.getLongitude(), 0);
        // Handing the result back fills the form's location field with the address.
        shadowOf(form).receiveResult(search, Activity.RESULT_OK, result);
        assertEquals("中山东一路13号", text(form, R.id.et_local));
    }

    /** How much of the bottom sheet (the home screen's pager) shows above the screen's bottom. */
    private static int sheetShown(Activity home) {
        View sheet = home.findViewById(R.id.home_vp_bottom_content);
        // The parent's height minus the sheet's top; for example a parent 800 pixels high and a
        // top at 600 show 200 pixels of sheet.
        return ((View) sheet.getParent()).getHeight() - sheet.getTop();
    }

    @Test
    public void theBottomSheetShowsAsBeforeWhenTheHomeScreenIsRecreatedOnItsLastTab() throws Exception {
        device(null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) home.get().findViewById(R.id.home_tl_category)).getTabAt(3).select();
        settle();
        int shown = sheetShown(home.get());
        assertTrue(shown > 0);
        // Recreation goes through destroy and a new instance restored from saved state; the sheet
        // must show the same height again.
        home.recreate();
        settle();
        assertEquals(shown, sheetShown(home.get()));
    }
}
