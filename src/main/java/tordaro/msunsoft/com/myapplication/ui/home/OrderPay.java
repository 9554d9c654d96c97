/*
 * A payment screen shows the amount (from the "salary" extra) and the order number (from the "id"
 * extra), and lets the user choose between two methods through wxOrZhifubao. Pressing next posts a
 * JSON order to the backend. For method 0, the server's "orderStr" is passed to the Alipay SDK's
 * PayTask on a worker thread. The result then travels through mHandler back to the main thread,
 * where status "9000" opens OrderFinishActivity with the paid amount and this screen finishes. For
 * method 1, the whole request and payment launch are handed to WxPay.wxPay.
 */
package tordaro.msunsoft.com.myapplication.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.Utils.WxPay;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;
import tordaro.msunsoft.com.myapplication.ui.home.data.PayResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPay extends BaseActivity implements View.OnClickListener{

    private TextView btn_next;

    private Context context;
    private LinearLayout zhifubao;
    private LinearLayout weixin;
    private LinearLayout zhifuduigou;
    private LinearLayout weixinduigou;

    private TextView sum;
    private TextView tv_cord;
    /**
     * 0 selects aliAppPay and 1 selects WeiPay. Because the default is 0, pressing next without
     * choosing takes the aliAppPay path.
     */
    private int wxOrZhifubao = 0;
    private String callback = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpay);
        context = this;
        init();
    }

    public void init(){
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_cord = findViewById(R.id.tv_cord);
        sum = findViewById(R.id.sum);
        zhifubao = findViewById(R.id.zhifubao);
        zhifubao.setOnClickListener(this);
        weixin = findViewById(R.id.weixin);
        weixin.setOnClickListener(this);
        zhifuduigou = findViewById(R.id.zhifuduigou);
        weixinduigou = findViewById(R.id.weixinduigou);

        // Both values are read back from these TextViews when the request body is built, so the
        // body carries whatever is displayed.
        sum.setText(getIntent().getStringExtra("salary"));
        tv_cord.setText(getIntent().getStringExtra("id"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.zhifubao:
                // Each choice sets the flag and shows its own check mark while hiding the other,
                // so at most one check mark is visible after a tap.
                wxOrZhifubao = 0;
                zhifuduigou.setVisibility(View.VISIBLE);
                weixinduigou.setVisibility(View.GONE);
                break;
            case R.id.weixin:
                zhifuduigou.setVisibility(View.GONE);
                weixinduigou.setVisibility(View.VISIBLE);
                wxOrZhifubao = 1;
                break;
            case R.id.btn_next:
                // Any value other than 0 takes the WeiPay path.
                if(wxOrZhifubao==0){
                    aliAppPay();
                }else{
                    WeiPay();
                }

        }

    }
    public void WeiPay(){
        //微信支付
        String Http = GlobalVar.httpUrl+ "pay/wxpay/createOrder";

        Log.e("errors","走微信");
        // The body matches aliAppPay's except that "method" is "03" instead of "01". If a put
        // throws, the trace is printed and the request is still sent with the fields added so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("out_trade_no",tv_cord.getText().toString());
            jsonObject.put("subject","薪资结算");
            jsonObject.put("total_amount",sum.getText().toString());
            jsonObject.put("method","03");
            jsonObject.put("type","01");
            jsonObject.put("orderType",getIntent().getStringExtra("orderType"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Sending the request and launching the payment are left entirely to WxPay.wxPay. This
        // class handles no result for this path.
        WxPay.wxPay(this,context,Http, jsonObject.toString());

    }

    public  void aliAppPay(){


        //阿里支付
        String Http = GlobalVar.httpUrl+ "pay/alipay/createOrder";
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("out_trade_no",tv_cord.getText().toString());
            jsonObject.put("subject","薪资结算");
            jsonObject.put("total_amount",sum.getText().toString());
            jsonObject.put("method","01");
            jsonObject.put("type","01");
            jsonObject.put("orderType",getIntent().getStringExtra("orderType"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Only onSuccess has a body. The cancel, progress, start and failure callbacks do nothing
        // here.
        Utils.postTokenResult(context, Http, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String Result) {

                Log.e("errors",Result);
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // Expects a "data" entry holding the order. getString returns the text of
                    // either a nested string or an object, so both forms re-parse into dataObject.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data").toString());
                    final String orderInfo = dataObject.getString("orderStr");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 blocks until the payment flow ends, which is why it runs on
                            // its own thread instead of the UI thread.
                            PayTask alipay = new PayTask(OrderPay.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // mHandler is created during construction on the main thread, so
                            // handleMessage, which shows toasts and starts activities, runs there.
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current, boolean isDownloading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException ex, String Msg) {

            }
        });
    }

    private static final int SDK_AUTH_FLAG = 2;
    /**
     * This value tags the message carrying the payV2 result, so handleMessage can recognise it.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SDK_PAY_FLAG: {
                    // Casts back to the Map that the worker thread put into msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String TradeNo ="" ;
                        String PayMoney  = null ;

                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (resultInfo != null) {

                            try {
                                // Expects resultInfo to be JSON with an
                                // "alipay_trade_app_pay_response" object holding trade_no and
                                // total_amount. If parsing fails, PayMoney stays null. TradeNo is
                                // extracted but not forwarded.
                                JSONObject jsonObject = new JSONObject(resultInfo);
                                JSONObject payResponse = new JSONObject(jsonObject.getString("alipay_trade_app_pay_response").toString());
                                TradeNo = payResponse.getString("trade_no");//本次订单交易号
                                PayMoney = payResponse.getString("total_amount");  //订单金额

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Toast.makeText(context,"支付成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,OrderFinishActivity.class);
                        // OrderFinishActivity prefixes this value with "¥". Calling finish
                        // afterwards removes the payment screen, so the back button does not
                        // return to it.
                        intent.putExtra("money",String.valueOf(PayMoney));
                        startActivity(intent);
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）

                        Toast.makeText(context,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    // Every status other than "9000", "8000" included, shows the same failure
                    // toast and leaves the screen open.
                    break;
                }

                default:
                    break;
            }
        }
    };

}
