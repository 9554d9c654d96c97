/*
 * Runs the user-center screen. It fills a profile header with name, phone, score and avatar,
 * either from values cached in GlobalVar or from the uc/users/current endpoint. It swaps two
 * fragments in one container and routes header clicks to login, score, order, rename and chat
 * screens. It also lets the user replace the avatar with a camera photo or a gallery image, which
 * is POSTed as multipart data to common/upload. Results come back through onActivityResult by
 * request code: 0 camera, 1 gallery, 11 login, 301 rename. The fields filePath and cameraFilePath
 * carry state from launching a picker to handling its result.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.netease.chat.api.NimUIKit;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import tordaro.msunsoft.com.myapplication.Fragment.UserCenterReceiveFragment;
import tordaro.msunsoft.com.myapplication.Fragment.UserCenterReleaseFragment;
import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Tools.DefaultRationale;
import tordaro.msunsoft.com.myapplication.Tools.PermissionSetting;
import tordaro.msunsoft.com.myapplication.Utils.BitmapUtil;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.View.ImageViewPlus;
import tordaro.msunsoft.com.myapplication.model.User;
import tordaro.msunsoft.com.myapplication.model.UserList;
import tordaro.msunsoft.com.myapplication.ui.Order.GotoOrderActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every header view registered in init sends its clicks
 * to the single onClick switch below.
 */
public class MineActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ln_home,lly_scan,card_receive_release;
    private TextView tv_go_order, tv_user_score, tv_user_name, tv_userPhone;
    private ImageViewPlus iv_user_portrait;
    private ImageView im_reviseName;
    public User user;
    /**
     * An empty list means the profile has not been loaded yet. getUserInfo checks its size to
     * decide between a server request and the cached GlobalVar values.
     */
    public ArrayList<User> userList = UserList.run();
    private UserCenterReleaseFragment mReleaseFragment;
    private UserCenterReceiveFragment mReceiveFragment;
    private Bitmap bitmap;

    /**
     * Set to this in onCreate. The anonymous listeners and callbacks below use it as their
     * Context.
     */
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        context = this;
        // Both fragments are created once so that each toggle of card_receive_release reuses the
        // same instances, and replace can show one that is already added.
        mReceiveFragment = new UserCenterReceiveFragment();
        mReleaseFragment = new UserCenterReleaseFragment();
        replace(mReleaseFragment,R.id.fm_fragment_container);

        // Created before init, because getUserInfo may start the server request whose callback
        // fills this object.
        user = new User();
        // Must follow setContentView, since init looks up its views in the inflated layout.
        init();
    }

    public void init(){
        im_reviseName = findViewById(R.id.im_reviseName);
        im_reviseName.setOnClickListener(this);
        iv_user_portrait = findViewById(R.id.iv_user_portrait);
        iv_user_portrait.setOnClickListener(this);
        tv_user_score = findViewById(R.id.tv_user_score);
        tv_user_score.setOnClickListener(this);
        ln_home = findViewById(R.id.ln_home);
        ln_home.setOnClickListener(this);


        tv_go_order = findViewById(R.id.tv_go_order);
        tv_go_order.setOnClickListener(this);
        card_receive_release = findViewById(R.id.card_receive_release);
        card_receive_release.setOnClickListener(this);
        lly_scan = findViewById(R.id.lly_scan);
        lly_scan.setOnClickListener(this);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_name.setOnClickListener(this);
        tv_userPhone = findViewById(R.id.tv_userPhone);
        tv_userPhone.setOnClickListener(this);

        // Called last, because every branch of getUserInfo writes into the views bound just above.
        getUserInfo();
    }

    /**
     * A fragment already attached is only shown; otherwise it replaces whatever the container
     * holds. The caller passes the container id, which here is always fm_fragment_container.
     */
    public void replace(Fragment fragment, int resViewId) {
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.replace(resViewId, fragment);
        }

        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, instead of throwing IllegalStateException; such a change can be lost if the
        // activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ln_home:
                finish();
                break;
            case R.id.tv_user_name:
                // A logged-in user gets no action from tapping the name; only the rename icon
                // edits it.
                if (GlobalVar.isLogin()) {

                } else {
                    // Request code 11 sends a successful login back to onActivityResult, which
                    // reloads the profile from the server.
                    startActivityForResult(new Intent(this, LoginActivity.class), 11);
                }
                break;
            case R.id.tv_user_score:
                if (GlobalVar.isLogin()) {
                    Intent intent = new Intent(this, ScoreActivity.class);
                    startActivity(intent);
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.tv_go_order:
                if (GlobalVar.isLogin()) {
                    // The button's own label serves as the mode flag, so this text must match the
                    // labels set in the card_receive_release case exactly.
                    if (tv_go_order.getText().toString().equals("去发单")) {
                         finish();
                    } else {
                        Intent intent = new Intent(context, GotoOrderActivity.class);
                        startActivity(intent);
                    }
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.card_receive_release:
                // Switches between the employer menu, which goes with the "去发单" label, and the
                // worker menu, whose label opens GotoOrderActivity.
                if (tv_go_order.getText().toString().equals("去发单")) {
                    replace(mReceiveFragment, R.id.fm_fragment_container);
                    tv_go_order.setText("去接单");
                } else {
                    replace(mReleaseFragment, R.id.fm_fragment_container);
                    tv_go_order.setText("去发单");
                }
                break;
            case R.id.iv_user_portrait:
                if (GlobalVar.isLogin()) {
                    // Passes the field's current value, so selectPictures leaves filePath as it
                    // was. The real path is filled in later by request code 0 or 1.
                    selectPictures(filePath);
                } else {
                    LoginPrompt(context);
                }

                break;
            case R.id.im_reviseName:

                Intent intent = new Intent(context, ReviseNameActivity.class);
                // Request code 301 returns the new name in the "name" extra, which
                // onActivityResult shows.
                startActivityForResult(intent, 301);


                break;
            case R.id.lly_scan: {
                // Starts a NimUIKit peer-to-peer chat session with the fixed account id "127".
                NimUIKit.startP2PSession(context, "127");
                break;
            }
        }

    }

    /**
     * 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case matches a request code used with startActivityForResult in this class. Other
        // codes fall through and are ignored.
        switch (requestCode) {
            case 0:
                // A camera that writes the photo to EXTRA_OUTPUT may return no data intent.
                if (resultCode == RESULT_OK) {

                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    DateFormat df = new DateFormat();
                    // The target name for a shrunk copy is the folder path plus a timestamp of 8
                    // date digits, an underscore and 6 time digits, then ".jpg".
                    String fileName = dir + "/msunsoft/image/" + df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    try {
                        // cameraFilePath was set when the camera was launched, and the camera app
                        // writes the photo there through EXTRA_OUTPUT.
                        File file = new File(cameraFilePath);
                        // Files whose Utils.getFileSize value is below 2048576 are uploaded as
                        // they are. Larger ones are first rewritten to fileName by
                        // Utils.saveBitmapToFile.
                        Long size = Utils.getFileSize(file);
                        if (size < 2048576L) {
                            upLoadImage(cameraFilePath, context);
                        } else {
                            String savedPath = Utils.saveBitmapToFile(new File(cameraFilePath), fileName);
                            // A null path from saveBitmapToFile means no copy was written, so
                            // nothing is uploaded and the user gets no message.
                            if (savedPath != null) {
                                upLoadImage(savedPath, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 1:
                if (resultCode == RESULT_OK && null != data) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the returned content URI for its DATA column. A URI from a provider
                    // without that column yields column_index -1 and falls through to
                    // BitmapUtil.getPath.
                    Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // The path is null when there is no cursor, no DATA column, or no first row.
                    filePath = column_index == -1 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
                    // When there is no cursor or DATA column, or the provider leaves it null,
                    // BitmapUtil.getPath resolves the path from the URI instead.
                    if (filePath == null) {
                        filePath = BitmapUtil.getPath(context, data.getData());
                    }
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    DateFormat df = new DateFormat();
                    String fileName = dir + "/msunsoft/image/" + df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    try {
                        // If both lookups gave null, new File throws NullPointerException, which
                        // the catch below absorbs.
                        File file = new File(filePath);
                        Long size = Utils.getFileSize(file);
                        if (size < 2048576L) {
                            upLoadImage(filePath, context);
                        } else {
                            String savedPath = Utils.saveBitmapToFile(new File(filePath), fileName);
                            if (savedPath != null) {
                                upLoadImage(savedPath, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 11:
                if (resultCode == RESULT_OK && data != null) {
                    // Both a RESULT_OK and a non-null data intent are required, so a login screen
                    // that finishes without an intent triggers no refresh.
                    getuserInfoInter();
                }
                break;
            case 301:
                if (resultCode == RESULT_OK && data != null) {
                    // The phone shown comes from GlobalVar.User_phone, not from the returned
                    // intent.
                    tv_user_name.setText(data.getStringExtra("name"));
                    tv_userPhone.setText(GlobalVar.User_phone);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // SETTING works as a one-shot flag. It is reset before the refresh, so the profile reloads
        // only once each time it is set to 1; emptying userList makes it reload from the server.
        if (GlobalVar.SETTING == 1) {
            GlobalVar.SETTING = 0;
            userList.clear();
            getUserInfo();
        }

        super.onResume();
    }

    /**
     * 获取用户信息
     */
    public void getuserInfoInter() {

        // Utils.getTokenresult makes the request and reports back through the HttpCallBack methods
        // below.
        String url = GlobalVar.httpUrl + "uc/users/current";
        Utils.getTokenresult(context, url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String content) {

                if (content != null) {
                    try {
                        JSONObject jo = new JSONObject(content);
                        // getString on a nested object returns its JSON text, so this parses
                        // "data" whether the server sends it as an object or as a string of JSON.
                        JSONObject obj = new JSONObject(jo.getString("data"));

                        // getString and getInt throw JSONException when a key is missing.
                        // GlobalVar fields assigned before the missing key keep their new values,
                        // and the views below are not updated.
                        GlobalVar.User_name = obj.getString("name");
                        GlobalVar.User_phone = obj.getString("phoneNumber");
                        GlobalVar.workerScore = obj.getInt("workerScore");
                        GlobalVar.idcardName = obj.getString("idcardName");// 用户身份证用户名
                        GlobalVar.avatar = obj.getString("avatar");// 用户头像地址
                        // The two status keys are optional; when absent, the previous GlobalVar
                        // values are kept.
                        if (obj.has("idcardStatus"))// 用户身份证状态
                            GlobalVar.idcardStatus = obj.getString("idcardStatus");

                        if (obj.has("faceStatus"))// 用户人脸认证状态
                            GlobalVar.faceStatus = obj.getString("faceStatus");

                        tv_user_name.setText(GlobalVar.User_name);
                        tv_user_name.setTextSize(11);

                        tv_userPhone.setText(GlobalVar.User_phone);
                        tv_userPhone.setVisibility(View.VISIBLE);
                        im_reviseName.setVisibility(View.VISIBLE);

                        // The label is the score prefix followed by the int score, for example a
                        // workerScore of 4 shows as "评分：4".
                        tv_user_score.setText("评分：" + String.valueOf(GlobalVar.workerScore));
                        user.setName(obj.getString("name"));
                        user.setPhone(obj.getString("phoneNumber"));
                        user.setBalance(obj.getDouble("balance"));
                        user.setIdcardName(obj.getString("idcardName"));
                        // Once the list is non-empty, later calls to getUserInfo use the GlobalVar
                        // values instead of asking the server again, until onResume clears it.
                        userList.add(user);
                        // The avatar is loaded only when the server returned a non-empty address.
                        if (!TextUtils.isEmpty(GlobalVar.avatar)) {
                            Utils.makePicture(GlobalVar.avatar,bitmap,iv_user_portrait);
                        }

                        Log.e("errors", content);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty response clears the stored access token.
                    GlobalVar.access_token = "";
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures only log. The header keeps whatever it showed before.
                Log.e("errors", error + "信息：" + msg);
                // Only a refused token (401, as for an expired one) clears the stored access token.
                if (error.getExceptionCode() == 401) {
                    GlobalVar.access_token = "";
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {


            }
        });


    }

    public void getUserInfo(){
        // GlobalVar.isLogin decides among three outcomes: a server load, a fill from cache, or the
        // logged-out placeholders below.
        if (GlobalVar.isLogin()) {
            if (userList.size() == 0) {
                getuserInfoInter();
            } else {

                tv_user_name.setText(GlobalVar.User_name);
                tv_user_name.setTextSize(11);
                tv_userPhone.setText(GlobalVar.User_phone);

                tv_user_score.setText("评分：" + String.valueOf(GlobalVar.workerScore));

                // Unlike the server path, the cached avatar address is passed on without an empty
                // check.
                Utils.makePicture(GlobalVar.avatar, bitmap, iv_user_portrait);
                im_reviseName.setVisibility(View.VISIBLE);
                tv_userPhone.setVisibility(View.VISIBLE);
            }
        } else {//没有登录
            // Logged out, the header returns to its placeholders: default portrait, score "0.00",
            // the login/register label in larger text, and hidden phone and rename icon.
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.user_portrait);
            iv_user_portrait.setImageBitmap(b);
            tv_user_score.setText("评分：0.00");
            tv_user_name.setText("登录/注册");
            tv_user_name.setTextSize(13);
            im_reviseName.setVisibility(View.GONE);
            tv_userPhone.setVisibility(View.GONE);


        }


    }


    /**
     * 立即登录提示框
     */
    public void LoginPrompt(Context context) {
        // The v7 AlertDialog is named in full because the imported AlertDialog is the framework
        // class used for the picture dialog.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
        builder.setCancelable(true);

        //连接组件
        TextView title = view.findViewById(R.id.title);
        TextView bt = view.findViewById(R.id.dialog_edit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_comfirm = view.findViewById(R.id.btn_comfirm);

        //创建对话框
        final android.support.v7.app.AlertDialog dialog = builder.create();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                // Uses request code 11, the same as the name tap, so a login from this prompt also
                // reloads the profile.
                startActivityForResult(intent, 11);
            }
        });
        dialog.show();

        // The custom layout is set on the window after show(), since the dialog builds its own
        // content when first shown and would replace a view set earlier.
        dialog.getWindow().setContentView(view);
    }


    /**
     * Shared between selectPictures, which creates it, and the button listeners in
     * createAddAnnexView, which dismiss it.
     */
    AlertDialog dialog = null;
    /**
     * Path of the image picked from the gallery, set in request code 1 before upload.
     */
    private String filePath = "";
    /**
     * Where the camera is told to write its photo. It must be set before the camera intent starts,
     * because request code 0 reads it back.
     */
    private String cameraFilePath;
    private Uri uri;
    /**
     * Set by upLoadImage to the encoded file name it sent.
     */
    String photoPath = "";


    /**
     * 修改用户头像
     */
    @JavascriptInterface
    public void selectPictures(String filePath) {
        // Keeps the given path in the field used by the gallery result.
        this.filePath = filePath;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createAddAnnexView());
        dialog = builder.create();
        // Neither back nor an outside tap closes the dialog. Only cancel, or a granted camera or
        // gallery choice, dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 初期化添加附件对话框的view
     */
    private View createAddAnnexView() {
        // The inflated view holds three actions: cancel, camera and gallery.
        View view = View.inflate(context, R.layout.item_add_annex, null);
        TextView title = view.findViewById(R.id.title);
        TextView tv_cancel = view.findViewById(R.id.cancel);
        TextView tv_paizhao = view.findViewById(R.id.paizhao);
        TextView tv_xiangce = view.findViewById(R.id.xiangce);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 点击了拍照
        tv_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是23或23以上版本则进行动态授权设置，否则跳过授权
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 on, the camera asks for CAMERA and WRITE_EXTERNAL_STORAGE at
                    // runtime (the gallery only for WRITE_EXTERNAL_STORAGE). Below that,
                    // permissions are granted at install time and the intent starts directly.
                    AndPermission.with(context).permission(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    // Builds a camera intent whose EXTRA_OUTPUT points at a
                                    // timestamped file under /msunsoft/image/ on external storage.
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    DateFormat df = new DateFormat();
                                    // The generated name is also kept in
                                    // GlobalVar.fileName_paizhao.
                                    GlobalVar.fileName_paizhao = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                                    // Called with the target folder before the camera gets the
                                    // path, so the photo has a directory to go into.
                                    Utils.CreateFolder(dir);
                                    // The path is kept in cameraFilePath so that request code 0
                                    // can read it back.
                                    cameraFilePath = dir + GlobalVar.fileName_paizhao;
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // Request code 0 leads to the camera case of onActivityResult.
                                    startActivityForResult(intent, 0);

                                    // The chooser closes only after a launch. On denial it stays
                                    // open, so the user can try again.
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context,"获取权限失败",Toast.LENGTH_SHORT).show();
                                    // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            }).start();
                } else {
                    // Same steps as the granted branch, without asking for permission.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    DateFormat df = new DateFormat();
                    GlobalVar.fileName_paizhao = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                    Utils.CreateFolder(dir);
                    cameraFilePath = dir + GlobalVar.fileName_paizhao;
                    uri = Uri.fromFile(new File(cameraFilePath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 0);

                    dialog.dismiss();
                }
            }
        });

        // 选择从相册选择
        tv_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是23或23以上版本则进行动态授权设置，否则跳过授权
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // The gallery branch requests WRITE_EXTERNAL_STORAGE only.
                    AndPermission.with(context).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, 1);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context,"获取权限失败",Toast.LENGTH_SHORT).show();
                                    // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            }).start();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            }
        });
        return view;
    }

    /**
     * 单张图片上传
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath, final Context context) {
        // Each call starts a new AsyncTask on a new cached thread pool. The network work runs in
        // doInBackground, and onPostExecute updates the portrait on the main thread.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                String RESULT = null;

                int bytesRead;
                byte[] buffer;
                int maxBufferSize = 1024;
                // The local file name is the last "/" segment of the path, for example "a.jpg"
                // from "/sdcard/msunsoft/image/a.jpg".
                String[] pathParts = filePath.split("/");
                int len = pathParts.length;
                String fileName = pathParts[len - 1];
                try {
                    URL url = new URL(GlobalVar.httpUrl + "common/upload");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Charset", "UTF-8");
                    // The header value is token_type joined directly to access_token, with no
                    // separator added here.
                    con.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);
                    // The body below must separate parts with the same "*****" string given here.
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                    DataOutputStream ds = new DataOutputStream(con.getOutputStream());

                    String uuid = UUID.randomUUID().toString();
                    if (("").equals(uuid) || (uuid == null)) {
                        fileName = Utils.URLEncodingString(fileName);
                    } else {
                        // The upload name is a random UUID, "_", and the local name, passed
                        // through Utils.URLEncodingString, so two uploads of "a.jpg" go up under
                        // different names.
                        fileName = Utils.URLEncodingString(uuid + "_" + pathParts[len - 1]);
                    }
                    photoPath = fileName;
                    // Writes the part header: boundary line, form field "file" with the filename,
                    // then the blank CRLF line that ends the part headers. No per-part
                    // Content-Type is sent.
                    ds.writeBytes("--" + "*****" + "\r\n");
                    ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\";filename=\"" + fileName + "\"" + "\r\n");
                    ds.writeBytes("\r\n");


                    int progress = 0;
                    int sum = 0;
                    // The length is taken up front only to compute progress; a length of 0 skips
                    // progress updates.
                    long size = new File(filePath).length();
                    FileInputStream fStream = new FileInputStream(filePath);
                    buffer = new byte[maxBufferSize];
                    // Copies the file in 1024-byte chunks straight into the request body.
                    while ((bytesRead = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, bytesRead);
                        sum = sum + bytesRead;
                        if (size > 0) {
                            // Progress is the percentage sent, held below 100 until the response
                            // arrives. For a 2500-byte file the reports run 40, 81, then 100
                            // lowered to 99.
                            progress = (int) ((float) sum / size * 100.0F);
                            if (progress == 100)
                                progress = 99;
                            publishProgress(progress);
                        }
                    }
                    // The CRLF closes the file data. The boundary with trailing "--" ends the
                    // multipart body.
                    ds.writeBytes("\r\n");
                    ds.writeBytes("--" + "*****" + "--" + "\r\n");
                    fStream.close();
                    ds.flush();
                    // Reading the response completes the request and returns the server's reply.
                    InputStream is = con.getInputStream();
                    int ch;

                    StringBuffer b = new StringBuffer();

                    // Each byte becomes one char, so the reply text is built byte by byte.
                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                    RESULT = b.toString();
                    ds.close();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null means the upload or the read failed, and onPostExecute then does nothing.
                return RESULT;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a reply with "success" true changes the portrait. Its "data" value
                        // is taken as the new avatar address and shown in iv_user_portrait.
                        if (jsonObject.getBoolean("success")) {
                            String filePath = jsonObject.getString("data");
                            Utils.makePicture(filePath,bitmap,iv_user_portrait);
                            Toast.makeText(context, "修改成功!", Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }


}
