/*
 * Lets the user rate an order: the screen shows the contact and phone from the launching Intent,
 * and the user taps one of five stars. Each star tap fetches the tags for that star count and
 * order type, and EvaluationAdapter lists them two per row. A tap on tv_commint posts the star
 * count and picked tag names, and closes the screen with RESULT_OK if the server reports success.
 * starCount is written by onClick and read by getStar and commint. evaluationsArrayList is the
 * same ArrayList object the adapter displays, so refilling it and sending the handler a message is
 * how the list is redrawn. The "linkman", "phone", "orderType" and "orderId" values all come from
 * the Intent's extras.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.model.EvaluationList;
import tordaro.msunsoft.com.myapplication.model.Evaluations;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {
    private TextView linkman, phone;
    private ListView Evaluation_list;
    private Context context;
    private EvaluationAdapter evaluationAdapter;
    /**
     * Tag rows for the current star count. The adapter is given this very list, so clearing and
     * refilling it here changes what the adapter shows.
     */
    private ArrayList<Evaluations> evaluationsArrayList = new ArrayList<>();
    private ImageView im_star_first, im_star_second, im_star_third, im_star_fourth, im_star_five;
    /**
     * Stars picked: 1 to 5 once a star is tapped. It stays 0 until then, and commint() would send
     * "0".
     */
    private int starCount = 0;
    private TextView tv_commint;
    /**
     * Names of picked tags that commint() sends. getStar() empties it whenever a tag list answer
     * arrives.
     */
    private ArrayList<String> pickedTags = EvaluationList.run();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        context = this;
        init();

    }

    public void init() {
        linkman = findViewById(R.id.linkman);
        // The launching Intent must carry a "linkman" extra, since equals is called on it. The
        // literal text "null" is replaced by a fixed placeholder name.
        if (getIntent().getStringExtra("linkman").equals("null")) {
            linkman.setText("陌生人");
        } else {
            linkman.setText(getIntent().getStringExtra("linkman"));
        }
        phone = findViewById(R.id.phone);
        phone.setText(getIntent().getStringExtra("phone"));
        Evaluation_list = findViewById(R.id.Evaluation_list);

        im_star_first = findViewById(R.id.im_star_first);
        im_star_second = findViewById(R.id.im_star_second);
        im_star_third = findViewById(R.id.im_star_third);
        im_star_fourth = findViewById(R.id.im_star_fourth);
        im_star_five = findViewById(R.id.im_star_five);
        im_star_first.setOnClickListener(this);
        im_star_second.setOnClickListener(this);
        im_star_third.setOnClickListener(this);
        im_star_fourth.setOnClickListener(this);
        im_star_five.setOnClickListener(this);
        tv_commint = findViewById(R.id.tv_commint);
        tv_commint.setOnClickListener(this);

    }

    /**
     * Runs on the thread started in onClick. Posts the order type and the current starCount as
     * JSON to the tag query endpoint. On a successful answer each element of "data" becomes an
     * Evaluations with its sortNumber, tagValue and tagName, and message 0 asks the handler to
     * show them.
     */
    public void getStar() {
        String urls = GlobalVar.httpUrl + "order/startTag/queryByType";
        JSONObject object = new JSONObject();
        try {
            object.put("orderType", getIntent().getStringExtra("orderType"));
            object.put("startNumber", starCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, urls, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Both lists are cleared before "success" is checked, so a response with
                        // success set to false leaves the tag list empty.
                        evaluationsArrayList.clear();
                        pickedTags.clear();

                        if (object.getBoolean("success")) {
                            // "data" is read as a string and parsed again, so both a JSON array
                            // and a string holding one are accepted. A parse error here or on any
                            // element's field skips the handler message and leaves the elements
                            // already added in the list.
                            JSONArray array = new JSONArray(object.getString("data"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject tag = array.getJSONObject(i);
                                Evaluations evaluations = new Evaluations();
                                evaluations.setSortNumber(tag.getInt("sortNumber"));
                                evaluations.setTagValue(tag.getInt("tagValue"));
                                evaluations.setTagName(tag.getString("tagName"));
                                evaluationsArrayList.add(evaluations);
                            }
                            // The handler was created with this activity on the main thread, so
                            // message 0 is handled there whatever thread runs this callback.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The shown list changed above, so the ListView hears of it before it next
                    // lays out, whatever the answer was.
                    if (evaluationAdapter != null) {
                        evaluationAdapter.notifyDataSetChanged();
                    }

                }
            }

            // No handling here: a failed or cancelled request leaves the earlier tags and picks as
            // they were.
            @Override
            public void onFailure(HttpException exception, String strMsg) {

            }

            @Override
            public void onCancelled() {

            }
        });


    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Each star tap sets starCount to its rank and paints that many stars from the left with
        // the selected drawable and the rest with the normal one. It then loads the tags for that
        // rank on a new thread. For the third star: starCount becomes 3, stars one to three get
        // mine_grade_sele, and stars four and five get mine_grade_nor.
        switch (v.getId()) {
            case R.id.im_star_first:
                //一颗星
                starCount = 1;
                im_star_first.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_second.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                im_star_third.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                im_star_fourth.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                im_star_five.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                // starCount is written before start(), so the new thread sees the value just set
                // when getStar builds its request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getStar();
                    }
                }).start();
                break;
            case R.id.im_star_second:
                //两颗星
                starCount = 2;
                im_star_first.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_second.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_third.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                im_star_fourth.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                im_star_five.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getStar();
                    }
                }).start();
                break;
            case R.id.im_star_third:
                //三颗星
                starCount = 3;
                im_star_first.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_second.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_third.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_fourth.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                im_star_five.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getStar();
                    }
                }).start();
                break;
            case R.id.im_star_fourth:
                //四颗星
                starCount = 4;
                im_star_first.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_second.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_third.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_fourth.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_five.setBackground(getResources().getDrawable(R.drawable.mine_grade_nor));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getStar();
                    }
                }).start();
                break;
            case R.id.im_star_five:
                //五颗星
                starCount = 5;
                im_star_first.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_second.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_third.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_fourth.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                im_star_five.setBackground(getResources().getDrawable(R.drawable.mine_grade_sele));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getStar();
                    }
                }).start();
                break;
            // Submitting is allowed before any star is tapped; commint then sends a star size of
            // "0".
            case R.id.tv_commint:
                commint();
                break;

        }
    }

    /**
     * Posts the rating to the comment endpoint. If "success" is true it shows a success toast,
     * returns RESULT_OK with an empty Intent and finishes. Otherwise it shows a failure toast and
     * the screen stays open.
     */
    public void commint() {
        String url = GlobalVar.httpUrl + "order/common/worker/comment";
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", getIntent().getStringExtra("orderId"));
            object.put("orderType", getIntent().getStringExtra("orderType"));
            // The star count goes as a string here, while getStar sends it as a number.
            object.put("startSize", String.valueOf(starCount));
            JSONArray array = new JSONArray();
            // Each picked name is wrapped in its own one-entry JSON object; with two picks the
            // array holds two such objects.
            for (int i = 0; i < pickedTags.size(); i++)
            {
                JSONObject tag = new JSONObject();
                tag.put("",pickedTags.get(i));
                array.put(tag);
            }
            // "tags" carries the array's text, so the server gets a JSON string holding an array,
            // not a nested array.
            object.put("tags",array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole request body is logged at error level under the tag "errors" before it is
        // sent.
        Log.e("errors", object.toString());
        Utils.postTokenResult(context, url, object.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            Toast.makeText(context, "评价成功", Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK,new Intent());
                            finish();
                        } else {
                            Toast.makeText(context, "评价失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failure and cancel are silent: the user sees no toast and the screen stays
            // open.
            @Override
            public void onFailure(HttpException exception, String strMsg) {

            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Handles message 0 after each successful tag load. The first time it creates the adapter over
     * evaluationsArrayList; later it invalidates the existing one. Either way it binds the adapter
     * to the ListView again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (evaluationAdapter != null) {
                    evaluationAdapter.notifyDataSetInvalidated();
                } else {
                    evaluationAdapter = new EvaluationAdapter(context, evaluationsArrayList);
                }
                Evaluation_list.setAdapter(evaluationAdapter);

            }
        }
    };
}
