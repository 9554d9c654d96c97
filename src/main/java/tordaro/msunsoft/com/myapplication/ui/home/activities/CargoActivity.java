/*
 * Shows a full-width panel at the bottom of the screen for choosing a cargo insurance option:
 * none, or one of three tiers. The panel also has a tick image for agreeing to the insurance
 * statement. isxuangou holds the chosen tier and circle holds the consent state, and onClick
 * updates both and recolours the labels to show the selection. Confirming returns the chosen
 * label's text to the caller, but a paid tier is blocked until consent is ticked.
 */
package tordaro.msunsoft.com.myapplication.ui.home.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

public class CargoActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private LinearLayout ll_weixuangou, ll_one, ll_five, ll_ten;
    private TextView tv_weixuangou, tv_one, tv_five, tv_ten, tv_cargo, tv_ok, tv_cancel;
    private ImageView im_circle;
    /**
     * 0 means no insurance; otherwise it is 1, 5 or 10 to match the tapped row. tv_ok maps the
     * value back to that row's label.
     */
    private int isxuangou = 0;
    /**
     * 1 while the consent image is ticked, 0 otherwise. It can only be toggled while a tier is
     * selected.
     */
    private int circle = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo);
        context = this;
        Window window = this.getWindow();
        // 全宽显示在屏幕底部
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        init();
    }

    public void init() {
        tv_cargo = findViewById(R.id.tv_cargo);
        tv_cargo.setOnClickListener(this);
        ll_weixuangou = findViewById(R.id.ll_weixuangou);
        ll_weixuangou.setOnClickListener(this);
        tv_weixuangou = findViewById(R.id.tv_weixuangou);
        im_circle = findViewById(R.id.im_circle);
        im_circle.setOnClickListener(this);
        ll_one = findViewById(R.id.ll_one);
        ll_one.setOnClickListener(this);
        tv_one = findViewById(R.id.tv_one);
        ll_five = findViewById(R.id.ll_five);
        ll_five.setOnClickListener(this);
        tv_five = findViewById(R.id.tv_five);
        ll_ten = findViewById(R.id.ll_ten);
        ll_ten.setOnClickListener(this);
        tv_ten = findViewById(R.id.tv_ten);
        tv_ok = findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

    }

    /**
     * Suppresses the lint warning for View.setBackground, which needs API level 16.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_weixuangou:
                isxuangou = 0;
                // Choosing "none" also clears consent, so picking a tier afterwards needs a fresh
                // tick.
                circle = 0;
                im_circle.setBackground(getResources().getDrawable(R.drawable.yuan));
                tv_cargo.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_weixuangou.setTextColor(getResources().getColor(R.color.orange_more));
                tv_one.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_five.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_ten.setTextColor(getResources().getColor(R.color.gray_shen));
                break;
            case R.id.ll_one:
                // Switching between tiers leaves circle as it was, so consent given for tier 1
                // still holds after moving to tier 5.
                isxuangou = 1;
                tv_weixuangou.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_one.setTextColor(getResources().getColor(R.color.orange_more));
                tv_five.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_ten.setTextColor(getResources().getColor(R.color.gray_shen));
                break;
            case R.id.ll_five:
                isxuangou = 5;
                tv_weixuangou.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_one.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_five.setTextColor(getResources().getColor(R.color.orange_more));
                tv_ten.setTextColor(getResources().getColor(R.color.gray_shen));
                break;
            case R.id.ll_ten:
                isxuangou = 10;
                tv_weixuangou.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_one.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_five.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_ten.setTextColor(getResources().getColor(R.color.orange_more));
                break;
            case R.id.tv_cancel:
                // Closes without calling setResult, so the caller gets the default
                // RESULT_CANCELED.
                overridePendingTransition(R.anim.home_anim_bottom_in, R.anim.home_anim_bottom_out);
                finish();
                break;
            case R.id.tv_cargo:
                // The statement screen opens only when a tier is chosen; with "none" the tap does
                // nothing.
                if (isxuangou==0){

                }else {
                    startActivity(new Intent(context,CargoShengmingActivity.class));
                }
                break;
            case R.id.im_circle:
                // With no tier chosen, tapping the tick image changes nothing.
                if (isxuangou==0){

                }else {
                    if (circle == 0) {
                        circle = 1;
                        im_circle.setBackground(getResources().getDrawable(R.drawable.grogo));
                        tv_cargo.setTextColor(getResources().getColor(R.color.orange_more));

                    } else {
                        circle = 0;
                        im_circle.setBackground(getResources().getDrawable(R.drawable.yuan));
                        tv_cargo.setTextColor(getResources().getColor(R.color.gray_shen));
                    }
                }

                break;
            case R.id.tv_ok:
                // Only a paid tier without consent is blocked. "None" goes through whatever circle
                // holds. For example, isxuangou=5 with circle=0 shows the toast, while isxuangou=0
                // returns the none label.
                if (circle == 0&&isxuangou!=0) {
                    Toast.makeText(context,"请先同意保险声明",Toast.LENGTH_LONG).show();
                } else {
                    String cargo_favorite;
                    if (isxuangou==0){
                        cargo_favorite=tv_weixuangou.getText().toString();
                    }else if (isxuangou==1){
                        cargo_favorite=tv_one.getText().toString() ;
                    }else if (isxuangou==5){
                        cargo_favorite=tv_five.getText().toString();
                    }else {
                        cargo_favorite=tv_ten.getText().toString();
                    }
                    Intent intent=new Intent();
                    // The returned value is the label's displayed text, not the numeric tier.
                    intent.putExtra("text",cargo_favorite);
                    setResult(RESULT_OK,intent);
                    overridePendingTransition(R.anim.home_anim_bottom_in, R.anim.home_anim_bottom_out);
                    finish();
                }
                break;
        }
    }

}
