/*
 * Runs the parcel pickup and delivery order form: the user chooses a sender address and a receiver
 * address, a cargo type with a weight, an insurance option, a pickup time and a fee, then submits.
 * onClick starts a separate screen for each choice under its own request code. onActivityResult
 * stores what comes back in fields, and save reads those fields together with the screen texts.
 * save validates the screen, builds a JSON body with "from" and "to" address groups, posts it, and
 * opens the payment screen when the reply reports success. The bottom-sheet callbacks only switch
 * the dividers of the pickup section.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.tailwind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import tordaro.msunsoft.com.myapplication.ui.home.activities.CargoActivity;
import tordaro.msunsoft.com.myapplication.ui.home.activities.SelectCargoTypeActivity;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainSubTabFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeDeliveryFragment extends BaseMainSubTabFragment implements View.OnClickListener {

    private AppCompatButton btn_save;
    private AppCompatEditText ap_salary;
    private BuyTimePicker buyTimePicker;

    /**
     * Sender address, filled from result code 963.
     */
    private OrderInfor orderInfor;
    /**
     * Receiver address, filled from result code 964; save fills the body only when both address
     * objects are set.
     */
    private OrderInfor takeOrderInfor;

    private LinearLayoutCompat lnc_qujian;
    private AppCompatTextView takeover_location;
    private AppCompatTextView ap_cargo;
    private AppCompatTextView aptv_thetime;
    private AppCompatTextView et_local_post;
    private AppCompatTextView tv_select_cargo_type;
    private AppCompatEditText ap_des;

    /**
     * Both fields start empty and are set together from the cargo-type screen (code 965).
     */
    private String goodstype = "";//物品属性
    /**
     * The weight text is parsed in save to get a number, so its form matters there.
     */
    private String weight = "";//重量（配送件）

    @Override
    protected int getLayoutResourceId(@Nullable Bundle savedInstanceState) {
        return R.layout.home_fragment_main_tab_tailwind_take_delivery;
    }

    @Override
    protected void onBottomExpanded() {
        // Only the divider style changes with the sheet state; no heights are touched in this
        // fragment.
        lnc_qujian.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_MIDDLE);
    }

    @Override
    protected void onBottomCollapsed() {
        lnc_qujian.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_NONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_local_post = view.findViewById(R.id.et_local_post);
        et_local_post.setOnClickListener(this);
        takeover_location = view.findViewById(R.id.takeover_location);
        takeover_location.setOnClickListener(this);
        aptv_thetime = view.findViewById(R.id.aptv_thetime);
        aptv_thetime.setOnClickListener(this);
        lnc_qujian = view.findViewById(R.id.lnc_qujian);
        tv_select_cargo_type = view.findViewById(R.id.tv_select_cargo_type);
        tv_select_cargo_type.setOnClickListener(this);
        btn_save = view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        ap_salary = view.findViewById(R.id.ap_salary);
        ap_cargo = view.findViewById(R.id.ap_cargo);
        ap_cargo.setOnClickListener(this);
        ap_des = view.findViewById(R.id.ap_des);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoAddEditCollapsedView = true;//需要自动添加CollapsedView
        mAutoAddScrollView = true;//自动添加ScrollView
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_cargo:
                Intent insuranceIntent = new Intent(getContext(), CargoActivity.class);
                // The insurance screen answers under code 966, and its "text" extra becomes the
                // label, which save sends as insuranceType.
                startActivityForResult(insuranceIntent, 966);
                break;
            case R.id.aptv_thetime:
                initDatePicker();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.et_local_post:
                Intent senderIntent = new Intent(getContext(), GetGoodsAddressActivity.class);
                // Sender and receiver use the same address screen, and only the request codes 963
                // and 964 tell their results apart.
                startActivityForResult(senderIntent, 963);
                break;
            case R.id.takeover_location:
                Intent receiverIntent = new Intent(getContext(), GetGoodsAddressActivity.class);
                startActivityForResult(receiverIntent, 964);
                break;
            case R.id.tv_select_cargo_type:
                Intent cargoTypeIntent = new Intent(getContext(), SelectCargoTypeActivity.class);
                startActivityForResult(cargoTypeIntent, 965);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 963:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                    et_local_post.setText(orderInfor.getAddress());
                    et_local_post.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 964:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    takeOrderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                    takeover_location.setText(takeOrderInfor.getAddress());
                    takeover_location.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 965:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Type and weight are stored separately for the request, and the label shows
                    // them joined by a space.
                    goodstype = data.getStringExtra("type");
                    weight = data.getStringExtra("weight");
                    tv_select_cargo_type.setText(data.getStringExtra("type") + " " + data.getStringExtra("weight"));
                }
                break;
            case 966:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the label is updated, so the label text itself is the stored insurance
                    // choice.
                    ap_cargo.setText(data.getStringExtra("text"));
                }
                break;
        }
    }

    public void save() {
        String url = GlobalVar.httpUrl + "order/orderWayExpress/add";
        // The checks look at label and field texts rather than the stored objects; the first empty
        // one shows its toast and ends save without a request.
        if (TextUtils.isEmpty(et_local_post.getText().toString())) {
            Toast.makeText(getContext(), "请填写地址", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(takeover_location.getText().toString())) {
            Toast.makeText(getContext(), "请填写地址", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(tv_select_cargo_type.getText().toString())) {
            Toast.makeText(getContext(), "请填写物品属性", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(ap_cargo.getText().toString())) {
            Toast.makeText(getContext(), "请填写货损保险", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(aptv_thetime.getText().toString())) {
            Toast.makeText(getContext(), "请填写时间", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(ap_salary.getText().toString())) {
            Toast.makeText(getContext(), "请填写费用", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject jsonObjectS = new JSONObject();
        // When either address object is still null, none of the fields below are put into the
        // body.
        if (orderInfor != null && takeOrderInfor != null) {
            try {

                jsonObjectS.put("fromProvince", orderInfor.getProvince());
                jsonObjectS.put("fromCity", orderInfor.getCity());
                jsonObjectS.put("fromArea", orderInfor.getArea());
                jsonObjectS.put("fromAddress", orderInfor.getAddress());
                jsonObjectS.put("fromHouse", orderInfor.getHouse());
                jsonObjectS.put("fromLongitude", orderInfor.getLongitude());
                jsonObjectS.put("fromLatitude", orderInfor.getLatitude());
                jsonObjectS.put("fromLinkman", orderInfor.getLinkman());
                jsonObjectS.put("fromSex", orderInfor.getSex());
                jsonObjectS.put("fromPhone", orderInfor.getPhone());


                jsonObjectS.put("toProvince", takeOrderInfor.getProvince());
                jsonObjectS.put("toCity", takeOrderInfor.getCity());
                jsonObjectS.put("toArea", takeOrderInfor.getArea());
                jsonObjectS.put("toAddress", takeOrderInfor.getAddress());
                jsonObjectS.put("toHouse", takeOrderInfor.getHouse());
                jsonObjectS.put("toLongitude", takeOrderInfor.getLongitude());
                jsonObjectS.put("toLatitude", takeOrderInfor.getLatitude());
                jsonObjectS.put("toLinkman", takeOrderInfor.getLinkman());
                jsonObjectS.put("toSex", takeOrderInfor.getSex());
                jsonObjectS.put("toPhone", takeOrderInfor.getPhone());

                // The picker text ends at minutes, so ":00" adds the seconds part to the pickup
                // time.
                jsonObjectS.put("getGoodsTime", aptv_thetime.getText().toString() + ":00");
                // Unlike the text-valued fee elsewhere, the fee is sent as a number, for example
                // "12.5" becomes 12.5.
                jsonObjectS.put("salary", Double.parseDouble(ap_salary.getText().toString()));
                jsonObjectS.put("goodsType", goodstype);
                jsonObjectS.put("insuranceType", ap_cargo.getText().toString());
                // The "under 5 kg" option is sent as 5.0; any other value has its kilogram unit
                // stripped before parsing, so "10公斤" becomes 10.0.
                if (weight.equals("小于5公斤")) {
                    jsonObjectS.put("goodsWeight", Double.parseDouble("5"));
                } else {
                    jsonObjectS.put("goodsWeight", Double.parseDouble(weight.replace("公斤", "")));
                }
                jsonObjectS.put("describeText", ap_des.getText().toString());
            } catch (JSONException e) {
                // A JSONException is only printed, and the partly filled body is still posted.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // e.g. a lone "." as the fee
                Toast.makeText(getContext(), "请填写费用", Toast.LENGTH_LONG).show();
                return;
            }
            Log.e("errors", jsonObjectS.toString());
        }
        // The body is posted with a callback; the reply is handled in onSuccess and failures in
        // onFailure.
        Utils.postTokenResult(getContext(), url, jsonObjectS.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) {
                    return;
                }
                Log.e("errors", s);
                if (s != null) {
                    Log.e("errors", s);
                    try {
                        JSONObject objects = new JSONObject(s);
                        // The "data" entry is parsed into its own object before "success" is
                        // checked, so a reply without it ends in the catch below.
                        JSONObject object = new JSONObject(objects.getString("data"));
                        if (objects.getBoolean("success")) {
                            //跳转到支付界面
                            Intent result = new Intent(getContext(), OrderPay.class);
                            result.putExtra("orderType", object.getString("orderType"));
                            result.putExtra("id", object.getString("id"));
                            // The returned salary is read as a double and passed on as text, so 30
                            // becomes "30.0".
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
                // A failed request is only logged, and the form stays unchanged with no message to
                // the user.
                Log.e("errors", s);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onStart() {

            }
        });
    }

    private void initDatePicker() {
        // These fixed bounds limit the picker's range, written in the same minute-level form that
        // the chosen time is shown in.
        long beginTimestamp = DateFormatUtils.str2Long("2000-01-01 00:00", true);
        long endTimestamp = DateFormatUtils.str2Long("2050-05-01 00:00", true);
        buyTimePicker = new BuyTimePicker(getContext(), new BuyTimePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                aptv_thetime.setText(DateFormatUtils.long2Str(timestamp, true));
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
        // A fresh picker is built on every tap and opens at the current time; the selection
        // replaces aptv_thetime's text through the callback.
        buyTimePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), true));
    }
}
