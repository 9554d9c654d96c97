/*
 * Shows the skill tag screen by loading activity_skill, with no behaviour beyond the layout.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import tordaro.msunsoft.com.myapplication.R;

/***
 * 技能标签界面
 */
public class SkillActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill);

    }
}
