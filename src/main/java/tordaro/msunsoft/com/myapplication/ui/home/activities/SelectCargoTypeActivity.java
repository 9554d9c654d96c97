/*
 * Shows a full-width panel pinned to the bottom of the screen. The user picks one cargo type from
 * a three-column grid and a weight on a seek bar, and both go back to the caller. onCreate builds
 * the views and then schedules a delayed load. When the load fires, the type list goes to the
 * adapter, and onNetSuccess hides the loading overlay, enables the seek bar and fills the range
 * labels and hint. Confirming returns the adapter's selection and the displayed weight text;
 * closing or pressing back finishes with a slide-down transition.
 */
package tordaro.msunsoft.com.myapplication.ui.home.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.ToastUtil;
import tordaro.msunsoft.com.myapplication.Utils.ViewUtil;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;
import tordaro.msunsoft.com.myapplication.ui.home.adapter.SelectCargoTypeAdapter;
import tordaro.msunsoft.com.myapplication.ui.home.data.SelectCargoTypeBean;
import tordaro.msunsoft.com.myapplication.ui.home.widget.GridMarginItemDecoration;

import java.util.ArrayList;

/**
 * 选择货物信息
 */
public class SelectCargoTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Hint text under the grid. startNetwork also posts its delayed load on this view, so it must
     * be assigned before startNetwork runs.
     */
    private AppCompatTextView mTvHintInfo;
    /**
     * Shows the chosen weight as text; onConfirm returns this text itself, not the seek bar
     * progress.
     */
    private AppCompatTextView mTvWeightDescription;
    private AppCompatTextView mTvMinWeightChange;
    private AppCompatTextView mTvMaxWeightChange;
    /**
     * Weight selector. It stays disabled from initView until onNetSuccess sets its range and
     * labels.
     */
    private AppCompatSeekBar mSbSelectWeight;
    /**
     * Loading overlay; hideProgressView fades it out once the type list arrives.
     */
    private View mProgressView;
    private SelectCargoTypeAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_cargo_type);

        // Setting the window to full width with bottom gravity makes the activity sit as a bottom
        // panel.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // initView must run first: startNetwork posts on mTvHintInfo and fills mAdapter, and
        // initView assigns both.
        initView();
        startNetwork();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing slide uses the bottom animations; the close button
        // also goes through here.
        overridePendingTransition(R.anim.home_anim_bottom_in, R.anim.home_anim_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close: {
                onBackPressed();
            }
            break;
            case R.id.btn_confirm: {
                onConfirm();
            }
            break;
        }
    }

    private void onConfirm() {
        // A null selection means no grid item is chosen yet, so a toast is shown and the screen
        // stays open.
        SelectCargoTypeBean cargoTypeBean = mAdapter.getCurrentSelected();
        if (cargoTypeBean == null) {
            ToastUtil.shortToast("请选择货物类型");
        } else {
            ToastUtil.shortToast("当前选择" + cargoTypeBean.getTitle());
            Intent data = new Intent();
            data.putExtra("type", cargoTypeBean.getTitle());
            // The weight goes back as the visible label, such as "8公斤" or "小于5公斤", so callers
            // receive a display string, not a number.
            data.putExtra("weight", mTvWeightDescription.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void startNetwork() {
        // The nine types are built locally and delivered after 500 ms through View.postDelayed.
        // The Runnable runs on the main thread, so it can touch the adapter and views directly.
        mTvHintInfo.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<SelectCargoTypeBean> data = new ArrayList<>();
                data.add(new SelectCargoTypeBean("1", "餐饮"));
                data.add(new SelectCargoTypeBean("2", "文化"));
                data.add(new SelectCargoTypeBean("3", "生鲜"));
                data.add(new SelectCargoTypeBean("4", "蛋糕"));
                data.add(new SelectCargoTypeBean("5", "鲜花"));
                data.add(new SelectCargoTypeBean("6", "钥匙"));
                data.add(new SelectCargoTypeBean("7", "数码"));
                data.add(new SelectCargoTypeBean("8", "服饰"));
                data.add(new SelectCargoTypeBean("9", "其他"));
                mAdapter.setDataList(data);
                onNetSuccess();
            }
        }, 500);
    }

    private void onNetSuccess() {
        hideProgressView();
        mSbSelectWeight.setEnabled(true);
        // onProgressChanged turns progress 0..15 into labels: 0 is "under 5 kg" and any other p is
        // 5 + p kg. The maximum of 15 therefore reads 20 kg, which matches the right-hand label
        // set here.
        mSbSelectWeight.setMax(15);
        mSbSelectWeight.setProgress(0);
        mTvMinWeightChange.setText("小于5公斤");
        mTvMaxWeightChange.setText("20公斤");

        String information = String.format("注:最高可配送价值%s元的物品，贵重物品建议购买货损险", "3000");
        final SpannableString spannableString = new SpannableString(information);
        // The amount is located inside the formatted text so that only it is coloured red; the
        // index check skips the span if the amount is not found.
        final int colorSpanPosition = information.indexOf("3000");
        if (colorSpanPosition >= 0) {
            final ForegroundColorSpan span =
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red));
            spannableString.setSpan(span, colorSpanPosition, colorSpanPosition
                    + "3000".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvHintInfo.setText(spannableString);
    }

    private void showProgressView() {
        // Fades in only when the view is gone. The start listener drops alpha to 0 and makes the
        // view visible, so the fade to 1 can be seen.
        if (ViewUtil.isGone(mProgressView)) {
            mProgressView.animate()
                    .alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mProgressView.setAlpha(0f);
                            ViewUtil.visibility(mProgressView);
                        }
                    });
        }
    }

    private void hideProgressView() {
        // Fades to alpha 0 and marks the view gone when the fade ends. The start listener resets
        // alpha to 1 so the fade begins fully opaque.
        if (ViewUtil.isVisibility(mProgressView)) {
            mProgressView.animate()
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewUtil.gone(mProgressView);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            mProgressView.setAlpha(1f);
                            ViewUtil.visibility(mProgressView);
                        }
                    });
        }
    }

    private void initView() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        final RecyclerView recyclerView = findViewById(R.id.rv_content_type);
        mAdapter = new SelectCargoTypeAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridMarginItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.home_dimen_cargo_type_item_padding)));
        recyclerView.setAdapter(mAdapter);
        // Posted so it runs after the first layout, when the parent's height is known. The grid
        // gets half of the screen height left over after the parent, capped by the dimension
        // resource. For example, a 1920 px screen, a 1200 px parent and a 400 px cap give (1920 -
        // 1200) / 2 = 360 px.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final Resources resources = recyclerView.getResources();
                final int screenHeight = resources.getDisplayMetrics().heightPixels;
                final View parentView = (View) recyclerView.getParent();
                final int parentHeight = parentView.getHeight();

                final ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                final int oldHeight = resources.getDimensionPixelSize(R.dimen.home_dimen_cargo_type_content_height);
                final int newHeight = (screenHeight - parentHeight) / 2;
                if (newHeight < oldHeight) {
                    params.height = newHeight;
                } else {
                    params.height = oldHeight;
                }
                recyclerView.setLayoutParams(params);
            }
        });

        mTvHintInfo = findViewById(R.id.tv_hint_info);
        mTvWeightDescription = findViewById(R.id.tv_weight_des);

        mTvMinWeightChange = findViewById(R.id.tv_min_change_hint);
        mTvMaxWeightChange = findViewById(R.id.tv_max_change_hint);
        mSbSelectWeight = findViewById(R.id.sb_change_weight);
        mProgressView = findViewById(R.id.fl_loading_view);

        mSbSelectWeight.setEnabled(false);
        mSbSelectWeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Java adds 5 + progress before appending the unit, so progress 3 shows "8公斤"
                // rather than "53公斤".
                if (progress == 0) {
                    mTvWeightDescription.setText("小于5公斤");
                } else {
                    mTvWeightDescription.setText(5 + progress + "公斤");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
}
