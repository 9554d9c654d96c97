/*
 * Builds the user-centre menu of eleven tiles and routes each tap to its screen, but only while
 * GlobalVar.isLogin() is true; otherwise every tile opens the same login dialog. onCreateView
 * inflates the layout into the view field, which init needs in order to find the tiles, so init
 * must run after inflation. The ll_scan and ll_mine_score tiles are started for a result, and
 * onActivityResult turns a scanned payment code into a PaymetActivity launch. LoginPrompt shows
 * the custom login dialog and hands the login result to the host activity.
 */
package tordaro.msunsoft.com.myapplication.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.ui.CodeMarketAtivity;
import tordaro.msunsoft.com.myapplication.ui.ComPlainActivity;
import tordaro.msunsoft.com.myapplication.ui.LoginActivity;
import tordaro.msunsoft.com.myapplication.ui.WatermelonCreditActivity;
import tordaro.msunsoft.com.myapplication.ui.MesListNextActivity;
import tordaro.msunsoft.com.myapplication.ui.MyCertificationActivity;
import tordaro.msunsoft.com.myapplication.ui.MySettingsActivity;
import tordaro.msunsoft.com.myapplication.ui.MyWalletActivity;
import tordaro.msunsoft.com.myapplication.ui.Order.MyOrderActivity;
import tordaro.msunsoft.com.myapplication.ui.PaymetActivity;
import tordaro.msunsoft.com.myapplication.ui.ScanCodesActivity;
import tordaro.msunsoft.com.myapplication.ui.scanner.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterReceiveFragment extends Fragment implements View.OnClickListener {


    /**
     * Root of the inflated layout, kept so that init can resolve the tiles; it is null until
     * onCreateView runs.
     */
    private View view;
    private LinearLayout ll_mine_wallet;
    private LinearLayout ll_mine_setting;
    private LinearLayout ll_receipt_code;
    private LinearLayout ll_mine_authentication;
    private LinearLayout ll_mine_order;
    private LinearLayout ll_scan;
    private LinearLayout ll_mine_score;
    private LinearLayout ll_mine_message;
    private LinearLayout ll_mine_skill;
    private LinearLayout ll_complain_advice;
    private LinearLayout ll_watermelon_credit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_receive, container, false);
        init();
        return view;
    }

    /**
     * Each tile gets this fragment as its listener, so onClick's switch on the view id needs a
     * case for every id bound here; an id without a case would do nothing when tapped.
     */
    public void init() {
        ll_mine_wallet = view.findViewById(R.id.ll_mine_wallet);// 我的钱包
        ll_mine_wallet.setOnClickListener(this);
        ll_mine_setting = view.findViewById(R.id.ll_mine_setting);// 设置
        ll_mine_setting.setOnClickListener(this);
        ll_watermelon_credit = view.findViewById(R.id.ll_watermelon_credit);// 西瓜信用
        ll_watermelon_credit.setOnClickListener(this);
        ll_complain_advice = view.findViewById(R.id.ll_complain_advice);// 投诉建议
        ll_complain_advice.setOnClickListener(this);
        ll_receipt_code = view.findViewById(R.id.ll_receipt_code);// 收钱码
        ll_receipt_code.setOnClickListener(this);
        ll_mine_authentication = view.findViewById(R.id.ll_mine_authentication);// 我的认证
        ll_mine_authentication.setOnClickListener(this);
        ll_mine_order = view.findViewById(R.id.ll_mine_order);// 我的订单
        ll_mine_order.setOnClickListener(this);
        ll_scan = view.findViewById(R.id.ll_scan);// 扫一扫
        ll_scan.setOnClickListener(this);
        ll_mine_score = view.findViewById(R.id.ll_mine_score);// 积分兑换
        ll_mine_score.setOnClickListener(this);
        ll_mine_message = view.findViewById(R.id.ll_mine_message);// 我的消息
        ll_mine_message.setOnClickListener(this);
        ll_mine_skill = view.findViewById(R.id.ll_mine_skill);//技能
        ll_mine_skill.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Every case follows one pattern, checking login first and then opening the screen;
        // ll_mine_skill differs only in showing the 暂未开通 toast to logged-in users.
        switch (v.getId()) {
            case R.id.ll_mine_wallet:// 我的钱包
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), MyWalletActivity.class));
                } else {
                    LoginPrompt(getContext());
                }
                break;
            case R.id.ll_mine_setting:// 设置
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), MySettingsActivity.class));
                } else {
                    LoginPrompt(getContext());
                }
                break;
            case R.id.ll_watermelon_credit:// 西瓜信用
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), WatermelonCreditActivity.class));
                } else {
                    LoginPrompt(getContext());
                }

                break;
            case R.id.ll_complain_advice:// 投诉建议
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), ComPlainActivity.class));
                } else {
                    LoginPrompt(getContext());
                }

                break;
            case R.id.ll_scan:// 扫一扫
                if (GlobalVar.isLogin()) {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    // Request code 305 is shared with the ll_mine_score tile, so a result from
                    // either screen goes through the same parsing in onActivityResult.
                    startActivityForResult(intent, 305);
                } else {
                    LoginPrompt(getContext());
                }

                break;
            case R.id.ll_receipt_code:// 收钱码
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), ScanCodesActivity.class));
                } else {
                    LoginPrompt(getContext());
                }

                break;
            case R.id.ll_mine_score:// 积分兑换
                if (GlobalVar.isLogin()) {
                    Intent intent = new Intent(getContext(), CodeMarketAtivity.class);
                    startActivityForResult(intent, 305);
                } else {
                    LoginPrompt(getContext());
                }
                break;
            case R.id.ll_mine_authentication:// 我的认证
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), MyCertificationActivity.class));
                } else {
                    LoginPrompt(getContext());
                }

                break;
            case R.id.ll_mine_order:// 我的订单
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), MyOrderActivity.class));
                } else {
                    LoginPrompt(getContext());
                }
                break;
            case R.id.ll_mine_message:// 我的消息
                if (GlobalVar.isLogin()) {
                    startActivity(new Intent(getContext(), MesListNextActivity.class));
                } else {
                    LoginPrompt(getContext());
                }

                break;
            case R.id.ll_mine_skill:
                if (GlobalVar.isLogin()) {
                    Toast.makeText(getContext(), "暂未开通", Toast.LENGTH_LONG).show();
                } else {
                    LoginPrompt(getContext());
                }

                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the request code and a non-null Intent gate this branch; resultCode plays no part,
        // so any screen started with 305 that returns an Intent reaches the parsing below.
        if (requestCode == 305 && data != null) {
            String content = data.getStringExtra("codedContent");
            Log.e("errors", content);
            try {
                // The scanned text must be a JSON object holding all five keys; if any is missing,
                // getString throws, the catch logs it, and no payment screen opens. Example:
                // {"userName":"A","amt":"12.50","userId":"9","heardImg":"h.png","idCardName":"B"}
                // starts PaymetActivity with username A, amt 12.50, userId 9, headurl h.png and
                // idCardName B.
                JSONObject jsonObject = new JSONObject(content);
                String userName = jsonObject.getString("userName");// 用户姓名
                String amt = jsonObject.getString("amt");// 交易金额
                String userId = jsonObject.getString("userId");//收款人Id
                String heardImg = jsonObject.getString("heardImg");//头像路径
                String idCardName = jsonObject.getString("idCardName");//实名

                Intent intent = new Intent(getContext(), PaymetActivity.class);
                intent.putExtra("username", userName);
                intent.putExtra("amt", amt);
                intent.putExtra("userId", userId);
                // The JSON key heardImg is forwarded under the extra name headurl, and userName
                // under username; the payment screen receives these extra names, not the JSON
                // keys.
                intent.putExtra("headurl", heardImg);
                intent.putExtra("idCardName", idCardName);
                getActivity().startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Called for every request, so other request codes still reach the base Fragment handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login prompt built on a custom layout. Cancel only closes the dialog. Confirm closes it and
     * starts LoginActivity with request code 11 from the activity, so MineActivity's request 11
     * branch reloads the profile after login.
     */
    public void LoginPrompt(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
        // A back press or a tap outside also closes the dialog, with the same effect as cancel: no
        // login is started.
        builder.setCancelable(true);
        //标题
        TextView title = dialogView.findViewById(R.id.title);
        //主要内容部分
        TextView dialogEdit = dialogView.findViewById(R.id.dialog_edit);
        TextView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        TextView btn_comfirm = dialogView.findViewById(R.id.btn_comfirm);
        // The dialog is created before the listeners so that both button handlers can capture it
        // as a final local and dismiss it.
        final AlertDialog dialog = builder.create();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Dismissed before login starts, so the dialog is not left over this fragment when
                // the user comes back.
                dialog.dismiss();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getActivity().startActivityForResult(intent, 11);

            }
        });
        dialog.show();
        // Set after show() because AlertDialog installs its own content when first shown, which
        // would replace a view set earlier; the builder has no view, so this is the only place the
        // custom layout goes in.
        dialog.getWindow().setContentView(dialogView);
    }

}
