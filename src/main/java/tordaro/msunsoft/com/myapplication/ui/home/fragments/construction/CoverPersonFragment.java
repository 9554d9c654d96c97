/*
 * Collects a labour order and posts it. The user picks a work type in TypeActivity (request code
 * 444) and an address in GetGoodsAddressActivity (request code 222), and onActivityResult stores
 * what comes back in contractSelect, pathList and orderInfor. Each of the three buttons first
 * checks GlobalVar.isLogin() and shows LoginPrompt otherwise. The order button runs goOrder, which
 * refuses to send until both selections exist, builds one JSON body from them and posts it with
 * Utils.postTokenResult; a successful reply opens OrderPay with the new order's type, id and
 * salary.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.construction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.ui.GetGoodsAddressActivity;
import tordaro.msunsoft.com.myapplication.ui.home.OrderPay;
import tordaro.msunsoft.com.myapplication.ui.home.TypeActivity;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainSubTabFragment;
import tordaro.msunsoft.com.myapplication.ui.home.data.ContractSelect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state builds up over several screen round-trips: onActivityResult fills the fields and
 * goOrder consumes them, so nothing is sent before both pickers have returned.
 */
public class CoverPersonFragment extends BaseMainSubTabFragment implements View.OnClickListener {
    private TextView tv_type_of_work, tv_type_of_work_edit;
    private TextView tv_person_choose_address, tv_person_order;
    private OrderInfor orderInfor;
    private ContractSelect contractSelect;
    /**
     * Starts empty; each work-type result replaces the whole list with the paths sent back under
     * the "list" extra.
     */
    private List<String> pathList = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_type_of_work_edit = view.findViewById(R.id.tv_type_of_work_edit);
        tv_type_of_work_edit.setOnClickListener(this);
        tv_person_choose_address = view.findViewById(R.id.tv_person_choose_address);
        tv_person_choose_address.setOnClickListener(this);
        tv_person_order = view.findViewById(R.id.tv_person_order);
        tv_person_order.setOnClickListener(this);
        tv_type_of_work = view.findViewById(R.id.tv_type_of_work);
        // This fragment uses the same layout as CoverWorkFragment (see getLayoutResourceId), so
        // the heading text is set here in code.
        tv_type_of_work.setText("工种选择");
    }

    @Override
    protected int getLayoutResourceId(@Nullable Bundle savedInstanceState) {
        return R.layout.home_fragment_main_tab_construction_cover_work;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes must match the ones passed to startActivityForResult in onClick: 444 for the
        // work-type picker, 222 for the address picker. A result other than RESULT_OK leaves the
        // earlier selection untouched.
        switch (requestCode) {
            case 444:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The work type and its file paths are replaced together, so the paths
                        // sent follow the latest pick.
                        contractSelect = (ContractSelect) data.getSerializableExtra("workInfo");
                        tv_type_of_work_edit.setText(contractSelect.getName());
                        tv_type_of_work_edit.setTextColor(getResources().getColor(R.color.black));
                        pathList = data.getStringArrayListExtra("list");
                    }
                }
                break;
            case 222:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The address object is kept whole; goOrder later copies its fields one by
                        // one into the order body.
                        orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                        tv_person_choose_address.setText(orderInfor.getAddress());
                        tv_person_choose_address.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set during onCreate, which Android runs before onCreateView, so both base-class flags
        // already hold false by the time the view is built.
        mAutoAddEditCollapsedView = false;
        mAutoAddScrollView = false;
    }

    @Override
    public void onClick(View v) {
        // Without login each action only shows LoginPrompt; no picker opens and no order is sent.
        switch (v.getId()) {
            case R.id.tv_type_of_work_edit:                 //  工种选择
                if (GlobalVar.isLogin()) {
                    Intent typeIntent = new Intent(getContext(), TypeActivity.class);
                    startActivityForResult(typeIntent, 444);
                } else {
                    LoginPrompt(getContext());
                }
                break;
            case R.id.tv_person_choose_address:             //选择地址
                if (GlobalVar.isLogin()) {
                    Intent intent = new Intent(getContext(), GetGoodsAddressActivity.class);
                    startActivityForResult(intent, 222);
                } else {
                    LoginPrompt(getContext());
                }
                break;
            case R.id.tv_person_order:                      //立即下单
                if (GlobalVar.isLogin()) {

                    goOrder();
                } else {
                    LoginPrompt(getContext());
                }
                break;
            default:
                break;
        }
    }


    /**
     * The address is checked before the work type, so with neither chosen the user is asked for
     * the address first; the body is built and posted only after both checks pass.
     */
    public void goOrder() {

        String urlAddress = GlobalVar.httpUrl + "order/orderBuildPerson/add";
        if (orderInfor == null) {
            Toast.makeText(getContext(), "请添加地址", Toast.LENGTH_LONG).show();
            return;
        }
        if (contractSelect == null) {
            Toast.makeText(getContext(), "请选择工种", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        if (orderInfor != null) {
            try {

                jsonObject.put("province", orderInfor.getProvince());
                jsonObject.put("city", orderInfor.getCity());
                jsonObject.put("area", orderInfor.getArea());
                jsonObject.put("address", orderInfor.getAddress());
                jsonObject.put("house", orderInfor.getHouse());
                jsonObject.put("longitude", orderInfor.getLongitude());
                jsonObject.put("latitude", orderInfor.getLatitude());
                jsonObject.put("linkman", orderInfor.getLinkman());
                jsonObject.put("sex", orderInfor.getSex());
                jsonObject.put("phone", orderInfor.getPhone());

                jsonObject.put("orderType", contractSelect.getOrderType());//工种
                jsonObject.put("skillGrade", contractSelect.getSkillGrade());//技术等级
                // parseInt turns "3" into 3; an empty or non-numeric value throws
                // NumberFormatException, caught below, which shows a toast and returns without
                // posting.
                jsonObject.put("numberOfPeople", Integer.parseInt(contractSelect.getNumberOfPeople()));//劳务人数
                jsonObject.put("workBegin", contractSelect.getWorkBegin());
                jsonObject.put("workEnd", contractSelect.getWorkEnd());//时间段的开始和结束时间
                // Appends seconds to both daily times: if the picked value is "08:30", the server
                // gets "08:30:00".
                jsonObject.put("oneDayBegin", contractSelect.getOneDayBegin() + ":00");
                jsonObject.put("oneDayEnd", contractSelect.getOneDayEnd() + ":00");//每天的开始和结束时间
                // Sent as a number: "250.5" becomes 250.5.
                jsonObject.put("salary", Double.parseDouble(contractSelect.getSalary()));//总金额
                jsonObject.put("describeText", contractSelect.getDescribeText());
                // Only the first three paths become file entries, each shaped {"fileUrl": path};
                // with five paths the array holds three, and with none "files" is still sent as an
                // empty array.
                for (int i = 0; i < pathList.size(); i++) {
                    JSONObject fileJson = new JSONObject();
                    if (i < 3) {
                        try {
                            fileJson.put("fileUrl", pathList.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(fileJson);
                    }
                }

                jsonObject.put("files", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // e.g. a lone "." as the salary of the chosen work
                Toast.makeText(getContext(), "请选择工种", Toast.LENGTH_LONG).show();
                return;
            }
            // Logs the full request body, phone and address included, at error level under the tag
            // "errors".
            Log.e("errors", jsonObject.toString());

        }
        // Posts the body as a string to urlAddress and answers through the callback; the other
        // four callbacks are empty, so a failed or cancelled request shows no message.
        Utils.postTokenResult(getContext(), urlAddress, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    Log.e("errors", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // "data" is read before "success" is checked, so a reply without a "data"
                        // field throws JSONException here and is only logged.
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject.getBoolean("success")) {
                            Intent intent = new Intent(getContext(), OrderPay.class);
                            intent.putExtra("orderType", jsonData.getString("orderType"));
                            intent.putExtra("id", jsonData.getString("id"));
                            // getDouble and then String.valueOf give the salary as text, so 300 in
                            // the reply becomes "300.0".
                            intent.putExtra("salary", String.valueOf(jsonData.getDouble("salary")));
                            // The getActivity() check above means the fragment is still attached,
                            // so getContext() is available here.
                            getContext().startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException ex, String strMsg) {

            }

            @Override
            public void onStart() {

            }
        });
    }

}
