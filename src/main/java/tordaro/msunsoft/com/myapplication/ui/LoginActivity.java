/*
 * Handles sign-in in two modes, password or SMS code, switched by the tv_zhanghao and tv_duanxin
 * tabs. Tapping tv_yanzhengma checks the phone number, starts a 60-second resend countdown and
 * requests an SMS; the token it returns is kept in yanzhengma for the code login. Tapping
 * tv_denglu checks that both fields are non-empty, then calls loginPost or loginCodePost. Both
 * post to the same token endpoint, store the returned tokens in GlobalVar and SharedPreferences,
 * and call getToken. getToken fetches chat credentials and calls doLogin for NimUIKit. Every path
 * past the token step ends the activity with RESULT_OK and the access token, and a successful
 * registration result is passed straight back to the caller.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.netease.chat.api.NimUIKit;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.SharedPreferencesUtils;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_phone, ed_password;
    private TextView tv_zhanghao, tv_duanxin, tv_yanzhengma;
    private TextView tv_denglu, chuangjianyonghu;
    private TextView forgetPassword;
    private Context context;
    private ImageView im_back;
    /**
     * Set by the two tab clicks and read only when tv_denglu is tapped.
     */
    private int isloginorCode = 0;// 0:账号，1：短信
    private String password, number;
    private TimeCount time;
    /**
     * Holds the future returned by NimUIKit.login; in this class it is only assigned.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    /**
     * Filled from the "data" field of the vcc/token response. It stays empty until that response
     * arrives, so a code login before then sends an empty sms_token.
     */
    private String yanzhengma = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        init();
        // 60000 ms in total with a tick every 1000 ms gives the 60-second resend countdown that
        // TimeCount shows on tv_yanzhengma.
        time = new TimeCount(60000, 1000);// construct CountDownTimer
        // object
    }

    public void init() {
        im_back = findViewById(R.id.im_back);
        im_back.setOnClickListener(this);
        tv_denglu = findViewById(R.id.tv_denglu);
        tv_denglu.setOnClickListener(this);
        tv_zhanghao = findViewById(R.id.tv_zhanghao);
        tv_zhanghao.setOnClickListener(this);
        tv_duanxin = findViewById(R.id.tv_duanxin);
        tv_duanxin.setOnClickListener(this);
        tv_yanzhengma = findViewById(R.id.tv_yanzhengma);
        tv_yanzhengma.setOnClickListener(this);
        forgetPassword = findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(this);
        chuangjianyonghu = findViewById(R.id.chuangjianyonghu);
        chuangjianyonghu.setOnClickListener(this);
        chuangjianyonghu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ed_password = findViewById(R.id.ed_password);
        ed_phone = findViewById(R.id.ed_phone);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chuangjianyonghu:
                // Request code 1 is the one onActivityResult checks to forward a successful
                // registration.
                startActivityForResult(new Intent(context, RegisterActivity.class), 1);
                break;
            case R.id.forgetPassword:
                startActivity(new Intent(context, FindPwdActivity.class));
                break;
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_denglu:

                number = ed_phone.getText().toString();
                password = ed_password.getText().toString();
                // In SMS mode ed_password holds the code, so this same emptiness check applies to
                // the code.
                if (TextUtils.isEmpty(ed_phone.getText().toString())) {
                    Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(ed_password.getText().toString())) {
                    Toast.makeText(context, "密码不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (isloginorCode == 0) {
                    loginPost();
                } else {
                    loginCodePost(yanzhengma);
                }
                break;
            case R.id.tv_duanxin:
                isloginorCode = 1;
                // From API 21 the theme-aware getDrawable overload is used; older devices use the
                // single-argument one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tv_zhanghao.setBackground(getResources().getDrawable(R.drawable.gray_bg, context.getTheme()));
                    tv_duanxin.setBackground(getResources().getDrawable(R.drawable.dbx, context.getTheme()));
                } else {
                    tv_zhanghao.setBackground(getResources().getDrawable(R.drawable.gray_bg));
                    tv_duanxin.setBackground(getResources().getDrawable(R.drawable.dbx));
                }
                // SMS mode reuses the password field for the code, shows the send-code button and
                // hides the forgot-password and register links.
                ed_password.setHint("验证码");
                tv_yanzhengma.setVisibility(View.VISIBLE);
                forgetPassword.setVisibility(View.GONE);
                chuangjianyonghu.setVisibility(View.GONE);
                break;
            case R.id.tv_yanzhengma:
                number = ed_phone.getText().toString();
                password = ed_password.getText().toString();
                // The number is checked before the countdown starts, so an invalid number does not
                // lock the button for 60 seconds.
                if (!isMobileNO(ed_phone.getText().toString())) {
                    Toast.makeText(context, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The countdown starts before the request is sent and runs whatever the request's
                // outcome.
                time.start();
                sendYanzhengma(ed_phone.getText().toString());
                break;
            case R.id.tv_zhanghao:
                isloginorCode = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tv_zhanghao.setBackground(getResources().getDrawable(R.drawable.dbx, context.getTheme()));
                    tv_duanxin.setBackground(getResources().getDrawable(R.drawable.gray_bg, context.getTheme()));
                } else {
                    tv_zhanghao.setBackground(getResources().getDrawable(R.drawable.dbx));
                    tv_duanxin.setBackground(getResources().getDrawable(R.drawable.gray_bg));
                }
                // Switching back restores the password hint and the links, and hides the send-code
                // button.
                ed_password.setHint("输入密码");
                tv_yanzhengma.setVisibility(View.GONE);
                forgetPassword.setVisibility(View.VISIBLE);
                chuangjianyonghu.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册后已自动登录：结果交给请求登录的页面
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void loginPost() {
        // Both login methods post to this endpoint; only the body differs.
        String url = GlobalVar.httpUrl + "auth/oauth/token";
        JSONObject object = new JSONObject();
        try {
            object.put("username", ed_phone.getText().toString());
            object.put("password", ed_password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.postNoResult(this, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }


            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, "登录失败:", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If any of the three keys is missing, getString throws JSONException.
                        // Nothing after that point runs, so getToken is not called and the
                        // activity stays open. refresh_token is kept only in GlobalVar, while the
                        // access token and type are also persisted.
                        GlobalVar.access_token = jsonObject.getString("access_token");
                        GlobalVar.refresh_token = jsonObject.getString("refresh_token");
                        GlobalVar.token_type = jsonObject.getString("token_type");
                        SharedPreferencesUtils.setToken(context, jsonObject.getString("access_token"));
                        SharedPreferencesUtils.setType(context, jsonObject.getString("token_type"));
                        getToken();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }
        });

    }

    /**
     * vcc_token is the token from sendYanzhengma. The body pairs it with the typed code and
     * auth_type "sms".
     */
    public void loginCodePost(String vcc_token) {
        String url = GlobalVar.httpUrl + "auth/oauth/token";
        JSONObject object = new JSONObject();
        try {
            object.put("username", ed_phone.getText().toString());
            object.put("sms_code", ed_password.getText().toString());
            object.put("sms_token", vcc_token);
            object.put("auth_type", "sms");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.postNoResult(this, url, object.toString(), new HttpInterFace.HttpCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
                Log.e("errors", msg);
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        GlobalVar.access_token = jsonObject.getString("access_token");
                        GlobalVar.refresh_token = jsonObject.getString("refresh_token");
                        GlobalVar.token_type = jsonObject.getString("token_type");
                        SharedPreferencesUtils.setToken(context, jsonObject.getString("access_token"));
                        SharedPreferencesUtils.setType(context, jsonObject.getString("token_type"));
                        getToken();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }
        });

    }

    public void sendYanzhengma(String phone) {
        // The phone number is placed in the query string as entered; the caller has already
        // checked it with isMobileNO, so it holds only digits.
        String url = GlobalVar.httpUrl + "vcc/token?sendSms=true&subject=" + phone;
        Utils.getNoresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The "data" value becomes the sms_token for the next code login; a later
                        // request replaces it.
                        yanzhengma = jsonObject.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * 就是根据规则判断一下11位数字那个
     */
    public static boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits: a 1, a second digit from 3 to 9, and 8 more digits after the
        // third. After "15" the class [^4,\D] allows any digit except 4. For example,
        // "15512345678" matches, while "15412345678" and "12012345678" do not. The pattern is
        // compiled again on every call.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Inner class so that its callbacks can reach tv_yanzhengma. Each tick disables the button,
     * and onFinish enables it again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @SuppressLint("NewApi")
        @Override
        public void onFinish() {// 计时完毕时触发
            // Puts back the button's normal background, white text and label, and makes it
            // clickable once the 60 seconds are over.
            tv_yanzhengma.setBackground(getResources().getDrawable(R.drawable.denglu));
            tv_yanzhengma.setClickable(true);
            tv_yanzhengma.setTextColor(getResources().getColor(R.color.white));
            tv_yanzhengma.setText("获取验证码");
        }

        @SuppressLint("NewApi")
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_yanzhengma.setClickable(false);
            tv_yanzhengma.setBackground(getResources().getDrawable(R.drawable.gray_bg));
            tv_yanzhengma.setTextColor(getResources().getColor(R.color.black));
            // Integer division drops the fraction: 59800 ms remaining shows as 59s.
            tv_yanzhengma.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }

    public void doLogin() {
        // Uses the accid and chatToken that getToken stored in GlobalVar just before calling this.
        loginRequest = NimUIKit.login(new LoginInfo(GlobalVar.accid, GlobalVar.chatToken
        ), new RequestCallback<LoginInfo>() {

            // onSuccess, onFailed and onException all do the same thing: show the toast, return
            // RESULT_OK with the access token as "token", and finish. The caller therefore gets
            // the same result whatever the chat login's outcome.
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("token", GlobalVar.access_token);
                setResult(RESULT_OK, intent);
                LoginActivity.this.finish();
            }

            @Override
            public void onFailed(int i) {
                Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("token", GlobalVar.access_token);
                setResult(RESULT_OK, intent);
                LoginActivity.this.finish();
            }

            @Override
            public void onException(Throwable throwable) {
                Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("token", GlobalVar.access_token);
                setResult(RESULT_OK, intent);
                LoginActivity.this.finish();

            }
        });
    }

    public void getToken() {
        // Posts an empty body; the data sent comes only from what postTokenResult adds.
        String url = GlobalVar.httpUrl + "chat/chat/getToken";
        Utils.postTokenResult(context, url, "", new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            // A failed request here still ends the activity with RESULT_OK and the access token,
            // skipping the chat login.
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("token", GlobalVar.access_token);
                setResult(RESULT_OK, intent);
                LoginActivity.this.finish();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On "success" the chat credentials are stored and doLogin runs. Otherwise the
                    // activity finishes at once with the same result. If the JSON cannot be
                    // parsed, the exception is only printed and the activity stays open.
                    if (jsonObject.getBoolean("success")) {
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        GlobalVar.chatToken = json.getString("chatToken");
                        GlobalVar.accid = json.getString("accid");
                        doLogin();
                    } else {
                        Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.putExtra("token", GlobalVar.access_token);
                        setResult(RESULT_OK, intent);
                        LoginActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

}
