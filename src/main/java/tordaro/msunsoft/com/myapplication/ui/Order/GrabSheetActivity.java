/*
 * Loads the orders that are waiting to be grabbed, shows them in a list, and lets the worker sort
 * them, grab one, or open its details. onResume starts an unsorted load through getOrderData. On
 * success, each entry's nested "orderInfo" is parsed with Gson into an OrderInfor, completed with
 * fields from the outer entry, and added to orderGrabList, and message 0 goes to handler, which
 * builds or refreshes GrabAdapter and attaches the item click listener. The sort headers set
 * typePosition and open one shared popup, whose two rows read typePosition to choose the sort
 * field and asc or desc. Item clicks use the adapter position as a direct index into
 * orderGrabList, so the list and the adapter must stay in the same order.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.View.CustomProgressDialog;
import tordaro.msunsoft.com.myapplication.adapter.GrabAdapter;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:我的抢单页
 */

public class GrabSheetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the activity itself in onCreate, before init runs, because the popup, the adapter,
     * the dialog and the requests all use it.
     */
    private Context context;
    private PopupWindow mPopupWindow;
    private TextView tv_time, tv_size, tv_distance, tv_one, tv_two, tv_all;
    private RecyclerView rc_my_grab;
    private GrabAdapter adapter;
    private View view;
    private ImageView iv_grab_back;
    /**
     * The same instance is handed to GrabAdapter once, and each reload clears and refills it in
     * place, so notifyDataSetChanged is enough to show new data.
     */
    List<OrderInfor> orderGrabList = new ArrayList<>();
    private CustomProgressDialog customProgressDialog;
    /**
     * 1 means time, 2 means price (the tv_size header), 3 means distance, and 0 means the unsorted
     * list. The popup rows treat any value other than 1 or 2 as distance.
     */
    private int typePosition = 0;

    /**
     * Runs on first start and on every return, for example after GrabActivity closes, so the
     * unsorted list is fetched again each time. The call is made from a new thread.
     */
    @Override
    protected void onResume() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOrderData("", "");
            }
        }).start();
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab);
        context = GrabSheetActivity.this;
        // One dialog is created here and reused by every list request: getOrderData shows it in
        // onStart and hides it on success or failure.
        customProgressDialog = CustomProgressDialog.createDialog(context);
        init();
    }

    /**
     * initPopupWindow must run first, because onClick relabels tv_one and tv_two, which belong to
     * the popup layout and stay null until it is inflated.
     */
    public void init() {
        initPopupWindow();
        rc_my_grab = findViewById(R.id.rc_my_grab);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rc_my_grab.setLayoutManager(linearLayoutManager);
        tv_time = findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        tv_size = findViewById(R.id.tv_size);
        tv_size.setOnClickListener(this);
        tv_distance = findViewById(R.id.tv_distance);
        tv_distance.setOnClickListener(this);
        tv_all = findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);
        iv_grab_back = findViewById(R.id.iv_grab_back);
        iv_grab_back.setOnClickListener(this);
    }

    /**
     * Only what == 0 is handled. The first message wraps orderGrabList in a new GrabAdapter, and
     * later messages only notify it. setAdapter runs each time.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new GrabAdapter(context, orderGrabList);
                }
                rc_my_grab.setAdapter(adapter);
                // The listener is attached in a posted runnable. The position it receives indexes
                // orderGrabList directly, so position 2 refers to the third order that was parsed.
                rc_my_grab.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setOnclick(new GrabAdapter.ClickInterface() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    case R.id.tv_go_detail:
                                        IntentCodeMessage(position);
                                        break;
                                    case R.id.btn_rob_order:
                                        // Sends that order's id and type. qiangdan reloads the
                                        // list only when the server reports success.
                                        qiangdan(orderGrabList.get(position).getOrderId(), orderGrabList.get(position).getOrderType());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Builds the one popup shared by the three sort headers. tv_one always asks for ascending
     * order and tv_two for descending, and the field comes from typePosition: 1 gives orderTime, 2
     * gives salary, any other value gives distance. For example, tapping tv_size sets 2, and
     * choosing tv_two then calls getOrderData("salary", "desc").
     */
    public void initPopupWindow() {
        view = LayoutInflater.from(context).inflate(R.layout.choose_pop, null);
        mPopupWindow = new PopupWindow(view,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        tv_one = view.findViewById(R.id.tv_one);
        tv_two = view.findViewById(R.id.tv_two);
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typePosition == 1) {
                    getOrderData("orderTime", "asc");
                    mPopupWindow.dismiss();
                } else if (typePosition == 2) {
                    getOrderData("salary", "asc");
                    mPopupWindow.dismiss();
                } else {
                    getOrderData("distance", "asc");
                    mPopupWindow.dismiss();
                }

            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typePosition == 1) {
                    getOrderData("orderTime", "desc");
                    mPopupWindow.dismiss();
                } else if (typePosition == 2) {
                    getOrderData("salary", "desc");
                    mPopupWindow.dismiss();
                } else {
                    getOrderData("distance", "desc");
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));//设背景则点击别处可退出
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Applies the focus and outside-touch settings to the window that was already created.
        mPopupWindow.update();
    }

    /**
     * Only tv_all loads data at once. The three sort headers just set typePosition, relabel the
     * popup rows and open the popup, and the request waits until a row is picked. Each branch
     * colors exactly one header orange and the other three gray.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_grab_back:
                finish();
                break;
            case R.id.tv_all:
                tv_all.setTextColor(getResources().getColor(R.color.orange_wallet));
                tv_time.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_size.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_distance.setTextColor(getResources().getColor(R.color.gray_shen));
                // Resetting to 0 here means a popup shown later still gets a fresh typePosition
                // from the header that opens it.
                typePosition = 0;
                getOrderData("", "");
                break;
            case R.id.tv_distance:
                typePosition = 3;
                // The rows are relabelled before each showAsDropDown because a single popup serves
                // all three headers.
                tv_one.setText("距离由近到远");
                tv_two.setText("距离由远到近");
                // Anchored below the tapped header, shifted down by 5 pixels.
                mPopupWindow.showAsDropDown(v, 0, 5);
                tv_all.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_time.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_size.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_distance.setTextColor(getResources().getColor(R.color.orange_wallet));
                break;
            case R.id.tv_size:
                typePosition = 2;
                tv_one.setText("价格由低到高");
                tv_two.setText("价格由高到低");
                mPopupWindow.showAsDropDown(v, 0, 5);
                tv_all.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_time.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_size.setTextColor(getResources().getColor(R.color.orange_wallet));
                tv_distance.setTextColor(getResources().getColor(R.color.gray_shen));
                break;

            case R.id.tv_time:
                typePosition = 1;
                tv_one.setText("时间由早到晚");
                tv_two.setText("时间由晚到早");
                mPopupWindow.showAsDropDown(v, 0, 5);
                tv_all.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_time.setTextColor(getResources().getColor(R.color.orange_wallet));
                tv_size.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_distance.setTextColor(getResources().getColor(R.color.gray_shen));
                break;

            default:
                break;
        }
    }

    /**
     * The body carries the location from GlobalVar plus orderBy and descOrAsc. Empty strings for
     * both ask for the unsorted list. If put throws, the exception is printed and whatever fields
     * were already added are still posted.
     */
    public void getOrderData(String orderby, String descOrasc) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longitude", GlobalVar.longitude);
            jsonObject.put("latitude", GlobalVar.latitude);
            jsonObject.put("orderBy", orderby);
            jsonObject.put("descOrAsc", descOrasc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, GlobalVar.httpUrl + "order/viewOrderWait/query", jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {
                // onCancelled has no dismiss call, so only success and failure hide this dialog.
                Utils.showProgressDialog(context, customProgressDialog);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(String result) {
                // The null check covers the case where the dialog was never created.
                if (customProgressDialog != null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                }
                // A null body hides the RecyclerView and leaves orderGrabList unchanged.
                if (result != null) {
                    rc_my_grab.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("errors", result);
                        // When success is false, the view is hidden but the previous entries stay
                        // in orderGrabList, because clear runs only inside this branch.
                        if (jsonObject.getBoolean("success")) {
                            // Clearing before the refill makes a reload replace the rows instead
                            // of appending to them, while the adapter keeps pointing at this same
                            // list.
                            orderGrabList.clear();
                            String data = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(data);
                            // An empty array hides the RecyclerView. The list has already been
                            // cleared, but no message is sent to handler on this path.
                            if (jsonArray.length() != 0 && !jsonObject.getString("data").equals("[]")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    GsonBuilder builder = new GsonBuilder();
                                    // Every String field in OrderInfor goes through
                                    // StringConverter, so a JSON number such as 12 is stored as
                                    // the text "12".
                                    builder.registerTypeAdapter(String.class, new StringConverter());
                                    Gson gson = builder.create();
                                    try {
                                        // orderInfo arrives as a nested JSON string and is parsed
                                        // on its own. orderType, orderId and distance then come
                                        // from the outer entry. A JsonSyntaxException skips only
                                        // that entry. A JSONException from a missing outer field
                                        // leaves the loop for the outer catch, so later entries
                                        // are not added and no further message is sent.
                                        OrderInfor orderInfo = gson.fromJson(object.getString("orderInfo"), new TypeToken<OrderInfor>() {
                                        }.getType());
                                        orderInfo.setOrderType(object.getString("orderType"));
                                        orderInfo.setOrderId(object.getString("orderId"));
                                        orderInfo.setDistance(object.getDouble("distance"));
                                        orderGrabList.add(orderInfo);
                                    } catch (JsonSyntaxException e) {

                                    }
                                    // A message is sent after every entry, so three entries
                                    // refresh the adapter three times, and the last refresh sees
                                    // the complete list.
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                rc_my_grab.setVisibility(View.GONE);
                            }
                        } else {
                            rc_my_grab.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    rc_my_grab.setVisibility(View.GONE);
                }
            }

            // A failed request only hides the dialog. The list contents and the RecyclerView's
            // visibility stay as they were.
            @Override
            public void onFailure(HttpException ex, String jsonResult) {
                if (customProgressDialog != null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                }
            }
        });
    }

    /**
     * Posts the bid for one order. No progress dialog is shown, and neither a failed request nor a
     * null body produces any message to the user.
     */
    public void qiangdan(String orderId, String orderType) {
        String url = GlobalVar.httpUrl + "order/common/worker/bid";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("orderType", orderType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, url, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("errors", String.valueOf(result));
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On success, the list is reloaded with empty sort fields whatever sort
                        // was chosen, while typePosition and the header colors keep their current
                        // state.
                        if (jsonObject.getBoolean("success")) {
                            Toast.makeText(context, "抢单成功", Toast.LENGTH_LONG).show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getOrderData("", "");
                                }
                            }).start();
                        } else {
                            Toast.makeText(context, "抢单失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException ex, String jsonResult) {
            }
        });
    }

    /**
     * Opens GrabActivity with orderType and orderId, plus display strings under the keys zero,
     * first, second, third, fourth, sum and discription. The branch is picked by orderType first,
     * for WAY_EXPRESS and WAY_BUY, and otherwise by matching orderTypeName against fixed name
     * groups. If nothing matches, only the id and type are sent. orderGrabList.get(position) is
     * read again for each field.
     */
    public void IntentCodeMessage(int position) {
        Intent intent = new Intent(context, GrabActivity.class);
        intent.putExtra("orderType", orderGrabList.get(position).getOrderType());
        intent.putExtra("orderId", orderGrabList.get(position).getOrderId());
        // An express order has separate pickup fields (from address, house, contact, phone) and
        // delivery fields (to address, house, contact, phone), plus the goods type and weight, the
        // pickup time and the insurance type.
        if (orderGrabList.get(position).getOrderType().equals("WAY_EXPRESS")) {
            intent.putExtra("zero", orderGrabList.get(position).getOrderTypeName());
            intent.putExtra("first", "取件物品：" + orderGrabList.get(position).getGoodsType() + "  " + orderGrabList.get(position).getGoodsWeight() + "\n取件位置：" + orderGrabList.get(position).getFromAddress() + orderGrabList.get(position).getFromHouse() + "\n联系人：" + orderGrabList.get(position).getFromLinkman()
                    + "  手机号：" + orderGrabList.get(position).getFromPhone());
            intent.putExtra("second", "收货位置：" + orderGrabList.get(position).getToAddress() + orderGrabList.get(position).getToHouse() + "\n联系人：" + orderGrabList.get(position).getToLinkman() + "  手机号：" + orderGrabList.get(position).getToPhone());
            intent.putExtra("third", "取件时间：" + orderGrabList.get(position).getGetGoodsTime());
            intent.putExtra("fourth", "跑腿费用：");
            intent.putExtra("sum", String.valueOf(orderGrabList.get(position).getWorkerSalary()));
            intent.putExtra("discription", "货损保险：" + orderGrabList.get(position).getInsuranceType() + "\n描述：" + orderGrabList.get(position).getDescribeText());
        } else if (orderGrabList.get(position).getOrderType().equals("WAY_BUY")) {
            intent.putExtra("zero", orderGrabList.get(position).getOrderTypeName());
            intent.putExtra("first", "物品名称：" + orderGrabList.get(position).getGoodsName());
            intent.putExtra("second", "收货位置：" + orderGrabList.get(position).getAddress() + orderGrabList.get(position).getHouse() + "\n联系人：" + orderGrabList.get(position).getLinkman() + "  手机号：" + orderGrabList.get(position).getPhone());
            intent.putExtra("third", "配送时间：" + orderGrabList.get(position).getReceivingTime());
            intent.putExtra("fourth", "跑腿费用：");
            intent.putExtra("sum", String.valueOf(orderGrabList.get(position).getWorkerSalary()));
            intent.putExtra("discription", "描述：" + orderGrabList.get(position).getDescribeText());
        } else if (orderGrabList.get(position).getOrderTypeName().equals("水") || orderGrabList.get(position).getOrderTypeName().equals("电")) {
            intent.putExtra("zero", orderGrabList.get(position).getOrderTypeName());
            intent.putExtra("first", "位置：" + orderGrabList.get(position).getAddress() + orderGrabList.get(position).getHouse() + "\n联系人：" + orderGrabList.get(position).getLinkman() + "  手机号：" + orderGrabList.get(position).getPhone());
            intent.putExtra("second", "时间：" + orderGrabList.get(position).getWorkEnd() + "前完工");
            if (orderGrabList.get(position).getMaterialType().equals("N")) {
                intent.putExtra("third", "类型：不包料");
            } else {
                intent.putExtra("third", "类型：包料");
            }
            intent.putExtra("fourth", "日薪：");
            intent.putExtra("sum", String.valueOf(orderGrabList.get(position).getWorkerSalary()));
            intent.putExtra("discription", "备注：" + orderGrabList.get(position).getDescribeText());
        } else if (orderGrabList.get(position).getOrderTypeName().equals("传单") || orderGrabList.get(position).getOrderTypeName().equals("服务员") || orderGrabList.get(position).getOrderTypeName().equals("商演")) {
            intent.putExtra("zero", orderGrabList.get(position).getOrderTypeName());
            intent.putExtra("first", "位置：" + orderGrabList.get(position).getAddress() + orderGrabList.get(position).getHouse() + "\n联系人：" + orderGrabList.get(position).getLinkman() + "  手机号：" + orderGrabList.get(position).getPhone());
            intent.putExtra("second", "时间：" + orderGrabList.get(position).getWorkEnd() + "前完工");
            intent.putExtra("third", "类型：兼职");
            intent.putExtra("fourth", "日薪：");
            intent.putExtra("sum", String.valueOf(orderGrabList.get(position).getWorkerSalary()));
            intent.putExtra("discription", "备注：" + orderGrabList.get(position).getDescribeText());
        } else if (orderGrabList.get(position).getOrderTypeName().equals("清洗家电") || orderGrabList.get(position).getOrderTypeName().equals("打扫卫生")) {
            intent.putExtra("zero", orderGrabList.get(position).getOrderTypeName());
            intent.putExtra("first", "位置：" + orderGrabList.get(position).getAddress() + orderGrabList.get(position).getHouse() + "\n联系人：" + orderGrabList.get(position).getLinkman() + "  手机号：" + orderGrabList.get(position).getPhone());
            intent.putExtra("second", "时间：" + orderGrabList.get(position).getWorkEnd() + "前完工");
            intent.putExtra("third", "类型：保洁");
            intent.putExtra("fourth", "日薪：");
            intent.putExtra("sum", String.valueOf(orderGrabList.get(position).getWorkerSalary()));
            intent.putExtra("discription", "备注：" + orderGrabList.get(position).getDescribeText());
            //木工  电工  瓦工  搬运工 清理工 小工 水工
        } else if (orderGrabList.get(position).getOrderTypeName().equals("木工") || orderGrabList.get(position).getOrderTypeName().equals("电工")
                || orderGrabList.get(position).getOrderTypeName().equals("瓦工") || orderGrabList.get(position).getOrderTypeName().equals("搬运工")
                || orderGrabList.get(position).getOrderTypeName().equals("清理工") || orderGrabList.get(position).getOrderTypeName().equals("小工")
                || orderGrabList.get(position).getOrderTypeName().equals("水工")) {
            // For the trade names listed in the existing comment, skillGrade "Z" selects the first
            // label for third, and any other value selects the second.
            intent.putExtra("zero", orderGrabList.get(position).getOrderTypeName());
            intent.putExtra("first", "位置：" + orderGrabList.get(position).getAddress() + orderGrabList.get(position).getHouse() + "\n联系人：" + orderGrabList.get(position).getLinkman() + "  手机号" + orderGrabList.get(position).getPhone());
            intent.putExtra("second", "时间：" + orderGrabList.get(position).getWorkEnd() + "前完工");
            if (orderGrabList.get(position).getSkillGrade().equals("Z")) {
                intent.putExtra("third", "类型：壮工");
            } else {
                intent.putExtra("third", "类型：技工");
            }
            intent.putExtra("fourth", "日薪：");
            intent.putExtra("sum", String.valueOf(orderGrabList.get(position).getWorkerSalary()));
            intent.putExtra("discription", "描述：" + orderGrabList.get(position).getDescribeText());
        }
        // The activity is started even when no branch matched, in which case it receives only
        // orderType and orderId.
        startActivity(intent);
    }

    /**
     * Registered for String in getOrderData. Only fromJson runs there, so deserialize is the part
     * in use: it returns the text of a primitive, for example true becomes "true" and 3.5 becomes
     * "3.5". serialize writes a null String as an empty string.
     */
    public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {

        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return new JsonPrimitive("");
            } else {
                return new JsonPrimitive(src);
            }
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json.getAsJsonPrimitive().getAsString();
        }
    }
}
