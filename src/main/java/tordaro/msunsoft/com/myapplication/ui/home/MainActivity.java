/*
 * The home screen registers a map control and a bottom-content control as lifecycle observers, so
 * both follow the activity's lifecycle. Tapping the city label opens CityPickerActivity with
 * request code 333. The returned name is normalised into the label in onActivityResult and then
 * passed to the map control's searchLocation. The scanner button opens face detection only when
 * GlobalVar reports a login, and otherwise shows a dialog that leads to LoginActivity. Other
 * classes reach the bottom content control through obtain(), and edit-text touches expand its
 * bottom sheet.
 */
package tordaro.msunsoft.com.myapplication.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.baiduai.FaceDetectActivity;
import tordaro.msunsoft.com.myapplication.ui.LoginActivity;
import tordaro.msunsoft.com.myapplication.ui.MineActivity;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseLifecycleActivity;
import tordaro.msunsoft.com.myapplication.ui.home.control.MainBottomContentControl;
import tordaro.msunsoft.com.myapplication.ui.home.control.MainGDMapControl;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IBottomCallback;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IObtainBottomCallback;

public class MainActivity extends BaseLifecycleActivity implements IObtainBottomCallback {

    private TextView mTvTitle;
    private Context context;

    /**
     * Built with the ids of the map view, the city label and the post-location button. It is added
     * as a lifecycle observer in onCreate, so its callbacks follow this activity's states.
     */
    private final MainGDMapControl fGDMapObserver = new MainGDMapControl(R.id.home_mv_map, R.id.home_tv_city,R.id.btn_post_location);

    /**
     * 底部 activity_main_content 布局生命周期观察控制者
     */
    private final MainBottomContentControl fContentControl = new MainBottomContentControl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds true while the base class runs
        // its own creation step.
        autoCloseInputMethod = true;
        super.onCreate(savedInstanceState);
        context = this;
        // The layout is set before the observers are added and before initView and init run,
        // because both of those methods look views up by id.
        setContentView(R.layout.activity_main);
        // 监听 activity_main_content 布局的生命周期
        obtainLifecycle().addObserver(fContentControl);
        // 将高德地图生命周期交给 Activity 管理
        obtainLifecycle().addObserver(fGDMapObserver);
        initView();
        init(savedInstanceState);
    }

    private void initView() {
        mTvTitle = findViewById(R.id.home_tv_city);
        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label text goes out as the "city" extra. The picked name comes back
                // under request code 333.
                Intent it = new Intent(context,CityPickerActivity.class);
                it.putExtra("city",mTvTitle.getText().toString());
                startActivityForResult(it,333);
            }
        });
    }



    private ImageView im_user;

    /**
     * 初始化控件,点击事件
     *
     * @param savedInstanceState
     */

    public void init(Bundle savedInstanceState) {

        im_user = findViewById(R.id.home_ib_user_center);

        View.OnClickListener pListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This one listener serves both the scanner and user-center buttons, and it
                // dispatches on the clicked view's id.
                switch (v.getId()) {
                    case R.id.home_ib_scanner:

                        // 在进入百度ai识别之前，提醒用户登录
                        if (GlobalVar.isLogin()){
                                // Face detection opens only when logged in. Otherwise LoginPrompt
                                // shows a dialog that can start LoginActivity.
                                startActivity(new Intent(MainActivity.this, FaceDetectActivity.class));
                        }else{
                            LoginPrompt(context);
                        }

                        break;
                    case R.id.home_ib_user_center:
                        // The user center opens without any login check.
                        startActivity(new Intent(MainActivity.this, MineActivity.class));

                        break;
                }
            }
        };
        im_user.setOnClickListener(pListener);
        findViewById(R.id.home_ib_scanner).setOnClickListener(pListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the city picker is handled. A cancelled pick leaves the label
        // and the map unchanged. Results for request code 11 from the login dialog reach only the
        // super call.
        if (requestCode == 333 && resultCode == RESULT_OK){
            // The label gets "市" appended unless the name already has "市", "县" or "区". For
            // example, "北京" shows as "北京市", while "昌平县" is left as it is.
            if (!data.getStringExtra("city").contains("市") && !data.getStringExtra("city").contains("县") && !data.getStringExtra("city").contains("区")){
                mTvTitle.setText(data.getStringExtra("city")+"市");
            }else{
                mTvTitle.setText(data.getStringExtra("city"));
            }
            // The search text is the label as set above, so no suffix is doubled. For example,
            // "北京" becomes "北京市", and the same string is passed as both arguments.
            String city = mTvTitle.getText().toString();
            fGDMapObserver.searchLocation(city,city);


        }
    }

    @NonNull
    @Override
    public IBottomCallback obtain() {
        // Returns the same instance that observes the lifecycle, so callers share its state rather
        // than getting a new one.
        return fContentControl;
    }

    @Override
    protected void onEditTextTouch(@NonNull View it) {
        // Any edit-text touch reported by the base class expands the bottom sheet.
        fContentControl.setBottomCollapseState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * 登录提示框
     * @param context
     */
    public void LoginPrompt(Context context){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        View  view = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
        builder.setCancelable(true);

        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.dialog_edit);


        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView comfirm = view.findViewById(R.id.btn_comfirm);

        // The dialog is created before the listeners are attached, so both buttons can dismiss
        // this same instance.
        final AlertDialog dialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                // The confirm button closes the dialog first and then starts LoginActivity with
                // request code 11.
                startActivityForResult(intent,11);
            }
        });
        dialog.show();
        // The inflated view is put into the window after show(), and it replaces the dialog's
        // default content.
        dialog.getWindow().setContentView(view);
    }

}
