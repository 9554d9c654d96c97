/*
 * Lets the user pick a delivery address and returns it as an AddLocationBean. The user first
 * chooses a city in a picker, then a place from AMap input tips listed in a RecyclerView. Changing
 * the city geocodes it and keeps the formatted address as a fallback keyword. Each text change or
 * search key sends an input-tips request for the keyword within the current city, and
 * onGetInputtips fills the list or shows a hint. Tapping a tip with coordinates stores its
 * address, latitude and longitude, then reverse-geocodes the point; onQuerySuccess adds province,
 * city and district and finishes with the bean as the result.
 */
package tordaro.msunsoft.com.myapplication.ui.home.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.ToastUtil;
import tordaro.msunsoft.com.myapplication.Utils.ViewUtil;
import tordaro.msunsoft.com.myapplication.ui.home.CityPickerActivity;
import tordaro.msunsoft.com.myapplication.ui.home.adapter.SelectLocationAdapter;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseLifecycleActivity;
import tordaro.msunsoft.com.myapplication.ui.home.control.MainGDMapControl;
import tordaro.msunsoft.com.myapplication.ui.home.data.AddLocationBean;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILocationQueryCallback;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILocationSearchCallback;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IOnItemClickListener;

import java.util.List;

/**
 * 地址选择
 */
public final class SelectLocationActivity extends BaseLifecycleActivity implements ILocationQueryCallback,
        TextWatcher, Inputtips.InputtipsListener, ILocationSearchCallback, View.OnClickListener {
    /**
     * Key under which the finished AddLocationBean travels in the result Intent;
     * obtainAddLocationBean reads it back.
     */
    private static final String EXTRA_BEAN = "tordaro.msunsoft.SLA";
    private static final int REQUEST_CODE = 10;

    private SelectLocationAdapter mAdapter;
    /**
     * Formatted address of the chosen city from the last geocode. It serves as the search keyword
     * while the search box is empty.
     */
    private String mLocationInfo;

    private AppCompatEditText mEtSearch;
    private AppCompatButton mBtnSelectCity;
    private RecyclerView mRvContent;
    private AppCompatTextView mTvHintView;
    /**
     * Filled in two steps: a tapped tip sets address and coordinates, then onQuerySuccess adds
     * province, city and district before the bean is returned.
     */
    private final AddLocationBean fAddLocationBean = new AddLocationBean();
    /**
     * Runs the city geocode and the reverse geocode of a tapped point; this activity implements
     * the callback interfaces for both.
     */
    private final MainGDMapControl fGDMapControl = new MainGDMapControl(R.id.home_mv_map,
            R.id.home_btn_select_location, 0);


    @Nullable
    public static AddLocationBean obtainAddLocationBean(@Nullable Intent data) {
        return data != null ? data.getParcelableExtra(EXTRA_BEAN) : null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_select_location);
        // Added here so the map control receives this activity's lifecycle events from creation
        // onward.
        obtainLifecycle().addObserver(fGDMapControl);
        initView();
    }

    private void initView() {
        mBtnSelectCity = findViewById(R.id.home_btn_select_location);
        mBtnSelectCity.setOnClickListener(this);
        mTvHintView = findViewById(R.id.tv_hint_info);
        mEtSearch = findViewById(R.id.home_et_search);

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search actions can arrive with a null event, hence the null check before
                // reading the key code. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchPoi(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mRvContent = findViewById(R.id.home_rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.setHasFixedSize(true);
        final DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.line_divider_vertical_1dp));
        mRvContent.addItemDecoration(decoration);
        mAdapter = new SelectLocationAdapter();
        mAdapter.setOnItemClickListener(new IOnItemClickListener<Tip>() {
            @Override
            public void onItemClickListener(@Nullable Tip tip, int position, @NonNull RecyclerView parent) {
                // A tip without a point cannot be reverse-geocoded, so the user is asked to choose
                // again.
                if (tip != null) {
                    final LatLonPoint point = tip.getPoint();
                    if (point != null) {
                        fAddLocationBean.setAddress(tip.getAddress());
                        fAddLocationBean.setLongitude(point.getLongitude());
                        fAddLocationBean.setLatitude(point.getLatitude());
                        // The bean is not returned yet; onQuerySuccess completes it when the
                        // reverse geocode answers.
                        fGDMapControl.queryLocation(point.getLatitude(), point.getLongitude());
                    } else {
                        ToastUtil.shortToast("请重新选择");
                    }
                }
            }
        });
        mRvContent.setAdapter(mAdapter);

        final View cancelButton = findViewById(R.id.home_btn_cancel);
        cancelButton.setOnClickListener(this);
    }


    /**
     * A single instance is reused: it is posted after each list update to bring the list back to
     * the top, and it does nothing when the list is empty.
     */
    private Runnable mScrollTopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mRvContent.smoothScrollToPosition(0);
            }
        }
    };

    @Override
    protected int obtainStatusBarColor() {
        // Colour resource that the base activity uses for the status bar.
        return R.color.white;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The watcher is attached only while the activity is resumed. Text restored or set before
        // onResume therefore starts no search, and no search runs while paused.
        mEtSearch.addTextChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEtSearch.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn_cancel: {
                onBackPressed();
            }
            break;

            case R.id.home_btn_select_location: {
                Intent intent = new Intent(SelectLocationActivity.this, CityPickerActivity.class);
                intent.putExtra("city", mBtnSelectCity.getText().toString());
                // 333 is the request code that onActivityResult checks. The current button text is
                // passed along to the picker.
                startActivityForResult(intent, 333);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333 && resultCode == RESULT_OK && data != null) {
            // Names already containing 市, 县 or 区 are shown as they are; others get 市 appended,
            // e.g. "苏州" shows as "苏州市". The search string below is what is shown.
            if (data.getStringExtra("city").contains("市") || data.getStringExtra("city").contains("县") || data.getStringExtra("city").contains("区")) {
                mBtnSelectCity.setText(data.getStringExtra("city"));
            } else {
                mBtnSelectCity.setText(data.getStringExtra("city") + "市");
            }

            // The displayed name is both the query and the city restriction; searchSuccess or
            // searchFail handles the reply.
            String city = mBtnSelectCity.getText().toString();
            fGDMapControl.searchLocation(city, city);
        }
    }

    @Override
    public void searchSuccess(@NonNull List<GeocodeAddress> list) {
        // An empty result is ignored and mLocationInfo keeps its old value. Only the first match's
        // address is kept, and the search runs again so that an empty box now searches by it.
        if (mAdapter != null && !list.isEmpty()) {
            mLocationInfo = list.get(0).getFormatAddress();
            searchBeforeCheckLocation(mEtSearch.getText());
        }
    }

    @Override
    public void searchFail() {
        showHintView("位置搜索失败");
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // 1000 is the success code: the list is replaced, scrolled to the top on a later
        // main-thread pass, and any hint is hidden.
        switch (rCode) {
            case 1000: {
                mAdapter.setData(list);
                mRvContent.post(mScrollTopRunnable);
                closeHintView();
            }
            break;
            // client-side network errors
            case 1802:
            case 1803:
            case 1804:
            case 1806: {
                showHintView("网络开小差，请确认网络后重试。");
            }
            break;
            // Any other code gets a generic failure hint, and the list keeps its previous
            // contents.
            default:
                showHintView("获取附近信息失败");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including deleting down to empty, sends a new request through the fallback
        // rules of searchBeforeCheckLocation.
        searchBeforeCheckLocation(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onQuerySuccess(@NonNull RegeocodeQuery query, @NonNull RegeocodeAddress address) {
        fAddLocationBean.setProvince(address.getProvince());
        fAddLocationBean.setCity(address.getCity());
        fAddLocationBean.setArea(address.getDistrict());
        Intent data = new Intent();
        data.putExtra(EXTRA_BEAN, fAddLocationBean);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onQueryFail() {
        // The bean keeps the tapped tip's data until another tap overwrites it.
        ToastUtil.shortToast("请重新选择地址");
    }


    /**
     * Typed text wins. With an empty box, the city's formatted address is searched, for example
     * after choosing 苏州市; with neither, only a hint is shown.
     */
    private void searchBeforeCheckLocation(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            searchPoi(s.toString());
        } else if (!TextUtils.isEmpty(mLocationInfo)) {
            searchPoi(mLocationInfo);
        } else {
            showHintView("请输入地址");
        }
    }

    private void searchPoi(String keyword) {
        final String city = mBtnSelectCity.getText().toString();
        // Without a city no request is sent. performClick runs onClick for the city button, which
        // opens the picker.
        if (TextUtils.isEmpty(city)) {
            showHintView("请先选择城市");
            mBtnSelectCity.performClick();
            return;
        }

        final InputtipsQuery inputtipsQuery = new InputtipsQuery(keyword, city);
        // The request runs asynchronously and reports back through onGetInputtips on this
        // instance.
        final Inputtips inputtips = new Inputtips(getApplicationContext(), inputtipsQuery);
        inputtips.setInputtipsListener(this);
        inputtips.requestInputtipsAsyn();
    }

    private void showHintView(String message) {
        mTvHintView.setText(message);
        // The message is replaced every time, but the fade-in runs only when the view is gone, so
        // repeated hints just swap the text.
        if (ViewUtil.isGone(mTvHintView)) {
            mTvHintView.animate()
                    .alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mTvHintView.setAlpha(0f);
                            ViewUtil.visibility(mTvHintView);
                        }
                    })
                    .start();
        }
    }

    private void closeHintView() {
        // Only a visible hint fades out. It is marked gone at the end so that showHintView can
        // fade it in again.
        if (ViewUtil.isVisibility(mTvHintView)) {
            mTvHintView.animate()
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewUtil.gone(mTvHintView);
                        }
                    })
                    .start();
        }
    }
}
