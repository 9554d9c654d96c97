/*
 * Shows a list of payment flow records fetched from the server. onCreate wires the back button
 * through init, then runs initData on a new thread. initData posts a paging request and appends
 * each parsed record to the shared flowDetailsList. After a successful response is parsed,
 * initData sends message 0 to handler. The Handler is created along with the activity, so it binds
 * to the main thread's looper, and there it creates or refreshes the FlowListAdapter and attaches
 * it to flowList.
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
import tordaro.msunsoft.com.myapplication.adapter.FlowListAdapter;
import tordaro.msunsoft.com.myapplication.model.FlowDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_name__back;
    private ListView flowList;
    private FlowListAdapter flowListAdapter;

    /**
     * Written by the response callback and handed to the adapter on the main thread; records are
     * appended in the order the server returns them.
     */
    private List<FlowDetails> flowDetailsList = new ArrayList<>();
    private Context context;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 0 is acted on, and it is sent only after the records have been
            // added to flowDetailsList.
            if (msg.what == 0) {
                if (flowListAdapter != null) {
                    flowListAdapter.notifyDataSetChanged();
                } else {
                    // The adapter is built on the first message only and is given this list, so
                    // later messages just notify and rely on flowDetailsList staying the same list
                    // object.
                    flowListAdapter = new FlowListAdapter(context, flowDetailsList);
                }
                flowList.setAdapter(flowListAdapter);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);
        // context is set before init and before the thread starts, because both the request call
        // and the handler use it.
        context = this;
        init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
    }

    public void init() {
        iv_name__back = findViewById(R.id.iv_name__back);
        iv_name__back.setOnClickListener(this);
        flowList = findViewById(R.id.flowList);

    }

    public void initData() {
        String url = GlobalVar.httpUrl + "pay/flow/queryFlow";
        JSONObject object = new JSONObject();
        try {
            // Requests the first page with up to 50 records; the empty createTime is sent as is.
            object.put("current", 1);
            object.put("size", 50);
            object.put("createTime", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    Log.e("errors", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expected shape is {"success":true,"data":{"records":[...]}}. data and
                        // records are read as strings and parsed again, so each may be a nested
                        // value or a JSON string holding one. A missing key throws JSONException,
                        // which only prints the trace.
                        if (jsonObject.getBoolean("success")) {
                            String page = jsonObject.getString("data");
                            JSONObject jsonObject1 = new JSONObject(page);
                            String records = jsonObject1.getString("records");
                            JSONArray jsonArray = new JSONArray(records);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject flow = jsonArray.getJSONObject(i);
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Each record is mapped to FlowDetails by Gson, with
                                // Utils.StringConverter registered for String fields.
                                gsonBuilder.registerTypeAdapter(String.class, new Utils.StringConverter());
                                final Gson gson = gsonBuilder.create();
                                FlowDetails flowDetails;
                                // A record Gson cannot map throws JsonSyntaxException and is
                                // skipped, so the rest of the page still loads.
                                try {
                                    flowDetails = gson.fromJson(flow.toString(), new TypeToken<FlowDetails>() {
                                    }.getType());
                                    flowDetailsList.add(flowDetails);
                                } catch (JsonSyntaxException e) {
                                }
                            }
                            // Sent only when success is true; a false flag or a JSONException
                            // leaves the list and the screen as they were.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Cancellation, failure, progress and start are all ignored, so a failed request
            // leaves the screen unchanged.
            @Override
            public void onCancelled() {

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
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; it closes the activity.
        switch (v.getId()) {
            case R.id.iv_name__back:
                finish();
                break;
        }
    }
}
