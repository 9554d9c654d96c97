/*
 * Settings screen with entries for changing the phone number and the password, a back button, and
 * a logout button. Logout first asks for confirmation in a custom-laid-out AlertDialog. On
 * confirm, it empties the access token and token type in GlobalVar and in SharedPreferences,
 * clears userArrayList, sets GlobalVar.SETTING to 1 and finishes the activity.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.SharedPreferencesUtils;
import tordaro.msunsoft.com.myapplication.model.User;
import tordaro.msunsoft.com.myapplication.model.UserList;

import java.util.ArrayList;

public class MySettingsActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout rl_change_pw;    // 修改密码
    private RelativeLayout rl_change_phone; // 修改手机号
    private Button btn_exit;                // 退出
    private ImageView iv_back;              //退出
    /**
     * Filled from UserList.run() when the activity is constructed; it is only cleared, on
     * confirmed logout.
     */
    private ArrayList<User> userArrayList = UserList.run();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Assigned before init so that the Intents built in onClick have a context.
        context = this;
        init();
    }

    public void init() {
        btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        //退出
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        //修改手机号
        rl_change_phone = findViewById(R.id.rl_change_phone);
        rl_change_phone.setOnClickListener(this);

        //修改密码
        rl_change_pw = findViewById(R.id.rl_change_pw);
        rl_change_pw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //退出
                finish();
                break;
            case R.id.btn_exit: //提示框退出登录
                // The activity itself is passed because an AlertDialog needs an Activity context
                // to get a window.
                logoutPrompt(MySettingsActivity.this);
                break;
            case R.id.rl_change_phone: //修改手机号
                Intent intent_change_phone = new Intent(context, ChangePhoneActivity.class);
                startActivity(intent_change_phone);
                break;
            case R.id.rl_change_pw: //修改密码
                Intent intent_change_pw = new Intent(context, ChangePwdActivity.class);
                startActivity(intent_change_pw);
                break;
        }

    }

    //提示框提示退出登录
    public void logoutPrompt(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_style, null);
        // Lets the back key close the dialog without logging out.
        builder.setCancelable(true);
        TextView dialog_title = view.findViewById(R.id.title);
        TextView dialog_content = view.findViewById(R.id.dialog_edit);
        dialog_content.setText("确定退出吗？");
        TextView dialog_cancel = view.findViewById(R.id.btn_cancel);
        TextView dialog_comfirm = view.findViewById(R.id.btn_comfirm);

        // Created before the button listeners so that both can capture it as a final local and
        // dismiss it.
        final AlertDialog dialog = builder.create();
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so that the dialog is closed before the activity finishes.
                dialog.dismiss();
                // 执行登出操作
                GlobalVar.access_token = "";
                GlobalVar.token_type = "";
                userArrayList.clear();
                SharedPreferencesUtils.setToken(MySettingsActivity.this, "");
                SharedPreferencesUtils.setType(MySettingsActivity.this, "");
                GlobalVar.SETTING = 1;
                finish();
            }
        });

        dialog.show();
        // Called after show(), because AlertDialog installs its own layout when it is first shown,
        // which would replace content set earlier.
        dialog.getWindow().setContentView(view);
    }
}
