/*
 * Robolectric tests of the worker's screens. Each test logs in as a worker, adds an employer to
 * the backend store and sets a fixed device location in GlobalVar, from which grab-list distances
 * are measured. Orders are posted and taken directly through the store's OrderApi.Orders part, and
 * then the worker's screens are started. The tests tap rows, dialogs and buttons and check what
 * the screens show, the states written back into the same order and bid objects, and the toasts
 * that accept or refuse an action. The static post, row, shown, waitForRow and confirm helpers are
 * also used by EmployerOrdersTest, so their signatures serve both classes.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Files;
import backend.OrderApi;
import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.DateFormatUtils;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.ui.home.OrderFormsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The worker's side: dashboard, the grab list and an order's detail, my orders, rating, complaints. */
public class WorkerOrdersTest extends AppTest {

    /**
     * The logged-in account that grabs, finishes, gives up, rates and complains; employer is the
     * default poster of orders.
     */
    private Store.User worker;
    private Store.User employer;
    private OrderApi.Orders orders;

    @Before
    public void logInAsWorker() {
        // The employer is only added to the store; the later logIn makes the worker the account
        // the screens act for.
        employer = backend.store().addUser("13800001111", "secret1", "雇主");
        worker = logIn("13800002222", "secret2");
        orders = backend.store().part(OrderApi.Orders.class);
        // Orders are posted at this same longitude, so distance depends on latitude alone;
        // latitude 39.91 is 0.01 degree north of here, which the grab list shows as 1.11 km.
        GlobalVar.latitude = "39.90";
        GlobalVar.longitude = "116.40";
    }

    /** Posts an order of the type through the store, as the user would through a form. */
    static OrderApi.Order post(OrderApi.Orders orders, Store.User by, String type, double salary, String latitude) {
        // Fills every field the screens print; the list, detail, settlement and history assertions
        // in both test classes expect these values.
        OrderApi.Order order = new OrderApi.Order();
        order.orderType = type;
        order.address = "望京SOHO";
        order.house = "3号楼";
        order.linkman = "李四";
        order.phone = "13900002222";
        order.latitude = latitude;
        order.longitude = "116.40";
        order.skillGrade = "J";
        order.numberOfPeople = 2;
        // Construction projects (水/电) send only the deadline.
        order.workBegin = type.startsWith("BUILD_PROJECT") ? null : DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        // workEnd is today as formatted by long2Str without time, and tests build their expected
        // deadline text from this same field.
        order.workEnd = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        order.describeText = "搬砖";
        order.salary = salary;
        // The tests rely on this being the object the store keeps: they change its fields directly
        // afterwards and read from it the states set through the screens.
        orders.add(order, by);
        return order;
    }

    private OrderApi.Order post(String type, double salary, String latitude) {
        return post(orders, employer, type, salary, latitude);
    }

    /** Posts a porter order and lets the worker take it. */
    private OrderApi.Bid taken() {
        // A porter order paying 300 at latitude 39.91, taken at once by the logged-in worker.
        return orders.take(post("BUILD_PERSON_BANYUN", 300, "39.91"), worker);
    }


    /** Waits until the list shows this many rows, the one at the position laid out; returns that row. */
    static View row(final RecyclerView list, final int count, final int position) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list must be visible, hold exactly count items and have the row at position
                // bound; a list hidden because it is empty never satisfies this.
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                        && list.getAdapter().getItemCount() == count && shown(list, position) != null;
            }
        });
        // The row is looked up again because the wait only reports true or false.
        return shown(list, position);
    }

    /** The list's row at the position, scrolled to; null until it is laid out. */
    static View shown(RecyclerView list, int position) {
        // Scrolling first binds a row that lies outside the visible area; until layout has run,
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    /** Waits until the list's row at the position shows this text in the view. */
    static void waitForRow(final RecyclerView list, final int position, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Unlike row, this does not check the item count, so it fits lists whose length
                // stays the same while one label changes.
                View row = shown(list, position);
                return row != null && text.equals(text(row, id));
            }
        });
    }


    /** Waits until the list is hidden, as the screens do when there is nothing to show. */
    static void waitForGone(final View view) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Works on any view; the tests pass lists, which the screens set to GONE when
                // nothing is left to show.
                return view.getVisibility() == View.GONE;
            }
        });
    }

    /** Checks the confirm dialog (dialog_style) asks this and confirms it. */
    static void confirm(String question) {
        // Reads the latest dialog shown, so it must follow the tap that opens the confirm dialog;
        // the question is in dialog_edit, and btn_comfirm confirms.
        assertEquals(question, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_edit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
    }

    private static void tap(View row, int id, String toast) throws Exception {
        // Clearing earlier toasts stops a toast from a previous step from satisfying the wait for
        // this one.
        ShadowToast.reset();
        row.findViewById(id).performClick();
        waitForToast(toast);
    }

    @Test
    public void dashboardShowsTodaysFigures() throws Exception {
        // Three porter orders taken today, each paying 300: one finished, one still in progress
        // and one given up; the dashboard figures are checked against this mix.
        orders.finish(taken());
        taken();
        orders.giveUp(taken());
        // The score is written while holding the store's monitor, so code that reads the store
        // under that lock sees the change whole.
        synchronized (backend.store()) {
            worker.workerScore = 4;
        }
        GotoOrderActivity dashboard = start(GotoOrderActivity.class);
        View screen = dashboard.getWindow().getDecorView();
        // Waiting on the finish figure makes sure the dashboard has loaded before the other
        // figures are read.
        waitForText(screen, R.id.tv_finish, ".50");
        // Only the finished order's 300 counts as today's money.
        assertEquals("300.0", text(screen, R.id.todayMoney));
        assertEquals("3.0", text(screen, R.id.todayGet));
        assertEquals("90.0", text(screen, R.id.creditScore));
        assertEquals("0.0", text(screen, R.id.onlineTime));
        assertEquals("4.0", text(screen, R.id.myscore));
        click(dashboard, R.id.Grabsheet);
        assertEquals(GrabSheetActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void grabFromTheListNearMe() throws Exception {
        OrderApi.Order order = post("BUILD_PERSON_BANYUN", 300, "39.91");
        GrabSheetActivity sheet = start(GrabSheetActivity.class);
        RecyclerView list = sheet.findViewById(R.id.rc_my_grab);
        // One open order near the worker; row waits until it is bound.
        View row = row(list, 1, 0);
        assertEquals("搬运工", text(row, R.id.tv_title));
        assertEquals("位置：望京SOHO", text(row, R.id.tv_first));
        assertEquals("类型：技工", text(row, R.id.tv_third));
        assertEquals("300", text(row, R.id.tv_salary));
        // From latitude 39.91 to the device's 39.90 is 0.01 degree, about 1.11 km, shown with two
        // decimals.
        assertEquals("距您:1.11公里", text(row, R.id.tv_distance));

        // Grabbing from the list succeeds, marks the order GET and records a bid for this worker.
        tap(row, R.id.btn_rob_order, "抢单成功");
        assertEquals("GET", order.orderState);
        assertSame(worker, orders.bids().get(0).worker);
        // With its only order grabbed, the list has nothing left and is hidden.
        waitForGone(list);
    }

    @Test
    public void grabFromAnOrdersDetail() throws Exception {
        OrderApi.Order order = post("BUILD_PERSON_BANYUN", 300, "39.91");
        GrabSheetActivity sheet = start(GrabSheetActivity.class);
        // tv_go_detail opens the detail with the order id as the orderId extra.
        row(sheet.findViewById(R.id.rc_my_grab), 1, 0).findViewById(R.id.tv_go_detail).performClick();
        Intent next = nextScreen();
        assertEquals(order.id, next.getStringExtra("orderId"));
        GrabActivity detail = start(GrabActivity.class, next);
        View screen = detail.getWindow().getDecorView();
        assertEquals("搬运工", text(screen, R.id.tv_zero));
        // The detail joins address and house, then puts the contact name and phone on a second
        // line.
        assertEquals("位置：望京SOHO3号楼\n联系人：李四  手机号13900002222", text(screen, R.id.tv_first));
        assertEquals("类型：技工", text(screen, R.id.tv_third));
        assertEquals("300", text(screen, R.id.tv_sum));
        assertEquals("描述：搬砖", text(screen, R.id.tv_discrpition));

        tap(screen, R.id.btn_grab, "抢单成功");
        // After a successful grab the detail hides its grab button, so the order cannot be grabbed
        // from it again.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_grab).getVisibility());
        assertEquals("GET", order.orderState);

        // The porter order is already grabbed, so the new project order is the only row in the
        // list.
        OrderApi.Order project = post("BUILD_PROJECT_DIAN", 5000, "39.91");
        sheet = start(GrabSheetActivity.class);
        row(sheet.findViewById(R.id.rc_my_grab), 1, 0).findViewById(R.id.tv_go_detail).performClick();
        detail = start(GrabActivity.class, nextScreen());
        assertEquals("电", text(detail, R.id.tv_zero));
        // Project orders have no workBegin, so the detail shows only the deadline.
        assertEquals("时间：" + project.workEnd + "前完工", text(detail, R.id.tv_second));
    }

    @Test
    public void myOrdersByTabFinishGiveUpAndDetail() throws Exception {
        // Three bids in take order: porter, waiter and cleaning. The list shows them newest first,
        // so the cleaning order is row 0 and the porter order row 2.
        OrderApi.Bid porter = taken();
        OrderApi.Bid waiter = orders.take(post("TIME_JOB_WAITER", 150, "39.92"), worker);
        OrderApi.Bid rated = orders.take(post("CLEANUP_CLEAN", 100, "39.92"), worker);
        orders.finish(rated);
        // A finished bid with commentState Y counts as rated, so its row reads 已评价.
        rated.commentState = "Y";
        MyOrderActivity mine = start(MyOrderActivity.class);
        RecyclerView list = mine.findViewById(R.id.rc_my_order);
        assertEquals("已评价", text(row(list, 3, 0), R.id.tv_give));
        View row = row(list, 3, 2);
        assertEquals("搬运工", text(row, R.id.order_title));
        assertEquals("类型：技工", text(row, R.id.tv_three));
        assertEquals("完成", text(row, R.id.tv_item_finish));
        assertEquals("放弃", text(row, R.id.tv_give));

        // Finishing the porter order through the confirm dialog sets both the bid and the order to
        // FINISH, and the row then offers rating.
        row.findViewById(R.id.tv_item_finish).performClick();
        confirm("您是否已完成当前工作？");
        waitForRow(list, 2, R.id.tv_give, "去评价");
        assertEquals("FINISH", porter.orderState);
        assertEquals("FINISH", porter.order.orderState);
        // Giving up the waiter order marks the bid GIVE_UP and puts the order back to NEED_PAY.
        row(list, 3, 1).findViewById(R.id.tv_give).performClick();
        confirm("确定放弃当前订单？");
        waitForRow(list, 1, R.id.tv_give, "已放弃");
        assertEquals("GIVE_UP", waiter.orderState);
        assertEquals("NEED_PAY", waiter.order.orderState);

        // Nothing is left in progress, so the in-progress tab hides the list.
        click(mine, R.id.tv_ing);
        waitForGone(list);
        click(mine, R.id.tv_finish);
        // Two bids are finished: the porter order and the cleaning order.
        row(list, 2, 1);
        // Only the porter order is finished and not yet rated, so the to-rate tab lists it alone.
        click(mine, R.id.tv_commnet);
        assertEquals("搬运工", text(row(list, 1, 0), R.id.order_title));
        row(list, 1, 0).findViewById(R.id.ll_message).performClick();
        OrderMessageActivity detail = start(OrderMessageActivity.class, nextScreen());
        assertEquals("搬运工", text(detail.getWindow().getDecorView(), R.id.tv_zero));
        assertEquals("位置：望京SOHO", text(detail.getWindow().getDecorView(), R.id.tv_first));
        // The rating button shows for a finished order that has not been rated.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pingjia).getVisibility());
    }

    /** Taps a star on the rating screen and waits for its tags, the first of them this one. */
    private static ListView stars(EvaluationActivity rate, int star, final String first) throws Exception {
        // Each star count offers its own tag list; the first tag tells which list has loaded.
        click(rate, star);
        final ListView tags = rate.findViewById(R.id.Evaluation_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Tags are laid out two to a row, in tv_left and tv_right.
                return tags.getAdapter() != null && tags.getChildCount() > 0 && first.equals(text(tags.getChildAt(0), R.id.tv_left));
            }
        });
        return tags;
    }

    @Test
    public void rateTheEmployerFromTheDetail() throws Exception {
        OrderApi.Bid bid = orders.take(post("BUILD_PROJECT_SHUI", 5000, "39.91"), worker);
        orders.finish(bid);
        MyOrderActivity mine = start(MyOrderActivity.class);
        RecyclerView list = mine.findViewById(R.id.rc_my_order);
        // On a finished, unrated bid, tv_give opens the order's detail for a result; that request
        // is kept so its result can be returned later.
        row(list, 1, 0).findViewById(R.id.tv_give).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(mine).getNextStartedActivityForResult();
        OrderMessageActivity detail = start(OrderMessageActivity.class, toDetail.intent);
        assertEquals("时间：" + bid.order.workEnd + "前完工", text(detail, R.id.tv_second));
        click(detail, R.id.btn_pingjia);
        // The detail likewise starts the rating screen for a result.
        ShadowActivity.IntentForResult toRate = shadowOf(detail).getNextStartedActivityForResult();
        EvaluationActivity rate = start(EvaluationActivity.class, toRate.intent);
        assertEquals("李四", text(rate.getWindow().getDecorView(), R.id.linkman));

        // A picked tag's row, scrolled away and shown again for the next row, shows that row's tag unpicked.
        ListView five = stars(rate, R.id.im_star_five, "非常满意");
        // Picks the first tag on the first row of the five-star list.
        five.getChildAt(0).findViewById(R.id.tv_left).performClick();
        // getView is handed the picked row as its recycled view; the expected unpicked color is
        // gray_shen.
        View next = five.getAdapter().getView(1, five.getChildAt(0), five);
        assertEquals("下次还来", text(next, R.id.tv_left));
        assertEquals(app.getResources().getColor(R.color.gray_shen), ((TextView) next.findViewById(R.id.tv_left)).getCurrentTextColor());

        View tags = stars(rate, R.id.im_star_fourth, "态度友好").getChildAt(0);
        assertEquals("态度友好", text(tags, R.id.tv_left));
        assertEquals("结算及时", text(tags, R.id.tv_right));
        // Even after two taps, the tag is sent once as the chosen one.
        tags.findViewById(R.id.tv_left).performClick();
        tags.findViewById(R.id.tv_left).performClick();
        click(rate, R.id.tv_commint);
        waitForToast("评价成功");
        // After a success the rating screen finishes, and the bid records the star count and the
        // chosen tag.
        waitForFinish(rate);
        assertEquals("Y", bid.commentState);
        assertEquals(4, bid.startToEmployer);
        assertEquals("态度友好", bid.tagToEmployer);

        // Results are handed back by hand, innermost first: the rating result finishes the detail,
        // and the detail's own result makes the list update its row to 已评价.
        shadowOf(detail).receiveResult(toRate.intent, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(mine).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitForRow(list, 0, R.id.tv_give, "已评价");
    }

    /** Picks a photo of this width for the slot from the gallery; waits until its upload changed the pictures kept, or failed. */
    private void photo(OrderComplaintActivity complain, int slot, int width) throws Exception {
        // Each photo is a png one pixel high, whose width tells it apart later among the stored
        // files.
        File file = new File(app.getFilesDir(), "photo" + width + ".png");
        picture(file, width, 1);
        // pathList is the screen's private list of uploaded pictures, and the copy taken before
        // the pick shows whether this upload changed it.
        final List<?> paths = ReflectionHelpers.getField(complain, "pathList");
        final List<?> before = new ArrayList<Object>(paths);
        ShadowToast.reset();
        pickFromGallery(complain, complain.findViewById(slot), file);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A failed upload adds nothing to the list, so a toast is the only signal that
                // ends the wait in that case.
                return !paths.equals(before) || ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    @Config(shadows = OrderFormsTest.FileImageDecoder.class)
    public void complainAboutAFinishedOrderWithPhotos() throws Exception {
        OrderApi.Bid bid = taken();
        orders.finish(bid);
        // The complaint takes the complainant's name and phone from GlobalVar.
        GlobalVar.idcardName = "王五";
        GlobalVar.User_phone = worker.phoneNumber;
        MyOrderActivity mine = start(MyOrderActivity.class);
        View row = row(mine.findViewById(R.id.rc_my_order), 1, 0);
        // For a finished order the finish slot offers 投诉 and opens the complaint screen.
        assertEquals("投诉", text(row, R.id.tv_item_finish));
        row.findViewById(R.id.tv_item_finish).performClick();
        OrderComplaintActivity complain = start(OrderComplaintActivity.class, nextScreen());
        assertEquals(bid.order.id, text(complain.getWindow().getDecorView(), R.id.tv_order_number));
        type(complain, R.id.et_question, "雇主未按约定结算");
        // Camera and storage permissions are granted so that the photo dialog goes on to the
        // gallery.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A cloud photo with no file here, and a photo whose upload fails, are not attached.
        complain.findViewById(R.id.img_add_pic).performClick();
        // The dialog's xiangce button starts the gallery pick, and the result is then handed back
        // by hand with a content URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
        shadowOf(complain).receiveResult(nextScreen(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/photo.jpg")));
        waitForToast("上传失败");
        String token = GlobalVar.access_token;
        // An expired token makes the upload request fail; the slot keeps no image, and the token
        // is restored afterwards.
        GlobalVar.access_token = "expired";
        photo(complain, R.id.img_add_pic, 5);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) complain.findViewById(R.id.img_add_pic)).getDrawable());
        GlobalVar.access_token = token;

        // Four picks go into three slots: the third slot is picked twice, so width 4 replaces
        // width 3.
        photo(complain, R.id.img_add_pic, 1);
        photo(complain, R.id.img_add_pic_second, 2);
        photo(complain, R.id.img_add_pic_third, 3);
        photo(complain, R.id.img_add_pic_third, 4);
        click(complain, R.id.tv_submit_application);
        waitForToast("提交成功");
        waitForFinish(complain);
        OrderApi.Complaint complaint = orders.complaints().get(0);
        assertEquals(bid.order.id, complaint.orderId);
        assertEquals("雇主未按约定结算", complaint.contentText);
        assertEquals("王五", complaint.person);
        assertEquals(worker.phoneNumber, complaint.phone);
        assertSame(worker, complaint.user);
        Map<String, byte[]> files = backend.store().part(Files.Stored.class).byName;
        // The complaint lists its files from the third slot back to the first, so the expected
        // widths are 4, 2 and 1; each file is found in the store by the last path segment of its
        // URL.
        int[] widths = {4, 2, 1};
        for (int i = 0; i < 3; i++) {
            String url = complaint.files.get(i).fileUrl;
            byte[] photo = files.get(url.substring(url.lastIndexOf('/') + 1));
            assertEquals(widths[i], BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        }
    }

    /** The salaries of the grab list's rows, top to bottom. */
    private static String salaries(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        // Rows that are not laid out give a question mark, so the comparison only passes once
        // every row is bound, which the tall screen qualifier on the sort test allows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            shown.append(row == null ? "?" : text(row.itemView, R.id.tv_salary)).append(' ');
        }
        return shown.toString().trim();
    }

    /** Taps the sort tab, then the popup's row (tv_one or tv_two) with this label; waits for the order. */
    private static void sort(GrabSheetActivity sheet, int tab, int line, String label, final String expected) throws Exception {
        click(sheet, tab);
        // The popup is the screen's private mPopupWindow; tv_one and tv_two hold its two sort
        // directions.
        View pop = ReflectionHelpers.<PopupWindow>getField(sheet, "mPopupWindow").getContentView();
        assertEquals(label, text(pop, line));
        pop.findViewById(line).performClick();
        final RecyclerView list = sheet.findViewById(R.id.rc_my_grab);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(salaries(list));
            }
        });
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void theListSortsByTimePriceAndDistanceBothWays() throws Exception {
        // Three orders differ in creation time, salary and latitude. By time they run 200, 100,
        // 300; by distance from 39.90 they run 200 at 39.91, 300 at 39.95 and 100 at 40.00.
        post("BUILD_PERSON_MU", 200, "39.91").createTime = "2024-05-01 08:00:00";
        post("BUILD_PERSON_MU", 300, "39.95").createTime = "2024-05-03 08:00:00";
        post("BUILD_PERSON_MU", 100, "40.00").createTime = "2024-05-02 08:00:00";
        GrabSheetActivity sheet = start(GrabSheetActivity.class);
        row(sheet.findViewById(R.id.rc_my_grab), 3, 0);
        sort(sheet, R.id.tv_time, R.id.tv_one, "时间由早到晚", "200 100 300");
        sort(sheet, R.id.tv_time, R.id.tv_two, "时间由晚到早", "300 100 200");
        sort(sheet, R.id.tv_size, R.id.tv_one, "价格由低到高", "100 200 300");
        sort(sheet, R.id.tv_size, R.id.tv_two, "价格由高到低", "300 200 100");
        sort(sheet, R.id.tv_distance, R.id.tv_two, "距离由远到近", "100 300 200");
        sort(sheet, R.id.tv_distance, R.id.tv_one, "距离由近到远", "200 300 100");
    }

    @Test
    public void onlyOpenOrdersOfOthersAreOfferedAndAnOrderIsGrabbedOnce() throws Exception {
        // The unpaid and paid orders of others are offered; this worker's own order and the one
        // another worker has taken are left out.
        OrderApi.Order unpaid = post("BUILD_PERSON_MU", 100, "39.91");
        post("BUILD_PERSON_MU", 200, "39.91").orderState = "CREATED";
        OrderApi.Order own = post(orders, worker, "BUILD_PERSON_MU", 300, "39.91");
        Store.User other = backend.store().addUser("13800003333", "secret3", "工人");
        OrderApi.Order taken = orders.take(post("BUILD_PERSON_MU", 400, "39.91"), other).order;
        GrabSheetActivity sheet = start(GrabSheetActivity.class);
        RecyclerView list = sheet.findViewById(R.id.rc_my_grab);
        row(list, 2, 0);
        assertEquals("100 200", salaries(list));

        // Grabs row 0, the unpaid order paying 100.
        tap(row(list, 2, 0), R.id.btn_rob_order, "抢单成功");
        // The unpaid order, now taken, is refused a second time, as are the worker's own order and
        // the one another worker already holds.
        for (OrderApi.Order order : new OrderApi.Order[]{unpaid, own, taken}) {
            Intent intent = new Intent(app, GrabActivity.class).putExtra("orderId", order.id)
                    .putExtra("orderType", order.orderType).putExtra("zero", order.orderTypeName);
            tap(start(GrabActivity.class, intent).getWindow().getDecorView(), R.id.btn_grab, "抢单失败");
        }
        // Only the other worker's bid and this worker's single grab exist, so a refused grab
        // creates no bid and leaves the worker's own order NEED_PAY.
        assertEquals(2, orders.bids().size());
        assertSame(worker, orders.bids().get(1).worker);
        assertSame(unpaid, orders.bids().get(1).order);
        assertEquals("NEED_PAY", own.orderState);
    }

    @Test
    public void onlyAGrabbedOrderIsFinishedOrGivenUpAndAFinishedOneRatedOnce() throws Exception {
        OrderApi.Bid stale = taken();
        MyOrderActivity mine = start(MyOrderActivity.class);
        View row = row(mine.findViewById(R.id.rc_my_order), 1, 0);
        // The bid is given up behind the screen's back, so the row still offers finish and give up
        // while the store no longer has the bid in progress.
        orders.giveUp(stale);
        ShadowToast.reset();
        row.findViewById(R.id.tv_item_finish).performClick();
        confirm("您是否已完成当前工作？");
        waitForToast("订单不在进行中");
        ShadowToast.reset();
        row.findViewById(R.id.tv_give).performClick();
        confirm("确定放弃当前订单？");
        waitForToast("订单不在进行中");
        // Both refused actions leave the bid GIVE_UP.
        assertEquals("GIVE_UP", stale.orderState);

        OrderApi.Bid done = taken();
        // Rating is refused while the order is in progress, accepted once it is finished, and
        // refused again after it has been rated.
        String[] expected = {"评价失败", "评价成功", "评价失败"};
        for (int i = 0; i < expected.length; i++) {
            if (i == 1) {
                orders.finish(done);
            }
            Intent intent = new Intent(app, EvaluationActivity.class).putExtra("orderId", done.order.id)
                    .putExtra("orderType", done.order.orderType).putExtra("linkman", "null");
            EvaluationActivity rate = start(EvaluationActivity.class, intent);
            stars(rate, R.id.im_star_five, "非常满意");
            ShadowToast.reset();
            click(rate, R.id.tv_commint);
            waitForToast(expected[i]);
        }
        // The accepted rating stored five stars.
        assertEquals(5, done.startToEmployer);
    }

    @Test
    public void anEmptyComplaintIsRefused() throws Exception {
        OrderApi.Bid bid = taken();
        orders.finish(bid);
        OrderComplaintActivity complain = start(OrderComplaintActivity.class,
                new Intent(app, OrderComplaintActivity.class).putExtra("id", bid.order.id));
        // Submitting with no text and no photos is refused, and no complaint is stored.
        click(complain, R.id.tv_submit_application);
        waitForToast("提交失败");
        assertTrue(orders.complaints().isEmpty());
    }
}
