/*
 * Lets the user withdraw part or all of the balance passed in the "num" intent extra. The balance
 * label and the withdraw-all button both read that extra. The clear icon empties the field, and
 * confirm calls WithDraw only when the field has text. WithDraw posts constant order fields plus
 * the parsed amount to pay/tx/payToUser. A true success flag in the reply shows a wait-for-review
 * toast and closes the screen; otherwise the server's msg is shown and the screen stays open.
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

/***
 * 提现界面
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_available_balance;
    private EditText et_cash;
    private TextView  tv_withdraw_all;
    private TextView tv_sure_withdraw;
    private ImageView img_clear_cash;
    private Context context;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        context=WithdrawActivity.this;
        et_cash=findViewById(R.id.et_cash);
        iv_back=findViewById(R.id.iv_back) ;
        img_clear_cash=findViewById(R.id.img_clear_cash);
        tv_available_balance=findViewById(R.id.tv_available_balance);
        // When the extra is absent, getStringExtra gives null and the concatenation displays
        // "null".
        tv_available_balance.setText("可用余额："+getIntent().getStringExtra("num"));
        tv_withdraw_all=findViewById(R.id.tv_withdraw_all) ;
        tv_sure_withdraw=findViewById(R.id.tv_sure_withdraw);
        iv_back.setOnClickListener(this);
        img_clear_cash.setOnClickListener(this);
        tv_withdraw_all.setOnClickListener(this);
        tv_sure_withdraw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_withdraw_all://全部提现
                // Copies the balance text exactly as passed. It reaches the server only if
                // Double.parseDouble accepts it: "100.00" is sent as 100.0, while text with a
                // currency sign ends in the NumberFormatException toast.
                et_cash.setText(getIntent().getStringExtra("num"));
                break;
            case R.id.tv_sure_withdraw://确认提现
                // Only emptiness is checked here. The numeric check happens inside WithDraw.
                if(TextUtils.isEmpty(et_cash.getText().toString())){
                    Toast.makeText(context,"请输入提现金额",Toast.LENGTH_LONG).show();
                }else{
                    WithDraw();
                }
                break;
            case R.id.img_clear_cash:
                et_cash.setText("");
                break;
        }

    }
    public void WithDraw(){
        String url = GlobalVar.httpUrl + "pay/tx/payToUser";
        JSONObject json = new JSONObject();
        try {
            // out_trade_no, subject, method, type and orderType are the same constant strings on
            // every request, so only total_amount varies.
            json.put("out_trade_no", "0");
            json.put("subject", "提现");
            // Sent as a JSON number, so "12.5" becomes 12.5. Text that Double.parseDouble rejects
            // (such as ".") asks for the amount again and sends nothing.
            json.put("total_amount",  Double.parseDouble(et_cash.getText().toString()));
            json.put("method", "01");
            json.put("type", "02");
            json.put("orderType", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Toast.makeText(context,"请输入提现金额",Toast.LENGTH_LONG).show();
            return;
        }
        Utils.postTokenResult(context, url, json.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                // A null reply is ignored. Malformed JSON, or a missing success or msg key, is
                // only logged and shows nothing to the user.
                if(s!=null){
                   try {
                       JSONObject object=new JSONObject(s);
                       if(object.getBoolean("success")){
                           Toast.makeText(context,"操作成功，请等待审核",Toast.LENGTH_LONG).show();
                           // The screen closes only on success. On a refusal the entered amount
                           // stays in the field so it can be sent again.
                           finish();
                       }else {
                           Toast.makeText(context,object.getString("msg"),Toast.LENGTH_LONG).show();
                       }

                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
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
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
