/*
 * Static agreement screen: onCreate only inflates activity_register_xiexi and makes the back arrow
 * call finish, so closing it returns to the screen that started it with no result set.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import tordaro.msunsoft.com.myapplication.R;

/***
 * 用户协议界面. Opened from the agreement link of RegisterActivity; the text is in the layout.
 */
public class RegisterXieXiActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_xiexi);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
