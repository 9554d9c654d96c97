/*
 * Robolectric tests of the employer's screens. Each test logs in as an employer, with a worker
 * account also in the backend store, and builds its orders by calling the store's OrderApi.Orders
 * part directly rather than through forms. A test then starts a screen and waits for its
 * asynchronous load to show the expected rows or text. It taps views and checks what is displayed,
 * what changed in the store and which screen was launched next. Row, dialog and waiting helpers
 * come from WorkerOrdersTest, while start, click, text, nextScreen and the wait methods are
 * inherited from AppTest.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

import backend.OrderApi;
import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.ui.DailyKnotsActivity;
import tordaro.msunsoft.com.myapplication.ui.HistoryActivity;
import tordaro.msunsoft.com.myapplication.ui.MesListNextActivity;
import tordaro.msunsoft.com.myapplication.ui.home.OrderPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static tordaro.msunsoft.com.myapplication.ui.Order.WorkerOrdersTest.confirm;
import static tordaro.msunsoft.com.myapplication.ui.Order.WorkerOrdersTest.row;
import static tordaro.msunsoft.com.myapplication.ui.Order.WorkerOrdersTest.waitForRow;
import static org.robolectric.Shadows.shadowOf;

/** The employer's posted orders and their detail, my messages, an order's daily settlement and its history. */
public class EmployerOrdersTest extends AppTest {

    /**
     * The account every order here is posted by; worker is the one that takes them, and orders is
     * the store part the tests read and change directly.
     */
    private Store.User employer;
    private Store.User worker;
    private OrderApi.Orders orders;

    @Before
    public void logInAsEmployer() {
        // The worker is only added to the store; the later logIn makes the employer the account
        // the screens act for.
        worker = backend.store().addUser("13800002222", "secret2", "工人");
        employer = logIn("13800001111", "secret1");
        orders = backend.store().part(OrderApi.Orders.class);
    }

    private OrderApi.Order post(String type) {
        // Every order here pays 300, and the assertions expect that figure, shown as 300.0 in the
        // list and as 300 on the detail and pay screens.
        return WorkerOrdersTest.post(orders, employer, type, 300, "39.91");
    }

    /** A porter order the worker took and finished. */
    private OrderApi.Order finished() {
        OrderApi.Order order = post("BUILD_PERSON_BANYUN");
        // take returns the worker's bid and finish acts on that bid; the order itself is returned
        // so callers can read its id and the states the store writes back into it.
        orders.finish(orders.take(order, worker));
        return order;
    }

    /**
     * Posts, oldest first, an unpaid porter order, a paid waiter order, a taken porter order, a
     * taken waiter order, a finished porter order and a closed order; returns them newest first,
     * as the list shows them.
     */
    private OrderApi.Order[] posted() {
        OrderApi.Order unpaid = post("BUILD_PERSON_BANYUN");
        OrderApi.Order paid = post("TIME_JOB_WAITER");
        // A new order starts as NEED_PAY; setting CREATED directly stands for a paid order without
        // going through the pay screen.
        paid.orderState = "CREATED";
        // take returns a bid whose order field is this same order, now marked as taken.
        OrderApi.Order porter = orders.take(post("BUILD_PERSON_BANYUN"), worker).order;
        OrderApi.Order waiter = orders.take(post("TIME_JOB_WAITER"), worker).order;
        OrderApi.Order done = finished();
        OrderApi.Order closed = post("CLEANUP_CLEAN");
        closed.orderState = "CLOSED";
        // The list shows newest first, so index 0 here is the closed order and index 5 the unpaid
        // one; the position arguments in the tests below follow this order.
        return new OrderApi.Order[]{closed, done, waiter, porter, paid, unpaid};
    }

    @Test
    public void myPostedOrdersByTab() throws Exception {
        posted();
        BillActivity bills = start(BillActivity.class);
        RecyclerView list = bills.findViewById(R.id.rc_my_bill);
        // Position 5, the oldest row, is the unpaid porter order; the list prints its salary with
        // one decimal.
        View porter = row(list, 6, 5);
        assertEquals("搬运工", text(porter, R.id.order_title));
        assertEquals("位置：望京SOHO", text(porter, R.id.tv_one));
        assertEquals("类型：技工", text(porter, R.id.tv_three));
        assertEquals("300.0", text(porter, R.id.tv_sum));
        // The in-progress tab keeps four of the six orders, the newest of them the taken waiter
        // order.
        click(bills, R.id.tv_ing);
        assertEquals("服务员", text(row(list, 4, 0), R.id.order_title));
        // Only the finished porter order is under the finished tab.
        click(bills, R.id.tv_finish);
        assertEquals("搬运工", text(row(list, 1, 0), R.id.order_title));
        click(bills, R.id.tv_all);
        row(list, 6, 0);
        // The to-rate tab holds just the finished order, whose action reads 去评价.
        click(bills, R.id.tv_commnet);
        assertEquals("去评价", text(row(list, 1, 0), R.id.tv_daizhifu));
    }

    /** Taps the row's view and checks the confirm dialog's question, then confirms. */
    private static void tapAndConfirm(RecyclerView list, int position, int id, String question) throws Exception {
        // row waits for exactly six rows, so this helper only fits the list built by posted().
        row(list, 6, position).findViewById(id).performClick();
        confirm(question);
    }

    @Test
    public void eachRowsActionFollowsItsState() throws Exception {
        OrderApi.Order[] order = posted();
        BillActivity bills = start(BillActivity.class);
        RecyclerView list = bills.findViewById(R.id.rc_my_bill);
        // Expected action labels by position are closed, finished, taken waiter, taken porter,
        // paid and unpaid; the two taken orders differ only by type, the waiter row offering 关闭
        // and the porter row 完成.
        String[] shown = {"已关闭", "去评价", "关闭", "完成", "关闭", "待支付"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(row(list, 6, i), R.id.tv_daizhifu));
        }

        // Tapping the closed row's label must launch nothing: nextScreen below must return the
        // complaint screen started by the finished row's tv_pay, and no further launch may remain
        // after it.
        row(list, 6, 0).findViewById(R.id.tv_daizhifu).performClick();
        row(list, 6, 1).findViewById(R.id.tv_pay).performClick();
        Intent complain = nextScreen();
        assertEquals(OrderComplaintActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals(order[1].id, complain.getStringExtra("id"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Bids are kept in take order (porter 0, waiter 1, finished order 2), so closing the taken
        // waiter order shows up on bid 1.
        tapAndConfirm(list, 2, R.id.tv_daizhifu, "项目尚未完成，您是否确认关闭当前订单？");
        waitForRow(list, 2, R.id.tv_daizhifu, "已关闭");
        assertEquals("CLOSED", orders.bids().get(1).orderState);
        // Confirming completion of the taken porter order finishes both its bid and the order, and
        // the row then offers rating.
        tapAndConfirm(list, 3, R.id.tv_daizhifu, "确认完成项目？");
        waitForRow(list, 3, R.id.tv_daizhifu, "去评价");
        assertEquals("FINISH", orders.bids().get(0).orderState);
        assertEquals("FINISH", order[3].orderState);
        // The paid but untaken order can also be closed; with no bid, only the order's own state
        // changes.
        tapAndConfirm(list, 4, R.id.tv_daizhifu, "项目尚未完成，您是否确认关闭当前订单？");
        waitForRow(list, 4, R.id.tv_daizhifu, "已关闭");
        assertEquals("CLOSED", order[4].orderState);

        // The unpaid row's label opens the pay screen, which shows the order id as its code and
        // the salary without decimals.
        row(list, 6, 5).findViewById(R.id.tv_daizhifu).performClick();
        OrderPay pay = start(OrderPay.class, nextScreen());
        assertEquals(order[5].id, text(pay.getWindow().getDecorView(), R.id.tv_cord));
        assertEquals("300", text(pay.getWindow().getDecorView(), R.id.sum));
    }

    @Test
    public void aPostedOrdersDetailShowsTheHeadCountOfATrade() throws Exception {
        // The project order is posted first so that the porter order is newest and sits at
        // position 0.
        OrderApi.Order project = post("BUILD_PROJECT_SHUI");
        post("BUILD_PERSON_BANYUN");
        BillActivity bills = start(BillActivity.class);
        row(bills.findViewById(R.id.rc_my_bill), 2, 0).findViewById(R.id.ll_message).performClick();
        BillMessageActivity detail = start(BillMessageActivity.class, nextScreen());
        final View screen = detail.getWindow().getDecorView();
        // ll_labour becomes visible only once the per-person detail has loaded, so its visibility
        // is what the test waits on.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.ll_labour).getVisibility() == View.VISIBLE;
            }
        });
        // The head count comes from numberOfPeople, which post always sets to 2.
        assertEquals("2", text(screen, R.id.xuqiurenshu));
        assertEquals("搬运工", text(screen, R.id.tv_zero));
        assertEquals("位置：望京SOHO", text(screen, R.id.tv_first));
        assertEquals("类型：技工", text(screen, R.id.tv_third));
        assertEquals("300", text(screen, R.id.tv_sum));
        assertEquals("搬砖", text(screen, R.id.tv_discrpition));

        // The project order's detail is opened directly, with its id and orderType passed as
        // extras.
        final BillMessageActivity other = start(BillMessageActivity.class, new Intent(app, BillMessageActivity.class)
                .putExtra("id", project.id).putExtra("orderType", project.orderType));
        waitForText(other, R.id.tv_zero, "水");
        // Project orders are posted without workBegin, so only the deadline is shown and the
        // labour section stays hidden.
        assertEquals("时间：" + project.workEnd + "前完工", text(other, R.id.tv_second));
        assertEquals(View.GONE, other.findViewById(R.id.ll_labour).getVisibility());
    }

    /** Waits until the list shows this many rows; returns it. */
    private static ListView rows(final ListView list, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both the adapter count and the child count are compared, so that getChildAt on
                // the returned list finds every row laid out.
                return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    /** Types in the search box and waits until the messages shown have these titles. */
    private static void search(MesListNextActivity screen, String text, final String titles) throws Exception {
        type(screen, R.id.ed_ms_search, text);
        final ListView list = screen.findViewById(R.id.lv_message);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Titles are joined with single spaces, so an empty titles string means that
                    // no row is shown.
                    shown.append(i == 0 ? "" : " ").append(text(list.getChildAt(i), R.id.tv_message));
                }
                // Requiring the adapter count to equal the child count keeps the wait going while
                // the filtered rows are not yet laid out.
                return list.getAdapter() != null && list.getAdapter().getCount() == list.getChildCount()
                        && titles.equals(shown.toString());
            }
        });
    }

    private MesListNextActivity messages() {
        return start(MesListNextActivity.class);
    }

    @Test
    public void myMessagesTellOfGrabbedAndFinishedOrders() throws Exception {
        // Taking and finishing one order leaves two messages for the employer, shown newest first.
        finished();
        ListView list = rows(messages().findViewById(R.id.lv_message), 2);
        assertEquals("订单已完成", text(list.getChildAt(0), R.id.tv_message));
        assertEquals("工人完成了您发布的搬运工订单", text(list.getChildAt(0), R.id.tv_content));
        assertEquals("订单已被接单", text(list.getChildAt(1), R.id.tv_message));
        assertEquals("工人接下了您发布的搬运工订单", text(list.getChildAt(1), R.id.tv_content));
        // The store holds four messages, two for each side; message 1 is the worker's own notice
        // of the take, worded from the worker's side.
        assertEquals(4, orders.messages().size());
        assertSame(worker, orders.messages().get(1).user);
        assertEquals("您接下了用户1111发布的搬运工订单", orders.messages().get(1).content);
    }

    @Test
    public void theSearchBoxFiltersMyMessagesAsITypes() throws Exception {
        finished();
        MesListNextActivity screen = messages();
        rows(screen.findViewById(R.id.lv_message), 2);
        // The filter matches both title and content: 接单 appears only in the taken message's title,
        // while 完成了 appears only in the finished message's content.
        search(screen, "接单", "订单已被接单");
        search(screen, "完成了", "订单已完成");
        // A term that matches nothing leaves the list empty, and clearing the box brings both
        // messages back in their first order.
        search(screen, "退款", "");
        search(screen, "", "订单已完成 订单已被接单");
    }

    /** Opens the daily settlement of the newest message's order, from my messages. */
    private DailyKnotsActivity dailySettlement() throws Exception {
        // Row 0 is the newest message, the one about the finished order, and its ll_message opens
        // that order's daily settlement.
        rows(messages().findViewById(R.id.lv_message), 2).getChildAt(0).findViewById(R.id.ll_message).performClick();
        DailyKnotsActivity daily = start(DailyKnotsActivity.class, nextScreen());
        // Waiting for the order type's name ensures the order has loaded before any field is read.
        waitForText(daily, R.id.tv_type, "搬运工");
        return daily;
    }

    @Test
    public void theDailySettlementOfAMessagesOrder() throws Exception {
        OrderApi.Order order = finished();
        DailyKnotsActivity daily = dailySettlement();
        View screen = daily.getWindow().getDecorView();
        // Contact, phone, place and description come from the fields post fills in; the daily pay
        // is shown with two decimals.
        assertEquals("李四", text(screen, R.id.tv_name));
        assertEquals("13900002222", text(screen, R.id.tv_phone));
        assertEquals("位置：望京SOHO", text(screen, R.id.tv_location));
        assertEquals("300.00", text(screen, R.id.tv_rixin));
        assertEquals("类型：技工", text(screen, R.id.tv_orderType));
        assertEquals("时间：" + order.workEnd + "前完工", text(screen, R.id.tv_time));
        assertEquals("描述：搬砖", text(screen, R.id.tv_des));
        // The employer sees 已结算 here, while the worker sees 已核算 for the same order.
        assertEquals("已结算", text(screen, R.id.tv_yijiesuan));
        click(daily, R.id.tv_history);
        Intent history = nextScreen();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(order.id, history.getStringExtra("orderId"));
        // The worker is passed by id as a string, and wokerOrBoss is 0 when the employer opens the
        // history.
        assertEquals(String.valueOf(worker.id), history.getStringExtra("workerId"));
        assertEquals(0, history.getIntExtra("wokerOrBoss", -1));
    }

    /** Checks the history screen lists the three days of the order, each paid in full. */
    private void assertHistory(Intent intent) throws Exception {
        // The history has one row per day from workBegin to workEnd inclusive, oldest first; the
        // expected date is built by appending the day number, so this check only fits the
        // single-digit days the test sets.
        ListView list = rows(start(HistoryActivity.class, intent).findViewById(R.id.lv_history), 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("日期：2024-05-0" + (i + 1), text(list.getChildAt(i), R.id.tv_date));
            assertEquals("实付：100%", text(list.getChildAt(i), R.id.tv_shifu));
        }
    }

    @Test
    public void theSettlementHistoryForTheEmployerAndTheWorker() throws Exception {
        OrderApi.Order order = post("BUILD_PERSON_BANYUN");
        // The work period is set before the take, so the history covers exactly three days.
        order.workBegin = "2024-05-01";
        order.workEnd = "2024-05-03";
        orders.finish(orders.take(order, worker));
        assertHistory(new Intent(app, HistoryActivity.class).putExtra("orderId", order.id)
                .putExtra("workerId", String.valueOf(worker.id)).putExtra("wokerOrBoss", 0));

        // Replacing the session token with one the store issues for the worker makes the following
        // screens act for the worker.
        GlobalVar.access_token = backend.store().logIn(worker);
        // The worker's messages also list two entries, the newest about the finished order.
        DailyKnotsActivity daily = dailySettlement();
        assertEquals("已核算", text(daily.getWindow().getDecorView(), R.id.tv_yijiesuan));
        click(daily, R.id.tv_history);
        Intent history = nextScreen();
        // Opened by the worker, the history gets wokerOrBoss 1 and still shows the same three
        // days.
        assertEquals(1, history.getIntExtra("wokerOrBoss", -1));
        assertHistory(history);
    }

    @Test
    public void theHistoryOfAnOrderNoWorkerTookOpensNothing() throws Exception {
        // No worker has taken this order, so the settlement has no worker whose history could be
        // opened.
        OrderApi.Order order = post("BUILD_PERSON_BANYUN");
        DailyKnotsActivity daily = start(DailyKnotsActivity.class, new Intent(app, DailyKnotsActivity.class)
                .putExtra("id", order.id).putExtra("orderType", order.orderType));
        settle();
        click(daily, R.id.tv_history);
        // The history tap starts no screen at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
