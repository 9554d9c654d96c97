/*
 * Lets the user change the account password. The back button closes the screen; confirm checks
 * that both fields are filled, then posts a JSON body with oldPassword and password through
 * Utils.postTokenResult to the updatePassword endpoint.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private EditText et_original_pwd, et_new_pwd;      //输入的原密码和新密码
    private TextView tv_sure_change;   //确定按钮

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        iv_back = findViewById(R.id.iv_back);
        et_original_pwd = findViewById(R.id.et_original_pwd);
        et_new_pwd = findViewById(R.id.et_new_pwd);
        tv_sure_change = findViewById(R.id.tv_sure_change);
        iv_back.setOnClickListener(this);
        tv_sure_change.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure_change:
                // Only emptiness is checked; the two passwords are not compared and no length rule
                // is applied here.
                if (TextUtils.isEmpty(et_original_pwd.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(et_new_pwd.getText().toString())) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                } else {
                    changePw();
                }
                break;
        }
    }

    /**
     * 更改密码
     */
    public void changePw() {
        String url = GlobalVar.httpUrl + "uc/users/updatePassword";
        // The body is sent as a JSON string; if a put fails the error is only printed and the
        // request goes out with whatever fields were added.
        JSONObject object = new JSONObject();
        try {
            object.put("oldPassword", et_original_pwd.getText().toString());
            object.put("password", et_new_pwd.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The activity itself is passed as the context for the request helper.
        Utils.postTokenResult(this, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            // The response is only logged; the screen stays open and the user sees no success or
            // refusal message. A failed request says 修改失败.
            @Override
            public void onSuccess(String result) {
                Log.e("errors", result);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The library's message is logged before the toast; the screen stays open after a
                // failure.
                Log.e("errors", msg);
                Toast.makeText(ChangePwdActivity.this, "修改失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
