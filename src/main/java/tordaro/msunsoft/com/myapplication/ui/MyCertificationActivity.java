/*
 * Authentication screen with two ViewPager pages: the personal fragment at index 0 and the
 * enterprise fragment at index 1. The two radio buttons and the pager are kept in step. A button
 * click selects its page, and a page change checks the matching button and sets person_msunsoft to
 * the matching text. The avatar comes from GlobalVar.avatar through Utils.makePictures.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.Fragment.MusnsoftAuthenFragment;
import tordaro.msunsoft.com.myapplication.Fragment.PersonalAuthenFragment;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.View.ImageViewPlus;

import java.util.ArrayList;
import java.util.List;

public class MyCertificationActivity extends BaseActivity implements View.OnClickListener {

    private Context context;                                //上下文对象
    private RadioButton btn_personal_auth;                  //个人认证
    private RadioButton btn_enterprise_auth;                //企业认证
    private ViewPager viewpager;                            //ViewPager
    /**
     * List order defines the page indexes. onPageSelected and onClick both assume that 0 is
     * personal and 1 is enterprise.
     */
    private List<Fragment> fragmentList;                    //Fragment集合
    private PersonalAuthenFragment personalAuthenFragment;  //个人Fragment对象
    private MusnsoftAuthenFragment musnsoftAuthenFragment;  //企业Fragment对象
    private ImageViewPlus im_renzheng;
    private TextView person_msunsoft;
    private ImageView iv_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_certification);
        context = this;
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        //初始化集合
        fragmentList = new ArrayList<Fragment>();
        musnsoftAuthenFragment = new MusnsoftAuthenFragment();
        personalAuthenFragment = new PersonalAuthenFragment();
        //添加到集合
        fragmentList.add(personalAuthenFragment);
        fragmentList.add(musnsoftAuthenFragment);
        im_renzheng = findViewById(R.id.im_renzheng);
        Utils.makePictures(GlobalVar.avatar, im_renzheng);//显示头像
        // Runs after fragmentList is filled, because the pager adapter created in init reads it.
        init();
    }

    public void init() {
        person_msunsoft = findViewById(R.id.person_msunsoft);
        person_msunsoft.setOnClickListener(this);
        //个人认证
        btn_personal_auth = findViewById(R.id.btn_personal_auth);
        btn_personal_auth.setOnClickListener(this);
        //企业认证
        btn_enterprise_auth = findViewById(R.id.btn_enterprise_auth);
        btn_enterprise_auth.setOnClickListener(this);

        viewpager = findViewById(R.id.viewpager);
        viewpager.setOnClickListener(this);
        //设置适配器
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The same two fragment instances built in onCreate are returned for their
                // positions.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // The page-change listener is registered after this call, so this initial selection does
        // not update the buttons or the text.
        viewpager.setCurrentItem(0);//默认显示个人认证
        //设置页面切换监听事件
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the enterprise page; with two fragments,
                // that can only be index 1.
                if (position == 0) {
                    btn_personal_auth.setChecked(true);
                    btn_enterprise_auth.setChecked(false);
                    person_msunsoft.setText("完成个人认证");
                } else {
                    btn_personal_auth.setChecked(false);
                    btn_enterprise_auth.setChecked(true);
                    person_msunsoft.setText("完成企业认证");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_personal_auth://个人认证
                viewpager.setCurrentItem(0);
                // Also set here because onPageSelected fires only when the page actually changes,
                // for example not when page 0 is already showing.
                person_msunsoft.setText("完成个人认证");
                break;
            case R.id.btn_enterprise_auth://企业认证
                viewpager.setCurrentItem(1);
                person_msunsoft.setText("完成企业认证");
                break;
            case R.id.iv_back://退出
                finish();
                break;
        }
    }

}
