/*
 * Handles password reset by phone number. Tapping "get code" validates the phone, starts the
 * 60-second TimeCount that locks the button, and calls getYanzhengma, which saves the returned
 * token in GlobalVar.token_yanzhengma. Tapping "verify" checks that the phone, code and password
 * fields are filled, then calls resetPassword, which posts them with that token as a form.
 * resetPassword forwards each xUtils callback to the HttpCallBack it was given. When the server
 * reports success, a toast is shown and the activity closes.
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
 * Password reset by phone number. Requesting a code stores the server's token in
 * GlobalVar.token_yanzhengma. Submitting then sends that token with the phone, the code and the
 * new password.
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView img_back;
    private EditText et_account, et_code, et_pwd;
    private TextView tv_verify, tv_get_code;
    /**
     * Countdown for the get-code button: 60000 ms total with ticks every 1000 ms, created in
     * onCreate and started on each valid code request.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_back_pwd);

        context = FindPwdActivity.this;
        //实例化头部
        img_back = findViewById(R.id.im_back);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_get_code.setOnClickListener(this);
        tv_verify = findViewById(R.id.tv_verify);
        tv_verify.setOnClickListener(this);
        et_account = findViewById(R.id.et_account);
        et_code = findViewById(R.id.et_code);
        et_pwd = findViewById(R.id.et_pwd);

        //验证码倒计时类实例化
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                // The phone is checked for emptiness and then with Utils.isMobileNO. The timer
                // starts only when both checks pass, before the request is sent, whatever the
                // request's outcome.
                if (TextUtils.isEmpty(et_account.getText().toString())) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (!Utils.isMobileNO(et_account.getText().toString())) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                time.start();
                //获取验证码并解析
                getYanzhengma(et_account.getText().toString());
                break;
            case R.id.tv_verify:
                // This branch checks only that the three fields are non-empty; the phone's format
                // is checked only when a code is requested.
                if (TextUtils.isEmpty(et_account.getText().toString())) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (TextUtils.isEmpty(et_code.getText().toString())) {
                    Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }


                //重设密码的请求
                String url = GlobalVar.httpUrl + "uc/users/resetPassword";
                // Passes the token saved by the most recent successful getYanzhengma. The phone
                // number entered now is sent as well.
                resetPassword(GlobalVar.token_yanzhengma, url, new HttpInterFace.HttpCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result);
                                boolean success = jsonObject.getBoolean("success");
                                // When success is false nothing is shown and the page stays open.
                                if (success) {
                                    Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
                                    FindPwdActivity.this.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                break;
        }
    }

    /**
     * Posts the reset as a form. The token comes from the caller, while password, phone and code
     * are read from the fields at call time. Results go to onHttpCallBack.
     */
    public void resetPassword(String token, String url, final HttpInterFace.HttpCallBack onHttpCallBack) {

        LogUtils.i(url);
        LogUtils.i("************");

        RequestParams params = new RequestParams();
        try {
            params.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Each parameter is added as a form body field, matching the Content-Type header set
            // above.
            params.addBodyParameter("token", token);
            params.addBodyParameter("password", et_pwd.getText().toString());
            params.addBodyParameter("phone", et_account.getText().toString());
            params.addBodyParameter("code", et_code.getText().toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // The 15000 ms socket timeout is set on the shared Utils.http client, so it also applies
        // to other requests sent through that client.
        Utils.http.configSoTimeout(15000);
        Utils.http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // onStart, onLoading and onCancelled call both the caller's callback and
                        // the superclass. onFailure and onSuccess only forward to the caller.
                        onHttpCallBack.onStart();
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        onHttpCallBack.onLoading(total, current, isUploading);
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onCancelled() {
                        onHttpCallBack.onCancelled();
                        super.onCancelled();
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        onHttpCallBack.onFailure(error, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // The response body is passed on as raw text; the caller parses the JSON.
                        String result = responseInfo.result;

                        LogUtils.i("************");
                        LogUtils.i(result);
                        onHttpCallBack.onSuccess(result);
                    }

                });
    }



    /**
     * Asks the server to send an SMS code to tel and stores the token it returns. resetPassword
     * later sends that token with the code.
     */
    public void getYanzhengma(String tel) {


        // sendSms=true with the phone as subject; the phone is appended to the URL unencoded.
        String url = GlobalVar.httpUrl + "vcc/token?sendSms=true" + "&subject=" + tel;

        Utils.getNoresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context, "获取验证码失败" + s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String result) {

                Log.e("errors", result);
                // An empty reply, or a reply without "data", leaves the previously stored token in
                // place.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        GlobalVar.token_yanzhengma = new JSONObject(result).getString("data");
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


    // 记时器
    class TimeCount extends CountDownTimer {
        /**
         * millisInFuture is the total duration and countDownInterval the gap between onTick calls,
         * both in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @SuppressLint("NewApi")
        @Override
        public void onTick(long millisUntilFinished) {
            // The button stays unclickable while ticks arrive; only onFinish makes it clickable
            // again.
            tv_get_code.setClickable(false);
            tv_get_code.setBackground(getResources().getDrawable(R.drawable.gray_bg));
            tv_get_code.setTextColor(getResources().getColor(R.color.black));
            // Shows whole seconds left by integer division, e.g. 45500 ms remaining displays
            // "重新发送(45s)".
            tv_get_code.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }

        @SuppressLint("NewApi")
        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button's original look and text so another code can be requested.
            tv_get_code.setBackground(getResources().getDrawable(R.drawable.denglu));
            tv_get_code.setClickable(true);
            tv_get_code.setTextColor(getResources().getColor(R.color.white));
            tv_get_code.setText("获取验证码");
        }
    }

}
