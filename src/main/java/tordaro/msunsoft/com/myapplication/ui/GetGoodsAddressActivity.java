/*
 * Lists the user's saved delivery addresses and returns the one the user taps to the calling
 * activity. onCreate sets up the RecyclerView and the add-address button, then runs initdata on a
 * new thread. The response callback fills orderInfoOrderList and sends message 0 to handler, which
 * builds a fresh AdressAdapter on the main thread and registers the item click listener. Tapping
 * an address copies its fields into a new OrderInfor and finishes with RESULT_OK. Adding an
 * address launches AddLocationActivity with request code 1111, and a positive result runs initdata
 * again.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import tordaro.msunsoft.com.myapplication.adapter.AdressAdapter;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.ui.home.activities.AddLocationActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 收货地址列表
 */
public class GetGoodsAddressActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private RecyclerView rv_address;
    private ImageView zanwudizhi;
    private TextView tv_add_address;
    /**
     * Cleared and refilled on each non-null response. The click listener reads entries from it by
     * adapter position, so it has to stay in step with the adapter on screen.
     */
    List<OrderInfor> orderInfoOrderList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A new adapter is built for every load, so the adapter and its click listener
                // always refer to the latest data.
                final AdressAdapter adressAdapter = new AdressAdapter(context, orderInfoOrderList);
                rv_address.setAdapter(adressAdapter);
                // Registration is queued on the view's message queue, so it runs after this
                // message has set the adapter.
                rv_address.post(new Runnable() {
                    @Override
                    public void run() {
                        adressAdapter.setOnclick(new AdressAdapter.ClickInterface() {
                            @Override
                            public void onItemClick(View v, int position) {
                                switch (v.getId()) {
                                    // Only taps on the ll_address view of a row return a result;
                                    // any other view id falls through the switch.
                                    case R.id.ll_address:
                                        // Builds the result from the picked entry. Province, city
                                        // and area come from the *Name fields, detailInfo goes to
                                        // address, number to house, userName to linkman and
                                        // telNumber to phone.
                                        OrderInfor orderInfor = new OrderInfor();
                                        orderInfor.setProvince(orderInfoOrderList.get(position).getProvinceName());
                                        orderInfor.setCity(orderInfoOrderList.get(position).getCityName());
                                        orderInfor.setArea(orderInfoOrderList.get(position).getCountyName());
                                        orderInfor.setAddress(orderInfoOrderList.get(position).getDetailInfo());
                                        orderInfor.setHouse(orderInfoOrderList.get(position).getNumber());
                                        orderInfor.setLatitude(orderInfoOrderList.get(position).getLatitude());
                                        orderInfor.setLongitude(orderInfoOrderList.get(position).getLongitude());
                                        orderInfor.setLinkman(orderInfoOrderList.get(position).getUserName());
                                        orderInfor.setPhone(orderInfoOrderList.get(position).getTelNumber());
                                        orderInfor.setSex(orderInfoOrderList.get(position).getSex());
                                        Intent intent = new Intent();
                                        // Putting an object extra requires OrderInfor to be
                                        // Serializable or Parcelable; the caller reads it back
                                        // under the "orderInfo" key.
                                        intent.putExtra("orderInfo", orderInfor);
                                        setResult(RESULT_OK, intent);
                                        // Finishing right after setResult delivers the chosen
                                        // address to the activity that started this one for a
                                        // result.
                                        finish();
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_getaddress);
        init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
            }
        }).start();
    }

    public void init() {
        rv_address = findViewById(R.id.rv_address);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // A LinearLayoutManager is set before any adapter, so rows are laid out in a vertical list
        // once the adapter arrives.
        rv_address.setLayoutManager(linearLayoutManager);
        zanwudizhi = findViewById(R.id.zanwudizhi);
        tv_add_address = findViewById(R.id.tv_add_address);
        tv_add_address.setOnClickListener(this);
    }

    public void initdata() {
        String url = GlobalVar.httpUrl + "common/address/listAddress";
        // The request carries an empty body, so no filter or paging is sent.
        Utils.postTokenResult(context, url, "", new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // Any non-null response clears the old entries and switches from the empty
                    // image to the list before the body is parsed.
                    orderInfoOrderList.clear();
                    rv_address.setVisibility(View.VISIBLE);
                    zanwudizhi.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expected shape is {"success":true,"data":[...]}. data is read as a
                        // string and parsed again, so it may be an array or a string holding one.
                        if (jsonObject.getBoolean("success")) {
                            String content = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(content);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Registered for String.class, so every String field of OrderInfor
                                // goes through the inner StringConverter.
                                gsonBuilder.registerTypeAdapter(String.class, new StringConverter());
                                final Gson gson = gsonBuilder.create();
                                OrderInfor orderInfor;
                                // An entry Gson cannot map is skipped, and the remaining entries
                                // are kept.
                                try {
                                    orderInfor = gson.fromJson(data.toString(), new TypeToken<OrderInfor>() {
                                    }.getType());
                                    orderInfoOrderList.add(orderInfor);
                                } catch (JsonSyntaxException e) {
                                }
                            }

                        }
                        // Sent whenever the body parses, even when success is false. In that case
                        // the adapter is rebuilt over the just-cleared list, so an empty list is
                        // shown while the empty image stays hidden.
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        // A parse error only prints the trace; no message is sent, so the adapter
                        // is not rebuilt.
                        e.printStackTrace();
                    }
                } else {
                    // A null result hides the list and shows the empty-address image in its place.
                    rv_address.setVisibility(View.GONE);
                    zanwudizhi.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request shows the list view and hides the empty image, leaving
                // whichever adapter is already set.
                rv_address.setVisibility(View.VISIBLE);
                zanwudizhi.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_address:
                Intent intent = new Intent(context, AddLocationActivity.class);
                // Request code 1111 is matched in onActivityResult to decide whether to reload the
                // list.
                startActivityForResult(intent, 1111);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                // The list is reloaded so the new address appears.
                if (resultCode == RESULT_OK && data != null) {
                    // The reload runs off the main thread, as in onCreate. Cancelling
                    // AddLocationActivity or returning no data skips it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initdata();
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Gson adapter for String fields, used by initdata. Serializing writes null as an empty
     * string. Deserializing returns any JSON primitive as its text, so 12 becomes "12" and true
     * becomes "true".
     */
    public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null)
                return new JsonPrimitive("");
            return new JsonPrimitive(src);
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A value that is an object or an array is not a primitive, so getAsJsonPrimitive
            // throws IllegalStateException here.
            return json.getAsJsonPrimitive().getAsString();
        }
    }

}
