/*
 * A form fragment for a show-performance order (order type TIME_JOB_SHOW) that collects an
 * address, start and end dates, daily start and end times, head count, daily salary, a description
 * and up to three pictures, then posts them as one JSON order. Four picker dialogs share the
 * fields nowDate/endDate and nowTime/endTimes, so each choice is checked against the other end and
 * the day or hour total is recomputed. Pictures come from the camera or the gallery through a
 * dialog; the field position records which of the three slots the result fills. Each picture is
 * uploaded on its own by a multipart POST, and the server path it returns is kept in pathList.
 * goOrder validates the form, adds the first three stored paths, and on a successful reply opens
 * OrderPay with the new order's id, type and salary.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.part;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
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
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.ui.GetGoodsAddressActivity;
import tordaro.msunsoft.com.myapplication.ui.home.OrderPay;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseWaiterFragment;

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
 * 商演模块的
 *
 **/
public class CommercialPerformanceFragment extends BaseWaiterFragment implements View.OnClickListener {
    /**
     * View references filled in onViewCreated; every picker callback and upload result writes
     * straight into these views, so they must exist before any of those run.
     */
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_start_hour;
    private TextView tv_end_hour;
    private TextView tv_total_days;
    private TextView tv_total_hours;
    private EditText et_person;
    private EditText et_day_salary;
    private EditText et_work_description;
    private ImageView img_add_order_pic;
    private ImageView img_add_order_pic_second;
    private ImageView img_add_order_pic_third;
    private TextView tv_work_position;
    /**
     * Address chosen in GetGoodsAddressActivity; goOrder refuses to submit while it is null and
     * copies its province, city, contact and coordinate values into the request.
     */
    private OrderInfor orderInfor;
    private TextView tv_person_order;
    // 日期 请求的时间, 开始时间和结束日期
    private long nowDate = 0;
    /**
     * Both dates stay 0 until picked; 0 means "not chosen" to the callbacks, so the start picker
     * skips the day total until an end date exists.
     */
    private long endDate = 0;
    // 开始时间和 结束时间
    private long nowTime = 0;
    /**
     * Like endDate, 0 here means no end time yet; the start-time callback then only shows the time
     * and sets nowTime.
     */
    private long endTimes = 0;
    private CustomDatePicker mDatePicker;
    private EndDatapicker mEndDatePicker;
    private CustomDatePicker mTimerPicker;
    private EndDatapicker mEndTimerPicker;
    private Bitmap bitmap;
    /**
     * Last gallery file path resolved in onActivityResult; it is reset on every gallery result and
     * is what gets uploaded or compressed.
     */
    private String filePath = "";
    /**
     * Slot (0, 1 or 2) that the next camera or gallery result fills. It is set by the click on a
     * picture view and read again when the upload starts.
     */
    private int position = 0;
    /**
     * Server paths of the pictures in slots 0, 1 and 2; onPostExecute uses them to drop a slot's
     * old entry from pathList before adding the new one.
     */
    private String uploadPath = "";
    private String uploadPath_second = "";
    private String uploadPath_third = "";
    private Context context;
    //商演模块图片结合
    private List<String> pathList = new ArrayList<>();
    /**
     * Copy of the argument given to selectPictures.
     */
    private String filePaths = "";
    /**
     * Set just before the camera is launched and read back in the request-code-0 result to show
     * the photo in the chosen slot.
     */
    public Uri uri;
    /**
     * Absolute path the camera was told to write to through EXTRA_OUTPUT; the camera result reads
     * its size from here and uploads or compresses it.
     */
    public String cameraFilePath;
    /**
     * The picture-source dialog; held as a field so the button handlers built in
     * createAddAnnexView can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Encoded name of the last file sent by upLoadImage, written from the upload's background
     * thread.
     */
    String photoPath = "";


    /**
     * Binds the form views and routes every tap on them, including the three picture slots, to
     * this fragment's onClick.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        tv_start_date = view.findViewById(R.id.tv_start_date);
        tv_end_date = view.findViewById(R.id.tv_end_date);
        tv_start_hour = view.findViewById(R.id.tv_start_hour);
        tv_end_hour = view.findViewById(R.id.tv_end_hour);
        tv_total_days = view.findViewById(R.id.tv_total_days);
        tv_total_hours = view.findViewById(R.id.tv_total_hours);
        tv_work_position = view.findViewById(R.id.tv_work_position);
        et_person = view.findViewById(R.id.et_person);
        et_day_salary = view.findViewById(R.id.et_day_salary);
        et_work_description = view.findViewById(R.id.et_work_description);
        tv_person_order = view.findViewById(R.id.tv_person_order);
        img_add_order_pic = view.findViewById(R.id.img_add_order_pic);
        img_add_order_pic.setOnClickListener(this);
        img_add_order_pic_second = view.findViewById(R.id.img_add_order_pic_second);
        img_add_order_pic_second.setOnClickListener(this);
        img_add_order_pic_third = view.findViewById(R.id.img_add_order_pic_third);
        img_add_order_pic_third.setOnClickListener(this);

        tv_person_order.setOnClickListener(this);
        tv_work_position.setOnClickListener(this);
        tv_start_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);
        tv_start_hour.setOnClickListener(this);
        tv_end_hour.setOnClickListener(this);
        tv_total_days.setOnClickListener(this);
        tv_total_hours.setOnClickListener(this);
    }

    /**
     * Sets two inherited flags in onCreate, which the lifecycle runs before onViewCreated builds
     * the views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoAddEditCollapsedView = true;
        mAutoAddScrollView = true;
    }

    /**
     * Builds a new date-only picker on each tap. The selectable range runs from the current moment
     * up to the fixed end string turned into a timestamp by DateFormatUtils.
     */
    private void initDatePicker() {
        long beginTimestamp = System.currentTimeMillis();
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);
        // 通过时间戳初始化日期，毫秒级别
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            // Runs when a start date is picked. With no end date it only shows the date. Otherwise
            // a date after endDate is refused with a toast, and any other date updates the day
            // total.
            @Override
            public void onTimeSelected(long timestamp) {
                // A start date rejected by the toast below does not become nowDate, so the next
                // end-date picker keeps the shown start as its lower bound.
                if (endDate == 0 || timestamp <= endDate) {
                    // Assigned before the branches so that the total on the line below is computed
                    // from the newly picked start.
                    nowDate = timestamp;
                }
                // No end date yet means there is nothing to subtract from, so only the text is set
                // and the day total stays as it was.
                if (endDate == 0) {
                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                } else {
                    if (timestamp > endDate) {
                        Toast.makeText(context, "工期必须大于0天", Toast.LENGTH_LONG).show();
                    } else {
                        // Whole days by integer division of the millisecond gap: an end 3 days
                        // after the start gives 259,200,000 / 86,400,000 = 3. A same-day pair
                        // gives 0 here, unlike the end picker, which shows 1 in that case.
                        long total = endDate - nowDate;
                        long totalDays = total / 1000 / 60 / 60 / 24;

                        String alldays = String.valueOf(totalDays);
                        tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                        tv_total_days.setText("共 " + alldays + " 天");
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
        mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * Only reached once nowDate is set (see onClick). The picker's lower bound is that start date,
     * so the end date is offered from the start onward.
     */
    public void initEndDatePicker() {
        long beginTimestamp = nowDate;
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);
        // 通过时间戳初始化日期，毫秒级别
        mEndDatePicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // endDate is stored before any check, so a later start-date pick is validated
                // against this value.
                endDate = timestamp;
                // Days between start and end by integer division of milliseconds: 36 hours apart
                // gives 129,600,000 / 86,400,000 = 1 day, and 23 hours apart gives 0.
                long total = timestamp - nowDate;
                long totalDays = total / 1000 / 60 / 60 / 24;
                String alldays = String.valueOf(totalDays);
                // A gap of under one day (same day picked) is shown as 1 day instead of 0, so the
                // total never reads zero.
                if (alldays.equals("0")) {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 " + "1 天");
                } else {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 " + alldays + " 天");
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
     * Daily start-time picker built from date-time strings with hours and minutes shown. Its
     * callback compares full timestamps, date part included, against endTimes.
     */
    private void initTimerPicker() {
        // 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
        mTimerPicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // No end time yet, so nothing to compare against: the start is stored and shown,
                // and the hour total is left alone.
                if (endTimes == 0) {

                    // long2Str with true gives a text that includes the time; substring(10) drops
                    // its first ten characters, the date part when the text starts with
                    // yyyy-MM-dd, leaving the time that goOrder later sends with ":00" appended.
                    tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                    nowTime = timestamp;
                } else {
                    // A start at or after the chosen end is refused with a toast and leaves
                    // nowTime unchanged; otherwise nowTime is updated before the gap is measured.
                    if (endTimes > timestamp) {
                        nowTime = timestamp;
                        long total = endTimes - nowTime;
                        // Whole hours by integer division: 90 minutes is 5,400,000 ms, which gives
                        // 1; 30 minutes gives 0.
                        long totalHours = total / 1000 / 60 / 60;
                        // A gap under one hour is shown as 1 hour, so the total never reads zero.
                        if (totalHours < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            String allHours = String.valueOf(totalHours);
                            tv_start_hour.setText((DateFormatUtils.long2Str(timestamp, true)).substring(10));
                            tv_total_hours.setText("共" + allHours + "小时");
                        }

                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, "2000-01-01 00:00", "2050-05-01 00:00");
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
     * Mirror of initTimerPicker for the end of the working day: the end must be strictly later
     * than nowTime once a start exists.
     */
    private void initEndTimerPicker() {
        // 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
        mEndTimerPicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With no start time chosen the end is accepted as is; the start picker checks the
                // order when it is used later.
                if (nowTime == 0) {
                    endTimes = timestamp;
                    tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                } else {
                    // An end equal to or earlier than the start is refused with a toast and leaves
                    // endTimes as it was.
                    if (timestamp > nowTime) {
                        endTimes = timestamp;
                        long total = endTimes - nowTime;
                        long totalHours = total / 1000 / 60 / 60;
                        // Same rounding as the start picker: for example a 45-minute gap computes
                        // 0 whole hours and is shown as 1.
                        if (totalHours < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            String allHours = String.valueOf(totalHours);
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + allHours + "小时");
                        }
                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, "2000-01-01 00:00", "2050-05-01 00:00");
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
     * Dispatches taps by view id. The address and picture actions require a logged-in user and
     * show LoginPrompt otherwise, while the pickers and submit need no login here.
     */
    @Override
    public void onClick(View v) {
        // Each picker case builds a fresh dialog on every tap, so settings never carry over
        // between openings; only the shared timestamp fields remember earlier choices.
        switch (v.getId()) {
            case R.id.tv_work_position:
                if (GlobalVar.isLogin()) {
                    Intent intent = new Intent(getContext(), GetGoodsAddressActivity.class);
                    // Request code 222 is matched in onActivityResult, where the returned
                    // OrderInfor becomes the order address.
                    startActivityForResult(intent, 222);
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.tv_start_date:
                initDatePicker();
                break;
            case R.id.tv_end_date:
                // Guarded because initEndDatePicker uses nowDate as the picker's lower bound.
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
                initEndTimerPicker();
                break;
            case R.id.tv_person_order:
                goOrder();
                break;
            case R.id.img_add_order_pic:
                if (GlobalVar.isLogin()) {
                    // position must be set before the dialog opens: the camera or gallery result
                    // and the later upload both read it to know which of the three views and
                    // upload paths to fill.
                    position = 0;
                    selectPictures(filePath);
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.img_add_order_pic_second:
                if (GlobalVar.isLogin()) {
                    position = 1;
                    selectPictures(filePath);
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.img_add_order_pic_third:
                if (GlobalVar.isLogin()) {
                    position = 2;
                    selectPictures(filePath);
                } else {
                    LoginPrompt(context);
                }
                break;
        }
    }

    /**
     * Handles three request codes: 222 for the address screen, 0 for the camera (started in
     * createAddAnnexView) and 1 for the gallery. Each picture case shows the image in the slot
     * given by position and then uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 222:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The address screen returns its choice as a Serializable extra under
                    // "orderInfo"; it replaces any earlier address.
                    orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                    tv_work_position.setText(orderInfor.getAddress());
                    tv_work_position.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            // The camera result carries no data Intent because the photo was written to
            // cameraFilePath through EXTRA_OUTPUT, so only the result code is checked.
            case 0://拍照方式请求获取图片
                if (resultCode == Activity.RESULT_OK) {
                    // Filling slot 0 makes slot 1 visible, and slot 1 reveals slot 2, so the slots
                    // are offered one at a time in order.
                    if (position == 0) {
                        img_add_order_pic.setImageURI(uri);
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        img_add_order_pic_second.setImageURI(uri);
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        img_add_order_pic_third.setImageURI(uri);
                    }

                    // Destination for a compressed copy: a timestamp-named .jpg under
                    // /msunsoft/image/ on external storage, the same folder the camera writes to.
                    String saveBitmapPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/msunsoft/image/";
                    DateFormat dateFormat = new DateFormat();
                    String fileName = dateFormat.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA))
                            + ".jpg";
                    String mDestinationPath = saveBitmapPath + fileName;
                    //图片过大时先进行文件压缩再上传
                    try {
                        // Utils.getFileSize returns a value that is turned into text and parsed
                        // back to a Long before the size comparison.
                        String filesize = String.valueOf(Utils.getFileSize(new File(cameraFilePath)));
                        Long f_size = Long.valueOf(filesize);//此处可以判断图片大小是否满足
                        // Files smaller than 2048576 bytes are uploaded as they are; larger ones
                        // are first written by Utils.saveBitmapToFile to mDestinationPath, and the
                        // path it returns is uploaded instead.
                        if (f_size < 2048576L) {
                            upLoadImage(cameraFilePath, context);
                        } else {
                            String fileSave = Utils.saveBitmapToFile(new File(cameraFilePath),
                                    mDestinationPath);
                            // A null result from saveBitmapToFile skips the upload, so the slot
                            // shows the picture but no path is added to pathList.
                            if (fileSave != null) {
                                upLoadImage(fileSave, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Gallery pick started with request code 1; the picked item arrives as a content Uri
            // in data.getData() and must be turned into a file path before it can be read and
            // uploaded.
            case 1://读取相册的回调
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Reads the file path from the DATA column of the returned content Uri. When
                    // there is no cursor or no such column, or it is null, it falls back to
                    // BitmapUtil.getPath.
                    Cursor cursor = getActivity().managedQuery(data.getData(),
                            filePathColumn, null, null, null);
                    // When no cursor came back the column index is set to -1, so the next line
                    // skips the cursor and goes to the fallback.
                    int column_index = cursor == null ? -1 : cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    // moveToFirst is tried only after a valid column index is found; an empty
                    // cursor also gives null and so leads to the BitmapUtil.getPath fallback.
                    filePath = column_index == -1 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
                    if (filePath == null) {
                        filePath = BitmapUtil.getPath(context, data.getData());
                    }
                    String saveBitmapPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/msunsoft/image/";
                    DateFormat dateFormat = new DateFormat();
                    String fileName = dateFormat.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA))
                            + ".jpg";
                    String mDestinationPath = saveBitmapPath + fileName;

                    // Same slot rule as the camera case: the picked file is shown through a file
                    // Uri and the next slot is revealed.
                    if (position == 0) {
                        Uri image_data = Uri.fromFile(new File(filePath));
                        img_add_order_pic.setImageURI(image_data);
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        Uri image_data = Uri.fromFile(new File(filePath));
                        img_add_order_pic_second.setImageURI(image_data);
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        Uri image_data = Uri.fromFile(new File(filePath));
                        img_add_order_pic_third.setImageURI(image_data);
                    }
                    try {
                        // Same size split as the camera path: under 2048576 bytes the original
                        // file is uploaded, otherwise the compressed copy written to
                        // mDestinationPath is uploaded if saveBitmapToFile returns a path.
                        String filesize = String.valueOf(Utils.getFileSize(new File(filePath)));
                        Long f_size = Long.valueOf(filesize);//此处可以判断图片大小是否满足
                        if (f_size < 2048576L) {
                            upLoadImage(filePath, context);
                        } else {
                            String fileSave = Utils.saveBitmapToFile(new File(filePath), mDestinationPath);
                            if (fileSave != null) {
                                upLoadImage(fileSave, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

        }
    }

    // 商演提交
    public void goOrder() {
        // Validates the form, builds the order JSON and posts it with the user's token. Any failed
        // check shows a toast and returns before a request is made.
        String httpUrl = GlobalVar.httpUrl + "order/orderTimeJob/add";
        // Checks run in a fixed order: address first, then the four date and time texts, then head
        // count, then salary. The first missing one gets the toast, and the description may be
        // left empty.
        if (orderInfor == null) {
            Toast.makeText(getContext(), "请添加地址", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the shown texts are checked, not nowDate or nowTime. The date and time views start
        // out empty, and the pickers fill them only on an accepted choice.
        if (TextUtils.isEmpty(tv_end_date.getText().toString()) ||
                TextUtils.isEmpty(tv_start_date.getText().toString()) ||
                TextUtils.isEmpty(tv_start_hour.getText().toString()) ||
                TextUtils.isEmpty(tv_end_hour.getText().toString())
                ) {
            Toast.makeText(getContext(), "请输入" + "日期", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(et_person.getText().toString())) {
            Toast.makeText(getContext(), "请输入人数", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(et_day_salary.getText().toString())) {
            Toast.makeText(getContext(), "请输入日薪", Toast.LENGTH_LONG).show();
            return;
        }
        // The files array stays empty when no picture upload succeeded; it is still added under
        // "files".
        JSONObject jsonContent = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (orderInfor != null) {
            try {
                jsonContent.put("province", orderInfor.getProvince());
                jsonContent.put("city", orderInfor.getCity());
                jsonContent.put("area", orderInfor.getArea());
                jsonContent.put("address", orderInfor.getAddress());
                jsonContent.put("house", orderInfor.getHouse());
                jsonContent.put("longitude", orderInfor.getLongitude());
                jsonContent.put("latitude", orderInfor.getLatitude());
                jsonContent.put("linkman", orderInfor.getLinkman());
                jsonContent.put("sex", orderInfor.getSex());
                jsonContent.put("phone", orderInfor.getPhone());
                //订单类型
                jsonContent.put("orderType", "TIME_JOB_SHOW");
                //起始日期
                jsonContent.put("workBegin", tv_start_date.getText().toString());
                //结束日期
                jsonContent.put("workEnd", tv_end_date.getText().toString());
                //每天的起止时间
                jsonContent.put("oneDayBegin", tv_start_hour.getText().toString() + ":00");
                // Both daily bounds get ":00" appended to the time text, so a shown time such as
                // "09:30" is sent as "09:30:00".
                jsonContent.put("oneDayEnd", tv_end_hour.getText().toString() + ":00");

                // Integer.parseInt and Double.parseDouble throw NumberFormatException on text they
                // cannot read, which the catch below turns into a toast and an early return.
                jsonContent.put("numberOfPeople", Integer.parseInt(et_person.getText().toString()));
                jsonContent.put("salary", Double.parseDouble(et_day_salary.getText().toString()));
                jsonContent.put("describeText", et_work_description.getText().toString());


                // pathList holds the newest upload first and gets at most one entry per slot, so
                // the first three entries are the current pictures.
                for (int i = 0; i < pathList.size(); i++) {
                    JSONObject fileJson = new JSONObject();
                    // Entries past the third are skipped, so at most three file objects go into
                    // the request.
                    if (i < 3) {
                        try {
                            fileJson.put("fileUrl", pathList.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(fileJson);
                    }
                }

                jsonContent.put("files", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // e.g. a lone "." as the salary
                Toast.makeText(getContext(), "请输入日薪", Toast.LENGTH_LONG).show();
                return;
            }

            Log.e("errors", jsonContent.toString());
        }


        // Utils.postTokenResult sends the JSON text to order/orderTimeJob/add; only onSuccess acts
        // on the outcome.
        Utils.postTokenResult(context, httpUrl, jsonContent.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {


            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String result) {
                // The user may have left the form before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // The reply is expected to carry a boolean "success" and a "data" object holding
                // the new order's orderType, id and salary.
                if (result != null) {
                    Log.e("errors", result);

                    try {
                        JSONObject jb = new JSONObject(result);
                        // "data" is parsed before "success" is read, so a reply without a parsable
                        // data object throws here and no payment screen opens, even if success is
                        // true.
                        JSONObject jbData = new JSONObject(jb.getString("data"));
                        Boolean success = jb.getBoolean("success");
                        if (success) {
                            Intent intent = new Intent(getContext(), OrderPay.class);
                            intent.putExtra("orderType", jbData.getString("orderType"));
                            intent.putExtra("id", jbData.getString("id"));
                            // The salary is read as a double and passed on as text, so a value
                            // such as 300 reaches OrderPay as "300.0".
                            intent.putExtra("salary", String.valueOf( jbData.getDouble("salary")));
                            getContext().startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String failInfor) {

            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Uploads one picture file to common/upload as a multipart POST on a background thread and
     * records the returned server path for the slot that was active when the call began.
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(String filePath, Context context) {
        // The slot the picture was picked for, kept until its upload ends.
        final int slot = position;
        new AsyncTask<String, Integer, String>() {

            protected void onPreExecute() {
            }

            protected String doInBackground(String... params) {
                // The name sent to the server is the last part of the path after "/":
                // "/a/b/photo.jpg" gives "photo.jpg".
                String[] filePaths = filePath.split("/");
                String fileTitle = filePaths[filePaths.length - 1];
                String response = null;
                HttpURLConnection conn = null;
                String end = "\r\n";
                String Hyphens = "--";
                // This boundary text must match the one written around the file part below, or the
                // server cannot split the body.
                String boundary = "*****";
                DataOutputStream dos = null;
                try {
                    // Opening the connection and writing the body both happen in doInBackground,
                    // because network work must stay off the main thread.
                    URL url = new URL(GlobalVar.httpUrl + "common/upload");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false); // 去除缓存
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // The authorization header is GlobalVar.token_type and GlobalVar.access_token
                    // joined with nothing added between them.
                    conn.addRequestProperty("authorization",
                            GlobalVar.token_type + GlobalVar.access_token);
                    // The Content-Type declares the boundary that frames the single "file" part
                    // written below.
                    conn.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);
                    dos = new DataOutputStream(conn.getOutputStream());
                    String fileName = "";
                    // 文件名前加上唯一标识
                    String uniqueStr = UUID.randomUUID().toString();
                    // A random UUID is put in front of the file title so that two uploads of the
                    // same file name get different names; the result is URL-encoded by
                    // Utils.URLEncodingString.
                    if (!"".equals(uniqueStr) && uniqueStr != null) {

                        fileName = Utils.URLEncodingString(uniqueStr + "_" + fileTitle);
                    } else {
                        fileName = Utils.URLEncodingString(fileTitle);
                    }
                    photoPath = fileName;
                    // 将流写入
                    dos.writeBytes(Hyphens + boundary + end);
                    dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
                            + fileName + "\"" + end);
                    dos.writeBytes(end);
                    // 每次写入1024bytes
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = 0;
                    // 文件大小
                    long totalSize = new File(filePath).length();
                    // The file is copied in chunks of at most 1024 bytes, so memory use does not
                    // grow with the picture's size.
                    FileInputStream fis = new FileInputStream(filePath);
                    int cont = 0;
                    while ((length = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                        cont += length;
                        // 发布上传进度
                        if (totalSize > 0) {
                            // Progress as a percentage of the file length: 512 of 2048 bytes gives
                            // 25. The last chunk would give 100 and is held at 99, so 100 is never
                            // published while the request is still open.
                            int percent = (int) (((float) cont / totalSize) * 100);
                            if (percent == 100) {
                                percent = 99;
                            }
                            publishProgress(percent);
                        }
                    }
                    // Ends the file part with a line break and then writes the closing boundary,
                    // which has "--" on both sides.
                    dos.writeBytes(end);
                    dos.writeBytes(Hyphens + boundary + Hyphens + end);
                    fis.close();
                    dos.flush();
                    // 获取服务器返回数据
                    InputStream is = conn.getInputStream();
                    // The server reply is read one byte at a time, and each byte is appended as
                    // one char.
                    StringBuffer b = new StringBuffer();
                    int ss;
                    // Any exception in connecting, writing or reading ends up in the catch, and
                    // the method returns the null response, which onPostExecute treats as a failed
                    // upload.
                    while ((ss = is.read()) != -1) {
                        b.append((char) ss);
                    }
                    response = b.toString();
                    dos.close();
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            protected void onProgressUpdate(Integer... progress) {
            }

            // Runs on the main thread when the upload ends and stores the path under the slot the
            // upload began for, in place of that slot's earlier picture. A failed upload is told
            // and empties the slot.
            protected void onPostExecute(String result) {
                // The slot's earlier path is removed before the result is checked, so a
                // replacement picture never leaves two paths for one slot, and a failed upload
                // leaves none.
                pathList.remove(slot == 0 ? uploadPath : slot == 1 ? uploadPath_second : uploadPath_third);
                // The upload reply must hold a boolean "success"; when it is true, "data" holds
                // the stored file's path, which goOrder later sends as fileUrl.
                if (null != result) {
                    try {
                        // 获取服务器返回的字符串
                        JSONObject jb = new JSONObject(result);
                        Boolean success = jb.getBoolean("success");
                        if (success) {
                            if (slot == 0) {
                                uploadPath = jb.getString("data");
                                // Each accepted upload is prepended, so pathList is newest first.
                                pathList.add(0,uploadPath);
                            } else if (slot == 1) {
                                uploadPath_second = jb.getString("data");
                                pathList.add(0,uploadPath_second);
                            } else if (slot == 2) {
                                uploadPath_third = jb.getString("data");
                                pathList.add(0,uploadPath_third);
                            }
                            // Returning here skips the failure toast below, which runs for a null
                            // reply, success false, or a JSON error.
                            return;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                // On failure the slot's picture is cleared as well, so the screen matches
                // pathList, which no longer holds a path for it.
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                (slot == 0 ? img_add_order_pic : slot == 1 ? img_add_order_pic_second : img_add_order_pic_third).setImageDrawable(null);

            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

    }
    // 获取图片的处理
    /**
     * 选择图片
     */
    @JavascriptInterface
    public void selectPictures(String filePaths) {

        // Opens the camera-or-gallery choice for the slot already chosen in onClick. The dialog
        // can only be closed by one of its own buttons.
        this.filePaths = filePaths;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createAddAnnexView());
        dialog = builder.create();
        // Tapping outside or pressing back does not close it, so only cancel, or a choice that
        // goes on to launch the camera or gallery, closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 获取选择图片view
     */
    private View createAddAnnexView() {
        // Builds the three-button dialog body: cancel, camera and gallery. The two launch buttons
        // dismiss the dialog only after starting their activity, and a denied permission leaves it
        // open.
        View rootView = View.inflate(context, R.layout.item_add_annex, null);

        TextView title = rootView.findViewById(R.id.title);
        TextView cancelBtn = rootView.findViewById(R.id.cancel);
        TextView paizhaoBtn = rootView.findViewById(R.id.paizhao);
        TextView xiangceBtn = rootView.findViewById(R.id.xiangce);


        // 添加关闭点击事件处理
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            // Cancel only closes the dialog; position keeps the slot chosen in onClick until the
            // next picture tap sets it again.
            @Override
            public void onClick(View v) {
                // 关闭dialog
                dialog.dismiss();
            }
        });

        // Camera button: on Android 6.0 and later it first asks for camera and external-storage
        // write permissions through AndPermission, and on older versions it launches directly with
        // the same steps.
        paizhaoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    AndPermission.with(context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    // The photo file path is chosen before launch and passed as
                                    // EXTRA_OUTPUT, so the camera writes there and the result
                                    // handler reads cameraFilePath and uri instead of any returned
                                    // data.
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    //创建文件夹获取手机照片
                                    DateFormat dateFormat = new DateFormat();
                                    String fileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                                    GlobalVar.fileName_paizhao = fileName;
                                    // The folder is created before launch so the camera has a
                                    // directory to write the timestamp-named .jpg into.
                                    String pathUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";  //获取sd卡图片路径
                                    //创建存放图片对象
                                    Utils.CreateFolder(pathUrl);
                                    cameraFilePath = pathUrl + fileName;  //图片路径
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // Request code 0 selects the camera branch in
                                    // onActivityResult.
                                    startActivityForResult(cameraIntent, 0);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                // On denial a toast is shown; if a permission was permanently
                                // denied, PermissionSetting is shown with the denied list so the
                                // user can grant it in settings.
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            })
                            .start();

                } else {

                    //创建存放手机拍照返回的图片
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //创建文件夹获取手机照片
                    DateFormat dateFormat = new DateFormat();
                    String fileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    GlobalVar.fileName_paizhao = fileName;
                    String pathUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";  //获取sd卡图片路径
                    //创建存放图片对象
                    Utils.CreateFolder(pathUrl);
                    // Same path building as the granted branch above, so both Android paths leave
                    // cameraFilePath and uri set the same way for the result handler.
                    cameraFilePath = pathUrl + fileName;  //图片路径
                    uri = Uri.fromFile(new File(cameraFilePath));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(cameraIntent, 0);
                    dialog.dismiss();
                }
            }
        });

        // 添加选择相册点击事件方法
        xiangceBtn.setOnClickListener(new View.OnClickListener() {

            // Gallery button: on Android 6.0 and later it asks for the same two permissions as the
            // camera button before opening the picker.
            @Override
            public void onClick(View v) {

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
                                    // Request code 1 selects the gallery branch in
                                    // onActivityResult.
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
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            })
                            .start();
                } else {
                    // On older Android versions the picker is opened at once with the same intent,
                    // since these permissions need no runtime request there.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }


            }
        });

        // The returned view becomes the dialog's content in selectPictures; the dialog field must
        // already be set before any button here is tapped.
        return rootView;
    }
}
