/*
 * Shows the employer-side menu and sends each of its five rows to a screen, but only for a
 * logged-in user. onCreateView inflates the layout and makes the fragment itself the one click
 * listener for every row, so onClick tells the rows apart by view id. onClick picks the target
 * screen first and then checks GlobalVar.isLogin. When the user is logged out, the tap opens the
 * login dialog instead, and its confirm button starts login through the hosting activity.
 */
package tordaro.msunsoft.com.myapplication.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.ui.ComPlainActivity;
import tordaro.msunsoft.com.myapplication.ui.LoginActivity;
import tordaro.msunsoft.com.myapplication.ui.MesListNextActivity;
import tordaro.msunsoft.com.myapplication.ui.MySettingsActivity;
import tordaro.msunsoft.com.myapplication.ui.MyWalletActivity;
import tordaro.msunsoft.com.myapplication.ui.Order.BillActivity;

/**
 * The employer-side (发单方) "mine" menu: posted orders, messages, wallet, complaints and
 * settings. Every entry checks login at tap time and shows the login prompt when logged out.
 */
public class UserCenterReleaseFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated layout itself is returned; the fragment manager
        // then adds it to container.
        View view = inflater.inflate(R.layout.fragment_release, container, false);
        view.findViewById(R.id.ll_mine_bill).setOnClickListener(this);// 我的发单
        view.findViewById(R.id.ll_mine_message).setOnClickListener(this);// 我的消息
        view.findViewById(R.id.ll_mine_wallet).setOnClickListener(this);// 我的钱包
        view.findViewById(R.id.ll_complain_advice).setOnClickListener(this);// 投诉建议
        view.findViewById(R.id.ll_mine_setting).setOnClickListener(this);// 设置
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each id registered in onCreateView maps to exactly one screen below. A new row needs
        // both a listener there and a case here.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.ll_mine_bill:
                target = BillActivity.class;
                break;
            case R.id.ll_mine_message:
                target = MesListNextActivity.class;
                break;
            case R.id.ll_mine_wallet:
                target = MyWalletActivity.class;
                break;
            case R.id.ll_complain_advice:
                target = ComPlainActivity.class;
                break;
            case R.id.ll_mine_setting:
                target = MySettingsActivity.class;
                break;
        }
        // Login is checked at tap time, not when the view is built, so a tap follows the current
        // access token even if the user logged in or out after the menu was shown.
        if (GlobalVar.isLogin()) {
            startActivity(new Intent(getContext(), target));
        } else {
            // getContext() is the fragment's host, used as the dialog's Context.
            LoginPrompt(getContext());
        }
    }

    /**
     * Login prompt on the dialog_style layout. Confirm starts LoginActivity with request code 11
     * from the activity, so MineActivity's request 11 branch reloads the profile after login.
     */
    public void LoginPrompt(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
        builder.setCancelable(true);
        // The builder gets no view. The custom layout is put into the window after show() below,
        // and both button listeners close over this dialog instance.
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the tapped row's screen is not opened, so the
                // user must tap it again after logging in.
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class), 11);
            }
        });
        dialog.show();
        // Set after show(), which would otherwise install the dialog's own content over it.
        dialog.getWindow().setContentView(dialogView);
    }
}
