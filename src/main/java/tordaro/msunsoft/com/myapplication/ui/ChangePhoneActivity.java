/*
 * Lets a signed-in user move the account to a new phone number in two requests. Tapping the code
 * button checks the typed number, starts a 60-second countdown that locks the button, and asks the
 * server to text a code. The data value in that reply is kept in GlobalVar.token_yanzhengma.
 * Tapping confirm posts the phone, the typed code and that kept value as a form, with the stored
 * token type and access token as the authorization header. A reply whose success flag is true sets
 * GlobalVar.SETTING to 1 and closes the screen.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号的界面
 */

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity itself so the anonymous callbacks below can build toasts with it.
     */
    private Context context;
    private ImageView iv_back;
    private EditText et_phone, et_code;    //分别是输入的新手机号和验证码
    private TextView tv_get_code, tv_sure_change;  //获取验证码和确定按钮
    /**
     * One countdown, created in onCreate and started again on each code request.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        context = this;
        iv_back = findViewById(R.id.iv_back);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_sure_change = findViewById(R.id.tv_sure_change);
        iv_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_sure_change.setOnClickListener(this);
        // 60000 ms in all with 1000 ms ticks: onTick relabels the button about once a second, and
        // onFinish unlocks it after a minute.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:    //点击获取验证码按钮
                // The empty check comes before the format check, so an empty field gets its own
                // message and Utils.isMobileNO only sees non-empty text.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else {
                    if (!Utils.isMobileNO(et_phone.getText().toString())) {
                        Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    } else {
                        // The countdown starts before the request goes out and a failed request
                        // does not stop it, so the button stays locked for the full minute either
                        // way.
                        time.start();
                        getYanzhengma();
                    }
                }
                break;
            case R.id.tv_sure_change: //点击确定更改按钮
                // Confirm checks only that both fields are filled; the number's format is checked
                // only on the code button.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(et_code.getText().toString())) {
                    Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // The confirm request sends GlobalVar.token_yanzhengma, which only
                    // getYanzhengma sets here, so a code has to be requested first for a current
                    // token to go along.
                    changePhone(GlobalVar.httpUrl + "uc/users/changePhone", new HttpInterFace.HttpCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(String result) {
                            // A null body is ignored, and a reply without a boolean success key
                            // throws and is only printed, so in both cases the screen stays open
                            // with no message.
                            if (result != null) {
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(result);
                                    if (object.getBoolean("success")) {
                                        // Marks in shared global state that the number was
                                        // changed, before this screen closes.
                                        GlobalVar.SETTING = 1;
                                        Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        Toast.makeText(context, "修改失败", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Failure is only logged; the user sees no message and stays on the
                            // screen.
                            Log.e("errors", msg);
                        }
                    });
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void getYanzhengma() {
        // The typed number goes into the query string as subject, and sendSms=true asks the server
        // to send the SMS.
        final String url = GlobalVar.httpUrl + "vcc/token?sendSms=true&subject=" + et_phone.getText().toString();
        Utils.getNoresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object1 = null;
                    try {
                        object1 = new JSONObject(result);
                        // Each new request overwrites the value from the one before, so confirm
                        // always sends the token from the latest code request.
                        GlobalVar.token_yanzhengma = object1.getString("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The library's failure message is appended to the toast text.
                Toast.makeText(context, "获取验证码失败" + msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 更改手机号
     */
    public void changePhone(final String url, final HttpInterFace.HttpCallBack onHttpCallBack) {
        // Builds the request here rather than through a Utils helper so the fields can go as a
        // form body with the caller's callback.
        LogUtils.i(url);
        LogUtils.i("************");
        RequestParams params = new RequestParams();
        try {
            // The header value is token_type and access_token joined as they stand; no separator
            // is added here.
            params.addHeader("authorization", GlobalVar.token_type + GlobalVar.access_token);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded");
            params.addBodyParameter("phone", et_phone.getText().toString());
            params.addBodyParameter("code", et_code.getText().toString());
            params.addBodyParameter("token", GlobalVar.token_yanzhengma);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The 15000 ms socket timeout is set on the shared Utils.http client, so it stays in force
        // for later requests made with that client.
        Utils.http.configSoTimeout(15000);
        Utils.http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // Each library event is passed on to the caller's HttpCallBack; onFailure
                        // and onSuccess below pass on without calling super.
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
                    public void onFailure(HttpException error, String msg) {
                        onHttpCallBack.onFailure(error, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // The raw body string is handed on unparsed; reading the success flag is
                        // left to the caller.
                        String result = info.result;
                        LogUtils.i("************");
                        LogUtils.i(result);
                        onHttpCallBack.onSuccess(result);
                    }
                });
    }

    /**
     * 复写倒计时类
     */
    class TimeCount extends CountDownTimer {
        /**
         * Inner class, so its callbacks can reach the activity's tv_get_code and resources
         * directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("NewApi")
        @Override
        public void onFinish() {
            // Puts back the normal background, text colour and label and makes the button
            // clickable again.
            tv_get_code.setBackground(getResources().getDrawable(R.drawable.denglu));
            tv_get_code.setClickable(true);
            tv_get_code.setTextColor(getResources().getColor(R.color.white));
            tv_get_code.setText("获取验证码");
        }

        @SuppressLint("NewApi")
        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is turned off on every tick, so the button stays locked for the whole
            // countdown.
            tv_get_code.setClickable(false);
            tv_get_code.setBackground(getResources().getDrawable(R.drawable.gray_bg));
            tv_get_code.setTextColor(getResources().getColor(R.color.black));
            // Integer division drops the remainder: 45300 ms left shows 重新发送(45s).
            tv_get_code.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
