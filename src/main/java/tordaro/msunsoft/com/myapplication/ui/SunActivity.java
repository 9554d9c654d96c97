/*
 * Collects an amount for the receiving code and hands it back to the activity that started it. The
 * next button rejects an empty field with a toast and keeps the screen open. Otherwise it returns
 * RESULT_OK with the entered text under "edsum", which ScanCodesActivity reads, and finishes. The
 * text goes back unchanged, with no numeric check.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tordaro.msunsoft.com.myapplication.R;

/**
 * <pre>
 *     desc   : 制作收款码
 * </pre>
 */
public class SunActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_next;
    private ImageView iv_back;
    public EditText ed_sum;
    private Context context;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makesun);
        context=SunActivity.this;
        init();
    }
    public void  init(){
        ed_sum=findViewById(R.id.ed_sum);
        ed_sum.setOnClickListener(this);
        tv_next=findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes without setResult, so the caller gets RESULT_CANCELED and keeps its
                // previous amount.
                finish();
                break;
            case R.id.tv_next:
                // Only emptiness is checked. Text such as " " or "abc" is returned as entered.
                if (TextUtils.isEmpty(ed_sum.getText().toString())) {
                    Toast.makeText(context,"金额不能为空",Toast.LENGTH_LONG).show();
                    return ;
                }
                Intent intent = new Intent();
                intent.putExtra("edsum",ed_sum.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
                break;
        }

    }
}
