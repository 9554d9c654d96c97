/*
 * Exercises the user centre screen and the screens it opens, using AppTest's helpers to start
 * screens, click, type and wait, and the backend store to set up and check the account. logIn
 * keeps the logged-in user in a field that the waits and assertions compare against, so
 * openUserCentre must come after logIn when a test needs the logged-in view. Screens that hand a
 * result back are simulated by passing the captured intent and a result to the centre's shadow.
 * Checks poll Callable conditions through waitUntil because the screens update only after the
 * backend answers.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Files;
import backend.Store;
import backend.UserApi;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.SharedPreferencesUtils;
import tordaro.msunsoft.com.myapplication.model.UserList;
import tordaro.msunsoft.com.myapplication.ui.Order.BillActivity;
import tordaro.msunsoft.com.myapplication.ui.Order.GotoOrderActivity;
import tordaro.msunsoft.com.myapplication.ui.Order.MyOrderActivity;
import tordaro.msunsoft.com.myapplication.ui.home.MainActivity;
import tordaro.msunsoft.com.myapplication.ui.scanner.android.CaptureActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, its two menus, the profile changes and settings, through the screens. */
public class UserCentreTest extends AppTest {

    private static final String PHONE = "13800001111";
    private static final String NEW_PHONE = "13900002222";

    private Store.User user;

    /**
     * Stores the user as well as returning it, so later checks can compare identities with the
     * store's objects and openUserCentre can read the phone number.
     */
    private Store.User logIn() {
        return user = logIn(PHONE, "secret1");
    }

    /** Opens the user centre; when logged in, waits until it shows the user's phone. */
    private ActivityController<MineActivity> openUserCentre() throws Exception {
        ActivityController<MineActivity> centre = Robolectric.buildActivity(MineActivity.class).setup();
        // When logged out, the phone line is hidden and user may still be null, so there is
        // nothing to wait for.
        if (GlobalVar.isLogin()) {
            waitUntil(shows(centre.get(), R.id.tv_userPhone, user.phoneNumber));
        }
        return centre;
    }


    private static Callable<Boolean> shows(final Activity screen, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Calling equals on the expected text means a null read of the view counts as not
                // yet shown instead of throwing.
                return text.equals(text(screen, id));
            }
        };
    }

    private static Callable<Boolean> portraitIs(final Activity screen, final int width, final int height) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = ((ImageView) screen.findViewById(R.id.iv_user_portrait)).getDrawable();
                // Each test uses pictures of distinct sizes (6×3, 7×5, 9×4), so matching width and
                // height tells which upload the portrait shows; any other drawable counts as not
                // loaded yet.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
                        && ((BitmapDrawable) d).getBitmap().getHeight() == height;
            }
        };
    }

    private static void clickInDialog(int id) {
        // Acts only on the most recently shown dialog, so it must follow the click that opened it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The screen the app started next must be this one. */
    private Intent nextScreenIs(Class<?> screen) throws Exception {
        Intent next = nextScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Switches the user centre's menu, as the switch card does. */
    private static void switchMenu(MineActivity mine) {
        click(mine, R.id.card_receive_release);
        // Idling the main looper runs the work queued by the switch, so the swapped menu's views
        // exist before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a code from the screen's get-code button and returns the code the phone received. */
    private String requestCode(Activity screen, String phone) throws Exception {
        // Emptying the token first lets the wait below tell the answer to this code request from
        // an earlier one.
        GlobalVar.token_yanzhengma = "";
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.tv_get_code);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !GlobalVar.token_yanzhengma.isEmpty();
            }
        });
        return backend.store().lastSmsCode(phone);
    }

    @Test
    public void userCentreShowsTheProfileAndReloadsAfterLogIn() throws Exception {
        click(start(MainActivity.class), R.id.home_ib_user_center);
        MineActivity mine = start(MineActivity.class, nextScreenIs(MineActivity.class));
        assertEquals("登录/注册", text(mine, R.id.tv_user_name));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_userPhone).getVisibility());
        click(mine, R.id.tv_user_name);
        Intent login = nextScreenIs(LoginActivity.class);

        // Logging in while the log-in screen is open is how the test completes it; the score and
        // avatar are changed before the result arrives, so the reload must pick them up.
        logIn();
        user.workerScore = 4;
        // A 6×3 picture is stored under me.png and the avatar points at it through the backend's
        // files URL, so the portrait wait below proves the centre downloaded it.
        backend.store().part(Files.Stored.class).byName.put("me.png", picture(null, 6, 3));
        user.avatar = backend.baseUrl() + "files/me.png";
        shadowOf(mine).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("token", GlobalVar.access_token));
        waitUntil(shows(mine, R.id.tv_userPhone, PHONE));
        assertEquals("用户1111", text(mine, R.id.tv_user_name));
        assertEquals("评分：4", text(mine, R.id.tv_user_score));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.im_reviseName).getVisibility());
        waitUntil(portraitIs(mine, 6, 3));
    }

    @Test
    public void everyLogInGateOfTheUserCentreAsksToLogIn() throws Exception {
        MineActivity mine = openUserCentre().get();
        // Three gates are tried: the score, the wallet in the first menu, and the wallet again
        // after switching menus; confirming each prompt dialog must open the log-in screen.
        click(mine, R.id.tv_user_score);
        clickInDialog(R.id.btn_comfirm);
        nextScreenIs(LoginActivity.class);
        click(mine, R.id.ll_mine_wallet);
        clickInDialog(R.id.btn_comfirm);
        nextScreenIs(LoginActivity.class);
        switchMenu(mine);
        click(mine, R.id.ll_mine_wallet);
        clickInDialog(R.id.btn_comfirm);
        Intent login = nextScreenIs(LoginActivity.class);

        // The log-in from the worker menu's prompt reloads the user centre too.
        logIn();
        shadowOf(mine).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("token", GlobalVar.access_token));
        waitUntil(shows(mine, R.id.tv_userPhone, PHONE));
    }

    @Test
    public void changeTheAvatarWithTheCameraOrFromTheGallery() throws Exception {
        logIn();
        MineActivity mine = openUserCentre().get();
        MediaStoreFake media = mediaStore();
        // Both permissions are granted so the camera choice can go straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(mine, R.id.iv_user_portrait);
        clickInDialog(R.id.paizhao);
        Intent camera = nextScreen();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the photo where the media store keeps the Uri it was given.
        byte[] photo = picture(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 7, 5);
        shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null); // it wrote the photo, so it returns no intent
        waitUntil(portraitIs(mine, 7, 5));
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        Map<String, byte[]> files = backend.store().part(Files.Stored.class).byName;
        // The only stored file holds exactly the photo's bytes, so the upload sent the camera's
        // file unchanged.
        assertArrayEquals(photo, files.values().iterator().next());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA); // the gallery needs no camera
        File picked = new File(app.getFilesDir(), "picked.png");
        byte[] chosen = picture(picked, 9, 4);
        pickFromGallery(mine, mine.findViewById(R.id.iv_user_portrait), picked);
        waitUntil(portraitIs(mine, 9, 4));
        assertEquals(2, files.size());
        // Index 1 relies on the map's values keeping insertion order, with the gallery file added
        // after the photo.
        assertArrayEquals(chosen, new ArrayList<byte[]>(files.values()).get(1));
        // One success toast per change, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void renameShowsTheNewNameOnReturnAndLater() throws Exception {
        logIn();
        ActivityController<MineActivity> centre = openUserCentre();
        click(centre.get(), R.id.im_reviseName);
        Intent next = nextScreenIs(ReviseNameActivity.class);
        // Pausing the centre before the rename screen runs matches leaving it, so the resume below
        // does the work a real return would.
        centre.pause();
        ReviseNameActivity revise = start(ReviseNameActivity.class, next);
        type(revise, R.id.ed_name, "李四 Lee");
        click(revise, R.id.name_finish);
        waitForFinish(revise);
        assertEquals("李四 Lee", user.name);
        settle(); // the client keeps a GET's answer for 500 ms; a user takes longer to come back
        // The rename screen's own result code and intent are passed back, so the centre shows
        // whatever that screen chose to return.
        shadowOf(centre.get()).receiveResult(next, shadowOf(revise).getResultCode(), shadowOf(revise).getResultIntent());
        centre.resume();
        assertEquals("李四 Lee", text(centre.get(), R.id.tv_user_name));

        // The new name reaches GlobalVar.User_name later than the centre's text does, and a
        // freshly opened centre must then show it too.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "李四 Lee".equals(GlobalVar.User_name);
            }
        });
        assertEquals("李四 Lee", text(openUserCentre().get(), R.id.tv_user_name));
    }

    @Test
    public void myScoreShowsTheWorkerScore() throws Exception {
        logIn().workerScore = 4;
        MineActivity mine = openUserCentre().get();
        click(mine, R.id.tv_user_score);
        ScoreActivity score = start(ScoreActivity.class, nextScreenIs(ScoreActivity.class));
        assertEquals("4", text(score, R.id.tv_score));
        // mStarMark is a private field of the rating bar, read by reflection to check that the
        // stars match the score of 4.
        assertEquals(4f, (Float) ReflectionHelpers.getField(score.findViewById(R.id.ratingBar_j), "mStarMark"), 0f);
    }

    /** Each entry of the shown menu opens its screen. */
    private void assertMenuOpens(MineActivity mine, int[] entries, Class<?>... screens) throws Exception {
        for (int i = 0; i < entries.length; i++) {
            click(mine, entries[i]);
            nextScreenIs(screens[i]);
        }
    }

    @Test
    public void theSwitchJoinsTheEmployerAndWorkerMenus() throws Exception {
        logIn();
        MineActivity mine = openUserCentre().get();
        assertEquals("去发单", text(mine, R.id.tv_go_order));
        assertMenuOpens(mine, new int[]{R.id.ll_mine_bill, R.id.ll_mine_message, R.id.ll_mine_wallet,
                        R.id.ll_complain_advice, R.id.ll_mine_setting},
                BillActivity.class, MesListNextActivity.class, MyWalletActivity.class, ComPlainActivity.class,
                MySettingsActivity.class);

        switchMenu(mine);
        // After the switch, the employer menu's bill entry is gone from the layout, and the
        // go-order text changes with the menu.
        assertNull(mine.findViewById(R.id.ll_mine_bill));
        assertEquals("去接单", text(mine, R.id.tv_go_order));
        assertMenuOpens(mine, new int[]{R.id.ll_mine_order, R.id.ll_mine_wallet, R.id.ll_receipt_code, R.id.ll_scan,
                        R.id.ll_mine_score, R.id.ll_mine_authentication, R.id.ll_mine_message,
                        R.id.ll_complain_advice, R.id.ll_mine_setting, R.id.tv_go_order},
                MyOrderActivity.class, MyWalletActivity.class, ScanCodesActivity.class, CaptureActivity.class,
                CodeMarketAtivity.class, MyCertificationActivity.class, MesListNextActivity.class,
                ComPlainActivity.class, MySettingsActivity.class, GotoOrderActivity.class);

        switchMenu(mine);
        assertNull(mine.findViewById(R.id.ll_mine_order));
        assertEquals("去发单", text(mine, R.id.tv_go_order));
        // In the employer menu this button finishes the centre instead of opening
        // GotoOrderActivity as the worker menu does.
        click(mine, R.id.tv_go_order);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void changeThePassword() throws Exception {
        logIn();
        MySettingsActivity settings = start(MySettingsActivity.class);
        click(settings, R.id.rl_change_pw);
        ChangePwdActivity change = start(ChangePwdActivity.class, nextScreenIs(ChangePwdActivity.class));
        type(change, R.id.et_original_pwd, "secret1");
        type(change, R.id.et_new_pwd, "newpass1");
        click(change, R.id.tv_sure_change);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // checkPassword returns the matching user, so identity with the logged-in user
                // proves that the new password belongs to that account.
                return backend.store().checkPassword(PHONE, "newpass1") == user;
            }
        });
        assertNull(backend.store().checkPassword(PHONE, "secret1"));
    }

    @Test
    public void changeThePhoneAndTheUserCentreShowsIt() throws Exception {
        logIn();
        ActivityController<MineActivity> centre = openUserCentre();
        click(centre.get(), R.id.ll_mine_setting);
        MySettingsActivity settings = start(MySettingsActivity.class, nextScreenIs(MySettingsActivity.class));
        centre.pause();
        click(settings, R.id.rl_change_phone);
        ChangePhoneActivity change = start(ChangePhoneActivity.class, nextScreenIs(ChangePhoneActivity.class));
        // requestCode types the new phone into the screen and returns the code the store sent to
        // it, which is then typed as the confirmation.
        type(change, R.id.et_code, requestCode(change, NEW_PHONE));
        click(change, R.id.tv_sure_change);
        waitForFinish(change);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The same user object is now found under the new phone, and nothing is found under the
        // old one.
        assertSame(user, backend.store().userByPhone(NEW_PHONE));
        assertNull(backend.store().userByPhone(PHONE));

        settle(); // the client keeps a GET's answer for 500 ms; a user takes longer to come back
        centre.resume();
        waitUntil(shows(centre.get(), R.id.tv_userPhone, NEW_PHONE));
    }

    @Test
    public void logOutAndTheUserCentreShowsTheLoggedOutState() throws Exception {
        logIn();
        // Saving the token into shared preferences first makes its clearing on log-out observable
        // below.
        SharedPreferencesUtils.setToken(app, GlobalVar.access_token);
        ActivityController<MineActivity> centre = openUserCentre();
        click(centre.get(), R.id.ll_mine_setting);
        MySettingsActivity settings = start(MySettingsActivity.class, nextScreenIs(MySettingsActivity.class));
        centre.pause();
        click(settings, R.id.btn_exit);
        assertEquals("确定退出吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).getText());
        clickInDialog(R.id.btn_comfirm);
        assertTrue(settings.isFinishing());
        assertEquals("", GlobalVar.access_token);
        assertEquals("", SharedPreferencesUtils.getToken(app));
        // Log-out also empties the token and the cached user list, not only the screen.
        assertTrue(UserList.userArrayList.isEmpty());

        centre.resume();
        // On resume the centre falls back to the log-in label, with the phone hidden.
        assertEquals("登录/注册", text(centre.get(), R.id.tv_user_name));
        assertEquals(View.GONE, centre.get().findViewById(R.id.tv_userPhone).getVisibility());
    }

    @Test
    public void sendAComplaint() throws Exception {
        logIn();
        ComPlainActivity complain = start(ComPlainActivity.class);
        type(complain, R.id.ed_complain, "派单太慢");
        type(complain, R.id.ed_phone_complain, "13700005555");
        click(complain, R.id.tv_commint);
        waitForFinish(complain);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        List<UserApi.Complaint> complaints = backend.store().part(UserApi.Complaints.class).list;
        // Exactly one complaint is stored, tied to the logged-in user, with the typed text and
        // contact phone.
        assertEquals(1, complaints.size());
        assertSame(user, complaints.get(0).user);
        assertEquals("派单太慢", complaints.get(0).content);
        assertEquals("13700005555", complaints.get(0).phone);
    }

    @Test
    public void watermelonCreditOpensAndSkillIsNotOpenYet() throws Exception {
        logIn();
        MineActivity mine = openUserCentre().get();
        // The credit and skill entries are clicked after switching menus, in the menu that holds
        // them.
        switchMenu(mine);
        click(mine, R.id.ll_watermelon_credit);
        start(WatermelonCreditActivity.class, nextScreenIs(WatermelonCreditActivity.class));
        click(mine, R.id.ll_mine_skill);
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChatEntryOpensTheServiceChat() throws Exception {
        MineActivity mine = openUserCentre().get();
        // No log-in comes before this click; the toast text is compared exactly as shown.
        click(mine, R.id.lly_scan);
        assertEquals("聊天：127", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedChangesLeaveTheAccountAsItWas() throws Exception {
        logIn();
        // A second user owns the phone used below, so that change must be refused as already
        // taken.
        backend.store().addUser("13800003333", "other1", "王五");
        ChangePwdActivity password = start(ChangePwdActivity.class);
        type(password, R.id.et_original_pwd, "wrong1");
        type(password, R.id.et_new_pwd, "newpass1");
        click(password, R.id.tv_sure_change);

        ReviseNameActivity name = start(ReviseNameActivity.class);
        // The name field is left empty, and that must be refused.
        click(name, R.id.name_finish);

        ChangePhoneActivity wrongCode = start(ChangePhoneActivity.class);
        String code = requestCode(wrongCode, NEW_PHONE);
        // Types a code that surely differs from the one sent: if it was 000000 the typed one is
        // 111111, otherwise it is 000000.
        type(wrongCode, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        click(wrongCode, R.id.tv_sure_change);
        waitForToast("修改失败");

        ShadowToast.reset();
        ChangePhoneActivity taken = start(ChangePhoneActivity.class);
        type(taken, R.id.et_code, requestCode(taken, "13800003333"));
        click(taken, R.id.tv_sure_change);
        waitForToast("修改失败");
        settle();
        // None of the four attempts changed the account: the old password, the name and the phone
        // all still hold, and no screen finished.
        assertSame(user, backend.store().checkPassword(PHONE, "secret1"));
        assertEquals("用户1111", user.name);
        assertSame(user, backend.store().userByPhone(PHONE));
        assertNull(backend.store().userByPhone(NEW_PHONE));
        assertFalse(password.isFinishing() || name.isFinishing() || wrongCode.isFinishing() || taken.isFinishing());

        ShadowToast.reset();
        GlobalVar.httpUrl = "http://127.0.0.1:1/"; // the network is down
        // The password screen is still open with its wrong old password, so clicking again now
        // fails at the connection and must still report failure.
        click(password, R.id.tv_sure_change);
        waitForToast("修改失败");
    }
}
