/*
 * Shows the employer's orders in a list filtered by a state tab, and lets the user close, finish,
 * pay for, view or complain about an order. Each load runs getOrderData on a new thread with the
 * filter from state[stateIndex]. On success its callback rebuilds the shared billList and sends
 * message 0 to the handler, which installs a fresh BillAdapter and wires item clicks. Closing or
 * finishing an order goes through a confirmation dialog and then a request; a success reply sends
 * message 1, which reloads with the current stateIndex. Rows are parsed with Gson using
 * StringConverter for String fields, and each row's comment and order state are taken from its
 * employerInfo part rather than from orderInfo.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import tordaro.msunsoft.com.myapplication.adapter.BillAdapter;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.model.WorkInfoOrder;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;
import tordaro.msunsoft.com.myapplication.ui.home.OrderPay;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back arrow and the four filter tabs. stateIndex is the only
 * record of the selected tab, and billList is shared by the response callback, the adapter and the
 * item-click actions.
 */
public class BillActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_bill_back;
    private RecyclerView rc_my_bill;
    private Context context;
    private TextView tv_all;
    private TextView tv_commnet;
    private TextView tv_finish;
    private TextView tv_ing;
    /**
     * Index is stateIndex: 0 all (empty filter), 1 ING, 2 FINISH, 3 COMMENT. For example
     * stateIndex 2 queries "FINISH". The order of entries must match the tab numbers in onClick.
     */
    private String[] state = {"", "ING", "FINISH", "COMMENT"};
    /**
     * Filled by getOrderData on success and passed to each new BillAdapter. Item click positions
     * index into it, so close and finishOrder read the order id from the entry at that position.
     */
    List<OrderInfor> billList = new ArrayList<>();
    /**
     * Starts at 0, so the first onResume loads every order.
     */
    private int stateIndex = 0;//0:全部，1：进行中，2：完成，3: 待评价
    //小圆圈
    private CustomProgressDialog customProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        context = this;
        // Created once and reused by every load. getOrderData shows it in onStart and dismisses it
        // in onSuccess or onFailure.
        customProgressDialog = CustomProgressDialog.createDialog(context);
        init();
    }

    @Override
    protected void onResume() {
        // Runs on each return to the screen, including first start and coming back from OrderPay
        // or the detail screens. It reloads the tab that is currently selected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOrderData(state[stateIndex]);
            }
        }).start();
        super.onResume();

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A new adapter is built for every load instead of updating the old one, so
                    // the click listener below has to be attached again each time.
                    final BillAdapter billAdapter = new BillAdapter(context, billList);
                    rc_my_bill.setAdapter(billAdapter);
                    // The listener is attached in a runnable posted to the list, so it runs after
                    // the new adapter has been set on the list.
                    rc_my_bill.post(new Runnable() {
                        @Override
                        public void run() {
                            billAdapter.setOnclick(new BillAdapter.ClickInterface() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // The action depends on which child view was tapped and on the
                                    // order state copied from employerInfo.
                                    switch (v.getId()) {
                                        case R.id.tv_daizhifu:
                                            // A CREATED order can only be closed, and only while
                                            // commentState is "N". With any other commentState the
                                            // tap does nothing.
                                            if (billList.get(position).getOrderState().equals("CREATED")) {

                                                //关闭
                                                if (billList.get(position).getCommentState().equals("N")) {
                                                        closePrompt(context, position);
                                                }
                                            } else if (billList.get(position).getOrderState().equals("NEED_PAY")) {

                                                //去支付
                                                Intent intent = new Intent(context, OrderPay.class);
                                                // OrderPay receives the id, the order type and the
                                                // worker salary, which is turned into a string by
                                                // concatenation.
                                                intent.putExtra("id", billList.get(position).getId());
                                                intent.putExtra("orderType", billList.get(position).getOrderType());
                                                intent.putExtra("salary", billList.get(position).getWorkerSalary() + "");
                                                startActivity(intent);
                                            } else if (billList.get(position).getOrderState().equals("GET")) {
                                                //完成确认-点击
                                                if (billList.get(position).getOrderTypeName().equals("木工")
                                                        || billList.get(position).getOrderTypeName().equals("电工")
                                                        || billList.get(position).getOrderTypeName().equals("瓦工")
                                                        || billList.get(position).getOrderTypeName().equals("清理工")
                                                        || billList.get(position).getOrderTypeName().equals("搬运工")
                                                        || billList.get(position).getOrderTypeName().equals("小工")
                                                        || billList.get(position).getOrderTypeName().equals("水工")) {
                                                    // A GET order whose type name is one of the seven
                                                    // trade names listed above gets the completion
                                                    // dialog. Any other type name gets the close dialog
                                                    // instead. In both cases the dialog opens only while
                                                    // commentState is "N".
                                                    if (billList.get(position).getCommentState().equals("N")) {
                                                        finishPrompt(context, position);
                                                    }
                                                } else {
                                                    //关闭
                                                    if (billList.get(position).getCommentState().equals("N")) {
                                                            closePrompt(context, position);
                                                    }
                                                }


                                            }

                                            break;
                                        case R.id.ll_message://工单信息
                                                // The detail screen opens for any order state and
                                                // receives the id and the order type.
                                                Intent intent = new Intent(context, BillMessageActivity.class);
                                                intent.putExtra("id", billList.get(position).getId());
                                                intent.putExtra("orderType", billList.get(position).getOrderType());
                                                startActivity(intent);
                                            break;
                                        case R.id.tv_pay://投诉
                                            // The complaint screen opens only for FINISH orders.
                                            // In any other state the tap is ignored.
                                            if (billList.get(position).getOrderState().equals("FINISH")) {
                                                    Intent i_complain = new Intent(context, OrderComplaintActivity.class);
                                                    i_complain.putExtra("id", billList.get(position).getId());
                                                    startActivity(i_complain);
                                            }
                                            break;

                                    }
                                }
                            });
                        }
                    });

                    break;
                // Sent after a successful close or finish. It reloads on a new thread using the
                // tab selected now, which may differ from the one active when the dialog opened.
                case 1: {//修改状态

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getOrderData(state[stateIndex]);
                        }
                    }).start();

                }
                break;
            }
        }
    };

    /**
     * Binds the back arrow and the four tabs to onClick and gives the list a vertical
     * LinearLayoutManager. It must run after setContentView and before the first load, because the
     * response callback uses rc_my_bill.
     */
    public void init() {
        iv_bill_back = findViewById(R.id.iv_bill_back);
        iv_bill_back.setOnClickListener(this);
        rc_my_bill = findViewById(R.id.rc_my_bill);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rc_my_bill.setLayoutManager(manager);

        tv_all = findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);
        tv_commnet = findViewById(R.id.tv_commnet);
        tv_commnet.setOnClickListener(this);
        tv_finish = findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        tv_ing = findViewById(R.id.tv_ing);
        tv_ing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bill_back:
                finish();
                break;
            case R.id.tv_all:
                // stateIndex is set before the request starts, so a later refresh uses the same
                // tab. The chosen tab turns orange and the others gray.
                stateIndex = 0;
                // Each tab tap starts its own request thread, so quick taps can leave several
                // requests in flight. Each successful response clears and refills billList.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOrderData(state[0]);
                    }
                }).start();
                tv_all.setTextColor(getResources().getColor(R.color.orange_wallet));
                tv_commnet.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_finish.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_ing.setTextColor(getResources().getColor(R.color.gray_shen));
                break;
            case R.id.tv_commnet:
                // The comment tab is index 3 and queries "COMMENT".
                stateIndex = 3;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOrderData(state[3]);
                    }
                }).start();
                tv_all.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_commnet.setTextColor(getResources().getColor(R.color.orange_wallet));
                tv_finish.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_ing.setTextColor(getResources().getColor(R.color.gray_shen));
                break;
            case R.id.tv_finish:
                stateIndex = 2;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOrderData(state[2]);
                    }
                }).start();
                tv_all.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_commnet.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_finish.setTextColor(getResources().getColor(R.color.orange_wallet));
                tv_ing.setTextColor(getResources().getColor(R.color.gray_shen));
                break;
            case R.id.tv_ing:
                stateIndex = 1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOrderData(state[1]);
                    }
                }).start();
                tv_all.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_commnet.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_finish.setTextColor(getResources().getColor(R.color.gray_shen));
                tv_ing.setTextColor(getResources().getColor(R.color.orange_wallet));
                break;
        }
    }

    /**
     * 获取账单数据
     * @param orderState
     */
    public void getOrderData(String orderState) {
        // Posts a JSON body with the single key orderState to the employer query endpoint. The
        // all-orders tab sends the state[0] value unchanged.
        String url = GlobalVar.httpUrl + "order/common/employer/query";
        JSONObject json = new JSONObject();
        try {
            json.put("orderState", orderState);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onStart shows the spinner, onFailure hides the list, and onSuccess parses the page and
        // hands it to the handler.
        Utils.postTokenResult(context, url, json.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(context, customProgressDialog);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (customProgressDialog != null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                }
                // A failed request hides the list, but billList keeps its previous entries.
                rc_my_bill.setVisibility(View.GONE);
                Log.e("errors", "失败" + e + s);
            }

            @Override
            public void onSuccess(String data) {
                if (customProgressDialog != null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                }

                // A null body hides the list and leaves billList unchanged.
                if (data == null) {
                    rc_my_bill.setVisibility(View.GONE);
                } else {
                    rc_my_bill.setVisibility(View.VISIBLE);
                    try {
                        JSONObject object = new JSONObject(data);
                        // The reply must carry a boolean "success". If the key is missing, a
                        // JSONException is thrown and only printed, and the list stays as it was.
                        if (object.getBoolean("success")) {
                            // Cleared before parsing. A reply with no records, or with rows that
                            // all fail to parse, leaves billList empty.
                            billList.clear();
                            String dataText = object.getString("data");
                            // data may be an empty array instead of a page; it shows nothing, as
                            // empty records do.
                            String records = dataText.equals("[]") ? "[]" : new JSONObject(dataText).getString("records");
                            // No message is sent for an empty result, so the previous adapter
                            // stays attached to the now hidden list.
                            if (records.equals("[]")) {
                                rc_my_bill.setVisibility(View.GONE);
                            } else {
                                JSONArray orderList = new JSONArray(records);
                                for (int i = 0; i < orderList.length(); i++) {
                                    JSONObject order = orderList.getJSONObject(i);
                                    // A new Gson with StringConverter is built for every row. It
                                    // turns JSON strings, numbers and booleans into Java strings
                                    // for the model's String fields.
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    // String 字段使用自定义转换器StringConverter
                                    gsonBuilder.registerTypeAdapter(String.class, new StringConverter());
                                    Gson gson = gsonBuilder.create();
                                    try {
                                        // getString returns the text of the row's orderInfo and
                                        // employerInfo parts, and Gson parses that text into the
                                        // two model types.
                                        OrderInfor orderInfo = gson.fromJson(order.getString("orderInfo"), new TypeToken<OrderInfor>() {
                                        }.getType());
                                        WorkInfoOrder employerInfo = gson.fromJson(order.getString("employerInfo"), new TypeToken<WorkInfoOrder>() {
                                        }.getType());
                                        // The displayed comment state and order state are
                                        // overwritten from employerInfo, so the click rules in the
                                        // handler follow the employer's state of the order.
                                        orderInfo.setCommentState(employerInfo.getCommentState());
                                        orderInfo.setOrderState(employerInfo.getOrderState());

                                        billList.add(orderInfo);
                                    } catch (JsonSyntaxException e) {
                                        continue;
                                    }

                                }
                                // Message 0 tells the handler to build a new adapter around the
                                // refilled billList.
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            // A reply with success false hides the list. billList is cleared only
                            // when success is true, so here it keeps its old entries.
                            rc_my_bill.setVisibility(View.GONE);
                        }
                        Log.e("errors", data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * 关闭订单
     *
     * @param position
     */
    public void close(int position) {
        // The id comes from billList at position, so position must still refer to the same order
        // when the user confirms.
        String url = GlobalVar.httpUrl + "order/employerOrderOther/close/" + billList.get(position).getId();
        JSONObject json = new JSONObject();
        try {
            // The close reason is the fixed text shown here; the user does not enter it.
            json.put("closeText", "关闭理由");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Start, failure and cancel do nothing. Only a reply with success true triggers the reload
        // through message 1.
        Utils.postTokenResult(context, url, json.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(String data) {
                Log.e("errors", String.valueOf(data));
                if (data != null) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.getBoolean("success")) {
                            handler.sendEmptyMessage(1);//改变状态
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
            public void onCancelled() {

            }
        });
    }

    /**
     * 关闭订单的dialog提示信息
     *
     * @param context
     */

    public void closePrompt(final Context context, final int position) {
        // Builds a two-button confirmation from the dialog_style layout. Cancel only dismisses it;
        // confirm dismisses it and then closes the order at the same position.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogview = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
        // Cancelable, so pressing back dismisses the dialog without closing the order.
        builder.setCancelable(true);
        TextView title = dialogview.findViewById(R.id.title);
        TextView dialog_edit = dialogview.findViewById(R.id.dialog_edit);
        TextView btn_cancel = dialogview.findViewById(R.id.btn_cancel);
        TextView btn_comfirm = dialogview.findViewById(R.id.btn_comfirm);

        title.setText("提示");
        dialog_edit.setText("项目尚未完成，您是否确认关闭当前订单？");
        final AlertDialog dialog = builder.create();
        //取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        //确认
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts. The list is refreshed later
                // through message 1.
                dialog.dismiss();
                close(position);//关闭订单
            }
        });
        dialog.show();
        // The custom view is set on the window after show(), replacing the dialog's default
        // content.
        dialog.getWindow().setContentView(dialogview);
    }


    /**
     * 完成订单的dialog提示信息
     *
     * @param context
     */

    public void finishPrompt(final Context context, final int position) {
        // Uses the same layout and button handling as closePrompt, but asks for completion, and
        // confirm calls finishOrder.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogview = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
        builder.setCancelable(true);
        TextView title = dialogview.findViewById(R.id.title);
        TextView dialog_edit = dialogview.findViewById(R.id.dialog_edit);
        TextView btn_cancel = dialogview.findViewById(R.id.btn_cancel);
        TextView btn_comfirm = dialogview.findViewById(R.id.btn_comfirm);

        title.setText("提示");
        dialog_edit.setText("确认完成项目？");
        final AlertDialog dialog = builder.create();
        //取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        //确认
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishOrder(position);//完成订单
            }
        });
        dialog.show();
        dialog.getWindow().setContentView(dialogview);
    }

    /**
     * 完成订单
     *
     * @param position
     */
    public void finishOrder(int position) {
        // Finishing is a GET request with the order id in the path. As with close, only a reply
        // with success true reloads the list, and failures are ignored.
        String url = GlobalVar.httpUrl + "order/orderBuildPerson/finish/" + billList.get(position).getId();
        Utils.getTokenresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.getBoolean("success")) {
                            handler.sendEmptyMessage(1);//改变状态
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
            public void onCancelled() {

            }
        });
    }

    /**
     * Gson adapter for String fields. It writes null as an empty JSON string and reads any JSON
     * primitive as its string form; for example 12 becomes "12" and true becomes "true".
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
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Arrays and objects are not primitives, so getAsJsonPrimitive throws
            // IllegalStateException for them.
            return json.getAsJsonPrimitive().getAsString();
        }

    }
}
