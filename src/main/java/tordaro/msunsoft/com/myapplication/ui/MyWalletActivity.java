/*
 * Shows the user's wallet balance and opens the related screens. init first fills the balance from
 * the first user in UserList.run() when that list is not empty. Each onResume then calls
 * getuserInfoInter, which fetches the current user and writes the same two text views again. Taps
 * either finish the activity or start the withdraw, recharge or flow-details activity. The
 * withdraw screen gets the displayed balance text as its "num" extra.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.model.User;
import tordaro.msunsoft.com.myapplication.model.UserList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView iv_back;
    private LinearLayout lly_recharge, lly_withdrawal, lly_water_subsidiary;
    private TextView yuesum,nowNum;
    private String num;
    /**
     * Filled when the activity object is built and read only in init, so the server reply is the
     * only later source of the balance.
     */
    private ArrayList<User> userArrayList = UserList.run();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        context = this;
        init();
    }

    public void init() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lly_withdrawal = findViewById(R.id.lly_withdrawal);
        lly_withdrawal.setOnClickListener(this);
        lly_recharge = findViewById(R.id.lly_recharge);
        lly_recharge.setOnClickListener(this);
        lly_water_subsidiary = findViewById(R.id.lly_water_subsidiary);
        lly_water_subsidiary.setOnClickListener(this);
        yuesum = findViewById(R.id.yuesum);
        nowNum = findViewById(R.id.nowNum);
        // Only the first user's balance is used. With an empty list both views keep their layout
        // text until getuserInfoInter succeeds.
        if (userArrayList.size() != 0) {
            num = Utils.doubleTransform(userArrayList.get(0).getBalance());
            yuesum.setText(num);
            nowNum.setText("当前可提现余额" + num + "元");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only the first, so the balance is fetched again
        // after the recharge or withdraw screen closes.
        getuserInfoInter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lly_withdrawal:
                Intent intent = new Intent(context, WithdrawActivity.class);
                // Passes the formatted text shown in yuesum, not a number. Before any data
                // arrives, this is whatever text the layout holds.
                intent.putExtra("num",yuesum.getText().toString());
                context.startActivity(intent);
                break;
            case R.id.lly_recharge:
                startActivity(new Intent(MyWalletActivity.this, ReChangeActivity.class));
                break;
            case R.id.lly_water_subsidiary:
                startActivity(new Intent(MyWalletActivity.this, FlowDetailsActivity.class));
                break;

        }
    }

    /**
     * 获取用户信息
     */
    public void getuserInfoInter() {
        String url = GlobalVar.httpUrl + "uc/users/current";
        // The reply must be JSON whose "data" field holds a numeric "balance". A JSONException is
        // printed and leaves both views as they were.
        Utils.getTokenresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // "data" is read as a string and parsed a second time to get the inner
                        // object.
                        JSONObject data = new JSONObject(obj.getString("data"));
                        // Both views use Utils.doubleTransform, so they match the format used in
                        // init.
                        yuesum.setText(Utils.doubleTransform(data.getDouble("balance")));
                        nowNum.setText("当前可提现余额"+Utils.doubleTransform(data.getDouble("balance"))+"元");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException ex, String strMsg) {
                Log.e("errors", ex + "信息：" + strMsg);
                // Only a refused token (401, as for an expired one) clears the shared access token,
                // so later requests that use GlobalVar.access_token carry an empty token.
                if (ex.getExceptionCode() == 401) {
                    GlobalVar.access_token = "";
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
    }

}
