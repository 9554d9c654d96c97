/*
 * Shows the settlement log records for one order in a list. onCreate reads orderId, workerId and a
 * mode flag from the launching intent. init starts a background thread that runs one of two
 * queries: initData when the flag is 0, or initDataWorker otherwise. Each query posts a JSON body
 * to the server and turns every element of data.records into a HistoryModel with Gson. The models
 * are appended to the shared historyModelsList, and message 0 is sent to handler, which attaches
 * an adapter over that list to the ListView.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.adapter.HistoryAdapter;
import tordaro.msunsoft.com.myapplication.model.HistoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_back;
    private ListView lv_history;
    private HistoryAdapter historyAdapter;
    private String orderId;
    /**
     * 0 is the default and selects initData; any other value selects initDataWorker.
     */
    private int workerOrBoss = 0;
    private String workerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        context = this;
        orderId = getIntent().getStringExtra("orderId");
        workerId = getIntent().getStringExtra("workerId");
        // The extra is read under the key "wokerOrBoss", so a caller that stores the flag under
        // any other key leaves workerOrBoss at 0.
        workerOrBoss = getIntent().getIntExtra("wokerOrBoss", 0);
        init();
    }

    public void init() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lv_history = findViewById(R.id.lv_history);
        // The thread only starts the request; the list appears later, when a response callback
        // sends message 0 to handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (workerOrBoss == 0) {
                    initData();
                } else {
                    initDataWorker();
                }
            }
        }).start();
    }

    /**
     * The adapter is built over this same list instance, so models appended here show up after
     * notifyDataSetChanged. The list is never cleared, so each response adds to what is already
     * there.
     */
    public List<HistoryModel> historyModelsList = new ArrayList<>();
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Only message 0 is handled. The first one creates the adapter over historyModelsList, later
     * ones notify the existing adapter, and setAdapter is called every time.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                } else {
                    historyAdapter = new HistoryAdapter(context, historyModelsList);
                }
                lv_history.setAdapter(historyAdapter);
            }
        }
    };

    public void initData() {
        // A single fixed page is requested: page 1 with up to 50 records, and no further pages are
        // fetched.
        String url = GlobalVar.httpUrl + "order/orderSettlementLog/query?pageNum=1&pageSize=50";
        JSONObject jsonObject = new JSONObject();
        try {
            // If an intent extra was missing, its value is null, and org.json's put with a null
            // value leaves that key out of the body.
            jsonObject.put("orderId", orderId);
            jsonObject.put("workerId", workerId);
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
                Log.e("errors", result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Nothing is shown unless "success" is true. "data" is read as a string
                        // and parsed again, which works whether the server sends it as a nested
                        // object or as JSON text. For example,
                        // {"success":true,"data":{"records":[{...}]}} gives a one-element array.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject json = new JSONObject(result);
                            JSONObject dataJson = new JSONObject(json.getString("data"));
                            JSONArray array = new JSONArray(dataJson.getString("records"));

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemJson = array.getJSONObject(i);

                                // A Gson with Utils.StringConverter registered for String fields
                                // is built again for each record, always with the same
                                // configuration.
                                GsonBuilder builder = new GsonBuilder();
                                builder.registerTypeAdapter(String.class, new Utils.StringConverter());
                                Gson gson = builder.create();
                                try {
                                    HistoryModel model = gson.fromJson(itemJson.toString(), new TypeToken<HistoryModel>() {
                                    }.getType());
                                    historyModelsList.add(model);
                                } catch (JsonSyntaxException e) {

                                }
                            }

                            // Visibility depends on how many records this response held, not on
                            // the size of the accumulated list.
                            if (array.length() == 0) {
                                lv_history.setVisibility(View.GONE);
                            } else {
                                lv_history.setVisibility(View.VISIBLE);
                            }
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
            public void onCancelled() {

            }
        });
    }

    public void initDataWorker() {
        // The worker query asks for page 1 with up to 10 records and sends orderId plus state "W"
        // instead of workerId.
        String url = GlobalVar.httpUrl + "order/orderSettlementLog/query/worker?pageNum=1&pageSize=10";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("state", "W");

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
                Log.e("errors", result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject json = new JSONObject(result);
                            JSONArray array = new JSONArray(new JSONObject(json.getString("data")).getString("records"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemJson = array.getJSONObject(i);

                                GsonBuilder builder = new GsonBuilder();
                                builder.registerTypeAdapter(String.class, new Utils.StringConverter());
                                Gson gson = builder.create();
                                try {
                                    HistoryModel model = gson.fromJson(itemJson.toString(), new TypeToken<HistoryModel>() {
                                    }.getType());
                                    historyModelsList.add(model);
                                } catch (JsonSyntaxException e) {

                                }
                            }

                        }
                        // Unlike initData, this message is sent even when "success" is false, and
                        // the ListView's visibility is never changed.
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onCancelled() {

            }
        });
    }
}
