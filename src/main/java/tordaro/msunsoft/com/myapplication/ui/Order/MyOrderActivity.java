/*
 * Shows the worker's orders filtered by a state tab, and lets the worker finish, give up, complain
 * about or open the details of each order. A tab click sets stateIndex and starts getOrderData on
 * a new thread. On a successful reply, getOrderData rebuilds orderInfoOrderList from each record's
 * orderInfo, taking the order and comment states from workerInfo, then sends handler message 0,
 * which installs a new adapter and its click routing. Finishing or giving up goes through a
 * confirm dialog and then a POST. A successful reply sends message 1, which reloads the current
 * tab, as does a RESULT_OK return from the detail screen. Every item action indexes the shared
 * list by adapter position.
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
import android.widget.LinearLayout;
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
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.model.WorkInfoOrder;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements  View.OnClickListener{
    private Context context;
    private RecyclerView rc_my_order;
    private TextView tv_all,tv_commnet,tv_finish,tv_ing;
    private ImageView iv_back;
    private LinearLayout ll_nodata;
    /**
     * Filters sent as orderState, indexed by tab as onClick sets stateIndex: 0 for tv_all, 1 for
     * tv_ing, 2 for tv_finish, 3 for tv_commnet.
     */
    private String [] state = {"", "ING", "FINISH", "COMMENT"};
    /**
     * Index into state for the selected tab; message 1 reloads state[stateIndex], so it must
     * stay within 0..3 and match the tab last clicked.
     */
    private  int stateIndex=0;
    /**
     * The one list shared by the load callback, the adapter built in handler message 0 and every
     * item action. It is cleared and refilled in place on each successful load, so a position
     * taken from a click indexes whatever the latest load left here.
     */
    List<OrderInfor> orderInfoOrderList=new ArrayList<>();
    /**
     * Created once in onCreate and reused. getOrderData shows it when a request starts and
     * dismisses it on success or failure; giveup and finishOrder do not use it.
     */
    private CustomProgressDialog customProgressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        context=this;
        customProgressDialog= CustomProgressDialog.createDialog(context);
        // The first load asks for the all tab, state[0], on a background thread. init() runs right
        // after it and binds rc_my_order, which the response callbacks later read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOrderData(state[0]);
            }
        }).start();

        init();
    }

    /**
     * Looks up the views and makes this activity the click listener for the back arrow and the
     * four tabs; the list uses a default vertical LinearLayoutManager.
     */
    public void init(){
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rc_my_order=findViewById(R.id.rc_my_order);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        rc_my_order.setLayoutManager(layoutManager);
        tv_all=findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);
        tv_commnet=findViewById(R.id.tv_commnet);
        tv_commnet.setOnClickListener(this);
        tv_finish=findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        tv_ing=findViewById(R.id.tv_ing);
        tv_ing.setOnClickListener(this);
        ll_nodata=findViewById(R.id.ll_nodata);
    }

    @Override
    public void onClick(View view) {
        // Each tab case sets stateIndex before it starts the load, so a later message 1 reloads
        // the same tab. It then colours the clicked tab orange and the other three grey.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_all:
                // This index must stay equal to the one passed to getOrderData below, or a later
                // reload would switch tabs without any change in the highlighting.
                stateIndex=0;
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
                stateIndex=3;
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
                    stateIndex=2;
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
                    stateIndex=1;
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
    //查询订单接口
    public void getOrderData(String state){
        // Always asks for page 1 with 15 rows; only the state varies. For example, clicking
        // tv_finish posts {"orderState":"FINISH"} to this query URL, and any orders past the first
        // 15 are not fetched.
        String url=GlobalVar.httpUrl+"order/common/worker/query?"+
                "pageNum=1"+"&pageSize="+15;
        JSONObject object=new JSONObject();
        try {
            object.put("orderState",state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {
                // Shows the shared progress dialog for the whole request; each later outcome
                // dismisses it again.
                Utils.showProgressDialog(context,customProgressDialog);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (customProgressDialog!= null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                }
                // A null reply hides the list and leaves orderInfoOrderList as it was.
                if (result==null){
                    rc_my_order.setVisibility(View.GONE);
                }else {
                    rc_my_order.setVisibility(View.VISIBLE);
                    try {
                        // Expects a reply of the form
                        // {"success":..,"data":{"records":[{"orderInfo":{..},"workerInfo":{..}}]}}.
                        // data and records are read with getString and then parsed again. A
                        // missing key throws JSONException, which the outer catch logs, so no
                        // message 0 is sent.
                        JSONObject jsonObject=new JSONObject(result);
                        boolean success=jsonObject.getBoolean("success");
                        if (success){
                            // The list is cleared only once success is true, so a rejected query
                            // keeps the previous orders in memory while the list view is hidden.
                            orderInfoOrderList.clear();
                            String data = jsonObject.getString("data");
                            JSONObject jsonObjectData = new JSONObject(data);
                            String records = jsonObjectData.getString("records");
                            // An empty records array hides the list and sends no message 0, so the
                            // adapter is not rebuilt for that tab.
                            if (records !=null&&!records.equals("[]")) {
                                JSONArray jsonArrayRecords = new JSONArray(records);
                                for (int i = 0; i < jsonArrayRecords.length(); i++) {
                                    JSONObject jsonObjectinfo = jsonArrayRecords.getJSONObject(i);
                                    // Each record gets its own Gson with StringConverter
                                    // registered for String fields, so every String property of
                                    // both models is read through that converter.
                                    GsonBuilder builder = new GsonBuilder();
                                    builder.registerTypeAdapter(String.class, new StringConverter());
                                    Gson gson = builder.create();
                                    try {
                                        // Each part is read as a JSON string and then parsed by
                                        // Gson. A record that Gson rejects with
                                        // JsonSyntaxException is dropped and the loop goes on. A
                                        // record missing orderInfo or workerInfo throws
                                        // JSONException from getString instead, which leaves the
                                        // loop, so no message 0 is sent and the list keeps only
                                        // the records parsed before it.
                                        OrderInfor infor=gson.fromJson(jsonObjectinfo.getString("orderInfo"), new TypeToken<OrderInfor>() {
                                        }.getType());
                                        WorkInfoOrder workerInfo=gson.fromJson(jsonObjectinfo.getString("workerInfo"), new TypeToken<WorkInfoOrder>() {
                                        }.getType());
                                        // The order and comment states shown and used for click
                                        // routing come from workerInfo and replace the ones in
                                        // orderInfo.
                                        infor.setCommentState(workerInfo.getCommentState());
                                        infor.setOrderState(workerInfo.getOrderState());
                                        orderInfoOrderList.add(infor);
                                    } catch (JsonSyntaxException e) {

                                    }
                                }
                                // Sent once after the whole array is parsed, so the adapter built
                                // in message 0 sees the complete list.
                                handler.sendEmptyMessage(0);
                            } else {
                                rc_my_order.setVisibility(View.GONE);
                            }
                        }else {
                            rc_my_order.setVisibility(View.GONE);
                        }
                        // Logs the raw reply under the tag "errors" for every reply that parses as
                        // JSON, whether success was true or false.
                        Log.e("errors",result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException t, String strMsg) {
                // On a failed request the list is hidden inside the null check on the dialog, and
                // the error and message are logged.
                if (customProgressDialog!= null) {
                    Utils.dismissProgressDialog(customProgressDialog);
                    rc_my_order.setVisibility(View.GONE);
                }
                Log.e("errors","失败"+t+strMsg);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                   // A new adapter is built on every load, so any listener set on an earlier
                   // adapter is gone and has to be attached again below.
                   final MyRecyclerAdapter myRecyclerAdapter=new MyRecyclerAdapter(context,orderInfoOrderList);
                    rc_my_order.setAdapter(myRecyclerAdapter);
                    // The click routing is attached in a runnable queued on the RecyclerView, so
                    // it runs after setAdapter has returned.
                    rc_my_order.post(new Runnable() {
                        @Override
                        public void run() {
                            myRecyclerAdapter.setOnclick(new MyRecyclerAdapter.ClickInterface() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Routing by the clicked view and the order's state.
                                    // tv_item_finish confirms finishing on GET and opens
                                    // OrderComplaintActivity with the order id on FINISH. tv_give
                                    // confirms giving up on GET and opens the details on FINISH,
                                    // CLOSED or GIVE_UP. ll_message opens the details in any
                                    // state. Other states do nothing.
                                    switch (view.getId()){
                                        case R.id.tv_item_finish:
                                            if (orderInfoOrderList.get(position).getOrderState().equals("GET")){
                                                finishPrompt(context,position);
                                            }else if (orderInfoOrderList.get(position).getOrderState().equals("FINISH")){
                                                Intent intent=new Intent(context,OrderComplaintActivity.class);
                                                intent.putExtra("id",orderInfoOrderList.get(position).getId());
                                                startActivity(intent);
                                            }
                                            break;
                                        case R.id.tv_give:
                                            if (orderInfoOrderList.get(position).getOrderState().equals("GET")){
                                                giveUpPrompt(context,position);
                                            }else if (orderInfoOrderList.get(position).getOrderState().equals("FINISH")||orderInfoOrderList.get(position).getOrderState().equals("CLOSED")||orderInfoOrderList.get(position).getOrderState().equals("GIVE_UP")){
                                                IntentCodeMessage(position);
                                            }
                                            break;
                                        case R.id.ll_message:
                                            IntentCodeMessage(position);
                                            break;
                                    }
                                }
                            });
                        }
                    });
                break;
                case 1:
                    // Reloads the tab last chosen; for example, after giving up an order on the
                    // ING tab (stateIndex 1), the ING filter is requested again.
                    getOrderData(state[stateIndex]);
                    break;

            }
        }
    };


    //放弃
    public void giveup(final int position){
        String url=GlobalVar.httpUrl+"order/common/worker/giveUp";
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("orderId",orderInfoOrderList.get(position).getId());
            jsonObject.put("orderType",orderInfoOrderList.get(position).getOrderType());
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
            public void onSuccess(String result) {
                if (result!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        boolean success=jsonObject.getBoolean("success");
                        if (success){
                            handler.sendEmptyMessage(1);
                        }else {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException t, String strMsg) {
                Log.e("errors","失败"+t+strMsg);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Follows the same flow as giveup but posts to the finish endpoint. A true success reloads the
     * current tab through message 1; a false one shows the server's msg.
     */
    public void finishOrder( final int position){
        String url=GlobalVar.httpUrl+"order/common/worker/finish";
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("orderId",orderInfoOrderList.get(position).getId());
            jsonObject.put("orderType",orderInfoOrderList.get(position).getOrderType());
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
            public void onSuccess(String result) {
                if (result!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        boolean isFinish=jsonObject.getBoolean("success");
                        if (isFinish){
                            handler.sendEmptyMessage(1);
                        }else {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException t, String strMsg) {
                Log.e("errors","失败"+t+strMsg);
            }

            @Override
            public void onCancelled() {

            }
        });

    }

    /**
     * Builds a cancelable confirm dialog from the custom dialog_style layout. Cancel only
     * dismisses it; confirm dismisses it and then calls finishOrder for the same position.
     */
    public void finishPrompt(Context context, final int position){

        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_style,null);//自定义提示框布局
        builder.setCancelable(true);
        TextView title=view.findViewById(R.id.title);
        TextView dialog_edit=view.findViewById(R.id.dialog_edit);
        TextView btn_cancel=view.findViewById(R.id.btn_cancel);
        TextView btn_comfirm=view.findViewById(R.id.btn_comfirm);
        title.setText("提示");
        dialog_edit.setText("您是否已完成当前工作？");
        final AlertDialog dialog=builder.create();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_comfirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishOrder(position);
            }
        });
        dialog.show();
        // The custom view is set only after show(). AlertDialog installs its own layout when it is
        // first shown, and that would replace content set earlier.
        dialog.getWindow().setContentView(view);
    }

    /**
     * Same dialog as finishPrompt, but confirming gives up the order instead of finishing it.
     */
    public void giveUpPrompt(Context context, final int position){

        // Uses the same layout and button wiring as finishPrompt; only the message text and the
        // confirm action differ.
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_style,null);//自定义提示框布局
        builder.setCancelable(true);
        TextView title=view.findViewById(R.id.title);
        TextView dialog_edit=view.findViewById(R.id.dialog_edit);
        TextView btn_cancel=view.findViewById(R.id.btn_cancel);
        TextView btn_comfirm=view.findViewById(R.id.btn_comfirm);
        title.setText("提示");
        dialog_edit.setText("确定放弃当前订单？");
        final AlertDialog dialog=builder.create();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_comfirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                giveup(position);
            }
        });
        dialog.show();
        // As in finishPrompt, the window content is replaced after show() so that the custom
        // layout is not overwritten.
        dialog.getWindow().setContentView(view);
    }


    /**
     * Request code 102 is the one IntentCodeMessage uses. A RESULT_OK return reloads the current
     * tab through message 1, and any other result leaves the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==102){
            if (resultCode==RESULT_OK){
                handler.sendEmptyMessage(1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //重写TypeAdapter应对null
    public class StringConverter implements JsonSerializer<String>,
            JsonDeserializer<String> {

        /**
         * Writes a null String as an empty JSON string and any other value unchanged.
         */
        @Override
        public JsonElement serialize(String sourceField, Type origSourceField,
                                     JsonSerializationContext ctx) {
            if(sourceField==null){
             return new JsonPrimitive("");

            }else{
            return new JsonPrimitive(sourceField);
            }
        }

        /**
         * Returns the primitive's text, so a number or a boolean in a String field is read as
         * text; for example, 12 becomes "12".
         */
        @Override
        public String deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return json.getAsJsonPrimitive().getAsString();
        }
    }

    /**
     * Opens the order detail screen with request code 102. The extras zero to fourth, sum and dis
     * are display lines built here.
     */
    public void IntentCodeMessage(int  position){
        // The six common extras are set first. Each branch below adds the display lines for the
        // order's kind. A later putExtra with the same key replaces the earlier value, as linkman
        // does for express orders.
        Intent intent = new Intent(context, OrderMessageActivity.class);
        intent.putExtra("orderstates",orderInfoOrderList.get(position).getOrderState());
        intent.putExtra("states",orderInfoOrderList.get(position).getCommentState());
        intent.putExtra("orderType",orderInfoOrderList.get(position).getOrderType());
        intent.putExtra("orderId",orderInfoOrderList.get(position).getId());
        intent.putExtra("linkman",orderInfoOrderList.get(position).getLinkman());
        intent.putExtra("phone",orderInfoOrderList.get(position).getPhone());
        // Only the first two branches test getOrderType. The rest match on getOrderTypeName, and
        // if none of them matches, the detail screen gets only the common extras.
        if (orderInfoOrderList.get(position).getOrderType().equals("WAY_EXPRESS")){
            // For express orders, linkman becomes the pickup contact rather than the order's own
            // linkman.
            intent.putExtra("linkman",orderInfoOrderList.get(position).getFromLinkman());
            intent.putExtra("zero",orderInfoOrderList.get(position).getOrderTypeName());
            // The weight is joined to its unit and the pickup address, house and contact inside
            // String.valueOf, so the whole line is built by string concatenation.
            intent.putExtra("first","取件物品："+orderInfoOrderList.get(position).getGoodsType()+"  "+String.valueOf(orderInfoOrderList.get(position).getGoodsWeight()+"公斤"+"\n取件位置："+orderInfoOrderList.get(position).getFromAddress()+orderInfoOrderList.get(position).getFromHouse()+"\n姓名："+orderInfoOrderList.get(position).getFromLinkman()+"  手机号："+orderInfoOrderList.get(position).getFromPhone()));
            intent.putExtra("second","收货位置："+orderInfoOrderList.get(position).getToAddress()+orderInfoOrderList.get(position).getToHouse()+"\n姓名"+orderInfoOrderList.get(position).getToLinkman()+"  手机号："+orderInfoOrderList.get(position).getToPhone());
            intent.putExtra("third","取件时间："+orderInfoOrderList.get(position).getGetGoodsTime());
            intent.putExtra("fourth","跑腿费用：");
            // The salary is passed as its String.valueOf text, so the detail screen receives a
            // string, not a number.
            intent.putExtra("sum",String.valueOf(orderInfoOrderList.get(position).getWorkerSalary()));
            intent.putExtra("dis","货损保险："+orderInfoOrderList.get(position).getInsuranceType()+"  \n描述："+orderInfoOrderList.get(position).getDescribeText());
        }else if(orderInfoOrderList.get(position).getOrderType().equals("WAY_BUY")){
            // Purchase orders show the goods name, the delivery address with contact and phone,
            // and the receiving time.
            intent.putExtra("zero",orderInfoOrderList.get(position).getOrderTypeName());
            intent.putExtra("first","物品名称："+orderInfoOrderList.get(position).getGoodsName());
            intent.putExtra("second","收货位置："+orderInfoOrderList.get(position).getAddress()+orderInfoOrderList.get(position).getHouse()+"\n姓名："+orderInfoOrderList.get(position).getLinkman()+"  手机号："+orderInfoOrderList.get(position).getPhone());
            intent.putExtra("third","配送时间："+orderInfoOrderList.get(position).getReceivingTime());
            intent.putExtra("fourth","跑腿费用：");
            intent.putExtra("sum",String.valueOf(orderInfoOrderList.get(position).getWorkerSalary()));
            intent.putExtra("dis","描述："+orderInfoOrderList.get(position).getDescribeText());
        }else  if (orderInfoOrderList.get(position).getOrderTypeName().equals("水")||orderInfoOrderList.get(position).getOrderTypeName().equals("电")){
            intent.putExtra("zero",orderInfoOrderList.get(position).getOrderTypeName());
            intent.putExtra("first","位置："+orderInfoOrderList.get(position).getAddress());
            intent.putExtra("second","时间："+orderInfoOrderList.get(position).getWorkEnd()+"前完工");
            // A materialType of exactly "N" gives the no-materials label; any other value gives
            // the materials-included label.
            if (orderInfoOrderList.get(position).getMaterialType().equals("N")){
                intent.putExtra("third","类型：不包料");
            }else {
                intent.putExtra("third","类型：包料");
            }
            intent.putExtra("fourth","日薪：");
            intent.putExtra("sum",String.valueOf(orderInfoOrderList.get(position).getWorkerSalary()));
            intent.putExtra("dis","描述："+orderInfoOrderList.get(position).getDescribeText());
        }else  if (orderInfoOrderList.get(position).getOrderTypeName().equals("传单")||orderInfoOrderList.get(position).getOrderTypeName().equals("服务员")||orderInfoOrderList.get(position).getOrderTypeName().equals("商演")){
            intent.putExtra("zero",orderInfoOrderList.get(position).getOrderTypeName());
            intent.putExtra("first","位置："+orderInfoOrderList.get(position).getAddress());
            intent.putExtra("second","时间："+orderInfoOrderList.get(position).getWorkEnd()+"前完工");
            intent.putExtra("third","类型：兼职");
            intent.putExtra("fourth","日薪：");
            intent.putExtra("sum",String.valueOf(orderInfoOrderList.get(position).getWorkerSalary()));
            intent.putExtra("dis","描述："+orderInfoOrderList.get(position).getDescribeText());
        }else  if (orderInfoOrderList.get(position).getOrderTypeName().equals("清洗家电")||orderInfoOrderList.get(position).getOrderTypeName().equals("打扫卫生")){
            intent.putExtra("zero",orderInfoOrderList.get(position).getOrderTypeName());
            intent.putExtra("first","位置："+orderInfoOrderList.get(position).getAddress());
            intent.putExtra("second","时间："+orderInfoOrderList.get(position).getWorkEnd()+"前完工");
            intent.putExtra("third","类型：保洁");
            intent.putExtra("fourth","日薪：");
            intent.putExtra("sum",String.valueOf(orderInfoOrderList.get(position).getWorkerSalary()));
            intent.putExtra("dis","描述："+orderInfoOrderList.get(position).getDescribeText());
        }else  if (orderInfoOrderList.get(position).getOrderTypeName().equals("木工")||orderInfoOrderList.get(position).getOrderTypeName().equals("电工")||orderInfoOrderList.get(position).getOrderTypeName().equals("瓦工")||orderInfoOrderList.get(position).getOrderTypeName().equals("搬运工")||orderInfoOrderList.get(position).getOrderTypeName().equals("清理工")||orderInfoOrderList.get(position).getOrderTypeName().equals("小工")||orderInfoOrderList.get(position).getOrderTypeName().equals("水工")){
            intent.putExtra("zero",orderInfoOrderList.get(position).getOrderTypeName());
            intent.putExtra("first","位置："+orderInfoOrderList.get(position).getAddress());
            intent.putExtra("second","时间："+orderInfoOrderList.get(position).getWorkEnd()+"前完工");
            // A skillGrade of exactly "Z" gives the labourer label, and any other value gives the
            // skilled-worker label.
            if (orderInfoOrderList.get(position).getSkillGrade().equals("Z")) {
                intent.putExtra("third","类型：壮工");
            }else {
                intent.putExtra("third","类型：技工");
            }
            intent.putExtra("fourth","日薪：");
            intent.putExtra("sum",String.valueOf(orderInfoOrderList.get(position).getWorkerSalary()));
            intent.putExtra("dis","描述："+orderInfoOrderList.get(position).getDescribeText());
        }
        // Started for a result so that a RESULT_OK return reaches onActivityResult and reloads the
        // current tab.
        startActivityForResult(intent,102);
    }

}
