/*
 * Shows a list of goods fetched from the server in a RecyclerView. onCreate sets up the layout
 * manager and then starts a worker thread that runs initData, which posts a page-1, size-10
 * request through Utils.postTokenResult. The success callback parses each record into a
 * CodeMarket, appends it to codeMarketList, and then sends message 0 to handler. The handler was
 * created with the activity, so it runs on the main thread; it wraps the list in a MarketAdapter
 * and opens MarketMessageActivity with the clicked position. StringConverter is registered on the
 * Gson that reads each record's nested objects.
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
import tordaro.msunsoft.com.myapplication.adapter.MarketAdapter;
import tordaro.msunsoft.com.myapplication.model.Banners;
import tordaro.msunsoft.com.myapplication.model.CodeMarket;
import tordaro.msunsoft.com.myapplication.model.HeadImg;
import tordaro.msunsoft.com.myapplication.model.Information;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMarketActivity extends BaseActivity {

    private RecyclerView rv_more;
    private Context context;                                                //上下文对象
    /**
     * Appended to by the response callback and handed as-is to MarketAdapter by the handler;
     * nothing clears it, so it holds only the records that parsed fully.
     */
    private List<CodeMarket> codeMarketList = new ArrayList<CodeMarket>();  //更多商品列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moremarket);
        // Must be set before init, because init builds the LinearLayoutManager from this context.
        context = this;
        // Runs before the worker thread starts, so rv_more is already bound when the handler later
        // sets its adapter.
        init();
        //开启线程获取数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call and parsing stay off the main thread; the list reaches the
                // screen only through handler.
                initData();
            }
        }).start();
    }

    public void init() {
        rv_more = findViewById(R.id.rv_more);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        rv_more.setLayoutManager(lm);
    }

    public void initData() {
        // Page 1 with a page size of 10 is requested both in this query string and in the JSON
        // body built below; no later page is ever requested.
        String method = "order/goodsInfo/query?pageNum=1&pageSize=10";
        String httpUrl = GlobalVar.httpUrl + method;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNum", 1);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only onSuccess does any work; the other callbacks are empty, so a failed request leaves
        // the RecyclerView without an adapter.
        Utils.postTokenResult(context, httpUrl, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects a response of the form
                        // {"success":true,"data":{"records":[...]}}; when success is false, no
                        // message is sent and nothing is shown.
                        if (jsonObject.getBoolean("success")) {
                            // getString returns the text of either a nested object or a
                            // JSON-encoded string, and new JSONObject parses both forms the same
                            // way.
                            String rs = jsonObject.getString("data");
                            JSONObject jsonData = new JSONObject(rs);
                            String recordsMsg = jsonData.getString("records");
                            JSONArray jsonArray = new JSONArray(recordsMsg);

                            CodeMarket codeMarket;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                codeMarket = new CodeMarket();
                                try {
                                    // getString and getDouble throw JSONException on a missing key,
                                    // and the record is left out of codeMarketList.
                                    codeMarket.setId(object.getString("id"));
                                    codeMarket.setCreateBy(object.getString("createBy"));
                                    codeMarket.setCreateTime(object.getString("createTime"));
                                    codeMarket.setModifyBy(object.getString("modifyBy"));
                                    codeMarket.setModifyTime(object.getString("modifyTime"));
                                    codeMarket.setName(object.getString("name"));
                                    codeMarket.setIntegral(object.getDouble("integral"));
                                    codeMarket.setPrice(object.getDouble("price"));
                                    codeMarket.setOnLine(object.getString("onLine"));
                                    codeMarket.setSortNumber(object.getDouble("sortNumber"));
                                    codeMarket.setExplainText(object.getString("explainText"));
                                    // A fresh Gson with StringConverter is built for each record
                                    // and reads the three nested objects below.
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.registerTypeAdapter(String.class, new StringConverter());
                                    Gson gson = gsonBuilder.create();
                                    String headImgStr = object.getString("headImg");
                                    JSONArray headImgStrJsonArray = new JSONArray(headImgStr);
                                    // Only element 0 of each array is used. An empty headImg throws
                                    // JSONException; empty banners or information stay unset.
                                    HeadImg headImg = gson.fromJson(headImgStrJsonArray.getJSONObject(0).toString(), new TypeToken<HeadImg>() {
                                    }.getType());
                                    String bannersImgStr = object.getString("banners");
                                    JSONArray bannersImgStrJsonArray = new JSONArray(bannersImgStr);
                                    // optJSONObject returns null for an empty array;
                                    // String.valueOf turns that into the text "null", which Gson
                                    // reads as a null Banners.
                                    Banners banners = gson.fromJson(String.valueOf(bannersImgStrJsonArray.optJSONObject(0)), new TypeToken<Banners>() {
                                    }.getType());
                                    String informationStr = object.getString("information");
                                    JSONArray informationStrJsonArray = new JSONArray(informationStr);
                                    Information information = gson.fromJson(String.valueOf(informationStrJsonArray.optJSONObject(0)), new TypeToken<Information>() {
                                    }.getType());
                                    codeMarket.setHeadImg(headImg);
                                    codeMarket.setBanners(banners);
                                    codeMarket.setInformation(information);
                                } catch (JsonSyntaxException | JSONException ex) {
                                    continue;
                                }
                                codeMarketList.add(codeMarket);
                            }
                            // Sent once after the loop, even if every record was skipped; the
                            // handler then shows an empty list.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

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

    //主线程更新UI
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled, and the only message sent is the one from initData.
            if (msg.what == 0) {
                // The adapter shares codeMarketList itself rather than a copy of it.
                final MarketAdapter marketAdapter = new MarketAdapter(context, codeMarketList);
                rv_more.setAdapter(marketAdapter);
                // The click interface is attached in a runnable posted to the RecyclerView, which
                // runs on the main thread after setAdapter has returned.
                rv_more.post(new Runnable() {
                    @Override
                    public void run() {
                        marketAdapter.setOnclick(new MarketAdapter.ClickInterface() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Only clicks on ll_more open the detail screen; any other view id
                                // falls through the switch and does nothing.
                                switch (view.getId()) {
                                    //查看商品详细
                                    case R.id.ll_more:
                                        Intent intent = new Intent(context, MarketMessageActivity.class);
                                        // Only the adapter position is passed, not the CodeMarket,
                                        // so the receiver must resolve the record from that index.
                                        intent.putExtra("position", position);
                                        startActivity(intent);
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
     * Converts Strings for Gson. Null is written as an empty string, and any JSON primitive is
     * read as its text, so a number 12 or a boolean true fills a String field as "12" or "true".
     */
    public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return new JsonPrimitive("");
            }
            return new JsonPrimitive(src);
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A String field that holds an object or array makes getAsJsonPrimitive fail; Gson
            // reports this as JsonSyntaxException, so initData skips that record.
            return json.getAsJsonPrimitive().getAsString();
        }
    }

}
