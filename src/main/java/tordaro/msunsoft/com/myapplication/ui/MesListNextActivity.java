/*
 * Lists the current user's messages from the server, filtered by the text in the search box. Every
 * onResume, and every edit of the search box, starts a thread that calls initData with the query.
 * Each response clears and refills the shared mesaageModelsList, then sends message 0, which
 * creates the adapter once and afterwards notifies it. Requests run on separate threads, so
 * whichever response is handled last decides what is shown.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.adapter.MessageListAdapter;
import tordaro.msunsoft.com.myapplication.model.MesaageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesListNextActivity extends BaseActivity {
    private Context context;
    /**
     * The adapter is built over this same list object, so clear and add become visible once
     * notifyDataSetChanged runs.
     */
    private List<MesaageModel> mesaageModelsList = new ArrayList<>();
    private ListView lv_message;
    private MessageListAdapter messageListAdapter;
    private EditText ed_ms_search;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (null != messageListAdapter){
                        messageListAdapter.notifyDataSetChanged();
                    }else {
                        // Only created on the first message, after data has arrived.
                        messageListAdapter = new MessageListAdapter(context,mesaageModelsList);
                    }
                    // Set again on every message, including the first, when the adapter has just
                    // been made.
                    lv_message.setAdapter(messageListAdapter);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagenext);
        context = this;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onResume also runs after onCreate, so this is the first load. It uses an empty
                // query, even if the search box still holds text.
                initData("");
            }
        }).start();
    }

    public void init(){
        lv_message = findViewById(R.id.lv_message);
        ed_ms_search = findViewById(R.id.ed_ms_search);
        ed_ms_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Search with the text as it is after the edit
                final String query = s.toString();
                // One request is started per edit: typing "ab" sends one request for "a" and
                // another for "ab".
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initData(query);
                    }
                }).start();
            }
        });
    }
    public void initData(String queryStr){
        // Asks for the first page only, at most 30 messages.
        String url = GlobalVar.httpUrl+"order/userMassage/query/my?pageNum=1&pageSize=30";
        JSONObject object = new JSONObject();
        try {
            object.put("queryStr",queryStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result != null){
                    Log.e("errors",result);
                    try {
                        // Cleared before parsing so each response replaces the last. If parsing
                        // then throws, the list shows empty until a later response.
                        mesaageModelsList.clear();
                        JSONObject object = new JSONObject(result);
                        JSONObject object1 = new JSONObject(object.getString("data"));
                        // "data" and "records" are read as JSON text and parsed again. A missing
                        // key throws JSONException and lands in the catch below.
                        JSONArray array = new JSONArray(object1.getString("records"));
                        for (int j = 0; j < array.length(); j++){
                            JSONObject record = array.getJSONObject(j);
                            // A new Gson is built for each record, with Utils.StringConverter for
                            // its string fields.
                            GsonBuilder builder = new GsonBuilder();
                            builder.registerTypeAdapter(String.class, new Utils.StringConverter());
                            Gson gson = builder.create();
                            try {
                                // A record Gson cannot map is dropped without notice: 30 records
                                // with one bad one give 29 rows.
                                MesaageModel mesaageModel = gson.fromJson(record.toString(), new TypeToken<MesaageModel>() {
                                }.getType());
                                mesaageModelsList.add(mesaageModel);
                            }catch (JsonSyntaxException e){

                            }
                        }
                        // Sent even when no record was added, so an empty result shows an empty
                        // list.
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The list was cleared above: the view shows it empty, and the user is told.
                        handler.sendEmptyMessage(0);
                        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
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

}
