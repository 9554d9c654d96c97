/*
 * Exchanges points for one goods item. init fills the page from the launching Intent (name, image,
 * unit points, quantity, goods id). A background thread then loads the user's saved addresses, and
 * the handler shows the first one. Picking an address in GetGoodsAddressActivity (request 306)
 * replaces that display and stores orderInfor. duihuan then posts the exchange, using the picked
 * address if there is one and otherwise the first loaded address. StringConverter is the Gson
 * adapter used when each address is parsed.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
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
import tordaro.msunsoft.com.myapplication.model.OrderInfor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 积分兑换页面
public class ExchangeActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView head;
    private TextView tv_query, tv_username, tv_add_address, goodsName, goodscode, jifen, shuliang;
    private LinearLayout ll_address;
    /**
     * Address returned from GetGoodsAddressActivity; null until one is picked. When set, duihuan
     * uses it ahead of orderInfoOrderList.
     */
    private OrderInfor orderInfor;
    /**
     * Filled by initdata's callback; only element 0 is ever read, both for display and as the
     * fallback address in duihuan.
     */
    List<OrderInfor> orderInfoOrderList = new ArrayList<>();
    /**
     * Quantity from the "number" extra (default 1), sent as goodsNumber and multiplied by integral
     * for the total shown in jifen.
     */
    private int num = 1;
    private double integral = 100;
    private String sex = "男";
    /**
     * Goods id from the "id" extra, sent as goodsId in duihuan.
     */
    private String id = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The callback sends 0 even when the server reports failure or returns no addresses,
            // so the isEmpty check keeps get(0) from throwing.
            if (msg.what == 0 && !orderInfoOrderList.isEmpty()) {
                //展示收货地址
                tv_username.setText(orderInfoOrderList.get(0).getUserName() + orderInfoOrderList.get(0).getTelNumber());
                tv_add_address.setText(orderInfoOrderList.get(0).getProvinceName() + orderInfoOrderList.get(0).getCityName() + orderInfoOrderList.get(0).getCountyName() + orderInfoOrderList.get(0).getDetailInfo());
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        context = this;
        init();
        // initdata is started on a new thread so the address request is not issued from onCreate's
        // thread; its results come back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
            }
        }).start();
    }

    public void init() {
        tv_query = findViewById(R.id.tv_query);
        tv_query.setOnClickListener(this);

        tv_username = findViewById(R.id.tv_usernames);
        tv_add_address = findViewById(R.id.tv_add_address);
        ll_address = findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        goodsName = findViewById(R.id.goodsName);
        goodsName.setText(getIntent().getStringExtra("name"));
        goodscode = findViewById(R.id.goodscode);
        // Reads the unit points for the total, defaulting to 100. The label below reads the same
        // extra again with a default of 0.
        integral = getIntent().getDoubleExtra("integral", 100L);
        String integralText = String.valueOf(getIntent().getDoubleExtra("integral", 0));
        // Keeps only the digits before the decimal point, e.g. 150.0 becomes "150积分".
        goodscode.setText(integralText.substring(0, integralText.indexOf(".")) + "积分");
        id = getIntent().getStringExtra("id");
        head = findViewById(R.id.head);
        Utils.makePictures(getIntent().getStringExtra("fileUrl"), head);
        jifen = findViewById(R.id.jifen);
        shuliang = findViewById(R.id.shuliang);
        num = getIntent().getIntExtra("number", 1);
        shuliang.setText("x" + String.valueOf(num));
        // Worked example: number 2 and integral 150.0 give "x2" and 2 * 150.0 = 300.0, shown as
        // "300积分".
        jifen.setText(String.valueOf(num * integral).substring(0, String.valueOf(num * integral).indexOf(".")) + "积分");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                Intent intent = new Intent(context, GetGoodsAddressActivity.class);
                // Request code 306 is the one onActivityResult checks to accept the chosen
                // address.
                startActivityForResult(intent, 306);
                break;
            case R.id.tv_query:
                duihuan();
                break;
        }

    }

    //添加收货地址的返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 306:
                // Only an OK result with data replaces the address; backing out keeps whatever was
                // shown before.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                        // Picked addresses use getLinkman/getProvince-style getters, while loaded
                        // addresses use getUserName/getProvinceName-style ones.
                        tv_username.setText(orderInfor.getLinkman() + orderInfor.getPhone());
                        tv_add_address.setText(orderInfor.getProvince() + orderInfor.getCity() + orderInfor.getArea() + orderInfor.getAddress());
                    }
                }
        }
    }

    public void initdata() {


        String url = GlobalVar.httpUrl + "common/address/listAddress";


        // Posts an empty body; the address list comes from the token-authenticated endpoint alone.
        Utils.postTokenResult(context, url, "", new HttpInterFace.HttpCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    Log.e("errors", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        // When success is false, nothing is added to the list.
                        if (success) {
                            String data = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Routes every String field of OrderInfor through StringConverter,
                                // so numeric JSON values arrive as their text.
                                gsonBuilder.registerTypeAdapter(String.class, new StringConverter());

                                Gson gson = gsonBuilder.create();

                                try {
                                    OrderInfor address = gson.fromJson(
                                            jsonObject.toString(),
                                            new TypeToken<OrderInfor>() {
                                            }.getType());
                                    // Each element is parsed on its own; one that throws
                                    // JsonSyntaxException is dropped and the loop continues with
                                    // the next.
                                    orderInfoOrderList.add(address);
                                } catch (JsonSyntaxException e) {

                                }


                            }
                        }
                        //展示数据
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }
    /**
     * Gson adapter for String. serialize writes null as an empty string. deserialize returns any
     * JSON primitive as its text, e.g. a number 12 becomes "12".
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
            return json.getAsJsonPrimitive().getAsString();
        }
    }
    /**
     * Builds the exchange request body from id, num and one address, then posts it and reports the
     * server's answer in a toast.
     */
    public void duihuan() {


        String url = GlobalVar.httpUrl + "order/goodsChange/add";
        JSONObject json = new JSONObject();
        try {
            json.put("goodsId", id);
            json.put("goodsNumber", num);
            // A picked address wins over the loaded list.
            if (orderInfor != null) {
                json.put("province", orderInfor.getProvince());
                json.put("city", orderInfor.getCity());
                json.put("area", orderInfor.getArea());
                json.put("address", orderInfor.getAddress());
                json.put("house", orderInfor.getHouse());
                json.put("linkman", orderInfor.getLinkman());
                json.put("sex", orderInfor.getSex());
                json.put("phone", orderInfor.getPhone());

            } else if (orderInfoOrderList.size() != 0) {
                json.put("province", orderInfoOrderList.get(0).getProvinceName());
                json.put("city", orderInfoOrderList.get(0).getCityName());
                json.put("area", orderInfoOrderList.get(0).getCountyName());
                json.put("address", orderInfoOrderList.get(0).getDetailInfo());
                json.put("house", orderInfoOrderList.get(0).getNumber());
                json.put("linkman", orderInfoOrderList.get(0).getUserName());
                json.put("sex", "女");
                json.put("phone", orderInfoOrderList.get(0).getTelNumber());

            }


            Log.e("errors", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is posted even when building the body threw, carrying whatever fields were
        // added before the exception.
        Utils.postTokenResult(context, url, json.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(String result) {
                Log.e("errors", result);
                if (result != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        // On success a fixed confirmation toast is shown; otherwise the server's
                        // "msg" text is shown instead.
                        if (success) {
                            Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }


}
