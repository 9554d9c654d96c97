/*
 * Shows the activity_skill layout; BaseActivity tints the status bar, and keyboard auto-closing
 * stays off since autoCloseInputMethod is never set.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import tordaro.msunsoft.com.myapplication.R;

public class AllSkillActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skill);

    }
}
