/*
 * Builds and returns an order form for hiring workers. On start it fetches the order types from
 * the server and shows them in a four-column grid. The user then fills in the skill grade, the
 * start and end dates, the daily start and end times, the head count, the salary, a description
 * and up to three photos. Each photo is uploaded as soon as it is picked, and the server path it
 * returns is stored. save() checks the inputs and hands a ContractSelect plus the collected paths
 * back to the calling screen through setResult. The shared field position links each pick to its
 * image slot, and the counter uploading blocks saving until every answer has arrived.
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
import android.support.v7.widget.GridLayoutManager;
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
import tordaro.msunsoft.com.myapplication.Utils.EndDatapicker;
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
 * Every clickable view registered in init() reports to this class, and a single switch in onClick
 * sends each click to the right step.
 */
public class TypeActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Filled by the initdata response callback and given to TypeAdapter; grid item clicks read
     * entries back from it by index.
     */
    private List<TypeModel> data = new ArrayList<>();
    private TypeAdapter adapter;
    /**
     * Holds only the item being built in the current parse loop turn; each turn creates a fresh
     * instance before it is added to data.
     */
    private TypeModel typeModel;
    private LinearLayout ll_zhuanggong, ll_jigong;
    private TextView tv_start_date, tv_end_date, tv_build_person_order, tv_total_hours, tv_total_days, tv_start_hour, tv_end_hour;
    /**
     * Each picker is recreated every time its field is tapped, so a picker never keeps state from
     * an earlier opening.
     */
    private CustomDatePicker mDatePicker, mTimerPicker;
    private EndDatapicker mEndDatePicker, mEndTimerPicker;
    private ContractSelect contractSelect;

    private ImageView iv_back;

    /**
     * Zero means no date has been picked yet: onClick will not open the end date picker while
     * nowDate is zero, and the start callback shows a day total only once endDate is set.
     */
    private long nowDate = 0;
    private long endDate = 0;
    /**
     * Start and end of the working day as full timestamps, with zero meaning unset; each time
     * picker checks the other value before computing an hour total.
     */
    private long nowTime = 0;
    private long endTimes = 0;

    private EditText numberOfPerson, salary, description;

    /**
     * Order type code sent as orderType; it holds this default until a grid item is clicked, and
     * then that item's code.
     */
    private String Gongzhong = "BUILD_PERSON_MU";
    /**
     * Either "Z" or "J", switched by the two toggles in onClick.
     */
    private String skillGrade = "Z";

    /**
     * Display name of the chosen type, sent with the form; it changes together with Gongzhong on a
     * grid click.
     */
    private String name = "木工";

    private ImageView im_zhuanggong, im_jigong;

    private ImageView img_add_order_pic, img_add_order_pic_second, img_add_order_pic_third;

    private AlertDialog dialog;

    /**
     * Index (0, 1 or 2) of the image slot the current pick is for.
     */
    private int position = 0;

    /**
     * Server path last stored for each slot, kept so that a new upload for the same slot can take
     * the old entry out of pathList.
     */
    private String uploadPath = "";
    private String uploadPath_second = "";
    private String uploadPath_third = "";

    private Bitmap bitmap;

    /**
     * Target file the camera writes to; set just before the camera starts and read in
     * onActivityResult.
     */
    public String cameraFilePath;

    public Uri uri;

    private ArrayList<String> pathList = new ArrayList<>(); //上传图片返回的path集合
    // Uploads started and not yet answered; save() refuses while any is running.
    private int uploading = 0;

    /**
     * Resolved file path of the last gallery pick; onClick also passes it into selectPictures.
     */
    private String filePath = "";
    private String filePaths = "";

    /**
     * Set to the encoded upload file name each time an upload builds its request.
     */
    String photoPath = "";

    /**
     * The views are looked up before the loading thread starts because the handler callback that
     * loading triggers uses recyclerView and context.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_type);
        init();
        // The type list is requested off the main thread; the UI is updated only through handler
        // once parsing has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
            }
        }).start();
    }


    /**
     * The handler is created when the activity object is constructed on the main thread, so
     * handleMessage runs there and may touch views. Message 0 means that data has been filled.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The adapter is built only here, once data holds the parsed items; item 0 is
                // shown as selected, but Gongzhong and name keep their defaults until a click.
                adapter = new TypeAdapter(context, data);
                recyclerView.setAdapter(adapter);
                adapter.setCurrentItem(0);
                adapter.setClick(true);
                adapter.notifyDataSetChanged();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A click moves the highlight and copies the item's code and name into
                        // Gongzhong and name, which save() then sends.
                        adapter.setOnclick(new TypeAdapter.ClickInterface() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onItemClick(View view, int position) {
                                adapter.setCurrentItem(position);
                                adapter.setClick(true);
                                adapter.notifyDataSetChanged();
                                Gongzhong = data.get(position).getCode();
                                name = data.get(position).getName();
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Finds each view and registers this activity as its click listener; the grid layout shows
     * four type cells per row.
     */
    public void init() {
        recyclerView = findViewById(R.id.rcl_type_of_work);
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        ll_zhuanggong = findViewById(R.id.ll_zhuanggong);
        ll_zhuanggong.setOnClickListener(this);
        ll_jigong = findViewById(R.id.ll_jigong);
        ll_jigong.setOnClickListener(this);
        im_jigong = findViewById(R.id.im_jigong);
        im_zhuanggong = findViewById(R.id.im_zhuanggong);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_start_date.setOnClickListener(this);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_end_date.setOnClickListener(this);
        tv_start_hour = findViewById(R.id.tv_start_hour);
        tv_start_hour.setOnClickListener(this);
        tv_end_hour = findViewById(R.id.tv_end_hour);
        tv_end_hour.setOnClickListener(this);
        tv_total_days = findViewById(R.id.tv_total_days);
        tv_total_hours = findViewById(R.id.tv_total_hours);
        tv_build_person_order = findViewById(R.id.tv_build_person_order);
        tv_build_person_order.setOnClickListener(this);
        numberOfPerson = findViewById(R.id.numberOfPerson);
        salary = findViewById(R.id.salary);
        description = findViewById(R.id.description);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        img_add_order_pic = findViewById(R.id.img_add_order_pic);
        img_add_order_pic.setOnClickListener(this);
        img_add_order_pic_second = findViewById(R.id.img_add_order_pic_second);
        img_add_order_pic_second.setOnClickListener(this);
        img_add_order_pic_third = findViewById(R.id.img_add_order_pic_third);
        img_add_order_pic_third.setOnClickListener(this);
    }


    /**
     * Posts {"orderType":"BUILD_PERSON"} through Utils.postTokenResult and turns the "data" array
     * of the JSON reply into TypeModel entries.
     */
    public void initdata() {
        String url = GlobalVar.httpUrl + "order/orderTypeCode/query";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderType", "BUILD_PERSON");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.postTokenResult(context, url, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(String result) {
                // The list only fills when the reply is non-null, parses, and has success true; in
                // any other case data stays empty and no adapter is created.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            JSONArray array = new JSONArray(object.getString("data"));
                            // Every item must contain code, isGrade, name and text. A missing key
                            // throws JSONException, which ends the loop before the handler message
                            // goes out, so the grid is never shown even though earlier items stay
                            // in data.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                typeModel = new TypeModel();
                                typeModel.setCode(item.getString("code"));
                                typeModel.setIsGrade(item.getString("isGrade"));
                                typeModel.setName(item.getString("name"));
                                typeModel.setText(item.getString("text"));
                                data.add(typeModel);
                            }
                            // Parsing may run off the main thread, so the adapter setup is passed
                            // to the main thread as message 0.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            // Network failures are ignored, which leaves the grid empty.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Clicks are handled by view id. Image slots record position before they open the source
     * dialog, and the date, time and save fields each call their own step.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_add_order_pic://图片1
                // position records which of the three image slots started the pick. The camera and
                // gallery results and the upload response all read it.
                position = 0;
                selectPictures(filePath);
                break;
            case R.id.img_add_order_pic_second://图片2
                position = 1;
                selectPictures(filePath);
                break;
            case R.id.img_add_order_pic_third://图片3
                position = 2;
                selectPictures(filePath);
                break;
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.ll_zhuanggong:
                // Only one grade is active at a time: each toggle sets skillGrade and swaps the
                // selected and normal backgrounds of the two icons.
                skillGrade = "Z";
                im_zhuanggong.setBackground(getResources().getDrawable(R.drawable.bg_rb_selected));
                im_jigong.setBackground(getResources().getDrawable(R.drawable.bg_rb_normal));
                break;
            case R.id.ll_jigong:
                skillGrade = "J";
                im_jigong.setBackground(getResources().getDrawable(R.drawable.bg_rb_selected));
                im_zhuanggong.setBackground(getResources().getDrawable(R.drawable.bg_rb_normal));
                break;
            case R.id.tv_start_date:
                initDatePicker();
                break;
            case R.id.tv_end_date:
                // The end date picker uses nowDate as its lower bound, so it opens only after a
                // start date has been picked.
                if (nowDate == 0) {
                    Toast.makeText(context, "请先选择开始日期", Toast.LENGTH_LONG).show();
                } else {
                    initEndDatePicker();
                }
                break;
            case R.id.tv_start_hour:
                initTimerPicker();
                break;
            case R.id.tv_end_hour:
                // The end time picker opens even without a start time, because its callback
                // handles nowTime being zero.
                initEndTimerPicker();
                break;
            case R.id.tv_build_person_order:
                save();
                break;
        }
    }


    /**
     * Offers dates from the current moment up to a fixed bound, with no time of day. The callback
     * stores the pick in nowDate and updates the start text and the day total.
     */
    private void initDatePicker() {
        long beginTimestamp = System.currentTimeMillis();
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                nowDate = timestamp;
                // With no end date yet, only the start text is shown; the total appears once both
                // dates exist.
                if (endDate == 0) {
                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                } else {
                    // If the start is later than the end, a toast is shown and neither text field
                    // changes.
                    if (nowDate > endDate) {
                        Toast.makeText(context, "工期必须大于0天", Toast.LENGTH_LONG).show();
                    } else {
                        // The whole days between the two timestamps are counted by integer
                        // division by 86400000 ms. For example, timestamps three days apart give
                        // 259200000 / 86400000 = 3, shown as "共 3 天"; a remaining part of a day is
                        // dropped.
                        String date = String.valueOf((endDate - nowDate) / (1000 * 3600 * 24));
                        tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                        tv_total_days.setText("共 " + date + " 天");
                    }
                }
            }
        }, beginTimestamp, endTimestamp);
        // 允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(true);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mDatePicker.setCanShowAnim(false);

        // The picker opens on today's date string.
        mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }


    /**
     * Starts the range at nowDate, so an end earlier than the start cannot be chosen in the
     * picker. The callback stores endDate and shows the end date and the day total.
     */
    public void initEndDatePicker() {
        long beginTimestamp = nowDate;
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);
        mEndDatePicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                endDate = timestamp;
                String date = String.valueOf((endDate - nowDate) / (1000 * 3600 * 24));
                // An end on the same day as the start gives a quotient of "0", which is shown as 1
                // day, so the total never reads zero here.
                if (date.equals("0")) {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 " + 1 + " 天");
                } else {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 " + date + " 天");
                }
            }
        }, beginTimestamp, endTimestamp);
        // 允许点击屏幕或物理返回键关闭
        mEndDatePicker.setCancelable(true);
        // 不显示时和分
        mEndDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mEndDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mEndDatePicker.setCanShowAnim(false);

        mEndDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * The range spans fixed start and end strings, and hours and minutes are shown. The callback
     * sets nowTime and updates the start time and the hour total.
     */
    private void initTimerPicker() {
        String beginTime = "2000-01-01 00:00";
        String endTime = "2025-01-01 23:59";

        mTimerPicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With no end time yet, the start is recorded and shown without checks.
                if (endTimes == 0) {
                    // The formatted timestamp loses its first ten characters, so only the
                    // remaining time portion shows in the field.
                    tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                    nowTime = timestamp;
                } else {
                    // The start must come strictly before the stored end. If it does not, a toast
                    // is shown and nowTime keeps its earlier value.
                    if (endTimes > timestamp) {
                        nowTime = timestamp;
                        // Whole hours come from integer division by 3600000 ms. For example, 09:00
                        // to 17:30 is 30600000 ms, which gives 8, and a span under one hour is
                        // shown as 1 hour.
                        long hours = (endTimes - nowTime) / (1000 * 3600);
                        if (hours < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            String time = String.valueOf((endTimes - nowTime) / (1000 * 3600));
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + time + "小时");
                        }
                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, beginTime, endTime);
        // 允许点击屏幕或物理返回键关闭
        mTimerPicker.setCancelable(true);
        // 显示时和分
        mTimerPicker.setCanShowPreciseTime(true);
        // 不允许循环滚动
        mTimerPicker.setScrollLoop(false);
        // 不允许滚动动画
        mTimerPicker.setCanShowAnim(false);

        mTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * Mirrors initTimerPicker for the end of the working day and stores the pick in endTimes once
     * it passes the checks.
     */
    private void initEndTimerPicker() {
        String beginTime = "2000-01-01 00:00";
        String endTime = "2025-01-01 23:59";

        mEndTimerPicker = new EndDatapicker(this, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With no start time yet, the end is accepted and shown without comparison.
                if (nowTime == 0) {
                    endTimes = timestamp;
                    tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                } else {
                    // The end must be strictly later than nowTime; an equal or earlier pick only
                    // shows a toast and keeps endTimes.
                    if (timestamp > nowTime) {
                        endTimes = timestamp;
                        // The hour total uses the same arithmetic as in initTimerPicker, so 08:00
                        // to 08:40 (2400000 ms, quotient 0) shows 1 hour.
                        long hours = (endTimes - nowTime) / (1000 * 3600);
                        if (hours < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            String time = String.valueOf((endTimes - nowTime) / (1000 * 3600));

                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + time + "小时");
                        }
                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, beginTime, endTime);
        // 允许点击屏幕或物理返回键关闭
        mEndTimerPicker.setCancelable(true);
        // 显示时和分
        mEndTimerPicker.setCanShowPreciseTime(true);
        // 不允许循环滚动
        mEndTimerPicker.setScrollLoop(false);
        // 不允许滚动动画
        mEndTimerPicker.setCanShowAnim(false);

        mEndTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * Request code 0 is the camera and 1 is the gallery, the codes passed to
     * startActivityForResult in createAddAnnexView. Any result other than RESULT_OK changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0://拍照返回
                if (resultCode == RESULT_OK) {
                    // position (0, 1 or 2) picks the preview slot. Filling a slot makes the next
                    // one visible, so slots are filled in order.
                    if (position == 0) {
                        img_add_order_pic.setImageURI(uri);
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        img_add_order_pic_second.setImageURI(uri);
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        img_add_order_pic_third.setImageURI(uri);
                    }
                    // snapShootFile is where a shrunken copy is written when the original is too
                    // large; its name comes from the current time.
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";//照片路径
                    DateFormat df = new DateFormat();
                    String fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    String snapShootFile = filePath + fileName;
                    try {
                        // The camera wrote the photo to cameraFilePath through EXTRA_OUTPUT, so
                        // the file is read from there. The returned Intent is not used.
                        File snapShootFileReal = new File(cameraFilePath);
                        String fileSize = String.valueOf(Utils.getFileSize(snapShootFileReal));//照片原大小
                        long fileSizes = Long.valueOf(fileSize);
                        // Files whose size from Utils.getFileSize is below 2048576 are uploaded as
                        // they are. Larger files are written by Utils.saveBitmapToFile into
                        // snapShootFile and that copy is uploaded; a null return means no upload
                        // happens while the preview stays.
                        if (fileSizes < 2048576L) {
                            upLoadImage(cameraFilePath, context);
                        } else {
                            String filePathImg = Utils.saveBitmapToFile(new File(cameraFilePath), snapShootFile);
                            if (filePathImg != null) {
                                upLoadImage(filePathImg, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The gallery result carries the picked content Uri in data, and it is turned into a
            // file path before the preview and the upload.
            case 1: //打开相册返回
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Asks the media provider for the file path of the picked image. If there
                        // is no cursor or no such column (a documents provider) or the column is
                        // null, BitmapUtil.getPath resolves the Uri instead.
                        Cursor cursor = managedQuery(data.getData(), filePathColumn, null, null, null);
                        int index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        filePath = index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
                        if (filePath == null) {
                            filePath = BitmapUtil.getPath(context, data.getData());//图片路径
                        }

                        String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";//照片路径
                        DateFormat df = new DateFormat();
                        String fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        String snapShootFile = cameraPath + fileName;

                        // The slot preview is loaded from the resolved file and the next slot is
                        // revealed, just as for a camera result.
                        if (position == 0) {
                            img_add_order_pic.setImageURI(Uri.fromFile(new File(filePath)));
                            img_add_order_pic_second.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            img_add_order_pic_second.setImageURI(Uri.fromFile(new File(filePath)));
                            img_add_order_pic_third.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            img_add_order_pic_third.setImageURI(Uri.fromFile(new File(filePath)));
                        }

                        try {
                            // Applies the same size threshold and shrunken copy as the camera
                            // path, with the copy named from the current time.
                            String fileSize = String.valueOf(Utils.getFileSize(new File(filePath)));//照片原大小
                            long fileSizes = Long.valueOf(fileSize);
                            if (fileSizes < 2048576L) {
                                upLoadImage(filePath, context);
                            } else {
                                String filePathImg = Utils.saveBitmapToFile(new File(filePath), snapShootFile);
                                if (filePathImg != null) {
                                    upLoadImage(filePathImg, context);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;


        }
    }

    /**
     * Checks the required fields in this order; the first empty one shows a toast and stops. The
     * description may be empty, and head count and salary are passed on as entered text, without
     * parsing.
     */
    public void save() {
        // A new ContractSelect is created on each call, so a failed check leaves no partial form
        // behind.
        contractSelect = new ContractSelect();
        if (TextUtils.isEmpty(numberOfPerson.getText().toString())) {
            Toast.makeText(context, "人数不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tv_start_date.getText().toString())) {
            Toast.makeText(context, "工期不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tv_end_date.getText().toString())) {
            Toast.makeText(context, "工期不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tv_start_hour.getText().toString())) {
            Toast.makeText(context, "工时不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tv_end_hour.getText().toString())) {
            Toast.makeText(context, "工时不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(salary.getText().toString())) {
            Toast.makeText(context, "工资不能为空", Toast.LENGTH_LONG).show();
        } else if (uploading > 0) {
            Toast.makeText(context, "图片上传中，请稍候", Toast.LENGTH_LONG).show();
        } else {
            // Copies the chosen type, grade, text fields and name into the result object; dates
            // and times are sent as their displayed strings.
            contractSelect.setOrderType(Gongzhong);
            contractSelect.setSkillGrade(skillGrade);
            contractSelect.setNumberOfPeople(numberOfPerson.getText().toString());
            contractSelect.setWorkBegin(tv_start_date.getText().toString());
            contractSelect.setWorkEnd(tv_end_date.getText().toString());
            contractSelect.setOneDayBegin(tv_start_hour.getText().toString());
            contractSelect.setOneDayEnd(tv_end_hour.getText().toString());
            contractSelect.setSalary(salary.getText().toString());
            contractSelect.setDescribeText(description.getText().toString());
            contractSelect.setName(name);
            Intent intent = new Intent();
            // The form returns to the caller as the "workInfo" extra, with the uploaded paths
            // under "list". The branch above keeps the form open while an upload is in flight.
            intent.putExtra("workInfo", contractSelect);
            // pathList holds the server paths of the successful uploads; a failed or replaced
            // upload has already taken out that slot's entry.
            intent.putStringArrayListExtra("list", pathList);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Uploads one file as multipart/form-data to common/upload. The counter is raised before the
     * task starts and lowered in onPostExecute; both run on the main thread when this is called
     * from onActivityResult.
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(String filePath, Context context) {
        // The slot is captured now, because position may change if the user picks for another slot
        // before this response arrives.
        final int slot = position;
        uploading++;
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... values) {
                String result = null;
                String picturePath = filePath;
                // The last segment of the split path is used as the file's base name in the
                // upload.
                String[] array = picturePath.split("/");
                int length = array.length;
                try {
                    URL url = new URL(GlobalVar.httpUrl + "common/upload");//服务器上传文件的接口
                    // Input and output are both enabled because the body is streamed out and the
                    // JSON reply is read back on the same connection; the authorization header
                    // joins GlobalVar.token_type and GlobalVar.access_token.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);//token验证
                    String BOUNDARY = "*****"; // 边界标识
                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // randomUUID returns a non-empty string, so the sent name is the UUID, an
                    // underscore and the base name, URL-encoded by Utils.URLEncodingString.
                    String UUIDStr = UUID.randomUUID().toString();
                    String fileName = "";
                    if ("".equals(UUIDStr) || UUIDStr == null) {
                        fileName = Utils.URLEncodingString(array[length - 1]);
                    } else {
                        fileName = UUIDStr + "_" + array[length - 1];
                        fileName = Utils.URLEncodingString(fileName);
                    }
                    photoPath = fileName;
                    StringBuilder sb1 = new StringBuilder();
                    // The part opens with "--" plus the boundary and CRLF, followed by the
                    // Content-Disposition line for field "file" and a blank line before the raw
                    // bytes.
                    sb1.append("--");
                    sb1.append(BOUNDARY);
                    sb1.append("\r\n");
                    dos.writeBytes(sb1.toString());
                    dos.writeBytes("Content-Disposition: form-data; name=" + "\"file\";" + "filename=\"" + fileName + "\"\r\n");
                    dos.writeBytes("\r\n");
                    FileInputStream fin;
                    // 获取要上传的文件大小
                    long sourceSize = new File(picturePath).length();
                    // 已上传的大小
                    long curSize = 0;
                    fin = new FileInputStream(picturePath);
                    // The file is copied in 1024-byte chunks; readCount limits each write to the
                    // bytes actually read in the last chunk.
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int readCount;
                    while ((readCount = fin.read(buffer)) != -1) {
                        // 将文件写入到流中
                        dos.write(buffer, 0, readCount);
                        // 每次上传的文件大小累加
                        curSize += readCount;
                        // 得到当前的进度
                        if (sourceSize > 0) {
                            // Progress is the percentage sent so far, kept at 99 until the request
                            // finishes. For example, 512 of 2048 bytes gives 25, and the last
                            // chunk would give 100, which is lowered to 99.
                            int progress = (int) ((((float) curSize) / ((float) sourceSize)) * 100);
                            if (progress == 100) {
                                progress = 99;
                            }
                            // 更新执行进度
                            publishProgress(progress);
                        }
                    }
                    // 写入结束后，换行；
                    dos.writeBytes("\r\n");
                    // The closing delimiter is "--" plus the boundary plus "--", which marks the
                    // end of the multipart body.
                    StringBuilder sb = new StringBuilder();
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("--");
                    sb.append("\r\n");
                    dos.writeBytes(sb.toString());
                    fin.close();
                    dos.flush();
                    // 读取响应内容
                    InputStream is = conn.getInputStream();
                    // The reply is read one byte at a time and each byte becomes one char, giving
                    // the JSON text that onPostExecute parses.
                    int ch = 0;
                    StringBuffer b = new StringBuffer();
                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                    result = b.toString();
                    dos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // result stays null on any exception, and onPostExecute then records nothing for
                // this slot and says so.
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onPostExecute(String result) {
                // The counter is lowered before the result is checked, so a failed upload also
                // stops blocking save().
                uploading--;
                if (null != result) {
                    try {
                        // A reply that parses with success false changes nothing: no path is
                        // stored, no toast is shown, and the preview stays.
                        JSONObject response = new JSONObject(result);
                        if (response.getBoolean("success")) {
                            if (response.getBoolean("success")) {
                                // slot is position when the upload started, so the returned path
                                // goes to the slot it was picked for; a picked-again slot's
                                // earlier path is dropped.
                                if (slot == 0) {
                                    // For example, slot 0 returning "a" and then slot 1 returning
                                    // "b" gives [b, a]; picking slot 0 again with reply "c" takes
                                    // out "a" and gives [c, b].
                                    pathList.remove(uploadPath);
                                    uploadPath = response.getString("data");
                                    pathList.add(0, uploadPath);
                                } else if (slot == 1) {
                                    pathList.remove(uploadPath_second);
                                    uploadPath_second = response.getString("data");
                                    pathList.add(0, uploadPath_second);
                                } else if (slot == 2) {
                                    pathList.remove(uploadPath_third);
                                    uploadPath_third = response.getString("data");
                                    pathList.add(0, uploadPath_third);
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
                    // The toast is the only feedback on failure; the next slot stays visible, so
                    // the user can pick into it.
                    Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Each upload gets its own cached thread pool, so uploads for different slots run at the
        // same time rather than waiting in line.
        asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Shows the camera/gallery chooser for the slot in position. The dialog ignores back and
     * outside touches, so it closes only through one of its own buttons.
     */
    @JavascriptInterface
    public void selectPictures(String files) {
        // filePaths keeps the argument; the chooser itself does not read it.
        filePaths = files;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = createAddAnnexView();
        builder.setView(view);
        // dialog is stored in a field because the button listeners built in createAddAnnexView
        // dismiss it later.
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Inflates the chooser layout and wires cancel, camera (paizhao) and gallery (xiangce). Both
     * sources end in startActivityForResult with the request code that onActivityResult switches
     * on.
     */
    private View createAddAnnexView() {
        View view = View.inflate(context, R.layout.item_add_annex, null);
        TextView title = view.findViewById(R.id.title);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView paizhao = view.findViewById(R.id.paizhao);
        TextView xiangce = view.findViewById(R.id.xiangce);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling starts no pick; position keeps the slot that was tapped.
                dialog.dismiss();
            }
        });

        //拍照
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android 6.0 on, camera and storage permissions must be granted at runtime,
                // so AndPermission asks first and starts the camera only in onGranted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    DateFormat df = new DateFormat();
                                    // The photo name comes from the current time and is also
                                    // stored in GlobalVar.fileName_paizhao for other code to read.
                                    GlobalVar.fileName_paizhao = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";//照片名字存入全局变量
                                    String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";//照片路径
                                    // The target folder is created before the file Uri is built so
                                    // that the camera app has a place to write the image.
                                    Utils.CreateFolder(cameraPath);
                                    // cameraFilePath and uri are saved in fields because
                                    // onActivityResult needs them after the camera returns.
                                    cameraFilePath = cameraPath + GlobalVar.fileName_paizhao;
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    // With EXTRA_OUTPUT set, the camera stores the full image at
                                    // this Uri, and onActivityResult reads it from cameraFilePath.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, 0);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    // If the user chose never to be asked again, PermissionSetting
                                    // offers the system settings, since a new request would be
                                    // refused without a prompt.
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        PermissionSetting permissionSetting = new PermissionSetting(context);
                                        permissionSetting.showSetting(permissions);
                                    }
                                }
                            }).start();
                } else {
                    // Below Android 6.0, permissions are granted at install, so the camera starts
                    // at once with the same file setup.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    DateFormat df = new DateFormat();
                    GlobalVar.fileName_paizhao = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";//照片名字存入全局变量
                    String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";//照片路径
                    Utils.CreateFolder(cameraPath);
                    cameraFilePath = cameraPath + GlobalVar.fileName_paizhao;
                    uri = Uri.fromFile(new File(cameraFilePath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 0);
                    dialog.dismiss();
                }

            }
        });
        //拍照

        //相册
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The gallery asks for the same camera and storage pair before it opens the
                // picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
                                    startActivityForResult(intent, 1);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        PermissionSetting permissionSetting = new PermissionSetting(context);
                                        permissionSetting.showSetting(permissions);
                                    }
                                }
                            }).start();
                } else {
                    // Below Android 6.0, no runtime check is needed, and the picker opens directly
                    // with request code 1.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            }
        });
        //相册
        return view;
    }
}
