/*
 * Drives the order payment screen and the wallet recharge popup through Robolectric against the
 * backend store, with PayTask told per test whether to answer paid. Each test logs in first, so
 * every posted order and every payment flow belongs to that user. payScreen posts an unpaid order
 * and opens its screen, and rechargePopup opens the recharge popup. Results are read back from the
 * objects the store holds: the order's state, the user's balance and the list of payment flows.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.OrderApi;
import backend.PayApi;
import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.home.OrderFinishActivity;
import tordaro.msunsoft.com.myapplication.ui.home.OrderPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Paying an order and recharging the wallet through Alipay's stand-in (unpaid unless the test
 * makes it answer paid) and WeChat (not installed), and the result screen.
 */
public class PayTest extends AppTest {

    /**
     * Set before every test and read by payScreen and flows, so both refer to the logged-in
     * employer.
     */
    private Store.User user;

    @Before
    public void logInAsEmployer() {
        user = logIn("13800001111", "secret1");
    }

    @After
    public void answerUnpaid() {
        // answerPaidForTest is called on the class, so its setting is shared; without this reset,
        // a test that switched it to paid would let the next test pay successfully.
        PayTask.answerPaidForTest(false);
    }

    /** An order of the user as posting leaves it (unpaid), and its payment screen as the form opens it. */
    private OrderPay payScreen(OrderApi.Order order) {
        order.orderType = "BUILD_PERSON_MU";
        order.orderTypeName = "木工";
        order.orderState = "NEED_PAY";
        order.employer = user;
        order.salary = 200;
        order.workerSalary = 200;
        // The store keeps this very object, so after paying the tests read order.orderState
        // directly and see the backend's change without reloading.
        backend.store().part(OrderApi.Orders.class).add(order);
        Intent intent = new Intent(app, OrderPay.class);
        intent.putExtra("orderType", order.orderType);
        intent.putExtra("id", order.id);
        // The salary extra is the text shown as the sum (200.0), matching the salary of 200 set
        // above.
        intent.putExtra("salary", "200.0");
        return start(OrderPay.class, intent);
    }

    /** The recharge screen with the amount typed and its payment popup open. */
    private View rechargePopup(String amount) {
        ReChangeActivity recharge = start(ReChangeActivity.class);
        type(recharge, R.id.ed_num, amount);
        click(recharge, R.id.btn_recharge);
        // popupWindow is a private field of the recharge screen, so it is read by reflection; the
        // returned content view lets callers click the pay choices inside it.
        PopupWindow popup = ReflectionHelpers.getField(recharge, "popupWindow");
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private List<PayApi.Flow> flows() {
        return backend.store().part(PayApi.Payments.class).flowsOf(user);
    }


    @Test
    public void payAnOrderByAlipay() throws Exception {
        OrderApi.Order order = new OrderApi.Order();
        OrderPay pay = payScreen(order);
        assertEquals("200.0", text(pay, R.id.sum));
        assertEquals(order.id, text(pay, R.id.tv_cord));

        // PayTask answers unpaid here, so the order must stay NEED_PAY, the screen must stay open
        // and no payment flow may be recorded.
        click(pay, R.id.btn_next);
        waitForToast("支付失败");
        assertFalse(pay.isFinishing());
        assertEquals("NEED_PAY", order.orderState);
        assertTrue(flows().isEmpty());

        PayTask.answerPaidForTest(true);
        click(pay, R.id.btn_next);
        Intent next = nextScreen();
        assertEquals(OrderFinishActivity.class.getName(), next.getComponent().getClassName());
        // The 200.0 sum comes back in the next screen's money extra with two decimals, as 200.00.
        assertEquals("200.00", next.getStringExtra("money"));
        assertTrue(pay.isFinishing());
        assertEquals("CREATED", order.orderState);
        assertEquals(1, flows().size());
        // An order payment records trade type 01, while the recharge test below expects 06.
        assertEquals("01", flows().get(0).tradeType);
        assertEquals(200, flows().get(0).totalAmount, 0);
    }

    @Test
    public void rechargeByAlipayAndTheResultScreen() throws Exception {
        View popup = rechargePopup("50");
        popup.findViewById(R.id.tv_query).performClick();
        waitForToast("支付失败");
        // The unpaid answer leaves the balance at zero; once paid, the 50 typed is added in full.
        assertEquals(0, user.balance, 0);

        PayTask.answerPaidForTest(true);
        popup.findViewById(R.id.tv_query).performClick();
        Intent next = nextScreen();
        assertEquals(50, user.balance, 0);
        assertEquals("06", flows().get(0).tradeType);

        // The result screen is started with the intent the recharge produced, so the ¥50.00 it
        // shows comes from that intent.
        OrderFinishActivity result = start(OrderFinishActivity.class, next);
        assertEquals("¥50.00", text(result, R.id.orderMoney));
        click(result, R.id.tv_orderPay_finish);
        assertTrue(result.isFinishing());
    }

    @Test
    public void rechargeNeedsAnAmount() throws Exception {
        ReChangeActivity recharge = start(ReChangeActivity.class);
        click(recharge, R.id.btn_recharge);
        waitForToast("金额不能为空");
        assertFalse(ReflectionHelpers.<PopupWindow>getField(recharge, "popupWindow").isShowing());
    }

    @Test
    public void weChatCannotPayWithoutWeChat() throws Exception {
        OrderApi.Order order = new OrderApi.Order();
        OrderPay pay = payScreen(order);
        // Choosing WeChat before paying; since WeChat is not installed, the order keeps NEED_PAY
        // and the screen stays open.
        click(pay, R.id.weixin);
        click(pay, R.id.btn_next);
        waitForToast("未安装微信，无法支付");
        assertFalse(pay.isFinishing());
        assertEquals("NEED_PAY", order.orderState);

        // Clearing the recorded toasts means the second wait can only be met by the recharge
        // popup's own message.
        ShadowToast.reset();
        View popup = rechargePopup("50");
        popup.findViewById(R.id.weixin).performClick();
        popup.findViewById(R.id.tv_query).performClick();
        waitForToast("未安装微信，无法支付");
        assertEquals(0, user.balance, 0);
        assertTrue(flows().isEmpty());
    }
}
