/*
 * Shows a QR code for receiving money, lets the user set the amount, and saves the code image to
 * the gallery. On start, and after SunActivity returns an amount under request code 88, getCodes
 * posts the current amount in sums to the server. On success it passes the returned msg string to
 * Utils.makePicture with qrcode_img and keeps that string in photoUrl. The save button fetches the
 * image for photoUrl on a worker thread through BitmapTools.returnBitMap, which is given handler.
 * A message with what 0 on that handler then saves photoBitmap. Because sums starts at "0", the
 * first code is requested for amount zero.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Tools.BitmapTools;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.View.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 收款
 * </pre>
 */
public class ScanCodesActivity extends BaseActivity implements View.OnClickListener {
    private TextView make_sun;//制作收款码
    private ImageView iv_back;
    private TextView sum;
    private ImageView qrcode_img;//生成的二维码
    private Context context;
    private String url;
    /**
     * Sent as "amt". It stays "0" until SunActivity returns text, and an empty returned value
     * resets it to "0".
     */
    private String sums = "0";
    private CustomProgressDialog customProgressDialog;
    private Bitmap bitmap;
    private Bitmap photoBitmap;
    /**
     * The msg string from the last successful getCodes reply. It stays empty until then, and while
     * it is empty the save button does nothing.
     */
    public  String photoUrl="";
    /**
     * Builds the saved image name: "jkkj" followed by the current day in yyyy-MM-dd form, so the
     * name changes only once per day.
     */
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
    private TextView save_codes;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        context=ScanCodesActivity.this;
        init();
    }

    /**
     * Looks up views, so it must run after setContentView. It ends by requesting a code for the
     * current sums, which is "0" on first launch.
     */
    public void init() {
        customProgressDialog = CustomProgressDialog.createDialog(context);
        make_sun = findViewById(R.id.make_sun);
        make_sun.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        sum = findViewById(R.id.sum);
        sum.setOnClickListener(this);
        save_codes = findViewById(R.id.save_codes);
        save_codes.setOnClickListener(this);
        qrcode_img = findViewById(R.id.qrcode_img);
        getCodes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 88:
                if (resultCode == RESULT_OK) {
                    //显示填写的金额，并请求接口
                    sum.setVisibility(View.VISIBLE);
                    // The label shows the raw extra, so an empty extra displays only "¥ " while
                    // sums falls back to "0".
                    sum.setText("¥ " + data.getStringExtra("edsum"));
                    if (TextUtils.isEmpty(data.getStringExtra("edsum"))) {
                        sums = "0";
                    } else {
                        sums = data.getStringExtra("edsum");
                    }

                    // Requests a new code for the new amount. The old image stays on screen unless
                    // the new reply succeeds.
                    getCodes();
                }

                break;
        }
    }

    public void getCodes() {
        url = GlobalVar.httpUrl + "pay/QRCode/getQRCode";
        JSONObject json = new JSONObject();
        try {
            json.put("amt", sums);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"amt": sums}, with the amount sent as a JSON string. The dialog shown in
        // onStart is dismissed in both onSuccess and onFailure.
        Utils.postTokenResult(context,url, json.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(context,customProgressDialog);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (customProgressDialog != null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                }
                Log.e("errors", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The data field holds JSON as a string and is parsed again here. It is parsed
                    // before success is checked because the failure branch also reads its msg. Any
                    // JSONException skips the rest, leaving the previous image and photoUrl in
                    // place.
                    JSONObject data=new JSONObject(object.getString("data"));
                    if(object.getBoolean("success")){
                        JSONObject val=new JSONObject(object.getString("data"));
                        Utils.makePicture(val.getString("msg"), bitmap, qrcode_img);
                        photoUrl=val.getString("msg");
                    }else{
                        Toast.makeText(context, data.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (customProgressDialog != null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                }
                Log.e("errors", "失败"+error+msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.save_codes://保存二维码图片
                if(!TextUtils.isEmpty(photoUrl)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the main thread. The result goes into a field that the
                            // handler reads when it saves.
                            photoBitmap = BitmapTools.returnBitMap(photoUrl, handler);
                        }
                    }).start();
                }

                break;
            case R.id.make_sun:
                Intent intent = new Intent(context, SunActivity.class);
                // 88 must match the case in onActivityResult, or the entered amount is never
                // applied.
                startActivityForResult(intent, 88);
                break;
        }


    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main thread.
     * Only what 0 is acted on.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    BitmapTools.saveImageToGallery(context,photoBitmap, "jkkj"+formatter.format(new Date()));
                    break;
            }
        }
    };

}
