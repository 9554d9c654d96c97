/*
 * Drives the account screens against the per-test backend, filling fields and clicking buttons as
 * a user would, then checks the outcome in three places: the backend's Store, GlobalVar with the
 * saved preferences, and the chat log-in recorded by ShadowNIMClient. SMS codes are read back from
 * the store rather than guessed, and the private code fields are watched to know when a code
 * request has answered.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ShadowNIMClient;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.SharedPreferencesUtils;
import tordaro.msunsoft.com.myapplication.ui.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (password and SMS), register and reset a forgotten password, through the screens. */
public class AccountTest extends AppTest {

    /**
     * Eleven digits, the length AppTest.logIn's substring(7) expects.
     */
    private static final String PHONE = "13800001111";

    /** Checks the app is logged in as the user, with the chat log-in made with its chat account. */
    private void assertLoggedInAs(Store.User user, Activity screen) throws Exception {
        // Everything after this assumes the log-in has finished once the screen finishes.
        waitForFinish(screen);
        // The saved token must map back to the very User object the test created.
        assertSame(user, backend.store().userByToken(GlobalVar.access_token));
        assertEquals("Bearer ", GlobalVar.token_type);
        assertEquals(GlobalVar.access_token, SharedPreferencesUtils.getToken(app));
        assertEquals("Bearer ", SharedPreferencesUtils.getType(app));
        // The chat account is "hdd" followed by the user id, e.g. id 5 gives "hdd5".
        assertEquals("hdd" + user.id, GlobalVar.accid);
        assertEquals(GlobalVar.accid, ShadowNIMClient.lastLogin.getAccount());
        assertEquals(GlobalVar.chatToken, ShadowNIMClient.lastLogin.getToken());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The caller receives the token in the "token" extra of the result.
        assertEquals(GlobalVar.access_token, shadowOf(screen).getResultIntent().getStringExtra("token"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        Store.User user = backend.store().addUser(PHONE, "secret1", "张三");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_phone, PHONE);
        type(login, R.id.ed_password, "secret1");
        // The password goes in the body: the server's request log (its stdout) never shows it.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            click(login, R.id.tv_denglu);
            assertLoggedInAs(user, login);
        } finally {
            System.setOut(out);
        }
        // The token endpoint showing in the log proves the request was logged; the password's
        // absence shows it was not in the URL.
        assertTrue(log.toString().contains("/auth/oauth/token"));
        assertFalse(log.toString().contains("secret1"));

        // The next start of the app finds the saved log-in and opens the home screen at once.
        String token = GlobalVar.access_token;
        // Cleared so the start screen has to restore them from saved preferences, which the last
        // assertions check.
        GlobalVar.access_token = "";
        GlobalVar.token_type = "";
        start(StartActivitty.class);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, GlobalVar.access_token);
        assertEquals("Bearer ", GlobalVar.token_type);
    }

    @Test
    public void logInWithAnSmsCode() throws Exception {
        Store.User user = backend.store().addUser("19900001111", "secret1", "张三");
        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_duanxin);
        type(login, R.id.ed_phone, "19900001111");
        click(login, R.id.tv_yanzhengma);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Reads LoginActivity's private yanzhengma field, which becomes non-empty once the
                // code request has answered.
                return !"".equals(ReflectionHelpers.getField(login, "yanzhengma"));
            }
        });
        // The code button switches to a countdown after sending.
        assertTrue(login.<android.widget.TextView>findViewById(R.id.tv_yanzhengma).getText().toString().startsWith("重新发送("));
        type(login, R.id.ed_password, backend.store().lastSmsCode("19900001111"));
        click(login, R.id.tv_denglu);
        assertLoggedInAs(user, login);
    }

    /** Sends a code from a screen's get-code button and waits for the SMS token. */
    private String requestCode(Activity screen, int button) throws Exception {
        click(screen, button);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // AppTest resets token_yanzhengma to "" before each test, so a non-empty value
                // means this test's request has answered.
                return !GlobalVar.token_yanzhengma.isEmpty();
            }
        });
        // Looks the code up by the phone number shown in the screen's account field.
        return backend.store().lastSmsCode(text(screen, R.id.et_account));
    }

    @Test
    public void registerThenLogInAutomatically() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.chuangjianyonghu);
        // The intent is reused to start RegisterActivity, so the result delivered later matches
        // the request the log-in screen made.
        Intent toRegister = nextScreen();
        RegisterActivity register = start(RegisterActivity.class, toRegister);
        click(register, R.id.tv_agreement);
        assertEquals(RegisterXieXiActivity.class.getName(), nextScreen().getComponent().getClassName());

        type(register, R.id.et_account, "16600001111");
        String code = requestCode(register, R.id.tv_get_code);
        type(register, R.id.et_code, code);
        type(register, R.id.et_pwd, "new&pass1");
        click(register, R.id.tv_register);
        waitForFinish(register);
        // The log-in screen hands the auto-login on to the screen that asked for it, as a log-in does.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        // checkPassword returns the matching User, or null for a wrong password.
        assertLoggedInAs(backend.store().checkPassword("16600001111", "new&pass1"), login);
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        Store.User user = backend.store().addUser(PHONE, "oldpass1", "张三");
        FindPwdActivity reset = start(FindPwdActivity.class);
        type(reset, R.id.et_account, PHONE);
        type(reset, R.id.et_code, requestCode(reset, R.id.tv_get_code));
        type(reset, R.id.et_pwd, "newpass1");
        click(reset, R.id.tv_verify);
        waitForFinish(reset);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertSame(user, backend.store().checkPassword(PHONE, "newpass1"));
        assertNull(backend.store().checkPassword(PHONE, "oldpass1"));
    }

    @Test
    public void refusedLogInsKeepTheScreen() throws Exception {
        backend.store().addUser(PHONE, "secret1", "张三");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_phone, PHONE);
        click(login, R.id.tv_denglu);
        // An empty password is refused before any request, so the toast is already shown without
        // waiting.
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.ed_password, "wrong");
        click(login, R.id.tv_denglu);
        waitForToast("登录失败:");

        final LoginActivity sms = start(LoginActivity.class);
        click(sms, R.id.tv_duanxin);
        type(sms, R.id.ed_phone, PHONE);
        click(sms, R.id.tv_yanzhengma);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(ReflectionHelpers.getField(sms, "yanzhengma"));
            }
        });
        // Picks a code other than the one sent: "111111" if the sent code is "000000", otherwise
        // "000000".
        type(sms, R.id.ed_password, "000000".equals(backend.store().lastSmsCode(PHONE)) ? "111111" : "000000");
        click(sms, R.id.tv_denglu);
        waitForToast("登录失败");
        assertFalse(login.isFinishing() || sms.isFinishing());
        // Still the "" AppTest set, so no refused attempt stored a token.
        assertEquals("", GlobalVar.access_token);
    }

    @Test
    public void registeringATakenPhoneOrWithAWrongCodeMakesNoAccount() throws Exception {
        backend.store().addUser(PHONE, "secret1", "张三");
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_account, PHONE);
        String code = requestCode(register, R.id.tv_get_code);
        type(register, R.id.et_code, code);
        type(register, R.id.et_pwd, "other1");
        click(register, R.id.tv_register);

        RegisterActivity second = start(RegisterActivity.class);
        type(second, R.id.et_account, "13800002222");
        // Cleared so the wait below only passes on the second screen's own code request.
        GlobalVar.token_yanzhengma = "";
        click(second, R.id.tv_get_code);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !GlobalVar.token_yanzhengma.isEmpty();
            }
        });
        // Reuses the first phone's code for a different phone, which the server must refuse.
        type(second, R.id.et_code, code);
        type(second, R.id.et_pwd, "other1");
        click(second, R.id.tv_register);
        // Neither refusal changes anything on screen that could be waited on, so this pauses and
        // idles instead.
        settle();
        // Registering the already-taken phone left its password unchanged.
        assertNull(backend.store().checkPassword(PHONE, "other1"));
        assertNull(backend.store().userByPhone("13800002222"));
        assertFalse(register.isFinishing() || second.isFinishing());
    }
}
