/*
 * Shows one order's details taken entirely from intent extras, making no request of its own beyond
 * handing the avatar URL to Utils.makePictures. init reads the extras, binds views and writes all
 * text in one pass, so it must run after setContentView.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

public class DingdanMessageActivity extends BaseActivity {
	private String goodsname;
	private double number;
	private double zonge;
	private double shijizhifus;
	private String dingdanqudao;
	private String dingdancode;
	private String name;
	private String phone;
	private String address;
	private String headurl;
	private String times;

	private TextView tv_name_phone;
	private TextView tv_address;
	private TextView tv_goods;
	private TextView tv_number;
	private TextView tv_sum;
	private TextView shijizhifu;
	private TextView order_codes;
	private TextView qudao;
	private TextView time;
	private ImageView iv_back;
	private ImageView im_head;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan);
		init();
	}

	public void init() {

		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("address");
		headurl = getIntent().getStringExtra("headurl");
		goodsname = getIntent().getStringExtra("goodsname");
		dingdanqudao = getIntent().getStringExtra("dingdanqudao");
		dingdancode = getIntent().getStringExtra("dingdancode");
		times = getIntent().getStringExtra("time");
		// Missing numeric extras fall back to 1.0 for the quantity and 100 for both amounts.
		number = getIntent().getDoubleExtra("number", 1.0);
		zonge = getIntent().getDoubleExtra("zonge", 100);
		shijizhifus = getIntent().getDoubleExtra("shijizhifu", 100);

		tv_name_phone = findViewById(R.id.tv_name_phone);
		tv_address = findViewById(R.id.tv_address);
		tv_goods = findViewById(R.id.tv_goods);
		tv_number = findViewById(R.id.tv_number);
		tv_sum = findViewById(R.id.tv_sum);
		shijizhifu = findViewById(R.id.shijizhifu);
		order_codes = findViewById(R.id.order_codes);
		qudao = findViewById(R.id.qudao);
		time = findViewById(R.id.time);
		im_head = findViewById(R.id.im_head);

		tv_name_phone.setText(name + " " + phone);
		tv_address.setText(address);
		tv_goods.setText(goodsname);
		// Cutting the text at its first decimal point drops the fraction without rounding: 2.0
		// shows as "x2", and 3.9 would show as "x3".
		String num = String.valueOf(number);
		num = num.substring(0, num.indexOf("."));

		tv_number.setText("x" + num);
		// The total and the paid amount are truncated the same way, so 150.5 shows as "150"; only
		// the total gets the points suffix.
		String zongeText = String.valueOf(zonge);
		tv_sum.setText(zongeText.substring(0, zongeText.indexOf(".")) + "积分");
		String shijizhifuText = String.valueOf(shijizhifus);
		shijizhifu.setText(shijizhifuText.substring(0, shijizhifuText.indexOf(".")));

		order_codes.setText(dingdancode);
		qudao.setText(dingdanqudao);
		time.setText(times);
		// headurl is passed exactly as read from the intent, together with the view that should
		// show the picture.
		Utils.makePictures(headurl,im_head);
	}

}
