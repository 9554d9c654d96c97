/*
 * Shows the price breakdown of one order, with every text value taken from the launching intent's
 * extras, and offers an evaluation button only for finished orders that have not been evaluated.
 * onCreate inflates the layout and calls init. init sets the button's visibility, binds the views,
 * and copies the extras into the text views when the order type or type name is in a known group.
 * A tap on the button opens EvaluationActivity with request code 102. A RESULT_OK reply hides the
 * button, passes RESULT_OK back to this screen's caller and closes this screen.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

/**
 * description：某一类型运单详细报价页面
 */

public class OrderMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tv_zero through tv_four, tv_sum and tv_discrpition only display the extras "zero", "first"
     * to "fourth", "sum" and "dis". Nothing in this class reads them back.
     */
    private TextView tv_first, tv_second, tv_third, tv_four, tv_sum, tv_discrpition,tv_zero;
    private ImageView iv_back;
    private String orderType;
    private Context context;
    private LinearLayout ll_message, ll_call;
    private Button btn_pingjia;
    private String orderTypeName;
    private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_message);
        // Kept so that onClick can build the evaluation intent.
        context = OrderMessageActivity.this;
        init();
    }

    public void init() {
        btn_pingjia = findViewById(R.id.btn_pingjia);
        btn_pingjia.setOnClickListener(this);
        // The button is visible only when "orderstates" is "FINISH" and "states" is "N". Every
        // other combination, "CLOSED" included, hides it. Both extras must be present, because
        // getStringExtra returns null for a missing key and calling equals on null throws.
        if (getIntent().getStringExtra("orderstates").equals("FINISH")) {
            if (getIntent().getStringExtra("states").equals("N")) {
                btn_pingjia.setVisibility(View.VISIBLE);
            } else {
                btn_pingjia.setVisibility(View.GONE);
            }
        } else if (getIntent().getStringExtra("orderstates").equals("CLOSED")) {
            btn_pingjia.setVisibility(View.GONE);
        } else {
            btn_pingjia.setVisibility(View.GONE);
        }
        tv_zero = findViewById(R.id.tv_zero);//第一个产品或者服务的类型
        tv_first = findViewById(R.id.tv_first);
        tv_second = findViewById(R.id.tv_second);
        tv_third = findViewById(R.id.tv_third);
        tv_four = findViewById(R.id.tv_four);
        tv_sum = findViewById(R.id.tv_sum);
        iv_back = findViewById(R.id.iv_back);
        // Closing here sets no result, so the caller gets Android's default RESULT_CANCELED.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_message = findViewById(R.id.ll_message);//发送短信
        ll_message.setOnClickListener(this);
        ll_call = findViewById(R.id.ll_call);//打电话
        ll_call.setOnClickListener(this);
        tv_discrpition = findViewById(R.id.tv_discrpition);//额外备注
        // orderType is tested first. orderTypeName, which is the same "zero" extra, is read only
        // when orderType is neither "WAY_EXPRESS" nor "WAY_BUY", and then it must be non-null.
        orderType = getIntent().getStringExtra("orderType");
        orderTypeName = getIntent().getStringExtra("zero");
        // Every matching branch fills the same seven views from the same extras. If nothing
        // matches, the views keep their layout text.
        if (orderType.equals("WAY_EXPRESS")) {//同城快递
            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("dis"));
        } else if (orderType.equals("WAY_BUY")) {//购物代买
            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("dis"));
        } else if (orderTypeName.equals("水") ||
                orderTypeName.equals("电") ||
                orderTypeName.equals("清洗家电") ||
                orderTypeName.equals("传单") ||
                orderTypeName.equals("打扫卫生") ||
                orderTypeName.equals("服务员") ||
                orderTypeName.equals("商演")) {//生活帮忙
            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("dis"));
        } else if (orderTypeName.equals("电工") || orderTypeName.equals("瓦工")
                || orderTypeName.equals("搬运工") || orderTypeName.equals("木工")
                || orderTypeName.equals("清理工") || orderTypeName.equals("水工")
                || orderTypeName.equals("小工")) {//工程帮忙
            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("dis"));
        }
    }

    //评价完成，finish评论界面的同时finish此界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 is the request code used in onClick, and RESULT_OK means the evaluation was
        // submitted. Any other request or result only reaches super.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // Hides the button before finishing, so it cannot be tapped again while the screen
            // closes.
            btn_pingjia.setVisibility(View.GONE);
            // The empty intent carries no data. The caller learns only that an evaluation
            // finished.
            setResult(RESULT_OK, new Intent());
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pingjia:
                // orderType, orderId and phone are forwarded unchanged from this screen's own
                // intent, and a null phone is forwarded as null.
                Intent intent=new Intent(context, EvaluationActivity.class);
                intent.putExtra("orderType", getIntent().getStringExtra("orderType"));
                intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                // A missing linkman is sent as the literal text "null", so EvaluationActivity
                // always receives that extra.
                if(getIntent().getStringExtra("linkman")!=null){
                    intent.putExtra("linkman", getIntent().getStringExtra("linkman"));
                }else{
                    intent.putExtra("linkman", "null");
                }
                intent.putExtra("phone", getIntent().getStringExtra("phone"));
                // Request code 102 ties the reply to the check in onActivityResult.
                startActivityForResult(intent, 102);
                break;
        }
    }
}
