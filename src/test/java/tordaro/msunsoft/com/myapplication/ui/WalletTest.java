/*
 * Drives the wallet screens under Robolectric against the test backend: before each test a user is
 * logged in and their backend record gets a balance of 120.5, then each test opens an activity,
 * clicks and types into its views and asserts on texts, toasts and what the backend recorded. A
 * started screen is read with nextScreen() and then started by hand, and a finished screen's
 * result is handed back to its caller with receiveResult, so every test follows one path step by
 * step. The paths cover the wallet's balance and entries, withdrawal and its rules, the account
 * flow list with a record's detail, and the collection code with an amount. The scanning test
 * reuses that code's picture as the camera frame.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Files;
import backend.PayApi;
import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.ui.scanner.android.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, withdrawals, the account flow, the collection QR code and scanning one. */
public class WalletTest extends AppTest {

    /**
     * Holds the camera frame file the scanning test writes; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The logged-in user's record in the backend store; tests change its balance, avatar and names
     * directly and read the balance back to see what the server did.
     */
    private Store.User user;

    /**
     * Runs before every test; 120.5 is what the wallet must show as "120.50", with two decimals.
     */
    @Before
    public void logInWithABalance() {
        user = logIn("13800001111", "secret1");
        user.balance = 120.5;
    }

    /**
     * FRAME_PROPERTY is a JVM-wide system property, so it is cleared here to keep the frame set by
     * one test from reaching the next test's CaptureActivity.
     */
    @After
    public void noFrame() {
        System.clearProperty(CaptureActivity.FRAME_PROPERTY);
    }



    /** Waits until the view shows a picture of this width, loaded from the server. */
    private static void waitForPicture(final ImageView view, final int width) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = view.getDrawable();
                // Matching the width tells the expected picture apart from any other drawable the
                // view holds before the download ends.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
            }
        });
    }

    private ActivityController<MyWalletActivity> wallet() throws Exception {
        // setup() takes the activity through create, start and resume; the balance arrives later,
        // so this waits until yuesum reads "120.50".
        ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
        waitForText(wallet.get(), R.id.yuesum, "120.50");
        return wallet;
    }

    private List<PayApi.Flow> flows() {
        // Reads the flows straight from the backend store, not through the app; the tests take
        // index 0 as the newest record, which the flow list's order also shows.
        return backend.store().part(PayApi.Payments.class).flowsOf(user);
    }

    @Test
    public void myWalletShowsTheBalanceAndOpensItsScreens() throws Exception {
        MyWalletActivity wallet = wallet().get();
        assertEquals("当前可提现余额120.50元", text(wallet, R.id.nowNum));
        click(wallet, R.id.lly_recharge);
        assertEquals(ReChangeActivity.class.getName(), nextScreen().getComponent().getClassName());
        click(wallet, R.id.lly_withdrawal);
        // The withdrawal entry passes the shown balance on as the "num" string extra.
        assertEquals("120.50", nextScreen().getStringExtra("num"));
        click(wallet, R.id.lly_water_subsidiary);
        assertEquals(FlowDetailsActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aBalanceRequestLostToTheNetworkKeepsTheLogIn() throws Exception {
        // The real server URL is kept so it can be put back once the first balance request has
        // failed.
        String server = GlobalVar.httpUrl;
        GlobalVar.httpUrl = "http://127.0.0.1:1/"; // the network is down as the wallet opens
        ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
        // Lets the failed request finish while the bad URL is still set.
        settle();
        GlobalVar.httpUrl = server;
        // Pausing and resuming makes the wallet ask for the balance again; it can only load if the
        // failed request left the user logged in.
        wallet.pause().resume();
        waitForText(wallet.get(), R.id.yuesum, "120.50");
    }

    @Test
    public void withdrawalLowersTheBalanceTheWalletShowsOnReturn() throws Exception {
        ActivityController<MyWalletActivity> wallet = wallet();
        click(wallet.get(), R.id.lly_withdrawal);
        WithdrawActivity withdraw = start(WithdrawActivity.class, nextScreen());
        assertEquals("可用余额：120.50", text(withdraw, R.id.tv_available_balance));
        // 20 taken from 120.5 leaves the 100.5 checked below, and the flow records it as type
        // "02".
        type(withdraw, R.id.et_cash, "20");
        click(withdraw, R.id.tv_sure_withdraw);
        waitForToast("操作成功，请等待审核");
        assertTrue(withdraw.isFinishing());
        assertEquals(100.5, user.balance, 0);
        assertEquals("02", flows().get(0).tradeType);
        assertEquals(20, flows().get(0).totalAmount, 0);

        settle(); // the client keeps a GET's answer for 500 ms; a user takes longer to come back
        // Coming back to the wallet refetches the balance, which now shows the withdrawal.
        wallet.pause().resume();
        waitForText(wallet.get(), R.id.yuesum, "100.50");
    }

    @Test
    public void withdrawalRules() throws Exception {
        // Started directly with the "num" extra the wallet would pass, so no wallet screen is
        // needed.
        WithdrawActivity withdraw = start(WithdrawActivity.class,
                new Intent(app, WithdrawActivity.class).putExtra("num", "120.50"));
        click(withdraw, R.id.tv_sure_withdraw);
        waitForToast("请输入提现金额");

        // One cent over the 120.50 available is refused: the screen stays open and neither the
        // balance nor the flows change.
        type(withdraw, R.id.et_cash, "120.51");
        click(withdraw, R.id.tv_sure_withdraw);
        waitForToast("提现金额不能大于可用余额");
        assertFalse(withdraw.isFinishing());
        assertEquals(120.5, user.balance, 0);
        assertTrue(flows().isEmpty());
        // A lone "." is treated as no amount; the toast is read at once, with no wait, so this
        // check runs on the click itself.
        type(withdraw, R.id.et_cash, ".");
        click(withdraw, R.id.tv_sure_withdraw);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        // Withdraw-all copies the whole available balance into the field; submitting it brings the
        // balance to exactly 0.
        click(withdraw, R.id.tv_withdraw_all);
        assertEquals("120.50", text(withdraw, R.id.et_cash));
        click(withdraw, R.id.tv_sure_withdraw);
        waitForToast("操作成功，请等待审核");
        assertEquals(0, user.balance, 0);
    }

    @Test
    public void accountFlowAndARecordsDetail() throws Exception {
        PayApi.Payments payments = backend.store().part(PayApi.Payments.class);
        // Two flows for this user, a recharge "06" of 50 and a withdrawal "02" of 20, plus one for
        // another user that must not be listed, hence the count of 2.
        payments.flow(user, "06", "201906010900000001", 50);
        payments.flow(user, "02", "201906020900000002", 20);
        payments.flow(backend.store().addUser("13900002222", "secret2", "李四"), "06", "201906030900000003", 99);
        FlowDetailsActivity screen = start(FlowDetailsActivity.class);
        final ListView list = screen.findViewById(R.id.flowList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the older recharge and position 0 the withdrawal: the list shows newest
        // first, a "06" amount with a plus sign and a "02" amount with a minus.
        View recharge = list.getAdapter().getView(1, null, list);
        assertEquals("余额充值", text(recharge, R.id.tv_title));
        assertEquals("+50.0", text(recharge, R.id.tv_salary));
        View withdrawal = list.getAdapter().getView(0, null, list);
        assertEquals("-20.0", text(withdrawal, R.id.tv_salary));
        PayApi.Flow record = flows().get(0);
        // The row shows only the date part, the first 10 characters of createTime.
        assertEquals(record.createTime.substring(0, 10), text(withdrawal, R.id.tv_time));

        // Tapping the row opens the detail screen, which shows type "02" as "提现" and the full
        // createTime.
        withdrawal.findViewById(R.id.ll_flow).performClick();
        FlowMessageActivity detail = start(FlowMessageActivity.class, nextScreen());
        assertEquals("流水号：" + record.id, text(detail, R.id.tv_flow));
        assertEquals("订单号：201906020900000002", text(detail, R.id.tv_tradeNo));
        assertEquals("交易类型：提现", text(detail, R.id.tv_types));
        assertEquals("20.0", text(detail, R.id.tv_num));
        assertEquals("交易时间：" + record.createTime, text(detail, R.id.tv_time));
    }

    /**
     * Opens the logged-in user's collection code screen, sets the amount in SunActivity (request
     * 88) and waits for the new code's picture.
     */
    private ScanCodesActivity collectionCode(String amount) throws Exception {
        // Each call starts a new ScanCodesActivity; the first code is 300 pixels wide, and its URL
        // is kept to notice when a new code replaces it.
        final ScanCodesActivity codes = start(ScanCodesActivity.class);
        final ImageView picture = codes.findViewById(R.id.qrcode_img);
        waitForPicture(picture, 300);
        final String first = codes.photoUrl;
        click(codes, R.id.make_sun);
        Intent make = nextScreen();
        SunActivity sun = start(SunActivity.class, make);
        type(sun, R.id.ed_sum, amount);
        click(sun, R.id.tv_next);
        // SunActivity finishes itself with a result, which the next line delivers to the codes
        // screen as its activity result.
        assertTrue(sun.isFinishing());
        shadowOf(codes).receiveResult(make, shadowOf(sun).getResultCode(), shadowOf(sun).getResultIntent());
        // The photo URL changes only once the code made for the amount has been fetched.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !codes.photoUrl.equals(first);
            }
        });
        return codes;
    }

    @Test
    public void myCollectionCodeWithAnAmountSavedToTheGallery() throws Exception {
        ScanCodesActivity codes = collectionCode("88.5");
        // The amount shows as typed, after "¥ ".
        assertEquals("¥ 88.5", text(codes, R.id.sum));
        assertTrue(codes.photoUrl.startsWith(backend.baseUrl() + "files/"));
        click(codes, R.id.save_codes);
        waitForToast("已保存到相册");
        // The saved name is built from today's date in yyyy-MM-dd form under Pictures, and the
        // file must be non-empty.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "msunsoft/jkkj" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".jpg");
        assertTrue(saved.length() > 0);
        // The first broadcast asks the media scanner to index the very file that was saved.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());
    }

    @Test
    public void scanSomeonesCodeShowsThePayee() throws Exception {
        // The payee, with an avatar and a verified name, makes a code of 88.5.
        ByteArrayOutputStream avatar = new ByteArrayOutputStream();
        // A 40 by 40 PNG is stored under avatar.png so the avatar URL serves it; the payment
        // screen's head picture is later checked for that width.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, avatar);
        backend.store().part(Files.Stored.class).byName.put("avatar.png", avatar.toByteArray());
        user.avatar = backend.baseUrl() + "files/avatar.png";
        user.idcardName = "张三";
        File frame = folder.newFile("code.png");
        // Downloads the code picture from the server into the temporary file and makes it the
        // scanner's frame, so CaptureActivity decodes this code.
        InputStream png = new URL(collectionCode("88.5").photoUrl).openStream();
        java.nio.file.Files.copy(png, frame.toPath(), StandardCopyOption.REPLACE_EXISTING);
        png.close();
        System.setProperty(CaptureActivity.FRAME_PROPERTY, frame.getPath());

        // Another user scans it from the worker menu of the user centre.
        logIn("13900002222", "secret2");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Opens the worker menu; idling the main looper runs the work it posted before the scan
        // entry is clicked.
        click(mine, R.id.card_receive_release);
        shadowOf(Looper.getMainLooper()).idle();
        click(mine, R.id.ll_scan);
        Intent scan = nextScreen();
        CaptureActivity scanner = start(CaptureActivity.class, scan);
        // The scanner finishes by itself once it has decoded the frame; its result goes to
        // MineActivity, which then starts the payment screen with the payee's id.
        waitForFinish(scanner);
        shadowOf(mine).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent next = nextScreen();
        assertEquals(String.valueOf(user.id), next.getStringExtra("userId"));
        PaymetActivity payment = start(PaymetActivity.class, next);
        // The payee shows as their name followed by the verified name, with the amount from the
        // code.
        assertEquals(user.name + "张三", text(payment, R.id.tv_username));
        assertEquals("88.5", text(payment, R.id.num));
        waitForPicture(payment.findViewById(R.id.im_head), 40);
    }
}
