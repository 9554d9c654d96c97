/*
 * Runs the errand-buying order form: the user picks a delivery address on a separate screen,
 * enters the item, where to buy it, the fee and a time, then submits the order. onViewCreated
 * binds the views and routes their clicks to onClick, which opens the time picker, the address
 * screen or save. The address comes back through onActivityResult into orderInfor, and save
 * requires it before it posts. A successful reply opens the payment screen. The bottom-sheet
 * callbacks from the base fragment resize the input area, using a height measured once after
 * layout.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.tailwind;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.BuyTimePicker;
import tordaro.msunsoft.com.myapplication.Utils.DateFormatUtils;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.ui.GetGoodsAddressActivity;
import tordaro.msunsoft.com.myapplication.ui.home.OrderPay;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainSubTabFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceBuyFragment extends BaseMainSubTabFragment implements View.OnClickListener{
    private FrameLayout mFlInput;
    private LinearLayoutCompat mLLParent;
    /**
     * Natural height of the input area, taken once after the first layout; the expand and drag
     * callbacks size the area from it, so it stays 0 until that posted measure runs.
     */
    private int mFlInputHeight;
    private AppCompatTextView rep_buy_et_location;
    private AppCompatEditText ed_buy;
    private AppCompatTextView ap_time;
    private AppCompatEditText buy_tv_location;
    private AppCompatEditText ap_ed_Money;
    private AppCompatButton btn_order;
    private BuyTimePicker buyTimePicker;
    private AppCompatImageButton ap_voice;
    /**
     * Delivery address returned by the address screen; it is null until the first successful
     * result, and save refuses to submit while it is null.
     */
    private OrderInfor orderInfor;
    @Override
    protected int getLayoutResourceId(@Nullable Bundle savedInstanceState) {
        return R.layout.home_fragment_main_tab_tailwind_replace_buy;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFlInput = view.findViewById(R.id.fl_input_parent);
        //布局完成后再测量输入区高度
        mFlInput.post(new Runnable() {
            @Override
            public void run() {
                // UNSPECIFIED specs give the content's own height, whatever height the layout
                // params currently hold (the collapse callback may have set them to 0).
                mFlInput.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mFlInputHeight = mFlInput.getMeasuredHeight();
            }
        });
        mLLParent=view.findViewById(R.id.ll_parent);
        rep_buy_et_location = view.findViewById(R.id.rep_buy_et_location);
        rep_buy_et_location.setOnClickListener(this);
        ed_buy = view.findViewById(R.id.ed_buy);
        ap_time = view.findViewById(R.id.ap_time);
        ap_time.setOnClickListener(this);
        buy_tv_location = view.findViewById(R.id.buy_tv_location);
        ap_ed_Money = view.findViewById(R.id.ap_ed_Money);
        btn_order=view.findViewById(R.id.btn_order);
        btn_order.setOnClickListener(this);
        ap_voice=view.findViewById(R.id.ap_voice);
        ap_voice.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不自动添加CollapsedView
        mAutoAddEditCollapsedView=false;
        //自动添加ScrollView
        mAutoAddScrollView=true;
    }

    private void initDatePicker() {
        // These bounds limit the picker's range, in the same minute-level text form that long2Str
        // produces for the chosen time.
        long beginTimestamp = DateFormatUtils.str2Long("2000-01-01 00:00", true);
        long endTimestamp = DateFormatUtils.str2Long("2050-05-01 00:00", true);
        buyTimePicker = new BuyTimePicker(getContext(), new BuyTimePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                ap_time.setText(DateFormatUtils.long2Str(timestamp, true));
            }
        }, beginTimestamp, endTimestamp);
        // 允许点击屏幕或物理返回键关闭
        buyTimePicker.setCancelable(true);
        // 显示时和分
        buyTimePicker.setCanShowPreciseTime(true);
        // 不允许循环滚动
        buyTimePicker.setScrollLoop(false);
        // 不显示滚动动画
        buyTimePicker.setCanShowAnim(false);
        // Each tap builds a new picker that opens at the current time; the chosen value replaces
        // ap_time's text through the callback.
        buyTimePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), true));
    }

    @Override
    protected void onBottomExpanded(){
        mLLParent.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_MIDDLE);
        // The layout params are written back only when the height really changes, so repeated
        // expand events cause no extra layout pass.
        ViewGroup.LayoutParams flInputLP=mFlInput.getLayoutParams();
        if (flInputLP.height!=mFlInputHeight){
            flInputLP.height=mFlInputHeight;
            mFlInput.setLayoutParams(flInputLP);
        }
    }
    @Override
    protected void onBottomCollapsed() {
        mLLParent.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_NONE);
        ViewGroup.LayoutParams flInputLP=mFlInput.getLayoutParams();
        if (flInputLP.height!=0){
            flInputLP.height=0;
            mFlInput.setLayoutParams(flInputLP);
        }
    }

    @Override
    protected void onBottomDragging(int top, float expandPercent) {
        ViewGroup.LayoutParams flInputLP=mFlInput.getLayoutParams();
        // Height follows the drag linearly, for example a measured 200 px at expandPercent 0.5
        // gives Math.round(100.0) = 100 px.
        flInputLP.height=Math.round(mFlInputHeight *expandPercent);
        mFlInput.setLayoutParams(flInputLP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ap_time:
                //弹出日期时间选择器
                initDatePicker();
                break;
            case R.id.btn_order:
                save();
                break;
            case R.id.rep_buy_et_location:
                Intent intent=new Intent(getContext(), GetGoodsAddressActivity.class);
                // Request code 222 is the one onActivityResult matches to read the chosen address.
                startActivityForResult(intent,222);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 222:
                if (resultCode== Activity.RESULT_OK&&data!=null){
                    // A new result replaces any earlier address; the label shows only its address
                    // line, while the whole object is kept for the request body.
                    orderInfor= (OrderInfor) data.getSerializableExtra("orderInfo");
                    rep_buy_et_location.setText(orderInfor.getAddress());
                    rep_buy_et_location.setTextColor(getResources().getColor(R.color.black));
                }
                break;
        }
    }

    public void save() {
        // Checks run in form order, and the first empty field shows its toast and returns before
        // any request is built.
        String url = GlobalVar.httpUrl + "order/orderWayBuy/add";
        if (orderInfor==null){
            Toast.makeText(getContext(),"请添加地址",Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(ed_buy.getText().toString())) {
            Toast.makeText(getContext(), "请填写购买的物品", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(buy_tv_location.getText().toString())) {
            Toast.makeText(getContext(), "请填写购买的地址", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(ap_ed_Money.getText().toString())) {
            Toast.makeText(getContext(), "请填写购买的费用", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(ap_time.getText().toString())) {
            Toast.makeText(getContext(), "请填写时间", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject jsonObjectS = new JSONObject();
        // This is always true here, because the first check already returned when orderInfor was
        // null.
        if (orderInfor!=null){
            try {
                jsonObjectS.put("province", orderInfor.getProvince());
                jsonObjectS.put("city",orderInfor.getCity());
                jsonObjectS.put("area", orderInfor.getArea());
                jsonObjectS.put("address", orderInfor.getAddress());
                jsonObjectS.put("house", orderInfor.getHouse());
                jsonObjectS.put("longitude", orderInfor.getLongitude());
                jsonObjectS.put("latitude",orderInfor.getLatitude());
                jsonObjectS.put("linkman", orderInfor.getLinkman());
                jsonObjectS.put("sex", orderInfor.getSex());
                jsonObjectS.put("phone", orderInfor.getPhone());
                // The picker text ends at minutes, so ":00" adds the seconds part to the time.
                jsonObjectS.put("receivingTime", ap_time.getText().toString()+":00");
                jsonObjectS.put("goodsName", ed_buy.getText().toString());
                jsonObjectS.put("buyType","APOINT,ARBITRARY");
                jsonObjectS.put("buyAddress", buy_tv_location.getText().toString());
                // The fee goes out as the raw text from the field, not as a number.
                jsonObjectS.put("salary", ap_ed_Money.getText().toString());
                jsonObjectS.put("describeText", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("errors",jsonObjectS.toString());
        }
        // The body is posted with a callback, and the reply is handled in onSuccess or onFailure.
        Utils.postTokenResult(getContext(), url, jsonObjectS.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) {
                    return;
                }
                Log.e("errors",s);
                if (s!=null){
                    Log.e("errors", s);
                    try {
                        JSONObject objects = new JSONObject(s);
                        // The reply's "data" entry is read as a string and parsed again into its
                        // own object; this happens before "success" is checked, so a missing entry
                        // ends in the catch below.
                        JSONObject object=new JSONObject(objects.getString("data"));
                        if (objects.getBoolean("success")) {
                            //跳转到支付界面
                            Intent result = new Intent(getContext(), OrderPay.class);
                            result.putExtra("orderType", object.getString("orderType"));
                            result.putExtra("id", object.getString("id"));
                            // The returned salary is read as a double and passed on as text, so 12
                            // becomes "12.0".
                            result.putExtra("salary", String.valueOf(object.getDouble("salary")));
                            getContext().startActivity(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String s) {
                // A failed request is only logged, and the form stays as it was with no message to
                // the user.
                Log.e("errors",s);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onStart() {

            }
        });
    }
    //申请存储、录音等权限
    private void requestPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request is made only when write-storage access is missing, and then all
                // seven permissions are asked for together under request code 16; any exception is
                // printed and swallowed.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 申请权限
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.LOCATION_HARDWARE, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS},
                            16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
