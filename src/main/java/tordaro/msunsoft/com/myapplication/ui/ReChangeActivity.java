/*
 * Collects a top-up amount, then shows a full-screen bottom popup where the user picks one of two
 * payment routes and confirms. Pressing btn_recharge opens the popup only when ed_num is
 * non-empty. In the popup, tv_query reads wxOrZhifubao, which the two option rows set, and calls
 * either aliAppPay or WeiPay; both post a JSON order built from the same amount. The aliAppPay
 * route asks the server for an order string, runs the Alipay PayTask on a worker thread and hands
 * the result map back to mHandler on the main thread. mHandler shows a toast and, on the success
 * status, opens OrderFinishActivity and closes this screen.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.Utils.WxPay;
import tordaro.msunsoft.com.myapplication.ui.home.OrderFinishActivity;
import tordaro.msunsoft.com.myapplication.ui.home.data.PayResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额充值
 */

public class ReChangeActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_recharge;//充值
    private EditText ed_num;//充值金额
    private Context context;


    /**
     * These are the message codes a worker thread posts to mHandler. Within this class, only
     * SDK_PAY_FLAG is ever sent or handled.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    //充值弹窗
    private PopupWindow popupWindow;
    private View contentView;
    //0 支付宝；1微信支付
    private int wxOrZhifubao = 0;//支付平台 0支付宝
    private String callback = "";
    private ImageView iv_back;//返回
    private LinearLayout zhifubao;//支付宝
    private LinearLayout weixin;//微信


    private TextView tv_query;//支付
    private TextView tv_cancel;//取消

    private ImageView im_duigou;
    private ImageView im_wei_duigou;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that PayTask.payV2 returns in aliAppPay. The cast is
                    // unchecked because Message.obj is typed as Object.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        String total_amount = null;
                        if (resultInfo != null) {
                            //获取总金额，支付单号
                            try {
                                // The outer JSON holds alipay_trade_app_pay_response as a nested
                                // value, which is re-parsed. trade_no is read and discarded, but a
                                // missing trade_no key still throws, so total_amount is then never
                                // read.
                                JSONObject object = new JSONObject(resultInfo);
                                JSONObject alipay_trade_app_pay_response = new JSONObject(object.getString("alipay_trade_app_pay_response"));
                                alipay_trade_app_pay_response.getString("trade_no");
                                total_amount = alipay_trade_app_pay_response.getString("total_amount");
                            } catch (JSONException e) {
                                // A parse failure is only logged; the toast and navigation below
                                // still run.
                                e.printStackTrace();
                            }
                        }
                            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();

                            // OrderFinishActivity gets the amount as the string extra "money".
                            // This activity then finishes, so Back does not return to the top-up
                            // form.
                            Intent intent = new Intent(context, OrderFinishActivity.class);
                            intent.putExtra("money", String.valueOf(total_amount));
                            startActivity(intent);
                            finish();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = ReChangeActivity.this;
        iv_back = findViewById(R.id.iv_back);

        ed_num=findViewById(R.id.ed_num);

        btn_recharge = findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The popup and its listeners are built once here, so the selected route in wxOrZhifubao
        // carries over between show and dismiss cycles.
        initPopupWindow();
    }

    // 初始化PopupWindow
    private void initPopupWindow() {
        // 加载弹出框的布局
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_chongzhi, null, false);


        // 给加载的布局设置宽高
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // PopupWindow needs a background drawable before outside touches can dismiss it on older
        // platform releases, so an empty BitmapDrawable is supplied.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置外部是否能被点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_query = contentView.findViewById(R.id.tv_query);
        zhifubao = contentView.findViewById(R.id.zhifubao);
        weixin = contentView.findViewById(R.id.weixin);

        im_duigou = contentView.findViewById(R.id.im_duigou);
        im_wei_duigou = contentView.findViewById(R.id.im_wei_duigou);
        // Each option row sets wxOrZhifubao and flips the two check marks, so exactly one of them
        // is visible after any tap.
        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxOrZhifubao = 0;
                im_duigou.setVisibility(View.VISIBLE);
                im_wei_duigou.setVisibility(View.GONE);
            }
        });
        //选择微信
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxOrZhifubao = 1;
                im_duigou.setVisibility(View.GONE);
                im_wei_duigou.setVisibility(View.VISIBLE);

            }
        });
        //支付
        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 0 goes to WeiPay. The popup is not dismissed here and stays
                // on screen while the order request runs.
                if (wxOrZhifubao == 0) {
                    aliAppPay();
                } else {
                    WeiPay();
                }
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    // 显示PopupWindow
    private void showPopWindow() {
        // Anchoring to the decor view with Gravity.BOTTOM and zero offsets lays the match-parent
        // popup over the whole window.
        View rootview = getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                // Only an empty field is rejected here. Any other text is sent verbatim as
                // total_amount by both pay methods.
                if (TextUtils.isEmpty(ed_num.getText().toString())){
                    Toast.makeText(context,"金额不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                showPopWindow();
                break;
        }
    }
    /**
     * 创建微信支付
     */
    public void WeiPay() {
        // Builds the same body as aliAppPay except that method is "03" instead of "01". Sending
        // the request and any later payment step are left entirely to WxPay.wxPay, which receives
        // both the activity and the context.
        String url =GlobalVar.httpUrl +"pay/wxpay/createOrder";
        Log.e("errors","走微信");
        JSONObject object = new JSONObject();
        try {
            object.put("out_trade_no","0");
            object.put("subject","余额充值");
            object.put("total_amount", ed_num.getText().toString());
            object.put("method","03");
            object.put("type","06");
            object.put("orderType","0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        WxPay.wxPay(this,context,url,object.toString());
    }


    /**
     * 创建阿里支付
     */
    public void aliAppPay() {
        // Posts the order body through Utils.postTokenResult. A successful response carries
        // orderStr inside its data field, and that string is the input PayTask.payV2 takes.
        String url = GlobalVar.httpUrl +"pay/alipay/createOrder";
        JSONObject object = new JSONObject();
        try {
            object.put("out_trade_no","0");
            object.put("subject","余额充值");
            object.put("total_amount",ed_num.getText().toString());
            object.put("method","01");
            object.put("type","06");
            object.put("orderType","0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("errors",response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getString followed by a re-parse accepts data whether the server sends it as
                    // a nested object or as a JSON string.
                    JSONObject data = new JSONObject(object.getString("data"));
                    final String orderInfo = data.getString("orderStr");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // payV2 blocks until the payment flow returns, so it must run off the
                            // main thread; that is why it sits inside this Runnable.
                            PayTask alipay = new PayTask(ReChangeActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            // The result goes to mHandler instead of being handled here, because
                            // the UI calls that react to it must run on the main thread.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中发起支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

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

            }
        });

    }
}
