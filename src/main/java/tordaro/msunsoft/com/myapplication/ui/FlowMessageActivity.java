/*
 * Shows the details of one flow record passed in the launching Intent: serial number, order
 * number, transaction type, amount and time. init reads each extra once and writes it straight
 * into its TextView.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;

public class FlowMessageActivity extends BaseActivity {

    private ImageView iv_name__back;
    private TextView tv_flow, tv_tradeNo, tv_type, tv_num, tv_time;
    private String UserAccNo;
    private String OutOrderNo;
    private String type;
    private double num;
    private String time;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flowmessage);
        init();
    }

    public void init() {
        iv_name__back = findViewById(R.id.iv_name__back);
        iv_name__back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        UserAccNo = getIntent().getStringExtra("UserAccNo");
        OutOrderNo = getIntent().getStringExtra("OutOrderNo");
        type = getIntent().getStringExtra("type");
        // A missing amount extra shows as 0.0.
        num = getIntent().getDoubleExtra("num", 0);
        time = getIntent().getStringExtra("time");
        tv_flow = findViewById(R.id.tv_flow);
        tv_tradeNo = findViewById(R.id.tv_tradeNo);
        tv_type = findViewById(R.id.tv_types);
        tv_num = findViewById(R.id.tv_num);
        tv_time = findViewById(R.id.tv_time);
        tv_flow.setText("流水号：" + UserAccNo);
        tv_tradeNo.setText("订单号：" + OutOrderNo);
        // Type codes "01" to "08" map to these labels: order payment, withdrawal, refund,
        // settlement payment, settlement receipt, balance top-up, scan-code payment and scan-code
        // receipt. Any other value, including a missing extra, leaves tv_types with its layout
        // text. Putting the constant first keeps a null type from throwing.
        if ("01".equals(type))
            tv_type.setText("交易类型：订单支付");
        else if ("02".equals(type))
            tv_type.setText("交易类型：提现");
        else if ("03".equals(type))
            tv_type.setText("交易类型：退款");
        else if ("04".equals(type))
            tv_type.setText("交易类型：结算付费");
        else if ("05".equals(type))
            tv_type.setText("交易类型：结算收款");
        else if ("06".equals(type))
            tv_type.setText("交易类型：余额充值");
        else if ("07".equals(type))
            tv_type.setText("交易类型：扫码付款");
        else if ("08".equals(type))
            tv_type.setText("交易类型：扫码收款");

        // The amount is shown without a label or formatting, so 12.5 shows as "12.5" and 100 as
        // "100.0".
        tv_num.setText(String.valueOf(num));
        tv_time.setText("交易时间：" + time);
    }

}
