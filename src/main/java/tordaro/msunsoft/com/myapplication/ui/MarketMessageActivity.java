/*
 * Shows one goods item, chosen by its position in a list fetched from the server, and lets the
 * user pick a quantity in a popup before opening ExchangeActivity. onCreate reads position, binds
 * the views, builds the popup, then starts a thread that posts the goods query. onSuccess parses
 * each record into a CodeMarket, appends it to codeMarketList and sends message 0, which the
 * handler uses to fill in the picture, name, points and price. The popup's buttons change the
 * shared num, and the exchange button reads codeMarketList at position together with num.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class MarketMessageActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    /**
     * Filled only by onSuccess. Records are appended in response order, so position indexes this
     * list and not the raw JSON array.
     */
    private List<CodeMarket> codeMarketList = new ArrayList<>();
    private ImageView im_datu;
    private TextView name;
    private TextView codes;
    private TextView shichangjia;
    private TextView tv_lijiduihuan;
    private int position;
    private View contentView;
    private PopupWindow popupWindow;
    private TextView tv_minus;
    private TextView tv_add;
    private TextView tv_exchange;
    private TextView tv_number;
    private LinearLayout ll_pop;
    /**
     * Quantity chosen in the popup. It starts at 1 and is never reset, so reopening the popup
     * keeps the last choice.
     */
    private int num = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // headImg is never null for a listed record: a record whose headImg array is
                    // empty throws before it is added.
                    Utils.makePictures(codeMarketList.get(position).getHeadImg().getFileUrl(),im_datu);
                    name.setText(codeMarketList.get(position).getName());
                    // getIntegral gives a double, so 100 points reads "100.0积分".
                    codes.setText(String.valueOf(codeMarketList.get(position).getIntegral())+"积分");
                    shichangjia.setText("市场价："+String.valueOf(codeMarketList.get(position).getPrice()));
                    break;
                case 1:
                    tv_number.setText(String.valueOf(num));
                    popupWindow.notify();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketmessage);
        context = this;
        // Defaults to 0 when the caller passes no "position" extra.
        position = getIntent().getIntExtra("position",0);
        init();
        // The request is started off the main thread. The views are filled later through the
        // handler, not here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
    }


    private void init(){
        im_datu = findViewById(R.id.im_datu);
        name = findViewById(R.id.name);
        codes = findViewById(R.id.codes);
        shichangjia = findViewById(R.id.shichangjia);
        tv_lijiduihuan = findViewById(R.id.tv_lijiduihuan);
        tv_lijiduihuan.setOnClickListener(this);
        initPopupWindow();
    }
    public void initData(){
        // Only the first page of at most 10 records is requested, so position can only match goods
        // among those 10.
        String url = GlobalVar.httpUrl+"order/goodsInfo/query?pageNum=1&pageSize=10";
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum",1);
            object.put("pageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result != null){
                    try {
                        CodeMarket markets;
                        JSONObject object1 = new JSONObject(result);
                        // A missing "success" key throws and is caught below. A false value leaves
                        // the screen unfilled.
                        if (object1.getBoolean("success")) {
                            // getString on a nested object returns its JSON text, which is parsed
                            // again on the next line.
                            String data = object1.getString("data");
                            object1 = new JSONObject(data);
                            String records = object1.getString("records");
                            JSONArray array = new JSONArray(records);
                            for (int i = 0; i<array.length(); i++){
                                JSONObject object2 = array.getJSONObject(i);
                                markets = new CodeMarket();
                                try {
                                    markets.setId(object2.getString("id"));
                                    markets.setCreateBy(object2.getString("createBy"));
                                    markets.setCreateTime(object2.getString("createTime"));
                                    markets.setModifyBy(object2.getString("modifyBy"));
                                    markets.setModifyTime(object2.getString("modifyTime"));
                                    markets.setName(object2.getString("name"));
                                    // getString and getDouble throw JSONException on a missing key,
                                    // and the record is left out, as the lists leave it out.
                                    markets.setIntegral(object2.getDouble("integral"));
                                    markets.setPrice(object2.getDouble("price"));
                                    markets.setOnLine(object2.getString("onLine"));
                                    markets.setSortNumber(object2.getDouble("sortNumber"));
                                    markets.setExplainText(object2.getString("explainText"));
                                    // A fresh Gson with StringConverter is built for each record,
                                    // so string fields in the nested objects go through the
                                    // converter below.
                                    GsonBuilder builder = new GsonBuilder();
                                    builder.registerTypeAdapter(String.class, new StringConverter());
                                    Gson gson = builder.create();

                                    String headImgList = object2.getString("headImg");
                                    JSONArray headArray = new JSONArray(headImgList);
                                    // Only the first element of each array is used. An empty headImg
                                    // throws JSONException here; empty banners or information stay
                                    // unset.
                                    JSONObject headImgObject = headArray.getJSONObject(0);
                                    HeadImg headImgs = gson.fromJson(headImgObject.toString(), new TypeToken<HeadImg>() {
                                    }.getType());

                                    String bannersList = object2.getString("banners");
                                    JSONArray bannersArray = new JSONArray(bannersList);
                                    // optJSONObject returns null for an empty array.
                                    // String.valueOf turns that into the text "null", which Gson
                                    // reads back as a null object.
                                    JSONObject bannersObject = bannersArray.optJSONObject(0);
                                    Banners banners = gson.fromJson(String.valueOf(bannersObject), new TypeToken<Banners>() {
                                    }.getType());

                                    String informationList = object2.getString("information");
                                    JSONArray informationArray = new JSONArray(informationList);
                                    JSONObject informationObject = informationArray.optJSONObject(0);
                                    Information information = gson.fromJson(String.valueOf(informationObject), new TypeToken<Information>() {
                                    }.getType());

                                    markets.setHeadImg(headImgs);
                                    markets.setBanners(banners);
                                    markets.setInformation(information);
                                }catch (JsonSyntaxException | JSONException e){
                                    // Left out, as CodeMarketAtivity and MoreMarketActivity leave it
                                    // out, so position still names the same goods.
                                    continue;
                                }
                              // Reached only when every field above parsed, so the list holds only
                              // complete records.
                              codeMarketList.add(markets);
                            }
                            // Sent once after the loop, even if no record was added.
                            handler.sendEmptyMessage(0);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only tv_lijiduihuan is registered with this listener.
        switch (v.getId()){
            case R.id.tv_lijiduihuan:
                showPopWindow();
                break;
        }
    }
    /**
     * Called once from init. Every later showing reuses this one popup and its views.
     */
    private void initPopupWindow() {
        contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_exchange, null,
                false);

        // The popup covers the whole screen. The background drawable together with
        // setOutsideTouchable lets touches outside its content dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        ll_pop = contentView.findViewById(R.id.ll_pop);
        tv_minus = contentView.findViewById(R.id.tv_minus);
        tv_number = contentView.findViewById(R.id.tv_number);
        tv_add = contentView.findViewById(R.id.tv_add);
        tv_exchange = contentView.findViewById(R.id.tv_exchange);
        // A tap on ll_pop dismisses the popup.
        ll_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps num at 1 or more: at 3 a tap gives 2, while at 1 a tap does nothing.
                if (num>1){
                    num = num -1;
                    tv_number.setText(String.valueOf(num));
                }
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit on the quantity.
                num = num +1;
                tv_number.setText(String.valueOf(num));
            }
        });
        tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to exchange until the goods has loaded.
                if (position >= codeMarketList.size()) {
                    return;
                }
                // The "id" extra carries the goods' id. integral travels as a double extra and
                // number as an int.
                Intent intent = new Intent(context,ExchangeActivity.class);
                // Reads the same record the handler showed, so the screen and the exchange agree.
                intent.putExtra("fileUrl",codeMarketList.get(position).getHeadImg().getFileUrl());
                intent.putExtra("name",codeMarketList.get(position).getName());
                intent.putExtra("integral",codeMarketList.get(position).getIntegral());
                intent.putExtra("id",codeMarketList.get(position).getId());
                intent.putExtra("number",num);
                startActivity(intent);
            }
        });

    }

    /**
     * The content is the popup built in initPopupWindow. The view inflated here serves only as the
     * parent argument to showAtLocation.
     */
    private void showPopWindow() {
        // Shown at the bottom of the screen
        View rootview = LayoutInflater.from(context).inflate(R.layout.popwindow_exchange, null);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }
    /**
     * Used for the headImg, banners and information objects parsed in onSuccess.
     */
    public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            // A null string is written as "", never as a JSON null.
            if (src == null){
                return new JsonPrimitive("");
            }else {
                return new JsonPrimitive(src);
            }
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Returns the primitive's text, so a JSON number 5 becomes the string "5".
            return json.getAsJsonPrimitive().getAsString();
        }
    }

}
