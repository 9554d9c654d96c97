/*
 * onCreate only inflates activity_cargo_shengming and makes the back arrow call finish; the screen
 * reads no Intent extras and sets no result, so nothing flows back to the screen that opened it.
 */
package tordaro.msunsoft.com.myapplication.ui.home.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

/**
 * Insurance statement that CargoActivity links to (tv_cargo): what its choices (不购买, 1元, 5元,
 * 10元) mean. Text only; back closes it.
 */
public class CargoShengmingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_shengming);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
