/*
 * Shows figures for the worker fetched from the server and leads on to GrabSheetActivity. onCreate
 * binds the views, then getWorkInfo() fetches the figures once and fills the six text fields. The
 * home image closes the screen, and Grabsheet opens GrabSheetActivity.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GotoOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView im_home;
    private TextView todayMoney, todayGet, onlineTime, creditScore, myscore, tv_finish;

    private Context context;
    private TextView Grabsheet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goorder);
        context = this;
        init();
        getWorkInfo();
    }

    /**
     * 获取今日收入信息
     */
    public void getWorkInfo() {
        // Requests the worker figures through Utils.getTokenresult. Only a response whose
        // "success" is true fills the fields.
        String url = GlobalVar.httpUrl + "order/viewOrderWait/workerInfo";
        Utils.getTokenresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                // The raw response, or "null" when there is none, is logged at error level before
                // parsing.
                Log.e("errors", String.valueOf(result));
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            // "data" is read as a string and parsed again, so it works whether the
                            // server sends an object or a string holding one.
                            JSONObject data = new JSONObject(object.getString("data"));
                            // getDouble throws if a key is missing or not numeric, and the catch
                            // below then skips every later field. For example, without
                            // "creditScore", todayMoney and todayGet are already set while the
                            // credit score, online time, my score and finish fields keep their
                            // layout text. Values show in Double form, so 12 appears as "12.0".
                            String todaymon = String.valueOf(data.getDouble("todayMoney"));
                            if (todaymon != null && !todaymon.equals("null")) {
                                todayMoney.setText(todaymon);
                            }
                            String todayGets = String.valueOf(data.getDouble("todayGet"));
                            if (todayGets != null && !todayGets.equals("null")) {
                                todayGet.setText(todayGets);
                            }
                            String creditScores = String.valueOf(data.getDouble("creditScore"));
                            if (creditScores != null && !creditScores.equals("null")) {
                                creditScore.setText(creditScores);
                            }
                            String onlineTimes = String.valueOf(data.getDouble("onlineTime"));
                            if (onlineTimes != null && !onlineTimes.equals("null")) {
                                onlineTime.setText(onlineTimes);
                            }

                            String myScores = String.valueOf(data.getDouble("myScore"));
                            if (myScores != null && !myScores.equals("null")) {
                                myscore.setText(myScores);
                            }
                            double finishProportion = data.getDouble("finishProportion");
                            // "#.00" always prints two decimals but drops a leading zero: 0.856
                            // shows as ".86" and 1 as "1.00".
                            DecimalFormat decimalFormat=new DecimalFormat("#.00");
                            tv_finish.setText(decimalFormat.format(finishProportion));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String strMsg) {

            }

            @Override
            public void onCancelled() {

            }
        });


    }

    /**
     * Binds the six figure fields and the two clickable views. It must run before getWorkInfo(),
     * whose callback writes into those fields.
     */
    public void init() {
        im_home = findViewById(R.id.im_home);
        im_home.setOnClickListener(this);
        todayMoney = findViewById(R.id.todayMoney);
        todayGet = findViewById(R.id.todayGet);
        onlineTime = findViewById(R.id.onlineTime);
        creditScore = findViewById(R.id.creditScore);
        myscore = findViewById(R.id.myscore);
        tv_finish = findViewById(R.id.tv_finish);
        Grabsheet = findViewById(R.id.Grabsheet);
        Grabsheet.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Home closes this screen. Grabsheet opens GrabSheetActivity on top with no extras and
            // leaves this screen in the back stack.
            case R.id.im_home:
                finish();
                break;
            case R.id.Grabsheet:
                Intent intent = new Intent(context, GrabSheetActivity.class);
                startActivity(intent);
                break;
        }
    }
}
