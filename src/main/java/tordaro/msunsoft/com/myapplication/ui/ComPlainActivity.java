/*
 * A complaint and suggestion form. Back closes the screen; submit requires both the content and
 * the phone fields to be filled, then posts a JSON body with content and phone through
 * Utils.postTokenResult to the complaint add endpoint. A reply whose success flag is true shows
 * 投诉成功 and closes the screen.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
 * 投诉建议
 */

public class ComPlainActivity extends BaseActivity {
    /**
     * Holds the activity itself for toasts raised inside the anonymous listeners and callbacks.
     */
    private Context context;
    private ImageView iv_back;
    private EditText ed_complain, ed_phone_complain;
    private TextView tv_commint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        context = this;
        ed_complain = findViewById(R.id.ed_complain);
        ed_phone_complain = findViewById(R.id.ed_phone_complain);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComPlainActivity.this.finish();
            }
        });
        tv_commint = findViewById(R.id.tv_commint);
        tv_commint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(ed_complain.getText().toString())) {
                    Toast.makeText(context, "请输入建议内容", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(ed_phone_complain.getText().toString())) {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show();
                } else {
                    complain();
                }
            }
        });
    }

    /**
     * 提交数据
     */
    public void complain() {
        String url = GlobalVar.httpUrl + "common/complaint/add";
        // A failed put is only printed; the request still goes out with whatever fields were
        // added.
        JSONObject object = new JSONObject();
        try {
            object.put("content", ed_complain.getText().toString());
            object.put("phone", ed_phone_complain.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request helper is given the stored context, which is this activity.
        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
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
                try {
                    if (result != null) {
                        JSONObject object = new JSONObject(result);
                        // A false success flag, a null body or unreadable JSON leaves the form
                        // open with no message.
                        if (object.getBoolean("success")) {
                            Toast.makeText(context, "投诉成功", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure is ignored; the user sees no message and the form stays filled in.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
}
