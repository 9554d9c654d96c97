/*
 * Loads one order from the server and shows its details on a bill screen. onCreate reads the "id"
 * and "orderType" extras and starts a background thread that runs initdata. initdata posts those
 * values as JSON, parses the order and employer parts of the reply with a Gson built around
 * StringConverter, and stores the merged order in billList. It then sends message 0 to handler,
 * which fills the text views on the main thread. The branch that fills them is chosen by order
 * type code, or failing that by order type name.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.model.WorkInfoOrder;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Every branch of the handler refills tv_zero through tv_third and tv_sum, while tv_four holds
     * the label shown before tv_sum: either the errand fee or the daily wage.
     */
    private TextView tv_zero,tv_first,tv_second,tv_third,tv_four,tv_sum;
    private ImageView iv_back;
    private String id;
    private TextView tv_discrpition,xuqiurenshu;
    private String orderType;
    /**
     * Holds at most one order, because each successful reply clears it before adding a single
     * parsed order.
     */
    List<OrderInfor> billList=new ArrayList<>();
    private Context context;
    private LinearLayout ll_labour;
    /**
     * Never changed, so the handler always reads billList.get(0), the order added by the latest
     * reply.
     */
    private int position=0;
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so handleMessage runs there and may touch views, which the background request thread
     * must not do.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent only once the order has been parsed, so billList.get(position)
            // exists.
            if (msg.what==0){
                // Errands are matched by the order type code; every other order falls to the else
                // branch, which matches on the display name instead.
                if (billList.get(position).getOrderType().equals("WAY_EXPRESS")){
                    //快递
                    tv_zero.setText(billList.get(position).getOrderTypeName());
                    // Concatenates goods type, weight with the kilogram unit, pickup address plus
                    // house, and contact name and phone, with line breaks between the parts.
                    tv_first.setText("取件物品："+billList.get(position).getGoodsType()+" "+billList.get(position).getGoodsWeight()+"公斤\n取件位置："+billList.get(position).getFromAddress()+billList.get(position).getFromHouse()+"\n姓名："+billList.get(position).getFromLinkman()+"  手机号："+billList.get(position).getFromPhone());
                    tv_second.setText("收货位置："+billList.get(position).getToAddress()+billList.get(position).getToHouse()+"\n姓名"+billList.get(position).getToLinkman()+"  手机号："+billList.get(position).getToPhone());
                    tv_third.setText("取件时间："+billList.get(position).getGetGoodsTime());
                    tv_four.setText("跑腿费用：");
                    tv_sum.setText(String.valueOf(billList.get(position).getWorkerSalary()));
                    tv_discrpition.setText("货损保险："+billList.get(position).getInsuranceType()+"  \n描述："+billList.get(position).getDescribeText());

                }else if (billList.get(position).getOrderType().equals("WAY_BUY")){
                    //代购
                    tv_zero.setText(billList.get(position).getOrderTypeName());
                    tv_first.setText("物品名称："+billList.get(position).getGoodsName());
                    tv_second.setText("收货位置："+billList.get(position).getAddress());
                    tv_third.setText("配送时间："+billList.get(position).getReceivingTime());
                    tv_four.setText("跑腿费用：");
                    tv_sum.setText(String.valueOf(billList.get(position).getWorkerSalary()));
                    tv_discrpition.setText(billList.get(position).getDescribeText());

                }else {
                    // Names must match exactly; a name in none of the four groups leaves every
                    // text view at its layout default.
                    if (billList.get(position).getOrderTypeName().equals("水")||billList.get(position).getOrderTypeName().equals("电")){
                        tv_zero.setText(billList.get(position).getOrderTypeName());
                        tv_first.setText("位置："+billList.get(position).getAddress());
                        tv_second.setText("时间："+billList.get(position).getWorkEnd()+"前完工");
                        // A material type of "N" shows materials not included, and any other value
                        // shows materials included.
                        if (billList.get(position).getMaterialType().equals("N")){
                            tv_third.setText("类型：不包料");
                        }else {
                            tv_third.setText("类型：包料");
                        }
                        tv_four.setText("日薪：");
                        tv_sum.setText(String.valueOf(billList.get(position).getWorkerSalary()));
                        tv_discrpition.setText(billList.get(position).getDescribeText());


                    }else if (billList.get(position).getOrderTypeName().equals("传单")||billList.get(position).getOrderTypeName().equals("服务员")||billList.get(position).getOrderTypeName().equals("商演")){
                        tv_zero.setText(billList.get(position).getOrderTypeName());
                        tv_first.setText("位置："+billList.get(position).getAddress());
                        tv_second.setText("时间："+billList.get(position).getWorkEnd()+"前完工");
                        tv_third.setText("类型：兼职");
                        tv_four.setText("日薪：");
                        tv_sum.setText(String.valueOf(billList.get(position).getWorkerSalary()));
                        tv_discrpition.setText(billList.get(position).getDescribeText());

                    }else if (billList.get(position).getOrderTypeName().equals("清洗家电")||billList.get(position).getOrderTypeName().equals("打扫卫生")){
                        tv_zero.setText(billList.get(position).getOrderTypeName());
                        tv_first.setText("位置："+billList.get(position).getAddress());
                        tv_second.setText("时间："+billList.get(position).getWorkEnd()+"前完工");
                        tv_third.setText("类型：保洁");
                        tv_four.setText("日薪：");
                        tv_sum.setText(String.valueOf(billList.get(position).getWorkerSalary()));
                        tv_discrpition.setText(billList.get(position).getDescribeText());


                    }else if (billList.get(position).getOrderTypeName().equals("木工")||billList.get(position).getOrderTypeName().equals("电工")||billList.get(position).getOrderTypeName().equals("瓦工")||billList.get(position).getOrderTypeName().equals("清理工")||billList.get(position).getOrderTypeName().equals("搬运工")||billList.get(position).getOrderTypeName().equals("小工")||billList.get(position).getOrderTypeName().equals("水工")){
                        tv_zero.setText(billList.get(position).getOrderTypeName());
                        tv_first.setText("位置："+billList.get(position).getAddress());
                        tv_second.setText("时间："+billList.get(position).getWorkEnd()+"前完工");
                        // Grade "Z" shows the general labourer label; every other grade shows
                        // skilled worker.
                        if (billList.get(position).getSkillGrade().equals("Z")){
                            tv_third.setText("类型：壮工");
                        }else {
                            tv_third.setText("类型：技工");
                        }
                        tv_four.setText("日薪：");
                        tv_sum.setText(String.valueOf(billList.get(position).getWorkerSalary()));
                        tv_discrpition.setText(billList.get(position).getDescribeText());
                        // No branch hides this row again, so for other order types it keeps the
                        // visibility set in the layout.
                        ll_labour.setVisibility(View.VISIBLE);
                        xuqiurenshu.setText(String.valueOf(billList.get(position).getNumberOfPeople()));
                    }


                }


            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billmessage);
        context=this;
        tv_zero=findViewById(R.id.tv_zero);
        tv_first=findViewById(R.id.tv_first);
        tv_second=findViewById(R.id.tv_second);
        tv_third=findViewById(R.id.tv_third);
        tv_four=findViewById(R.id.tv_four);
        tv_sum=findViewById(R.id.tv_sum);
        tv_discrpition=findViewById(R.id.tv_discrpition);
        ll_labour=findViewById(R.id.ll_labour);
        xuqiurenshu=findViewById(R.id.xuqiurenshu);
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // getStringExtra returns null for a missing extra, and putting null into the JSONObject
        // removes that key, so a missing extra is left out of the request body.
        id=getIntent().getStringExtra("id");
        orderType=getIntent().getStringExtra("orderType");
        // Runs the request off the main thread so onCreate returns at once; results reach the
        // screen only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
            }
        }).start();

    }

    //请求网络
    public void initdata(){
        // Endpoint path appended to the shared base address.
        String httpUrl= GlobalVar.httpUrl+"order/viewOrderWait/orderInfo";
        JSONObject jsonObject=new JSONObject();
        try {
            // If a put fails, the exception is only printed and the request still goes out with
            // the keys put so far.
            jsonObject.put("orderId",id);
            jsonObject.put("orderType",orderType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, httpUrl, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // A null reply is ignored and the screen keeps its defaults.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A reply without a boolean "success" throws JSONException, which the
                        // catch below logs.
                        if (object.getBoolean("success")) {
                            // Clearing before parsing keeps index 0 pointing at the order from
                            // this reply.
                            billList.clear();
                            String data = object.getString("data");
                            // data must be JSON object text, because anything else throws
                            // JSONException here before the check below runs.
                            JSONObject dataObject = new JSONObject(data);

                            if (!object.getString("data").equals("[]")) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Routes every String field through StringConverter, so a JSON
                                // number such as 12 is stored as the text "12".
                                gsonBuilder.registerTypeAdapter(String.class,new StringConverter());
                                Gson gson=gsonBuilder.create();
                                try {
                                    // A missing "orderInfo" or "employerInfo" key throws
                                    // JSONException, which the outer catch handles, not the inner
                                    // one.
                                    OrderInfor orderInfo = gson.fromJson(dataObject.getString("orderInfo"), new TypeToken<OrderInfor>() {
                                    }.getType());


                                    WorkInfoOrder workInfoOrder = gson.fromJson(dataObject.getString("employerInfo"), new TypeToken<WorkInfoOrder>() {
                                    }.getType());

                                    // Comment state and order state are taken from employerInfo
                                    // and overwrite whatever orderInfo held for them.
                                    orderInfo.setCommentState(workInfoOrder.getCommentState());
                                    orderInfo.setOrderState(workInfoOrder.getOrderState());


                                    billList.add(orderInfo);
                                }catch (JsonSyntaxException e){
                                    Log.e("errors",e.toString());
                                    // Nothing was added to billList, so the views keep their
                                    // layout defaults.
                                    return;
                                }

                                // Sent once the order is in billList. It is not sent after a
                                // JsonSyntaxException, when success is false, when data is "[]",
                                // or when a JSONException occurs.
                                handler.sendEmptyMessage(0);
                                // Logs the raw reply at error level after message 0 is queued.
                                Log.e("errors",result);

                            }

                        }
                    } catch (JSONException e) {
                        // Covers malformed reply text and missing keys; nothing is shown to the
                        // user.
                        Log.e("errors",e.toString());
                    }
                }
            }
            // Network failures are ignored, so the screen keeps its layout defaults with no retry
            // or message.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

        });
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled, and it closes the screen; other clicks do nothing.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Gson adapter for String values; it is registered only in initdata, so it affects order
     * parsing and nothing else here.
     */
    public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            // A null string is written as an empty JSON string, not as JSON null.
            if (src == null) {
                return new JsonPrimitive("");
            }
            return new JsonPrimitive(src);
        }
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Takes the text form of any JSON primitive, so true becomes "true" and 3.5 becomes
            // "3.5".
            return json.getAsJsonPrimitive().getAsString();
        }
    }
}
