/*
 * Displays a payment screen built from five string extras that onCreate reads before init uses
 * them. The username and idCardName extras are joined into one label, the amount is shown, and the
 * head image is loaded from headurl through Utils.makePicture.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.View.ImageViewPlus;

public class PaymetActivity extends BaseActivity {
    private TextView num, tv_username, tv_pay;
    private ImageViewPlus im_head;
    String username = "";
    String amt = "";
    String userId = "";
    String headurl = "";
    String idCardName = "";
    private Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymet);
        username = getIntent().getStringExtra("username");
        amt = getIntent().getStringExtra("amt");
        userId = getIntent().getStringExtra("userId");
        headurl = getIntent().getStringExtra("headurl");
        idCardName = getIntent().getStringExtra("idCardName");
        init();
    }

    public void init() {
        tv_username = findViewById(R.id.tv_username);
        tv_username.setText(username+idCardName);
        num = findViewById(R.id.num);
        // An amount of exactly "0" leaves the num view with its layout text. Any other string is
        // shown as given.
        if (!amt.equals("0")){
            num.setText(amt);
        }

        im_head = findViewById(R.id.im_head);
        Utils.makePicture(headurl, bitmap, im_head);
        tv_pay = findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
