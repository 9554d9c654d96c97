/*
 * Shows the points-exchange goods and the user's point balance. onCreate issues the goods request
 * from a new thread and the balance request directly. The goods reply is turned into CodeMarket
 * objects appended to codeMarketList, then an empty message 0 to handler builds a MarketAdapter on
 * that list and wires item clicks to the exchange or detail screens. The balance reply writes the
 * whole-number score into Mycode, and the header links open more goods and exchange records.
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
import android.util.Log;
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

/**
 * 积分兑换商城的数据展示界面
 */

public class CodeMarketAtivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private Context context;
    private TextView Mycode, tv_more, mine_exchange;   //分别是左上角的积分值，更多推荐，兑换记录
    private RecyclerView rec_market;
    /**
     * Filled by the goods callback and read by position in the click listener; it is never
     * cleared, so each initData call appends to what is there.
     */
    private List<CodeMarket> codeMarketList = new ArrayList<CodeMarket>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        context = this;
        // Only issuing the goods request happens on this thread; the parsed list reaches the views
        // through handler rather than being set in the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
        rec_market = findViewById(R.id.rec_market);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rec_market.setLayoutManager(manager);
        tv_more = findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        mine_exchange = findViewById(R.id.mine_exchange);
        mine_exchange.setOnClickListener(this);
        Mycode = findViewById(R.id.Mycode);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // Runs right after the goods request is issued; which reply arrives first is not fixed,
        // and the two fill separate views.
        getCodes();
    }

    /**
     * 商品数据
     */
    public void initData() {
        // Page 1 with 10 items is sent both in the query string and in the JSON body.
        final String url = GlobalVar.httpUrl + "order/goodsInfo/query?pageNum=1&pageSize=10";
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum", 1);
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            Log.e("errors", result);
                            // data and records arrive nested; each level is read as a string and
                            // parsed again into an object or array.
                            String data = object.getString("data");
                            JSONObject object1 = new JSONObject(data);
                            String records = object1.getString("records");
                            JSONArray array = new JSONArray(records);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object2 = array.getJSONObject(i);
                                CodeMarket market = new CodeMarket();
                                try {
                                    // Every field read here is required: a missing key throws
                                    // JSONException, and the record is left out of the list.
                                    market.setId(object2.getString("id"));
                                    market.setCreateBy(object2.getString("createBy"));
                                    market.setCreateTime(object2.getString("createTime"));
                                    market.setModifyBy(object2.getString("modifyBy"));
                                    market.setModifyTime(object2.getString("modifyTime"));
                                    market.setName(object2.getString("name"));
                                    market.setIntegral(object2.getDouble("integral"));
                                    market.setPrice(object2.getDouble("price"));
                                    market.setOnLine(object2.getString("onLine"));
                                    market.setSortNumber(object2.getDouble("sortNumber"));
                                    market.setExplainText(object2.getString("explainText"));
                                    // A Gson with StringConverter registered for String fields is
                                    // built for every record and used for the three nested objects
                                    // below.
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.registerTypeAdapter(String.class, new StringConverter());
                                    Gson gson =gsonBuilder.create();
                                    //head_img对象
                                    String headImgJson = object2.getString("headImg");
                                    // Only the first element of headImg, banners and information
                                    // is used; an empty headImg throws JSONException and leaves the
                                    // record out, while empty banners or information stay unset.
                                    JSONArray headImgArray = new JSONArray(headImgJson);
                                   JSONObject headImgObject =  headImgArray.getJSONObject(0);
                                    HeadImg headImg = gson.fromJson(headImgObject.toString(), new TypeToken<HeadImg>() {}.getType());

                                    //banner对象
                                    String bannerJson = object2.getString("banners");
                                    JSONArray bannerArray = new JSONArray(bannerJson);
                                    // optJSONObject returns null for an empty array;
                                    // String.valueOf turns that into "null", which Gson reads as a
                                    // null Banners.
                                    JSONObject bannerObject = bannerArray.optJSONObject(0);
                                    Banners banners = gson.fromJson(String.valueOf(bannerObject), new TypeToken<Banners>() {}.getType());

                                    //information对象
                                    String infoJson = object2.getString("information");
                                    JSONArray infoArray = new JSONArray(infoJson);
                                    JSONObject infoObject = infoArray.optJSONObject(0);
                                    Information information = gson.fromJson(String.valueOf(infoObject), new TypeToken<Information>() {}.getType());

                                    // The three nested objects are set only after all three parse;
                                    // a record that fails to parse is left out of the list.
                                    market.setHeadImg(headImg);
                                    market.setBanners(banners);
                                    market.setInformation(information);
                                }catch (JsonSyntaxException | JSONException e){
                                    continue;
                                }
                                codeMarketList.add(market);
                            }
                            // Sent once after the loop whenever success is true, even if no record
                            // was kept, so handler may attach an empty adapter.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failure is ignored: the list stays empty and no adapter is set.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * 当前用户能够兑换的积分
     */
    public void getCodes() {
        final String url = GlobalVar.httpUrl + "pay/score/getSelfScore";
        // The balance request carries an empty body; only the token sent by the helper identifies
        // the user.
        Utils.postTokenResult(context, url, "", new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            String data = object.getString("data");
                            JSONObject object1 = new JSONObject(data);
                            // Example: score 1250.75 becomes "1250.75", and cutting at the dot
                            // leaves "1250", so the fraction is dropped, not rounded.
                            Double score = object1.getDouble("score");
                            String code = String.valueOf(score);
                            code = code.substring(0,code.indexOf("."));
                            Mycode.setText(code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A new adapter is built on the shared list each time message 0 arrives.
                final MarketAdapter marketAdapter = new MarketAdapter(context, codeMarketList);    //创建RecyclerView的适配器
                rec_market.setAdapter(marketAdapter);
                // The click handler is attached in a post, after setAdapter has been handled on
                // the view's queue.
                rec_market.post(new Runnable() {
                    @Override
                    public void run() {
                        marketAdapter.setOnclick(new MarketAdapter.ClickInterface() {   //设置RecyclerView每个item的子控件的监听方法
                            @Override
                            public void onItemClick(View view, int i) {
                                switch (view.getId()) {
                                    case R.id.tv_duihuan:
                                        Intent intent = new Intent(context, ExchangeActivity.class);
                                        // i indexes codeMarketList, the same list the adapter was
                                        // given, so a tapped row maps to its record.
                                        intent.putExtra("id", codeMarketList.get(i).getId());
                                        // getHeadImg is set for every listed record, since a
                                        // record whose headImg fails to parse is never added.
                                        intent.putExtra("fileUrl", codeMarketList.get(i).getHeadImg().getFileUrl());
                                        intent.putExtra("name", codeMarketList.get(i).getName());
                                        intent.putExtra("integral", codeMarketList.get(i).getIntegral());
                                        // The exchange screen is always opened with a quantity of
                                        // 1.
                                        intent.putExtra("number", 1);
                                        startActivity(intent);
                                        break;
                                    case R.id.ll_more:
                                        Intent detailIntent = new Intent(context, MarketMessageActivity.class);
                                        // Only the position is passed, not the record itself.
                                        detailIntent.putExtra("position", i);
                                        startActivity(detailIntent);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_more:     //更多推荐
                startActivity(new Intent(context, MoreMarketActivity.class));
                break;
            case R.id.mine_exchange:   //兑换记录
                startActivity(new Intent(context, ExchangeListActivity.class));
                break;
        }
    }

    /**
     * 解决gson解析String对象时的出现值为空时不解析问题
     */
    public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String object, Type type, JsonSerializationContext context) {
            if (object == null)
                return new JsonPrimitive("");
            return new JsonPrimitive(object);
        }

        @Override
        public String deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Example: a number 12 in a String field comes back as "12", and true as "true".
            return jsonElement.getAsJsonPrimitive().getAsString();
        }
    }
}
