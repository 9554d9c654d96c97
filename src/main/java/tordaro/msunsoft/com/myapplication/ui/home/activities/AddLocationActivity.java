/*
 * Collects a contact name, gender, 11-digit mobile number, door number and a map location, then
 * posts them as a form to the server's address-insert endpoint. Tapping the location field opens
 * SelectLocationActivity. Its result fills mAddLocationBean and sets dizhi. The save button runs
 * save(), which validates the fields and then calls startNetwork with a callback. startNetwork
 * builds the request, sends it through the shared Utils.http client and relays each xUtils event
 * to that callback. On a response whose "success" is true, the screen returns the gender and door
 * number to its caller and finishes.
 */
package tordaro.msunsoft.com.myapplication.ui.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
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
import tordaro.msunsoft.com.myapplication.Utils.ToastUtil;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.Utils.ViewUtil;
import tordaro.msunsoft.com.myapplication.model.SysAddress;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;
import tordaro.msunsoft.com.myapplication.ui.home.data.AddLocationBean;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddLocationActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private AppCompatTextView et_local;
    /**
     * Starts at 0 and becomes 1 once a location comes back from the picker. save() refuses to
     * submit while it is 0, so startNetwork never reads mAddLocationBean before it is set.
     */
    private int dizhi=0;
    private AppCompatEditText mEtName;
    private RadioButton mRbSexMan;
    private RadioButton mRbSexWoman;
    private AppCompatEditText mEtPhone;
    private AppCompatEditText mEtDoor;
    /**
     * Location returned by SelectLocationActivity. startNetwork reads its address, province, city,
     * area, latitude and longitude for the request body.
     */
    private AddLocationBean mAddLocationBean;
    private SysAddress sysAddress;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_add_location);
        context = this;
        initView();
    }


    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mEtName = findViewById(R.id.et_name);
        mRbSexMan = findViewById(R.id.rb_sex_man);
        mRbSexWoman = findViewById(R.id.rb_sex_woman);
        mEtPhone = findViewById(R.id.et_phone);
        et_local=findViewById(R.id.et_local);
        et_local.setOnClickListener(this);
        mEtDoor = findViewById(R.id.et_door);
        findViewById(R.id.btn_save).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.et_local:
                // Request code 222 must match the check in onActivityResult; changing one means
                // changing the other.
                startActivityForResult(new Intent(context,SelectLocationActivity.class),222);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves the previous location and dizhi unchanged.
        if (requestCode == 222 && resultCode == RESULT_OK && data != null) {
            mAddLocationBean = data.getParcelableExtra("tordaro.msunsoft.SLA");
            et_local.setText(mAddLocationBean.getAddress());
            dizhi=1;
        }
    }

    /**
     * Every field check runs even after an earlier one fails, so each bad field gets its own error
     * marker. The checks run in the order door, phone, name, and each failure overwrites etFocus
     * and error, so the last failure wins. For example, with an empty name and a bad phone, the
     * toast asks for the name and focus goes to the name field.
     */
    private void save() {
        String error = null;
        // 重置错误信息
        mEtName.setError(null);
        mEtPhone.setError(null);
        mEtDoor.setError(null);
        // 提取各项内容
        EditText etFocus = null;
        // 门牌号信息
        String doorplate = mEtDoor.getText().toString();
        if (TextUtils.isEmpty(doorplate)) {
            etFocus = mEtDoor;
            error = "请输入门牌号信息";
            mEtDoor.setError(error);
        }


        String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            etFocus = mEtPhone;
            error = "请输入您的手机号";
            mEtPhone.setError(error);
        } else if (!Pattern.matches("^[1]\\d{10}$", phone)) {
            etFocus = mEtPhone;
            error = "请输入正确的手机号";
            mEtPhone.setError(error);
        }
        // 昵称信息
        String name = mEtName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            etFocus = mEtName;
            error = "请输入您的姓名";
            mEtName.setError(error);
        }
        // When no gender is chosen, the gender toast replaces the field-error toast, so at most
        // one toast appears here.
        if (!mRbSexMan.isChecked()&&!mRbSexWoman.isChecked()){
            ToastUtil.shortToast("请选择性别");
        }else {
            if (!TextUtils.isEmpty(error)){
                ToastUtil.shortToast(error);
            }
        }
        // 判断输入
        if (etFocus != null) {
            ViewUtil.requestEditFocus(etFocus);
        }else {
            // Only reached when all three text fields passed; without a gender nothing is sent.
            if (dizhi==0){
                Toast.makeText(context,"请选择地址",Toast.LENGTH_LONG).show();
            }else if (mRbSexMan.isChecked()||mRbSexWoman.isChecked()){
//                提交添加地址信息
                String http_url=GlobalVar.httpUrl+"common/address/insertAddress";
                    // Only onFailure and onSuccess do anything. A failure is only logged, so the
                    // screen stays open with no message to the user.
                    startNetwork(context, http_url, new HttpInterFace.HttpCallBack() {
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
                            public void onFailure(HttpException error, String msg) {
                                Log.e("errors", msg);
                            }

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    if (result != null) {
                                        JSONObject obj = new JSONObject(result);
                                        // getBoolean throws JSONException when "success" is
                                        // missing or not boolean. That exception is caught below
                                        // and printed, leaving the screen open. A false value
                                        // likewise shows nothing.
                                        if(obj.getBoolean("success")){
                                            Toast.makeText(context,"添加成功",Toast.LENGTH_LONG).show();
                                            Intent intent=new Intent();
                                            // Gender goes to the server and back to the caller
                                            // as text.
                                            if (mRbSexMan.isChecked()){
                                                intent.putExtra("sex","男");
                                            }else {
                                                intent.putExtra("sex","女");
                                            }
                                            intent.putExtra("door",doorplate);
                                            // The caller receives RESULT_OK with "sex" and "door"
                                            // extras. No location data is put in this intent.
                                            setResult(RESULT_OK,intent);
                                            finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                                name,
                                mRbSexMan.isChecked(),
                                phone,
                                doorplate);
            }



        }
    }



    /**
     * Sends the form as a POST. Name, gender, phone and door come in as arguments, but every
     * location field is read from mAddLocationBean, so this may only run after onActivityResult
     * has set it. The outcome is reported only through onHttpBack.
     */
    public void startNetwork(Context context, String httpUrl, HttpInterFace.HttpCallBack onHttpBack, @NonNull String userName, boolean sexIsMan, @NonNull String phoneNumber, @NonNull String doorplate) {
        LogUtils.i(httpUrl);
        LogUtils.i("************");
        RequestParams requestParams = new RequestParams();
        try {
            // The header value is token_type and access_token joined with no separator added here,
            // so any space between them has to come from token_type itself.
            requestParams.addHeader("authorization", GlobalVar.token_type + GlobalVar.access_token);
            requestParams.setHeader("Content-Type", "application/x-www-form-urlencoded");
            requestParams.addBodyParameter("userName", userName);
            requestParams.addBodyParameter("telNumber", phoneNumber);
            requestParams.addBodyParameter("detailInfo", mAddLocationBean.getAddress());
            // The postal and national codes are always sent as empty strings.
            requestParams.addBodyParameter("postalCode", "");
            requestParams.addBodyParameter("nationalCode", "");
            requestParams.addBodyParameter("provinceName", mAddLocationBean.getProvince());
            requestParams.addBodyParameter("cityName",  mAddLocationBean.getCity());
            requestParams.addBodyParameter("countyName", mAddLocationBean.getArea());
            // The coordinates are converted to text with String.valueOf before being sent as form
            // values.
            requestParams.addBodyParameter("latitude", String.valueOf(mAddLocationBean.getLatitude()));
            requestParams.addBodyParameter("longitude", String.valueOf(mAddLocationBean.getLongitude()));
            requestParams.addBodyParameter("number", doorplate);
            requestParams.addBodyParameter("sex", sexIsMan ? "男" : "女");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The 15000 ms socket timeout is configured on the shared Utils.http client itself, not on
        // this one request.
        int timeout = 15000;
        Utils.http.configSoTimeout(timeout);
        Utils.http.send(HttpRequest.HttpMethod.POST,
                httpUrl,
                requestParams,
                new RequestCallBack<String>() {

            // Each library callback is forwarded to onHttpBack. onFailure and onSuccess do not
            // call super.
            @Override
            public void onStart() {
                   onHttpBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onHttpBack.onFailure(e, s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw body is logged and then passed on unchanged; parsing it is left to the
                // caller's onSuccess.
                String json = responseInfo.result;
                {
                    LogUtils.i("************");
                    LogUtils.i(json);
                    onHttpBack.onSuccess(json);
                }

            }
        });

    }

    /**
     * Returns a colour resource id, not a colour value, for BaseActivity to apply to the status
     * bar.
     */
    @Override
    protected int obtainStatusBarColor() {
        return R.color.white;
    }
}
