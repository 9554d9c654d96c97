/*
 * Posts an order from each form of the home screen's bottom sheet and follows it to the payment
 * screen, checking the order the backend stored. A form is reached by tab and sub-tab index inside
 * a freshly started MainActivity, and since the forms are its fragments, every result meant for a
 * form is handed to that home screen with receiveResult. Screens the forms open are either
 * answered with a built intent (the address picker) or started and driven (trade, project, cargo
 * and insurance pickers); date and time pickers are dialogs whose wheels and confirm button are
 * found by walking the view tree. Photo slots are filled from the gallery, a file manager, the
 * documents app or the camera, and uploads are observed through the screen's pathList field.
 * Further tests cover required fields, logged-out prompts, upload size and failure, replaced
 * photos and a form removed before its answer.
 */
package tordaro.msunsoft.com.myapplication.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Files;
import backend.OrderApi;
import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.DateFormatUtils;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.ui.GetGoodsAddressActivity;
import tordaro.msunsoft.com.myapplication.ui.LoginActivity;
import tordaro.msunsoft.com.myapplication.ui.home.activities.CargoActivity;
import tordaro.msunsoft.com.myapplication.ui.home.activities.CargoShengmingActivity;
import tordaro.msunsoft.com.myapplication.ui.home.activities.SelectCargoTypeActivity;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.cleaner.CleanAppliancesFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.cleaner.CleanSomeFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.construction.CoverPersonFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.construction.CoverWorkFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.part.CommercialPerformanceFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.part.LeafletDistributionFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.part.WaiterFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.tailwind.ReplaceBuyFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.tailwind.TakeDeliveryFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting an order from each form of the home screen's bottom sheet, ending on the payment screen. */
@Config(shadows = OrderFormsTest.FileImageDecoder.class)
public class OrderFormsTest extends AppTest {

    /**
     * Robolectric's ImageDecoder lacks API 35's decoder from a file descriptor, which the forms'
     * photo previews (ImageView.setImageURI) reach; this one reads the file as a stream.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) {
            // Wraps the descriptor in a FileInputStream and hands it to ShadowImageDecoder's
            // stream decoder with a 16384-byte read buffer, so the picture decodes as from any
            // stream.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16384], src);
        }
    }

    private Store.User user;
    /**
     * The MainActivity of the latest form() call; pickAddress and every receiveResult meant for a
     * form send to it, so form() must run first.
     */
    private MainActivity home;

    @Before
    public void logInAsEmployer() {
        // Location granted, so the home screen's map asks for no permission; camera and storage for the photos.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user = logIn("13800001111", "secret1");
    }

    /** Opens the home screen on a tab and sub-tab of its bottom sheet and returns that form. */
    private <T extends Fragment> T form(int tab, int sub, Class<T> type) {
        // Every call starts a new home screen, so a test can open several forms one after another.
        home = start(MainActivity.class);
        ((TabLayout) home.findViewById(R.id.home_tl_category)).getTabAt(tab).select();
        // Runs the fragment work the tab switch posted, so the page's fragments exist before they
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            // The page on show is the resumed fragment with a visible user hint; its own tab row
            // reuses the id home_tl_category and is found under the page's view.
            if (page.isResumed() && page.getUserVisibleHint()) {
                ((TabLayout) page.getView().findViewById(R.id.home_tl_category)).getTabAt(sub).select();
                shadowOf(Looper.getMainLooper()).idle();
                for (Fragment child : page.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        // Reached when no shown page holds a fragment of the requested class.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static View view(Fragment form, int id) {
        return form.getView().findViewById(id);
    }

    /**
     * Sets the text directly, with no key events, as the fragment counterpart of AppTest's type
     * for activities.
     */
    private static void type(Fragment form, int id, String text) {
        ((TextView) view(form, id)).setText(text);
    }

    /** Taps the field and hands back the address as GetGoodsAddressActivity returns it. */
    private void pickAddress(Fragment form, int field, String address) throws Exception {
        // The click starts GetGoodsAddressActivity, which is never started here; instead an
        // OrderInfor is returned under "orderInfo" as that screen would, and the field must then
        // show the address.
        view(form, field).performClick();
        Intent pick = nextScreen();
        assertEquals(GetGoodsAddressActivity.class.getName(), pick.getComponent().getClassName());
        OrderInfor picked = new OrderInfor();
        picked.setProvince("北京市");
        picked.setCity("北京市");
        picked.setArea("朝阳区");
        picked.setAddress(address);
        picked.setHouse("3号楼");
        picked.setLongitude("116.48");
        picked.setLatitude("39.99");
        picked.setLinkman("李四");
        picked.setSex("男");
        picked.setPhone("13900002222");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("orderInfo", picked));
        assertEquals(address, ((TextView) view(form, field)).getText().toString());
    }

    /** Confirms the date/time picker that is showing, its hour wheel first turned to the hour if not -1. */
    private static void pick(int hour) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) picker.getWindow().getDecorView();
        if (hour >= 0) {
            // Wheel 3 of the picker is its hour wheel (0 year to 4 minute).
            NumberPicker wheel = (NumberPicker) find(root, NumberPicker.class, null, new int[]{3});
            // setValueInternal with true notifies the wheel's listener as a user's turn would,
            // which setValue does not.
            ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                    ClassParameter.from(int.class, hour), ClassParameter.from(boolean.class, true));
        }
        // The first view reading "确定" is the picker's confirm button.
        find(root, TextView.class, "确定", new int[]{0}).performClick();
    }

    /** Picks today as start and end date and 00:00 to the hour as daily hours, on a form with those fields. */
    private static void pickDays(View form, int endHour) {
        // Only the end hour's wheel is turned; the other pickers are confirmed as they open, so
        // with endHour 8 the form counts 8 hours and sends " 08:00:00" as the day's end.
        int[] fields = {R.id.tv_start_date, R.id.tv_end_date, R.id.tv_start_hour, R.id.tv_end_hour};
        for (int field : fields) {
            form.findViewById(field).performClick();
            pick(field == R.id.tv_end_hour ? endHour : -1);
        }
    }

    /** The n-th view (n in skip[0], counted down) of the class, with the text if one is given. */
    private static View find(View view, Class<? extends View> type, String text, int[] skip) {
        // Depth-first, parent before children; skip[0] counts matches down across the whole walk,
        // so {3} returns the fourth match and a shared array keeps one count through the
        // recursion.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))
                && skip[0]-- == 0) {
            return view;
        }
        // A NumberPicker's inside is not searched, so its own text field is never counted as a
        // TextView match.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Follows the form to the payment screen and checks it shows the posted order's id and salary. */
    private OrderApi.Order paymentScreen() throws Exception {
        Intent next = nextScreen();
        assertEquals(OrderPay.class.getName(), next.getComponent().getClassName());
        OrderPay pay = start(OrderPay.class, next);
        List<OrderApi.Order> orders = backend.store().part(OrderApi.Orders.class).list();
        // The newest stored order is taken as the one this form posted.
        OrderApi.Order order = orders.get(orders.size() - 1);
        assertEquals(order.id, text(pay, R.id.tv_cord));
        // The amount shows as String.valueOf of the salary, so 15.0 reads "15.0".
        assertEquals(String.valueOf(order.salary), text(pay, R.id.sum));
        assertEquals(order.orderType, next.getStringExtra("orderType"));
        assertEquals(user, order.employer);
        assertEquals("NEED_PAY", order.orderState);
        return order;
    }

    /** Waits until the screen holds the answers of this many photo uploads (its pathList). */
    private static void waitForUploads(final Object screen, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // pathList is read by reflection; it grows as each upload's answer arrives.
                return ((List<?>) ReflectionHelpers.getField(screen, "pathList")).size() == count;
            }
        });
    }

    /** A picture picked from the gallery into the screen's first photo slot, uploaded; returns its bytes. */
    private byte[] attachPhoto(Activity host, View slot, Object screen) throws Exception {
        File file = new File(app.getFilesDir(), "photo.png");
        // An 8 by 6 picture is written to the app's files directory; its bytes are what the file
        // store must hold after the upload.
        byte[] photo = picture(file, 8, 6);
        pickFromGallery(host, slot, file);
        waitForUploads(screen, 1);
        return photo;
    }

    /** The order was sent with the one photo's URL, and the file store holds its bytes there. */
    private void assertSentWith(byte[] photo, OrderApi.Order order) {
        Map<String, byte[]> files = backend.store().part(Files.Stored.class).byName;
        // Exactly one stored file is expected, so the store must have held none before this test's
        // upload.
        assertEquals(1, files.size());
        String name = files.keySet().iterator().next();
        assertArrayEquals(photo, files.get(name));
        assertEquals(1, order.files.size());
        assertEquals(backend.baseUrl() + "files/" + name, order.files.get(0).fileUrl);
    }

    /** The buy-for-me form filled in for two jin of apples from 家乐福, with the first time offered. */
    private ReplaceBuyFragment buyForMeForm() throws Exception {
        // Tab 0, sub-tab 0; the time picker is confirmed with the time it opens on.
        ReplaceBuyFragment form = form(0, 0, ReplaceBuyFragment.class);
        pickAddress(form, R.id.rep_buy_et_location, "望京SOHO");
        type(form, R.id.ed_buy, "两斤苹果");
        type(form, R.id.buy_tv_location, "家乐福");
        type(form, R.id.ap_ed_Money, "15");
        view(form, R.id.ap_time).performClick();
        pick(-1);
        return form;
    }

    @Test
    public void buyForMe() throws Exception {
        ReplaceBuyFragment form = buyForMeForm();
        String time = ((TextView) view(form, R.id.ap_time)).getText().toString();
        view(form, R.id.btn_order).performClick();

        OrderApi.Order order = paymentScreen();
        assertEquals("WAY_BUY", order.orderType);
        assertEquals("代买", order.orderTypeName);
        assertEquals("两斤苹果", order.goodsName);
        assertEquals("家乐福", order.buyAddress);
        assertEquals("望京SOHO", order.address);
        // The form shows the time without seconds; the order stores it with ":00" added.
        assertEquals(time + ":00", order.receivingTime);
        assertEquals(15.0, order.salary, 0);
    }

    @Test
    public void pickUpAndDeliver() throws Exception {
        TakeDeliveryFragment form = form(0, 1, TakeDeliveryFragment.class);
        pickAddress(form, R.id.et_local_post, "国贸大厦");
        pickAddress(form, R.id.takeover_location, "西单大悦城");

        view(form, R.id.tv_select_cargo_type).performClick();
        Intent cargoIntent = nextScreen();
        final SelectCargoTypeActivity cargo = start(SelectCargoTypeActivity.class, cargoIntent);
        final RecyclerView types = cargo.findViewById(R.id.rv_content_type);
        // Moves the main looper's clock by 500 ms so delayed work runs before the list is polled
        // for its third row.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return types.findViewHolderForAdapterPosition(2) != null;
            }
        });
        // Row 2 is the fresh-goods type; a weight slider at 5 is shown as 10 kg and sent as a
        // weight of 10.0.
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((SeekBar) cargo.findViewById(R.id.sb_change_weight)).setProgress(5);
        click(cargo, R.id.btn_confirm);
        shadowOf(home).receiveResult(cargoIntent, Activity.RESULT_OK, shadowOf(cargo).getResultIntent());
        assertEquals("生鲜 10公斤", ((TextView) view(form, R.id.tv_select_cargo_type)).getText().toString());

        view(form, R.id.ap_cargo).performClick();
        Intent insuranceIntent = nextScreen();
        CargoActivity insurance = start(CargoActivity.class, insuranceIntent);
        // The five-yuan option is sent as insuranceType "5元"; the cargo link opens
        // CargoShengmingActivity, which is only checked, not started.
        click(insurance, R.id.ll_five);
        click(insurance, R.id.tv_cargo);
        assertEquals(CargoShengmingActivity.class.getName(), nextScreen().getComponent().getClassName());
        click(insurance, R.id.im_circle);
        click(insurance, R.id.tv_ok);
        shadowOf(home).receiveResult(insuranceIntent, Activity.RESULT_OK, shadowOf(insurance).getResultIntent());

        view(form, R.id.aptv_thetime).performClick();
        pick(-1);
        type(form, R.id.ap_salary, "20");
        type(form, R.id.ap_des, "易碎");
        view(form, R.id.btn_save).performClick();

        OrderApi.Order order = paymentScreen();
        assertEquals("WAY_EXPRESS", order.orderType);
        assertEquals("同城快递", order.orderTypeName);
        assertEquals("国贸大厦", order.fromAddress);
        assertEquals("西单大悦城", order.toAddress);
        assertEquals("生鲜", order.goodsType);
        assertEquals(10.0, order.goodsWeight, 0);
        assertEquals("5元", order.insuranceType);
        assertEquals("易碎", order.describeText);
        assertEquals(20.0, order.salary, 0);
    }

    /** Waits for a type grid's rows and returns its names. */
    private static String names(final RecyclerView grid) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Row 1 being bound means the grid has laid out more than one row; the names are
                // then read from every position, joined by spaces.
                return grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null;
            }
        });
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.append(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /** Taps a row of a type grid. */
    private static void tapRow(RecyclerView grid, int row) {
        // The row's text view takes the click; idling lets the screen apply the choice before the
        // next step.
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hireWorkersByTrade() throws Exception {
        CoverPersonFragment form = form(1, 0, CoverPersonFragment.class);
        view(form, R.id.tv_type_of_work_edit).performClick();
        Intent pickIntent = nextScreen();
        TypeActivity trades = start(TypeActivity.class, pickIntent);
        RecyclerView grid = trades.findViewById(R.id.rcl_type_of_work);
        assertEquals("木工 电工 瓦工 水工 清理工 搬运工 小工", names(grid));
        // Row 1 is the electrician trade; ll_jigong makes the skill grade "J", which with the
        // trade gives the type BUILD_PERSON_DIAN.
        tapRow(grid, 1);
        click(trades, R.id.ll_jigong);
        type(trades, R.id.numberOfPerson, "3");
        pickDays(trades.getWindow().getDecorView(), 8);
        assertEquals("共8小时", text(trades, R.id.tv_total_hours));
        type(trades, R.id.salary, "1200");
        // The photo slot's host and the screen holding pathList are both the trade screen here.
        byte[] photo = attachPhoto(trades, trades.findViewById(R.id.img_add_order_pic), trades);
        click(trades, R.id.tv_build_person_order);
        shadowOf(home).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(trades).getResultIntent());
        assertEquals("电工", ((TextView) view(form, R.id.tv_type_of_work_edit)).getText().toString());
        pickAddress(form, R.id.tv_person_choose_address, "望京SOHO");
        view(form, R.id.tv_person_order).performClick();

        OrderApi.Order order = paymentScreen();
        String today = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        assertEquals("BUILD_PERSON_DIAN", order.orderType);
        assertEquals("电工", order.orderTypeName);
        assertEquals("J", order.skillGrade);
        assertEquals(3, order.numberOfPeople);
        assertEquals(today, order.workBegin);
        assertEquals(today, order.workEnd);
        assertEquals(" 00:00:00", order.oneDayBegin);
        assertEquals(" 08:00:00", order.oneDayEnd);
        assertEquals(1200.0, order.salary, 0);
        assertSentWith(photo, order);
    }

    @Test
    public void constructionProject() throws Exception {
        CoverWorkFragment form = form(1, 1, CoverWorkFragment.class);
        view(form, R.id.tv_type_of_work_edit).performClick();
        Intent pickIntent = nextScreen();
        ContractActivity project = start(ContractActivity.class, pickIntent);
        RecyclerView grid = project.findViewById(R.id.rcl_type_of_work);
        assertEquals("水 电", names(grid));
        // Row 1 is "电"; ll_baoliao sends materialType "Y", and only a start date is picked, yet
        // the order ends today and counts 1 person.
        tapRow(grid, 1);
        click(project, R.id.ll_baoliao);
        click(project, R.id.tv_start_date);
        pick(-1);
        type(project, R.id.xinzi, "50000");
        click(project, R.id.tv_build_person_order);
        shadowOf(home).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(project).getResultIntent());
        pickAddress(form, R.id.tv_person_choose_address, "望京SOHO");
        view(form, R.id.tv_person_order).performClick();

        OrderApi.Order order = paymentScreen();
        assertEquals("BUILD_PROJECT_DIAN", order.orderType);
        assertEquals("电", order.orderTypeName);
        assertEquals("Y", order.materialType);
        assertEquals(1, order.numberOfPeople);
        assertEquals(DateFormatUtils.long2Str(System.currentTimeMillis(), false), order.workEnd);
        assertEquals(50000.0, order.salary, 0);
    }

    /** Fills a part-time or cleaning form (one layout) with the head count given and submits it. */
    private void submitWaiterForm(int tab, int sub, Class<? extends Fragment> type, String people) throws Exception {
        submitWaiterForm(form(tab, sub, type), people);
    }

    private void submitWaiterForm(Fragment form, String people) throws Exception {
        pickAddress(form, R.id.tv_work_position, "三里屯");
        // The day ends at hour 6, sent as " 06:00:00".
        pickDays(form.getView(), 6);
        type(form, R.id.et_person, people);
        type(form, R.id.et_day_salary, "150");
        type(form, R.id.et_work_description, "周末");
        view(form, R.id.tv_person_order).performClick();
    }

    private OrderApi.Order postWaiterForm(int tab, int sub, Class<? extends Fragment> type) throws Exception {
        // Posts with 4 people and a daily salary of 150, both dates today and daily hours 00:00 to
        // 06:00, and checks all of these.
        submitWaiterForm(tab, sub, type, "4");
        OrderApi.Order order = paymentScreen();
        assertEquals(4, order.numberOfPeople);
        assertEquals(150.0, order.salary, 0);
        String today = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        assertEquals(today, order.workBegin);
        assertEquals(today, order.workEnd);
        assertEquals(" 00:00:00", order.oneDayBegin);
        assertEquals(" 06:00:00", order.oneDayEnd);
        return order;
    }

    @Test
    public void partTimeJobsSendTheirHeadCount() throws Exception {
        // Tab 2 holds the part-time forms: leaflets at 0, waiter at 1, commercial show at 2.
        assertEquals("传单", postWaiterForm(2, 0, LeafletDistributionFragment.class).orderTypeName);
        // The waiter form is sent with a photo from the gallery.
        WaiterFragment waiter = form(2, 1, WaiterFragment.class);
        // The waiter form is a fragment, so the gallery answer goes to home while pathList is read
        // from the form.
        byte[] photo = attachPhoto(home, view(waiter, R.id.img_add_order_pic), waiter);
        submitWaiterForm(waiter, "4");
        OrderApi.Order served = paymentScreen();
        assertEquals("服务员", served.orderTypeName);
        assertEquals(4, served.numberOfPeople);
        assertSentWith(photo, served);
        OrderApi.Order show = postWaiterForm(2, 2, CommercialPerformanceFragment.class);
        assertEquals("TIME_JOB_SHOW", show.orderType);
        assertEquals("商演", show.orderTypeName);
    }

    @Test
    public void cleaningJobsSendTheirHeadCountDatesAndHours() throws Exception {
        // Tab 3 holds the cleaning forms, appliances at 0 and general cleaning at 1, with the same
        // layout as the part-time ones.
        assertEquals("清洗家电", postWaiterForm(3, 0, CleanAppliancesFragment.class).orderTypeName);
        OrderApi.Order clean = postWaiterForm(3, 1, CleanSomeFragment.class);
        assertEquals("CLEANUP_CLEAN", clean.orderType);
        assertEquals("打扫卫生", clean.orderTypeName);
    }

    @Test
    public void anEmptyRequiredFieldShowsItsToastAndPostsNothing() throws Exception {
        // Each form with nothing filled in shows its own address toast instead of posting.
        view(form(0, 0, ReplaceBuyFragment.class), R.id.btn_order).performClick();
        assertEquals("请添加地址", ShadowToast.getTextOfLatestToast());
        view(form(0, 1, TakeDeliveryFragment.class), R.id.btn_save).performClick();
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

        CoverPersonFragment person = form(1, 0, CoverPersonFragment.class);
        pickAddress(person, R.id.tv_person_choose_address, "望京SOHO");
        view(person, R.id.tv_person_order).performClick();
        assertEquals("请选择工种", ShadowToast.getTextOfLatestToast());
        view(person, R.id.tv_type_of_work_edit).performClick();
        // The trade screen refuses an empty head count and stays open.
        TypeActivity trades = start(TypeActivity.class, nextScreen());
        click(trades, R.id.tv_build_person_order);
        assertEquals("人数不能为空", ShadowToast.getTextOfLatestToast());
        // The project screen, started without an intent, refuses a missing date and stays open.
        ContractActivity project = start(ContractActivity.class);
        click(project, R.id.tv_build_person_order);
        assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());

        submitWaiterForm(2, 0, LeafletDistributionFragment.class, "");
        assertEquals("请输入人数", ShadowToast.getTextOfLatestToast());
        Fragment cleaning = form(3, 1, CleanSomeFragment.class);
        pickAddress(cleaning, R.id.tv_work_position, "三里屯");
        view(cleaning, R.id.tv_person_order).performClick();
        assertEquals("请输入日期", ShadowToast.getTextOfLatestToast());

        // Lets any request still under way reach the backend before checking that no order was
        // stored.
        settle();
        assertTrue(backend.store().part(OrderApi.Orders.class).list().isEmpty());
        assertFalse(trades.isFinishing() || project.isFinishing());
    }

    /** Checks the login prompt (dialog_style) shows and that its confirm button opens the log-in screen. */
    private void assertLoginPrompt() throws Exception {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The confirm button's id is spelled btn_comfirm in the layout.
        prompt.findViewById(R.id.btn_comfirm).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void loggedOutTheFormsAskToLogIn() throws Exception {
        GlobalVar.access_token = "";
        // The construction form asks to log in when submitted.
        view(form(1, 0, CoverPersonFragment.class), R.id.tv_person_order).performClick();
        assertLoginPrompt();
        // The part-time and cleaning forms ask at their address field, without which they post nothing.
        Fragment part = form(2, 1, WaiterFragment.class);
        // Without an address the waiter form stops at the address toast; the prompt comes only
        // from tapping the address field.
        view(part, R.id.tv_person_order).performClick();
        assertEquals("请添加地址", ShadowToast.getTextOfLatestToast());
        view(part, R.id.tv_work_position).performClick();
        assertLoginPrompt();
        view(form(3, 0, CleanAppliancesFragment.class), R.id.tv_work_position).performClick();
        assertLoginPrompt();
        assertTrue(backend.store().part(OrderApi.Orders.class).list().isEmpty());
    }

    /** Takes a photo of exactly this many bytes (a PNG padded at its end) into the slot; returns its bytes. */
    private byte[] takePhoto(Activity screen, int slot, int size) throws Exception {
        click(screen, slot);
        // The photo dialog's camera entry starts the capture intent, whose EXTRA_OUTPUT names the
        // file the app will read.
        ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
        Intent camera = nextScreen();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(file, 400, 400);
        RandomAccessFile padded = new RandomAccessFile(file, "rw");
        // setLength makes the file exactly size bytes long, whatever the 400 by 400 picture's own
        // length.
        padded.setLength(size);
        padded.close();
        byte[] photo = java.nio.file.Files.readAllBytes(file.toPath());
        // The OK result carries no data; the app reads the file it named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return photo;
    }

    @Test
    public void photosOf2048576BytesOrMoreAreReEncodedBeforeTheUpload() throws Exception {
        ContractActivity project = start(ContractActivity.class);
        // 2048575 bytes is one under the size at which re-encoding starts, so that photo must be
        // stored byte for byte; 2048576 must come out smaller.
        byte[] under = takePhoto(project, R.id.img_add_pic, 2048575);
        waitForUploads(project, 1);
        byte[] limit = takePhoto(project, R.id.img_add_pic_second, 2048576);
        waitForUploads(project, 2);
        // The test reads the stored values in upload order: the first photo, then the second.
        List<byte[]> stored = new ArrayList<byte[]>(backend.store().part(Files.Stored.class).byName.values());
        assertArrayEquals(under, stored.get(0));
        byte[] reEncoded = stored.get(1);
        assertTrue(reEncoded.length < limit.length);
        // Robolectric's legacy graphics keep the full pixel size through inSampleSize, so the smaller
        // picture shows in its bytes only: fewer of them, still a picture.
        assertNotNull(BitmapFactory.decodeByteArray(reEncoded, 0, reEncoded.length));
    }

    @Test
    public void aSalaryThatIsNoNumberShowsTheSalaryToastAndPostsNothing() throws Exception {
        Fragment form = form(3, 0, CleanAppliancesFragment.class);
        pickAddress(form, R.id.tv_work_position, "三里屯");
        pickDays(form.getView(), 6);
        type(form, R.id.et_person, "4");
        // A lone "." is no number, so the form stops at the salary toast.
        type(form, R.id.et_day_salary, ".");
        view(form, R.id.tv_person_order).performClick();
        assertEquals("请输入日薪", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(backend.store().part(OrderApi.Orders.class).list().isEmpty());
    }

    @Test
    public void leavingTheFormBeforeItsAnswerOpensNoPayment() throws Exception {
        ReplaceBuyFragment form = buyForMeForm();
        view(form, R.id.btn_order).performClick();
        // The fragment is removed right after submitting; once the order is stored and the answer
        // has come back, no payment screen may have been started.
        form.getFragmentManager().beginTransaction().remove(form).commitNow();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !backend.store().part(OrderApi.Orders.class).list().isEmpty();
            }
        });
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPictureFromAFileManagerThenReplacedSendsOnlyThePictureShown() throws Exception {
        CommercialPerformanceFragment form = form(2, 2, CommercialPerformanceFragment.class);
        // A file manager hands back a file Uri, which has no media-store row to read the path from.
        File first = new File(app.getFilesDir(), "first.png");
        picture(first, 8, 6);
        view(form, R.id.img_add_order_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
        shadowOf(home).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first)));
        waitForUploads(form, 1);
        // The live list is kept so the wait below sees its first entry change.
        final List<?> paths = ReflectionHelpers.getField(form, "pathList");
        final Object firstUrl = paths.get(0);
        File second = new File(app.getFilesDir(), "second.png");
        byte[] photo = picture(second, 6, 8);
        pickFromGallery(home, view(form, R.id.img_add_order_pic), second);
        // Waits until the second picture's upload has replaced the first URL in the same slot.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !firstUrl.equals(paths.get(0));
            }
        });
        submitWaiterForm(form, "4");
        OrderApi.Order order = paymentScreen();
        assertEquals(1, order.files.size());
        String url = order.files.get(0).fileUrl;
        // The one URL sent names the stored file, which must hold the second picture's bytes.
        assertArrayEquals(photo, backend.store().part(Files.Stored.class).byName.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void aFailedUploadIsToldAndEmptiesItsSlot() throws Exception {
        WaiterFragment form = form(2, 1, WaiterFragment.class);
        // With this token the upload is refused; the preview first shows the picture, then empties
        // when the failure is told.
        GlobalVar.access_token = "expired";
        File file = new File(app.getFilesDir(), "photo.png");
        picture(file, 8, 6);
        ImageView slot = (ImageView) view(form, R.id.img_add_order_pic);
        pickFromGallery(home, slot, file);
        assertNotNull(slot.getDrawable());
        waitForToast("上传失败");
        assertNull(slot.getDrawable());
        assertTrue(((List<?>) ReflectionHelpers.getField(form, "pathList")).isEmpty());
    }

    /** The wheel (0 year to 4 minute) of the date/time picker that is showing. */
    private static NumberPicker wheel(int index) {
        // Index 0 is the year wheel and 4 the minute wheel.
        return (NumberPicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class, null,
                new int[]{index});
    }

    @Test
    public void aRefusedStartDateIsNotKeptAndTheHourPickersOpenOnToday() throws Exception {
        LeafletDistributionFragment form = form(2, 0, LeafletDistributionFragment.class);
        String today = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        view(form, R.id.tv_start_date).performClick();
        pick(-1);
        view(form, R.id.tv_end_date).performClick();
        pick(-1);
        // A start a year after the chosen end is refused, and the end picker still starts at the shown start.
        view(form, R.id.tv_start_date).performClick();
        // Turns the start's year one past the chosen end; the picker refuses it with the duration
        // toast and the start keeps today.
        ReflectionHelpers.callInstanceMethod(wheel(0), "setValueInternal",
                ClassParameter.from(int.class, wheel(0).getValue() + 1), ClassParameter.from(boolean.class, true));
        pick(-1);
        assertEquals("工期必须大于0天", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(form.getView(), R.id.tv_start_date));
        view(form, R.id.tv_end_date).performClick();
        pick(-1);
        assertEquals(today, text(form.getView(), R.id.tv_end_date));
        view(form, R.id.tv_start_hour).performClick();
        // The hour picker's year wheel opens on this year, taken from the date shown.
        assertEquals(today.substring(0, 4), String.valueOf(wheel(0).getValue()));
    }

    @Test
    public void aTradeFormPhotoFromTheDocumentsAppIsUploadedBeforeTheFormCloses() throws Exception {
        // The chooser's documents app answers with a document Uri, which the media store doesn't know.
        ResolveInfo documents = new ResolveInfo();
        // Registering a provider for DocumentsContract.PROVIDER_INTERFACE under this authority
        // lets the app recognise the answer as a document Uri.
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        // The file lies where the document id "primary:Pictures/photo.png" points on external
        // storage.
        byte[] photo = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/photo.png"), 8, 6);
        TypeActivity trades = start(TypeActivity.class);
        type(trades, R.id.numberOfPerson, "3");
        pickDays(trades.getWindow().getDecorView(), 8);
        type(trades, R.id.salary, "1200");
        click(trades, R.id.img_add_order_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
        shadowOf(trades).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri(documents.providerInfo.authority, "primary:Pictures/photo.png")));
        // Submitted while the photo still uploads, the form stays open.
        click(trades, R.id.tv_build_person_order);
        // The submit waits for the upload: it shows this toast and leaves the screen open.
        assertEquals("图片上传中，请稍候", ShadowToast.getTextOfLatestToast());
        assertFalse(trades.isFinishing());
        waitForUploads(trades, 1);
        click(trades, R.id.tv_build_person_order);
        assertTrue(trades.isFinishing());
        // The result's "list" extra carries the one uploaded URL.
        assertEquals(1, shadowOf(trades).getResultIntent().getStringArrayListExtra("list").size());
        assertArrayEquals(photo, backend.store().part(Files.Stored.class).byName.values().iterator().next());
    }

    @Test
    public void aPhotoPickedAgainReplacesItsUploadAndAFailedUploadEmptiesItsSlot() throws Exception {
        Activity[] screens = {start(TypeActivity.class), start(ContractActivity.class)};
        // Each row holds the first and second photo slot ids of the screen at the same index.
        int[][] slots = {{R.id.img_add_order_pic, R.id.img_add_order_pic_second}, {R.id.img_add_pic, R.id.img_add_pic_second}};
        File again = new File(app.getFilesDir(), "again.png");
        picture(again, 6, 8);
        for (int i = 0; i < screens.length; i++) {
            attachPhoto(screens[i], screens[i].findViewById(slots[i][0]), screens[i]);
            final List<?> paths = ReflectionHelpers.getField(screens[i], "pathList");
            final Object first = paths.get(0);
            pickFromGallery(screens[i], screens[i].findViewById(slots[i][0]), again);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // Also ending on a size of 2 keeps the wait from hanging if the picture was
                    // added instead of replacing, which the next assertion then reports.
                    return !paths.contains(first) || paths.size() == 2;
                }
            });
            assertEquals(1, paths.size());
        }
        // With the server out of reach, a picture for the next slot is not attached and its preview empties.
        backend.stop();
        for (int i = 0; i < screens.length; i++) {
            // Resets the toasts so the wait cannot match the previous screen's failure toast.
            ShadowToast.reset();
            ImageView slot = screens[i].findViewById(slots[i][1]);
            pickFromGallery(screens[i], slot, again);
            waitForToast("上传失败");
            assertNull(slot.getDrawable());
            // The earlier upload stays, so the list still holds exactly one entry.
            assertEquals(1, ((List<?>) ReflectionHelpers.getField(screens[i], "pathList")).size());
        }
    }
}
