/*
 * Loads one order's details from the server, fills a read-only summary screen, and offers a link
 * to the order's history. onCreate reads the order id and type from the launching intent. init
 * binds views and starts initdata on a new thread. The network callback parses the reply into
 * orderInfor, employerInfo and workInfoOrder, then a message to handler moves display onto the
 * thread that built the activity. Those fields are shared by the callback, the handler and
 * onClick, which also reads the workerOrBoss flag set during display.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.model.EmployerInfo;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.model.WorkInfoOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyKnotsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_history;
	private TextView tv_type;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_rixin;

	private Context context;
	private TextView tv_orderType;
	private TextView tv_time;
	private TextView tv_location;
	private TextView tv_des;
	private String orderType;
	private TextView tv_yijiesuan;
	private WorkInfoOrder workInfoOrder;
	/**
	 * Set to 0 when the viewer's role is EMPLOYER and 1 for any other role, then passed on to the
	 * history screen.
	 */
	private int workerOrBoss = 0;
	private OrderInfor orderInfor;
	private EmployerInfo employerInfo;
	String id;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		// Both extras may be null when the launcher omits them, and they are sent as-is in the
		// request body.
		id = getIntent().getStringExtra("id");
		orderType = getIntent().getStringExtra("orderType");
		context = this;
		init();
	}

	public void init(){
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_type = findViewById(R.id.tv_type);
		tv_name = findViewById(R.id.tv_name);
		tv_phone = findViewById(R.id.tv_phone);
		tv_rixin = findViewById(R.id.tv_rixin);
		tv_orderType = findViewById(R.id.tv_orderType);
		tv_time = findViewById(R.id.tv_time);
		tv_location = findViewById(R.id.tv_location);
		tv_des = findViewById(R.id.tv_des);

		tv_history = findViewById(R.id.tv_history);
		tv_history.setOnClickListener(this);
		tv_yijiesuan = findViewById(R.id.tv_yijiesuan);
		// Views are bound before the request starts, so the handler can fill them whenever the
		// reply arrives; the request itself runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initdata();
			}
		}).start();
	}

	public void initdata(){
		String url = GlobalVar.httpUrl+"order/viewOrderWait/orderInfo";
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderId",id);
			jsonObject.put("orderType",orderType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.postTokenResult(context,url, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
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
			public void onSuccess(final String result) {
				if(result!=null){
					try {
						JSONObject rs = new JSONObject(result);

						if(rs.getBoolean("success")){
							JSONObject object = new JSONObject(rs.getString("data"));
							if(!rs.getString("data").equals("[]")){
								GsonBuilder gb = new GsonBuilder();
								// Utils.StringConverter is registered for String, so every string
								// field in the three models is read through it.
								gb.registerTypeAdapter(String.class, new Utils.StringConverter());
								Gson gson = gb.create();
								// A JsonSyntaxException keeps whichever models were parsed before
								// it and still sends the message. If orderInfor is null, the
								// handler returns without showing anything.
								try {
									orderInfor = gson.fromJson(object.getString("orderInfo"),new TypeToken<OrderInfor>() {}.getType());
									employerInfo = gson.fromJson(object.getString("employerInfo"),new TypeToken<EmployerInfo>() {}.getType());
									// Only the first worker in workerInfo is kept. An empty array
									// makes getJSONObject(0) throw a JSONException, which bypasses
									// the inner catch, lands in the outer one and sends no
									// message.
									JSONArray workinfo = new JSONArray(object.getString("workerInfo"));
									workInfoOrder = gson.fromJson(workinfo.getJSONObject(0).toString(),new TypeToken<WorkInfoOrder>() {}.getType());
									// The role comes from the data object rather than from
									// orderInfo, and it must be set here because the handler calls
									// getRole on it.
									orderInfor.setRole(object.getString("role"));
								}catch (JsonSyntaxException e){

								}

								handler.sendEmptyMessage(0);
								Log.e("errors",result);
							}
						}
					} catch (JSONException e) {
						Log.e("errors",e.toString());
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				if(orderInfor == null){
					return;
				}
				tv_type.setText(orderInfor.getOrderTypeName());
				tv_name.setText(orderInfor.getLinkman());
				tv_phone.setText(orderInfor.getPhone());
				tv_location.setText("位置："+orderInfor.getAddress());
				tv_rixin.setText(Utils.doubleTransform(orderInfor.getSalary()));
				// Only the exact grade "Z" picks the first label; any other grade gets the second.
				if(orderInfor.getSkillGrade().equals("Z")){
					tv_orderType.setText("类型：壮工");
				}else {
					tv_orderType.setText("类型：技工");
				}
				tv_time.setText("时间："+orderInfor.getWorkEnd()+"前完工");
				tv_des.setText("描述："+orderInfor.getDescribeText());

				// Besides choosing the label, this sets workerOrBoss, which onClick forwards;
				// until a message is handled the flag keeps its initial 0.
				if(orderInfor.getRole().equals("EMPLOYER")) {//是老板
					workerOrBoss = 0;
					tv_yijiesuan.setText("已结算");
				}else {
					workerOrBoss = 1;
					tv_yijiesuan.setText("已核算");
				}

			}

		}
	};
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()){
			case R.id.iv_back:
				finish();
			break;
			case R.id.tv_history:
				// No worker is known before the load, or when it failed or found none.
				if (workInfoOrder == null) {
					break;
				}
				// The history screen receives the order id, the first worker's id and the role
				// flag, the last under the key "wokerOrBoss".
				intent = new Intent(context,HistoryActivity.class);
				intent.putExtra("orderId",id);
				intent.putExtra("workerId",workInfoOrder.getWorkerId());
				intent.putExtra("wokerOrBoss",workerOrBoss);
				startActivity(intent);
			break;

		}
	}
}
