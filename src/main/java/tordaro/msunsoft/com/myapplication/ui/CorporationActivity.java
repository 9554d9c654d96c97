/*
 * Collects four identification entries for an enterprise and its legal representative, checks that
 * none is empty, and posts them as a JSON body to the verification endpoint. onClick gates the
 * request, so commit runs only after all four fields pass. The server's reply then decides whether
 * the screen closes. init must run after setContentView so that the bound views exist.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporationActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_commit;
	private Context context;
	private EditText ed_msunsoft;
	private EditText ed_code;
	private EditText custom_name;
	private EditText customcode;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporation);
		context = this;
		init();
	}

	public void init(){
		btn_commit = findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		ed_msunsoft = findViewById(R.id.ed_msunsoft);
		ed_code = findViewById(R.id.ed_code);
		custom_name = findViewById(R.id.custom_name);
		customcode = findViewById(R.id.customcode);
	}

	/**
	 * Field text is read at send time, so the body holds whatever is typed when the button is
	 * tapped. The keys sent are entName, entNum, idcardName and idcardNum.
	 */
	public void commit(){
		String url = GlobalVar.httpUrl+"common/verify/addLeagl";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("entName",ed_msunsoft.getText().toString());
			jsonObject.put("entNum",ed_code.getText().toString());
			jsonObject.put("idcardName",custom_name.getText().toString());
			jsonObject.put("idcardNum",customcode.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Utils.postTokenResult(context,url,jsonObject.toString(), new HttpInterFace.HttpCallBack() {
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
				// A null reply is ignored: no toast is shown and the screen stays open.
				if(result!=null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only a true "success" flag closes the activity. False shows the failure
						// toast and leaves the input in place for another try, and a reply without
						// that key throws and is only logged.
						if(jsonObject.getBoolean("success")){
							Toast.makeText(context, "认证成功", Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(context, "认证失败", Toast.LENGTH_LONG).show();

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
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_commit:
				// Checks stop at the first empty field in screen order, so only one prompt shows
				// per tap. TextUtils.isEmpty counts a string of spaces as filled.
				if(TextUtils.isEmpty(ed_msunsoft.getText().toString())){
					Toast.makeText(context, "请输入企业名称", Toast.LENGTH_LONG).show();
					return;}
				if(TextUtils.isEmpty(ed_code.getText().toString())){
					Toast.makeText(context, "请输入企业注册码", Toast.LENGTH_LONG).show();
					return;}
				if(TextUtils.isEmpty(custom_name.getText().toString())){
					Toast.makeText(context, "请输入法人姓名", Toast.LENGTH_LONG).show();
					return;
				}
				if(TextUtils.isEmpty(customcode.getText().toString())){
					Toast.makeText(context, "请输入身份证号", Toast.LENGTH_LONG).show();
					return;}
				commit();
			break;
		}
	}
}
