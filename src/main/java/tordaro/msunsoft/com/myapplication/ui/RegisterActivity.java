/*
 * Registers an account from a phone number, SMS code and password, then signs the new user in and
 * hands the access token back to the calling screen. Requesting a code starts a 60-second
 * TimeCount that locks tv_get_code, and the server's reply is stored in GlobalVar.token_yanzhengma
 * for register to send as smsToken. A successful registration chains four steps. loginPost stores
 * the OAuth tokens in GlobalVar and shared preferences, getToken fetches chat credentials, and
 * doLogin signs in to the NIM SDK and finishes with RESULT_OK. Each step starts only from the
 * previous step's callback and relies on the globals that step set.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.SharedPreferencesUtils;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_get_code;
    private TextView tv_register;
    private TextView tv_login;
    private TextView tv_agreement;
    private ImageView img_back;
    /**
     * Created in onCreate after init, so tv_get_code already exists whenever onTick or onFinish
     * touch it.
     */
    private TimeCount time;
    private EditText et_account;
    private EditText et_code;
    private EditText et_pwd;
    private Context context;
    /**
     * Holds the pending NIM login future from the latest doLogin call.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        init();
        // 60000 ms in total with a tick every 1000 ms gives roughly one label update per second
        // for a minute.
        time = new TimeCount(60000, 1000);

    }

    /**
     * All five clickable views share this activity's onClick, which dispatches by view id. The
     * three EditTexts are read each time a request is built, not cached.
     */
    public void init() {
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_get_code.setOnClickListener(this);
        tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        tv_agreement = findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        et_account = findViewById(R.id.et_account);
        et_code = findViewById(R.id.et_code);
        et_pwd = findViewById(R.id.et_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(context,RegisterXieXiActivity.class));
                break;
            case R.id.tv_get_code:
                //判断手机号
                if (TextUtils.isEmpty(et_account.getText().toString())) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Utils.isMobileNO(et_account.getText().toString())) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                //获取验证码
                time.start();
                getYanzhengma(et_account.getText().toString());
                break;
            case R.id.tv_login:
                //去登陆
                finish();
                break;
            case R.id.tv_register:
                //判断手机号
                if (TextUtils.isEmpty(et_account.getText().toString())) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText().toString())) {
                    Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                String url = GlobalVar.httpUrl + "uc/register/add";
                register(context, url, new HttpInterFace.HttpCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.e("errors",msg);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Only a body whose success field is true moves on to loginPost. A false
                        // success or an unparsable body stops the chain without a message.
                        try {
                            if (response != null){
                                JSONObject object = new JSONObject(response);
                                boolean success = object.getBoolean("success");
                                if (success){
                                    //创建成功后登录
                                    loginPost();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                break;
        }
    }

    /**
     * 获取验证码
     */
     public void getYanzhengma(String shoujihao) {
        // The phone number is appended directly as the subject query parameter.
        String url = GlobalVar.httpUrl +"vcc/token?sendSms=true&subject="+shoujihao;
        Utils.getNoresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("errors",response);
                if (!TextUtils.isEmpty(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        // Each new request overwrites the stored value, so register always sends
                        // the token from the most recent code request.
                        GlobalVar.token_yanzhengma = object.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Toast.makeText(context,"获取验证码失败"+msg,Toast.LENGTH_LONG).show();
            }
        });
     }


    /**
     * 注册
     */
    public void register(Context context, String url, final HttpInterFace.HttpCallBack onHttpCallBack) {
        // Builds a form-encoded POST by hand with password, phoneNumber, smsCode and smsToken, and
        // sends it on the shared Utils.http client with a 15-second socket timeout. All client
        // events are forwarded to the caller's HttpCallBack.
        LogUtils.i(url);
        LogUtils.i("************");
        RequestParams requestParams = new RequestParams();
        try {
            // The header value is token_type and access_token joined with no separator added here.
            requestParams.addHeader("authorization", GlobalVar.token_type + GlobalVar.access_token);
            requestParams.setHeader("Content-Type","application/x-www-form-urlencoded");
            requestParams.addBodyParameter("password",et_pwd.getText().toString());
            requestParams.addBodyParameter("phoneNumber",et_account.getText().toString());
            requestParams.addBodyParameter("smsCode",et_code.getText().toString());
            requestParams.addBodyParameter("smsToken",GlobalVar.token_yanzhengma);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Utils.http is a shared static client, so this timeout stays set on it for later
        // requests.
        Utils.http.configSoTimeout(15 * 1000);
        Utils.http.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                onHttpCallBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpCallBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpCallBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onHttpCallBack.onFailure(e, s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only the raw body string is passed on; status and headers are dropped.
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);
                onHttpCallBack.onSuccess(result);
            }
        });
    }

    /**
     * 登录
     */

    public void loginPost() {
        // Logs in with the phone number as username and the password just entered. The token
        // endpoint's response drives the rest of the chain; only onFailure shows a toast.
        JSONObject body = new JSONObject();
        try {
            body.put("username", et_account.getText().toString());
            body.put("password", et_pwd.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postNoResult(RegisterActivity.this, GlobalVar.httpUrl + "auth/oauth/token", body.toString(), new HttpInterFace.HttpCallBack() {
                    @Override
                public void onSuccess(String response) {
                        if (!TextUtils.isEmpty(response)){
            try {
                JSONObject object = new JSONObject(response);
                // getString throws if a key is missing. The assignments made before that key stay
                // set, while the later ones, the preference writes and getToken are all skipped.
                GlobalVar.access_token = object.getString("access_token");
                GlobalVar.refresh_token = object.getString("refresh_token");
                GlobalVar.token_type = object.getString("token_type");
                SharedPreferencesUtils.setToken(RegisterActivity.this,object.getString("access_token"));
                SharedPreferencesUtils.setType(RegisterActivity.this,object.getString("token_type"));
                getToken();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onFailure(HttpException e, String msg) {
        Toast.makeText(context,"登录失败:",Toast.LENGTH_LONG).show();
    }
});
    }



    /**
     * 获取chatToken
     */
     public void getToken(){
         // Posts an empty body with the stored token. On success true, chatToken and accid are
         // copied into GlobalVar before doLogin.
         String url = GlobalVar.httpUrl+"chat/chat/getToken";
         Utils.postTokenResult(context, url, "", new HttpInterFace.HttpCallBack() {
             @Override
             public void onSuccess(String response) {
                 try {
                     JSONObject object = new JSONObject(response);
                     boolean success = object.getBoolean("success");
                     if (success){
                         JSONObject object1 = new JSONObject(object.getString("data"));
                         String chatToken = object1.getString("chatToken");
                         String accid = object1.getString("accid");
                         GlobalVar.chatToken = chatToken;
                         GlobalVar.accid = accid;
                         doLogin();
                     }else {
                         // doLogin also runs when success is false or the request fails, using
                         // whatever chat credentials GlobalVar already holds. Only a JSON parse
                         // error stops the chain here.
                         doLogin();
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }

             @Override
             public void onStart() {

             }

             @Override
             public void onLoading(long total, long current, boolean isUploading) {

             }

             @Override
             public void onCancelled() {

             }

             @Override
             public void onFailure(HttpException e, String msg) {
                 doLogin();
             }
         });

     }
    /**
     * 执行登录
     */
    public void doLogin() {

        // 登录
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(GlobalVar.accid, GlobalVar.chatToken));
        // RequestCallbackWrapper delivers every outcome through onResult. code is only logged,
        // then the activity returns RESULT_OK with the access token as the "token" extra and
        // closes.
        loginRequest.setCallback(new RequestCallbackWrapper<LoginInfo>() {

            @Override
            public void onResult(int code, LoginInfo param, Throwable exception) {
                Log.e("errors", "real login, code=" + code);
                Toast.makeText(context,"登录成功",Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("token", GlobalVar.access_token);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    /**
     * Locks tv_get_code during the countdown and restores its normal look when the countdown ends.
     */
    class TimeCount extends CountDownTimer {


        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("NewApi")
        @Override
        public void onTick(long millisUntilFinished) {
            // The lock and the gray styling are re-applied on every tick. The label shows whole
            // seconds left, so 42500 ms shows 42.
            tv_get_code.setClickable(false);
            tv_get_code.setBackground(getResources().getDrawable(R.drawable.gray_bg));
            tv_get_code.setTextColor(getResources().getColor(R.color.black));
            tv_get_code.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }

        @SuppressLint("NewApi")
        @Override
        public void onFinish() {
            // Runs once the full minute has elapsed and restores the clickable state, the
            // background, the white text and the original label.
            tv_get_code.setBackground(getResources().getDrawable(R.drawable.denglu));
            tv_get_code.setClickable(true);
            tv_get_code.setTextColor(getResources().getColor(R.color.white));
            tv_get_code.setText("获取验证码");
        }
    }
}
