/*
 * Collects one construction work order: the user picks a work type loaded from the server, a start
 * date, whether materials are included, a budget, a description and up to three pictures. The
 * filled ContractSelect and the uploaded picture paths go back to the caller as the activity
 * result. Work types are fetched from a worker thread and handed to the main thread through a
 * Handler message that builds the list adapter. Each picture slot is chosen by setting position
 * before the camera or gallery dialog opens. onActivityResult then shows the preview and may
 * shrink the file, and upLoadImage posts it and records the returned server path in pathList under
 * that slot. The uploading counter links the two sides, because save() refuses to finish while any
 * upload is still waiting for its answer.
 */
package tordaro.msunsoft.com.myapplication.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Tools.DefaultRationale;
import tordaro.msunsoft.com.myapplication.Tools.PermissionSetting;
import tordaro.msunsoft.com.myapplication.Utils.BitmapUtil;
import tordaro.msunsoft.com.myapplication.Utils.CustomDatePicker;
import tordaro.msunsoft.com.myapplication.Utils.DateFormatUtils;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.model.TypeModel;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;
import tordaro.msunsoft.com.myapplication.ui.home.adapter.TypeAdapter;
import tordaro.msunsoft.com.myapplication.ui.home.data.ContractSelect;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick dispatches on the view id for the date field, the two
 * material rows, the submit text and the three picture slots.
 */
public class ContractActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used for toasts, dialogs, the adapter and the HTTP helper,
     * including from callbacks and the upload task.
     */
    private Context context;
    private RecyclerView rcl_type_of_work;
    private TextView tv_start_date;
    private Bitmap bitmap;

    //工种
    private TypeModel typeModel;
    /**
     * Filled by the initdata callback with one TypeModel per element of the server's data array,
     * and shown by the adapter built in the handler. The typeModel field above only holds the
     * entry currently being built.
     */
    private List<TypeModel> data = new ArrayList<>();
    private TypeAdapter adapter;
    /**
     * Code and display name of the chosen work type, both sent by save(). They keep these initial
     * values until the user taps an item; highlighting item 0 in the handler does not change them.
     */
    private String workType = "BUILD_PROJECT_SHUI";
    private String name="水";

    //是否包料
    private LinearLayout ll_baoliao, ll_bubaoliao;
    private ImageView im_baoliao, im_bubaoliao;
    /**
     * "Y" after the materials-included row is tapped and "N" after the other row; it starts as
     * "N".
     */
    private String materialType = "N";

    //签订人数
    private TextView tv_build_person_order;

    //薪资   描述
    private EditText xinzi, descript;

    //图片地址
    private ImageView img_add_order_pic,img_add_order_pic_second,img_add_order_pic_third;

    /**
     * Picture-source dialog, rebuilt by each selectPictures call. The cancel, camera and gallery
     * listeners all dismiss whichever dialog is current.
     */
    private AlertDialog dialog;
    private CustomDatePicker mDatePicker;//日期选择器

    /**
     * Read by onActivityResult to pick the preview view, and copied once per upload into slot
     * inside upLoadImage.
     */
    private int position=0;
    /**
     * Server path last stored for each slot, kept so that a newer upload into the same slot can
     * first remove the older path from pathList. Each is empty until its slot's first successful
     * upload.
     */
    private String uploadPath = "";
    private String uploadPath_second = "";
    private String uploadPath_third = "";
    /**
     * Server paths of successful uploads, newest first, sent with the result under the key "list".
     */
    private ArrayList<String> pathList=new ArrayList<>();
    // Uploads started and not yet answered; save() refuses while any is running.
    private int uploading=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        context = this;

        // The type list is requested from a new thread while init() wires the views here. The
        // handler only touches the views when its message is processed on the main thread, after
        // onCreate has returned, so rcl_type_of_work is already set by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
            }
        }).start();
        init();
    }


    /**
     * Created in a field initializer on the main thread, so the handler is bound to the main
     * looper and handleMessage runs there. Only what 0 is handled, and it is sent once the type
     * list has been filled.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Each message 0 builds a new adapter over the shared data list and marks item 0
                // as the current, highlighted one.
                adapter = new TypeAdapter(context, data);
                rcl_type_of_work.setAdapter(adapter);
                adapter.setCurrentItem(0);
                adapter.setClick(true);
                adapter.notifyDataSetChanged();
                // The click listener is attached in a runnable queued on the list view, so it is
                // set after this message has been handled.
                rcl_type_of_work.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setOnclick(new TypeAdapter.ClickInterface() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onItemClick(View v, int position) {
                                // A tap moves the highlight and copies that entry's code and name
                                // into workType and name, which save() sends.
                                adapter.setCurrentItem(position);
                                adapter.setClick(true);
                                adapter.notifyDataSetChanged();
                                workType = data.get(position).getCode();
                                name = data.get(position).getName();
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Runs on the main thread during onCreate, before the type list can arrive. It gives the list
     * the horizontal layout manager it needs to show items and registers this activity as the
     * click listener of each interactive view.
     */
    public void init() {
        //工种
        rcl_type_of_work = findViewById(R.id.rcl_type_of_work);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcl_type_of_work.setLayoutManager(manager);

        //开工日期
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_start_date.setOnClickListener(this);

        //是否包料
        ll_baoliao = findViewById(R.id.ll_baoliao);
        ll_baoliao.setOnClickListener(this);
        ll_bubaoliao = findViewById(R.id.ll_bubaoliao);
        ll_bubaoliao.setOnClickListener(this);
        im_baoliao = findViewById(R.id.im_baoliao);
        im_bubaoliao = findViewById(R.id.im_bubaoliao);

        //签订人数
        tv_build_person_order = findViewById(R.id.tv_build_person_order);
        tv_build_person_order.setOnClickListener(this);

        //薪资  描述
        xinzi = findViewById(R.id.xinzi);
        descript = findViewById(R.id.descript);

        //添加图片
        img_add_order_pic = findViewById(R.id.img_add_pic);
        img_add_order_pic.setOnClickListener(this);
        img_add_order_pic_second = findViewById(R.id.img_add_pic_second);
        img_add_order_pic_second.setOnClickListener(this);
        img_add_order_pic_third = findViewById(R.id.img_add_pic_third);
        img_add_order_pic_third.setOnClickListener(this);
    }

    /**
     * Posts {"orderType":"BUILD_PROJECT"} with the token to the type query endpoint. When the
     * response has success true, each element of the data array becomes a TypeModel appended to
     * data, then message 0 asks the main thread to show the list. A null body, success false or
     * malformed JSON sends no message, and the failure callbacks do nothing.
     */
    public void initdata() {
        String httpUrl = GlobalVar.httpUrl + "order/orderTypeCode/query";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderType", "BUILD_PROJECT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, httpUrl, jsonObject.toString(), new HttpInterFace.HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        boolean succ = jsonObject.getBoolean("success");
                        if (succ) {
                            // The data value is read with getString and parsed again, so it can
                            // come either as a JSON array or as a string holding one.
                            String dataJson = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(dataJson);
                            // Each element needs code, isGrade, name and text. A missing key
                            // throws JSONException, which ends the loop, keeps the entries already
                            // added and skips the message.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                typeModel = new TypeModel();
                                typeModel.setCode(item.getString("code"));
                                typeModel.setIsGrade(item.getString("isGrade"));
                                typeModel.setName(item.getString("name"));
                                typeModel.setText(item.getString("text"));
                                data.add(typeModel);
                            }
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String strMsg) {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_date:
                initDatePicker();
                break;
            case R.id.ll_baoliao:
                // The two material rows act as a radio pair: each one sets materialType and swaps
                // the selected and normal backgrounds of the two indicators.
                materialType = "Y";
                im_baoliao.setBackground(getResources().getDrawable(R.drawable.bg_rb_selected));
                im_bubaoliao.setBackground(getResources().getDrawable(R.drawable.bg_rb_normal));
                break;
            case R.id.ll_bubaoliao:
                materialType = "N";
                im_baoliao.setBackground(getResources().getDrawable(R.drawable.bg_rb_normal));
                im_bubaoliao.setBackground(getResources().getDrawable(R.drawable.bg_rb_selected));
                break;
            case R.id.tv_build_person_order:
                // The person-count text serves as the submit button.
                save();
                break;
            case R.id.img_add_pic:
                // position picks which of the three slots the next picture and its upload result go
                // to. 0, 1 and 2 match the three image views.
                position=0;
                // The slot is set before the dialog opens because the dialog's listeners and
                // onActivityResult read position rather than taking it as a parameter.
                selectPictures(filePath);
                break;
            case R.id.img_add_pic_second:
                position=1;
                selectPictures(filePath);
                break;
            case R.id.img_add_pic_third:
                position=2;
                selectPictures(filePath);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出时间选择器
     */
    private void initDatePicker() {
        long nowLong = System.currentTimeMillis();
        // The selectable range runs from the current moment to this fixed end, and
        // CustomDatePicker receives both bounds as millisecond timestamps.
        long endLong = DateFormatUtils.str2Long("2030-05-01", false);//这个是结束时间

        // A new picker is built on each tap of the date field. The chosen timestamp is formatted
        // with the same false flag as the initial value and written into tv_start_date, whose text
        // save() requires to be non-empty.
        mDatePicker = new CustomDatePicker(ContractActivity.this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, nowLong, endLong);
        mDatePicker.setCancelable(true);
        mDatePicker.setCanShowPreciseTime(false);//显示时分秒
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);//动画

        long currentTimeMillis = System.currentTimeMillis();

        // The picker opens on the current date, formatted the same way.
        mDatePicker.show(DateFormatUtils.long2Str(currentTimeMillis, false));
    }

    /**
     * 将所填信息作为结果返回
     */
    private ContractSelect contractSelect;

    /**
     * Checks three things in order: a start date, a budget, and no upload still running. The first
     * check that fails shows its toast and returns without a result, so the screen stays open;
     * only when all pass is ContractSelect filled and returned with RESULT_OK.
     */
    private void save() {
        contractSelect = new ContractSelect();
        if (TextUtils.isEmpty(tv_start_date.getText().toString())) {
            Toast.makeText(context, "日期不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(xinzi.getText().toString())) {
            Toast.makeText(context, "预算不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (uploading > 0) {
            Toast.makeText(context, "图片上传中，请稍候", Toast.LENGTH_LONG).show();
            return;
        }

        // The description may be empty; only the date and the budget are required.
        contractSelect.setOrderType(workType);
        contractSelect.setName(name);
        contractSelect.setMaterialType(materialType);
        // The number of people is always sent as "1".
        contractSelect.setNumberOfPeople("1");
        // The chosen start date is stored through setWorkEnd.
        contractSelect.setWorkEnd(tv_start_date.getText().toString());
        contractSelect.setSalary(xinzi.getText().toString());
        contractSelect.setDescribeText(descript.getText().toString());
        Intent intent = new Intent();
        // putExtra accepts this object only through its Serializable or Parcelable overload, so
        // ContractSelect has to remain one of those types.
        intent.putExtra("workInfo", contractSelect);
        // pathList holds the server paths of the finished uploads; save() returns above while one
        // is still running.
        intent.putStringArrayListExtra("list", pathList);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Camera target file and its file Uri. Both are set just before the capture intent starts and
     * are read back for request code 0.
     */
    public  String  cameraFilePath ;
    public  Uri uri;
    /**
     * Last gallery file path resolved in onActivityResult. It starts empty and is passed to
     * selectPictures on each slot tap.
     */
    private String filePath="";
    /**
     * Request code 0 is the camera, whose picture was written to cameraFilePath; request code 1 is
     * the gallery, whose path is looked up from the returned Uri. Both branches show the preview
     * in the current slot, reveal the next slot's image view, then upload the file or a shrunken
     * copy. A result other than RESULT_OK, or a gallery result with no data, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK) {
                        // Slots 0 and 1 reveal the next image view so that pictures are added in
                        // order; slot 2 is the last.
                        if (position==0){
                            img_add_order_pic.setImageURI(uri);
                            img_add_order_pic_second.setVisibility(View.VISIBLE);
                        } else if (position==1){
                            img_add_order_pic_second.setImageURI(uri);
                            img_add_order_pic_third.setVisibility(View.VISIBLE);
                        } else if (position==2){
                            img_add_order_pic_third.setImageURI(uri);
                        }
                        //如果图片大于2M需要压缩再上传
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // A timestamped target under /demosoft/image/ is built in case the picture
                        // has to be shrunk; only the else branch below uses it.
                        DateFormat dateFormat = new DateFormat();
                        String url = path + "/demosoft/image/" +
                                dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                + ".jpg";
                        try {
                            // Files under 2048576 bytes are uploaded as taken, and larger ones are
                            // re-encoded into url by saveBitmapToFile. For example, a 3000000-byte
                            // photo takes the else branch and its copy is uploaded. If the helper
                            // returns null or an exception is thrown, no upload starts and the
                            // preview stays.
                            long filesize = Utils.getFileSize(new File(cameraFilePath));
                            if (filesize< 2048576L) {
                                upLoadImage(cameraFilePath, context);
                            } else {
                                String newPath = Utils.saveBitmapToFile(new File(cameraFilePath), url);
                                if (newPath != null)
                                    upLoadImage(newPath, context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:

                    if (resultCode == RESULT_OK && data != null) {
                        // Asks the content provider for the DATA column of the picked Uri to
                        // obtain a file path.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // 获取选中图片的路径
                        Cursor cursor = managedQuery(data.getData(), proj, null, null, null);

                        // managedQuery leaves closing the cursor to the activity. The DATA column
                        // gives the file path on storage; a provider may give no cursor or no such
                        // column (a documents provider), and then the path is resolved below.
                        int column_index = cursor == null ? -1 : cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                        filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;

                        // 如果是标准Uri
                        if (filePath == null) {
                            // Falls back to BitmapUtil.getPath when the query gave no path.
                            filePath = BitmapUtil.getPath(context, data.getData());
                        }
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        DateFormat dateFormat = new DateFormat();
                        String url = path + "/demosoft/image/" +
                                dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                + ".jpg";
                        // The preview is loaded from the resolved file rather than from the
                        // returned Uri.
                        if (position==0){
                            img_add_order_pic.setImageURI(Uri.fromFile(new File(filePath)));
                            img_add_order_pic_second.setVisibility(View.VISIBLE);
                        } else if (position==1){
                            img_add_order_pic_second.setImageURI(Uri.fromFile(new File(filePath)));
                            img_add_order_pic_third.setVisibility(View.VISIBLE);
                        } else if (position==2){
                            img_add_order_pic_third.setImageURI(Uri.fromFile(new File(filePath)));
                        }
                        try {
                            // Applies the same size rule as the camera branch to the gallery file.
                            long filesize = Utils.getFileSize(new File(filePath));
                            if (filesize< 2048576L) {
                                upLoadImage(filePath, context);
                            } else {
                                String newPath = Utils.saveBitmapToFile(new File(filePath), url);
                                if (newPath != null)
                                    upLoadImage(newPath, context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    /**
     * 照片上传
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath, final Context context) {
        // Uploads one file as multipart form data. On success the returned "data" path is stored
        // for the slot in position when the upload starts.
        final int slot = position;
        // The counter is raised on the main thread before the task starts and lowered in
        // onPostExecute, also on the main thread, after both success and failure, so save() waits
        // until each started upload has answered.
        uploading++;
        AsyncTask<String, Integer, String> task
                = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... arg0) {
                // result stays null on any exception, and onPostExecute treats that as a failed
                // upload.
                String result = null;
                // The last path segment is the local file name, which goes into the upload name.
                String[] split = filePath.split("/");
                try {
                    // Builds one multipart/form-data POST by hand: a boundary line, a part header
                    // naming the field file, a blank line, the raw bytes, then a closing boundary
                    // line with two trailing dashes.
                    URL url = new URL(GlobalVar.httpUrl
                            + "common/upload");

                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);//打开输入流，以便从服务器获取数据
                    connection.setDoOutput(true);//打开输出流，以便向服务器提交数据
                    connection.setUseCaches(false);//不使用缓存

                    connection.setRequestMethod("POST");//设置请求方法，为POST

                    //设置Header
                    connection.setRequestProperty("Connection", "Keep-Alive");//设置为“保持连接
                    connection.setRequestProperty("Charset", "UTF-8");//设置请求编码
                    // The authorization value is token_type directly followed by access_token, so
                    // any separating space must already be part of token_type.
                    connection.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);
                    //设置边界
                    String BOUNDARY = "*****";

                    //Content-Type 一定要在后面加上:boundary=*****
                    connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
                    //建立输出流，并写入数据
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    // The upload name is a random UUID, an underscore and the local file name,
                    // URL-encoded, so two pictures with the same local name still get different
                    // names on the server.
                    String uploadname = UUID.randomUUID().toString();
                    if (!"".equals(uploadname) && uploadname != null) {
                        uploadname = uploadname + "_" + split[split.length - 1];
                        uploadname = Utils.URLEncodingString(uploadname);
                    } else {
                        uploadname = Utils.URLEncodingString(split[split.length - 1]);
                    }
                    // photoPath is written from this background thread and holds the name of the
                    // latest upload.
                    photoPath = uploadname;
                    outputStream.writeBytes("--" + BOUNDARY + "\r\n");
                    outputStream
                            .writeBytes("Content-Disposition: form-data; "
                                    + "name=\"file\";"
                                    + "filename=\""
                                    + uploadname
                                    + "\"" + "\r\n");
                    outputStream.writeBytes("\r\n");


                    // The length is read once for the progress figure; a length of 0 skips the
                    // progress step.
                    long len = new File(filePath).length();

                    FileInputStream fileInputStream = new FileInputStream(filePath);
                    // The file is copied in reads of up to 1024 bytes, with a percentage published
                    // after each read.
                    byte[] bytes = new byte[1024];   //每次上传 1024 byte
                    int readCount = 0;
                    int uploaded = 0;
                    while ((readCount = fileInputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, readCount);
                        uploaded += readCount;
                        if (len > 0) {
                            // Example: for a 2500-byte file, after the first read uploaded is
                            // 1024, so (1024/2500)*100 = 40.96, which is cast to 40. After the
                            // last read the value is 100, which is clamped to 99.
                            int pro = (int) (((float) uploaded / (float) len) * 100);
                            if (pro == 100) //保证pro永远不等于100，至少差1
                                pro = 99;
                            this.publishProgress(pro);
                        }
                    }

                    //需要在结尾添加个换行
                    outputStream.writeBytes("\r\n");
                    //写入结尾，添加 --
                    outputStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");
                    // The file is closed and the body flushed before getInputStream, which
                    // completes the request and waits for the response.
                    fileInputStream.close();
                    outputStream.flush();

                    //从connection对象获得为输入流
                    InputStream is = connection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    int ch;
                    // Each byte of the response becomes one char of the result string.
                    while ((ch = is.read()) != -1) {
                        buffer.append((char) ch);
                    }
                    result = buffer.toString();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            // Runs on the main thread. The counter drops first, so it falls back even when parsing
            // fails. A non-null body with success true stores its data string as the slot's path;
            // success false or bad JSON is only printed and leaves the slot, its preview included,
            // unchanged.
            protected void onPostExecute(String result) {
                uploading--;
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONObject jsonObject1 = new JSONObject(result);
                            boolean success1 = jsonObject1.getBoolean("success");
                            if (success1) {
                                // The result goes to the slot the upload was started for, even if
                                // a picture was picked for another slot meanwhile.
                                if (slot==0){
                                    // Each result is inserted at index 0, so pathList is newest
                                    // first. Picking the same slot again replaces its earlier path.
                                    pathList.remove(uploadPath);
                                    // Example: if slot 1 uploads A and then B, pathList is [A],
                                    // then A is removed and B added, giving [B].
                                    uploadPath = jsonObject1.getString("data");
                                    pathList.add(0,uploadPath);
                                } else if (slot==1){
                                    pathList.remove(uploadPath_second);
                                    uploadPath_second = jsonObject1.getString("data");
                                    pathList.add(0,uploadPath_second);
                                } else if (slot==2){
                                    pathList.remove(uploadPath_third);
                                    uploadPath_third = jsonObject1.getString("data");
                                    pathList.add(0,uploadPath_third);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Network or file error: the slot's preview and earlier path go back to empty
                    // and the user is told.
                    pathList.remove(slot == 0 ? uploadPath : slot == 1 ? uploadPath_second : uploadPath_third);
                    (slot == 0 ? img_add_order_pic : slot == 1 ? img_add_order_pic_second : img_add_order_pic_third).setImageDrawable(null);
                    // The toast uses the context passed to upLoadImage.
                    Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                }
            }

        };

        // Each upload gets its own new cached thread pool, so uploads for several slots run at the
        // same time instead of in AsyncTask's serial order.
        task.executeOnExecutor(Executors.newCachedThreadPool());

    }


    String photoPath = "";
    private String filePaths="";

    /**
     * 选择图片
     */
    @JavascriptInterface
    public void selectPictures(String path) {
        // Shows the camera or gallery choice for the slot already set in position.
        filePaths = path;
        // The dialog can only be closed by its own buttons, because back-button and outside-touch
        // cancelling are both turned off.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createAddAnnexView());
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Inflates the picture-source view with cancel, camera and gallery actions. Each action
     * dismisses the dialog right after its intent has been started.
     */
    private View createAddAnnexView() {
        View view = View.inflate(context, R.layout.item_add_annex, null);
        TextView title = view.findViewById(R.id.title);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView paizhao = view.findViewById(R.id.paizhao);
        TextView xiangce = view.findViewById(R.id.xiangce);

        //取消  控件的监听事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //拍照  监听事件
        paizhao.setOnClickListener(new View.OnClickListener() {

            @SuppressLint({"NewApi", "SdCardPath"})
            @Override
            public void onClick(View v) {
                //获取拍照权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M on, camera and storage access are requested at run time, and
                    // the capture intent starts only in onGranted. On denial a toast is shown and,
                    // if the user chose never to be asked again, PermissionSetting offers the
                    // system settings.
                    AndPermission.with(context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    DateFormat dateFormat = new DateFormat();
                                    // The timestamped file name is also stored in
                                    // GlobalVar.fileName_paizhao, so it can be read outside this
                                    // screen.
                                    GlobalVar.fileName_paizhao =
                                            dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                                    + ".jpg";
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/demosoft/image/";
                                    // The folder is prepared before the camera is told to write
                                    // into it.
                                    Utils.CreateFolder(path);
                                    // cameraFilePath and uri are kept in fields because the camera
                                    // result in onActivityResult reads them back.
                                    cameraFilePath = path + GlobalVar.fileName_paizhao;
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // Request code 0 sends the result to the camera branch of
                                    // onActivityResult.
                                    ContractActivity.this.startActivityForResult(intent, 0);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        // 弹窗提示用户去设置中允许权限
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            })
                            .start();
                } else {
                    // Below Android M the same capture steps run without a runtime permission
                    // request.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    DateFormat dateFormat = new DateFormat();
                    GlobalVar.fileName_paizhao =
                            dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                    + ".jpg";
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/demosoft/image/";
                    Utils.CreateFolder(path);
                    cameraFilePath = path + GlobalVar.fileName_paizhao;
                    uri = Uri.fromFile(new File(cameraFilePath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    ContractActivity.this.startActivityForResult(intent, 0);
                    dialog.dismiss();
                }
            }
        });

        //相册  监听事件
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The gallery action asks for the same two permissions as the camera before it
                    // opens the picker.
                    AndPermission.with(context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    ContractActivity.this.startActivityForResult(intent, 1);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        // 弹窗提示用户去设置中允许权限
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            })
                            .start();
                } else {
                    // Below Android M the picker opens without a runtime permission request.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    ContractActivity.this.startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            }
        });
        return view;
    }

}
