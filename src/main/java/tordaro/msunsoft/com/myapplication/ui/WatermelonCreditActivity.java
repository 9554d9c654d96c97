/*
 * Shows the credit screen by loading activity_watermelon_credit, with no behaviour of its own.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import tordaro.msunsoft.com.myapplication.R;

/***
 * 西瓜信用界面
 */
public class WatermelonCreditActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermelon_credit);
    }
}
