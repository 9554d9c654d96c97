/*
 * Lists the current user's point-exchange records. A background thread requests page 1 of the
 * records. For each record parsed into a MyMarket, getGoodsInfo makes a further request to fill in
 * the goods name and image. Only after that second request succeeds is the record appended to
 * myMarketList. Each append sends message 0 to the handler, which creates or refreshes the
 * RecyclerView adapter.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.adapter.ExlistAdapter;
import tordaro.msunsoft.com.myapplication.model.MyMarket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 积分兑换列表页面
public class ExchangeListActivity extends BaseActivity {
    private Context context;
    private RecyclerView rv_exchange;
    /**
     * Created by the handler on the first message 0 and reused for every later message.
     */
    ExlistAdapter exlistAdapter;
    /**
     * Receives a record only from getGoodsInfo's success path, so records whose detail request
     * fails are not shown.
     */
    private List<MyMarket> myMarketList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                // The first message builds the adapter over myMarketList; later messages only
                // notify it that the data changed.
                if (exlistAdapter != null) {
                    exlistAdapter.notifyDataSetChanged();
                } else {
                    exlistAdapter = new ExlistAdapter(context, myMarketList);
                }
                rv_exchange.setAdapter(exlistAdapter);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exlist);
        context = this;
        rv_exchange = findViewById(R.id.rv_exchange);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv_exchange.setLayoutManager(layoutManager);
        // initData is started on a new thread; its results reach the RecyclerView only through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();

    }
    public void initData() {


        // Page 1 with size 10 is requested, given both in the query string and in the JSON body.
        String url = GlobalVar.httpUrl + "order/goodsChange/query/my?pageNum=1&pageSize=10";
        JSONObject json = new JSONObject();
        try {
            json.put("pageNum", "1");
            json.put("pageSize", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }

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
                if (result != null) {
                    Log.e("errors", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // "data" holds an object whose "records" field is the array of
                            // exchange records.
                            JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                            JSONArray jsonArray = new JSONArray(jsonObject2.getString("records"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Uses the shared Utils.StringConverter so String fields accept
                                // numeric JSON values.
                                gsonBuilder.registerTypeAdapter(String.class, new Utils.StringConverter());

                                Gson gson = gsonBuilder.create();

                                try {
                                    MyMarket myMarket = gson.fromJson(
                                            jsonObject.toString(),
                                            new TypeToken<MyMarket>() {
                                            }.getType());
                                    // 再查询商品详情补全名称和图片
                                    getGoodsInfo(myMarket);
                                } catch (JsonSyntaxException e) {

                                }


                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("errors", result);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }
    public void getGoodsInfo(MyMarket myMarket) {


        // The detail endpoint takes the record's goods id as the last path segment.
        String url = GlobalVar.httpUrl + "order/goodsInfo/info/" + myMarket.getGoodsId();


        Utils.getTokenresult(context, url, new HttpInterFace.HttpCallBack() {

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
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            // headImg is parsed as an array and element 0 supplies the image; an
                            // empty array makes getJSONObject(0) throw JSONException, so that
                            // record is never added.
                            JSONArray jsonArray = new JSONArray(jsonObject1.getString("headImg"));
                            JSONObject headImg = jsonArray.getJSONObject(0);
                            myMarket.setHeadurl(headImg.getString("fileUrl"));
                            myMarket.setGoodsname(jsonObject1.getString("name"));
                            // Records are appended in the order their detail replies are handled.
                            // Each append triggers its own adapter refresh.
                            myMarketList.add(myMarket);
                            handler.sendEmptyMessage(0);
                            Log.e("errors", result);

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
