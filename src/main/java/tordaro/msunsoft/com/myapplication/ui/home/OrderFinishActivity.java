/*
 * A payment-complete screen shows the paid amount from the "money" extra with a "¥" prefix, for
 * example "12.50" shown as "¥12.50". The screen closes when the finish button is tapped.
 */
package tordaro.msunsoft.com.myapplication.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

public class OrderFinishActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_orderPay_finish;
    private TextView orderMoney;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderfinish);
        init();
    }
    private void  init(){
        orderMoney = findViewById(R.id.orderMoney);

        tv_orderPay_finish = findViewById(R.id.tv_orderPay_finish);
        tv_orderPay_finish.setOnClickListener(this);
        orderMoney.setText("¥"+getIntent().getStringExtra("money"));
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.tv_orderPay_finish:
                // OrderPay finishes itself right after starting this screen, so closing here does
                // not return to the payment page.
                finish();

        }

    }
}
