/*
 * Collects a part-time order (date range, daily hours, work address, head count, daily salary,
 * description and up to three photos), posts it as JSON and opens the payment screen when the
 * server accepts it. The date and time pickers share four timestamp fields, nowDate, endDate,
 * nowTime and endTimes, in which 0 means not chosen yet; each picker checks the order of its pick
 * against the other and updates the matching label and total. Photo flow: a click on a slot sets
 * position, selectPictures offers camera or gallery, onActivityResult shows the picture and calls
 * upLoadImage, and the finished upload puts the server path into pathList. The address comes back
 * from GetGoodsAddressActivity under request 222, and goOrder refuses to send until it, the dates,
 * the hours, the head count and the salary are all filled.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.part;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.text.format.DateUtils;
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

/*
 *时工下单页
 */
public class WaiterFragment extends BaseWaiterFragment implements View.OnClickListener {
    /**
     * Taken from getContext() in onViewCreated and used afterwards for toasts, pickers, dialogs
     * and uploads, so it is null until the view exists.
     */
    private Context context;
    private CustomDatePicker mDatePicker;
    private EndDatapicker mEndDatePicker;
    /**
     * Start-date timestamp in milliseconds; 0 until a start date is accepted, and the end-date
     * label refuses to open its picker while it is 0.
     */
    private long nowDate = 0;
    /**
     * End-date timestamp; while it is 0 the start picker only records the start and shows it,
     * without checking order or computing a total.
     */
    private long endDate = 0;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_start_hour;
    private TextView tv_end_hour;
    private TextView tv_total_days;
    private TextView tv_total_hours;
    private TextView tv_work_position;
    /**
     * Free-text inputs: head count and daily salary are parsed as int and double in goOrder, and
     * the description is sent as typed, even when empty.
     */
    private EditText et_person, et_day_salary, et_work_description;
    private TextView tv_person_order;
    private CustomDatePicker mTimerPicker;
    private EndDatapicker mEndTimerPicker;
    /**
     * Start of the daily working hours as a full timestamp, date included; 0 means not chosen, and
     * the end-time picker then accepts any value.
     */
    private long nowTime = 0;
    /**
     * End of the daily working hours; 0 means not chosen, and the start-time picker then accepts
     * any value.
     */
    private long endTimes = 0;
    private ImageView img_add_order_pic, img_add_order_pic_second, img_add_order_pic_third;
    /**
     * Passed to selectPictures on each slot click, and replaced by the file path that a gallery
     * pick resolves to.
     */
    private String filePath = "";
    /**
     * The camera-or-gallery chooser; each button dismisses it, because it is built as not
     * cancelable.
     */
    private AlertDialog dialog;
    /**
     * 拍照保存的文件路径及Uri
     */
    public String cameraFilePath;
    /**
     * Built from cameraFilePath just before the camera starts; the camera result shows this same
     * Uri in the chosen slot.
     */
    public Uri uri;
    private int position = 0;
    /**
     * Server path of the upload held by the first slot, or "" when none has succeeded;
     * onPostExecute removes this value from pathList before storing a newer one.
     */
    private String uploadPath = "";
    /**
     * Server path held by the second slot; same rules as uploadPath.
     */
    private String uploadPath_second = "";
    /**
     * Server path held by the third slot; same rules as uploadPath.
     */
    private String uploadPath_third = "";
    /**
     * Server paths of uploaded photos, newest first, read by goOrder as the "files" array.
     */
    private List<String> pathList = new ArrayList<>();
    private String filePaths = "";
    /**
     * Address and contact picked in GetGoodsAddressActivity; while it is null goOrder shows
     * "请添加地址" and sends nothing.
     */
    private OrderInfor orderInfor;

    /**
     * Binds every form view and routes all their clicks to onClick; the second and third photo
     * slots are set up here too, and each becomes visible only after the slot before it gets a
     * picture.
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
     * Sets two flags inherited from BaseWaiterFragment; onCreate runs before onViewCreated, so
     * they are set before the form views are bound.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoAddEditCollapsedView = true;
        mAutoAddScrollView = true;

    }

    /**
     * Builds a fresh date-only picker on every click, limited to the range from the current time
     * to the date parsed from "2030-05-01", and opens it on today's date.
     */
    private void initDatePicker() {
        long beginTimestamp = System.currentTimeMillis();
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Keeps the start only when no end exists or it is not after the end. With the end
                // on the 10th, picking the 12th leaves nowDate as it was and shows the toast
                // below.
                if (endDate == 0 || timestamp <= endDate) {
                    nowDate = timestamp;
                }
                if (endDate == 0) {//只选择起始日期
                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                } else {
                    if (timestamp > endDate) {//开始日期不能晚于结束日期
                        Toast.makeText(context, "工期必须大于0天", Toast.LENGTH_LONG).show();
                    } else {
                        // Whole days between the chosen start and end, rounded down. A start three
                        // days before the end gives 3, and the same day gives 0. A start later
                        // than the end is rejected above, so nowDate, the label and the day count
                        // stay unchanged.
                        String total_day = String.valueOf((endDate - nowDate) / DateUtils.DAY_IN_MILLIS);
                        tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                        tv_total_days.setText("共 " + total_day + " 天");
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
        // The picker opens with today preselected, whatever start was chosen before.
        mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * The end picker gets nowDate as its earliest timestamp, which is why onClick opens it only
     * once a start date exists.
     */
    public void initEndDatePicker() {
        long beginTimestamp = nowDate;
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);

        mEndDatePicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The end is stored without comparing it to the start here; the lower bound handed
                // to the picker is the only limit.
                endDate = timestamp;
                // Whole days from start to end, rounded down. Start on the 5th and end on the 8th
                // gives "3"; both on the 5th gives "0", which the branch below shows as "共 1 天".
                String total_day = String.valueOf((endDate - nowDate) / DateUtils.DAY_IN_MILLIS);
                if (total_day.equals("0")) {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 1 天");
                } else {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 " + total_day + " 天");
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
     * Date-and-time picker for the start of the daily hours, ranging from "2000-01-01 00:00" to
     * "2050-05-01 00:00". Labels take long2Str(timestamp, true).substring(10), dropping the first
     * ten characters, the date in the same form as those range strings, so only the time is left.
     */
    private void initTimerPicker() {
        mTimerPicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With no end chosen yet, any start is accepted and no total is shown.
                if (endTimes == 0) {//只选择起始时间
                    tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                    nowTime = timestamp;
                } else {
                    // A start must come strictly before the end, comparing whole timestamps, date
                    // included; otherwise nothing changes and the toast appears.
                    if (endTimes > timestamp) {
                        nowTime = timestamp;
                        // Full hours, rounded down. 09:00 to 17:30 gives 8; 09:00 to 09:40 gives
                        // 0, which the branch below shows as "共1小时".
                        String total_hour = String.valueOf((endTimes - nowTime) / (3600 * 1000));
                        if (((endTimes - nowTime) / (3600 * 1000)) < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + total_hour + "小时");
                        }
                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, "2000-01-01 " + "00:00", "2050-05-01 " + "00:00");
// 允许点击屏幕或物理返回键关闭
        mTimerPicker.setCancelable(true);
// 显示时和分
        mTimerPicker.setCanShowPreciseTime(true);
// 不允许循环滚动
        mTimerPicker.setScrollLoop(false);
// 不允许滚动动画
        mTimerPicker.setCanShowAnim(false);
        // Opens on today's date; the time part is whatever the picker defaults to.
        mTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * Mirror of initTimerPicker for the end of the daily hours: it accepts any pick while no start
     * is set, and otherwise only one strictly after nowTime.
     */
    private void initEndTimerPicker() {
        mEndTimerPicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                if (nowTime == 0) {
                    endTimes = timestamp;
                    tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                } else {
                    if (timestamp > nowTime) {
                        endTimes = timestamp;
                        // Same rounding as the start picker: a 7 h 59 min span shows "共7小时", and
                        // anything under one hour shows "共1小时".
                        String total_hour = String.valueOf((endTimes - nowTime) / (3600 * 1000));
                        if (((endTimes - nowTime) / (3600 * 1000)) < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + total_hour + "小时");
                        }
                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, "2000-01-01 " + "00:00", "2050-05-01 " + "00:00");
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

    @Override
    public void onClick(View v) {
        // Photo slots and the address row require login, the date and time labels open their
        // pickers, and the order label submits the form.
        switch (v.getId()) {
            case R.id.img_add_order_pic:
                // When not logged in, LoginPrompt from the base fragment is shown instead, and
                // position is left as it was.
                if (GlobalVar.isLogin()) {
                    // position records which of the three photo slots the next camera, gallery or
                    // upload result belongs to. onActivityResult reads it when it runs, and
                    // upLoadImage when the upload starts.
                    position = 0;
                    // Opens the chooser dialog; the picture comes back through onActivityResult
                    // with request code 0 (camera) or 1 (gallery).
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
            case R.id.tv_start_date:
                initDatePicker();
                break;
            case R.id.tv_end_date:
                // The end date needs a start date first, because the start is the end picker's
                // lower bound.
                if (nowDate == 0) {
                    Toast.makeText(context, "请先选择开始日期", Toast.LENGTH_LONG).show();
                } else {
                    initEndDatePicker();
                }
                break;
            case R.id.tv_start_hour:
                initTimerPicker();
                break;
            // The end time has no such precondition; its picker accepts any value while no start
            // time is set.
            case R.id.tv_end_hour:
                initEndTimerPicker();
                break;
            case R.id.tv_total_days:
                break;
            case R.id.tv_total_hours:
                break;
            case R.id.tv_work_position:
                if (GlobalVar.isLogin()) {
                    // The chosen address comes back to onActivityResult under request code 222.
                    startActivityForResult(new Intent(getContext(), GetGoodsAddressActivity.class), 222);
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.tv_person_order:
                goOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0://拍照结果
                if (resultCode == Activity.RESULT_OK) {
                    // Shows the photo in its slot and reveals the next one, so slots fill in
                    // order: the third slot becomes visible only once the second has a picture.
                    if (position == 0) {
                        img_add_order_pic.setImageURI(uri);
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        img_add_order_pic_second.setImageURI(uri);
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        img_add_order_pic_third.setImageURI(uri);
                    }
                    // imgPath is where a compressed copy is written when the photo is too large;
                    // its name comes from the current local time, "hh" being the 12-hour field in
                    // DateFormat.
                    String path = Environment
                            .getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                    DateFormat format = new DateFormat();
                    String name = format.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    String imgPath = path + name;
                    try {
                        // Files whose Utils.getFileSize value is below 2048576 are uploaded as
                        // they are; larger ones go through Utils.saveBitmapToFile first, and if
                        // that returns null nothing is uploaded and no message appears. Any
                        // exception is only printed, so the photo stays shown but is never
                        // uploaded.
                        if (Long.valueOf(Utils.getFileSize(new File(cameraFilePath))) < 2048576L) {//文件较小，直接上传
                            upLoadImage(cameraFilePath, context);//上传图片

                        } else {//压缩后上传
                            String uploadImg = Utils.saveBitmapToFile(new File(cameraFilePath),
                                    imgPath);
                            if (uploadImg != null) {
                                upLoadImage(uploadImg, context);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                break;
            case 1://相册结果
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The gallery picker returns a content Uri in the result intent rather
                        // than writing to a file chosen here.
                        Uri temp = data.getData();
                        String[] pro = {MediaStore.Images.Media.DATA};
                        // Reads the file path from the media DATA column. When there is no cursor
                        // or no such column, or it is null, BitmapUtil.getPath is used to resolve
                        // the content Uri instead.
                        Cursor cursor = getActivity().managedQuery(temp, pro, null, null, null);
                        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        filePath = column_index == -1 || !cursor.moveToFirst() ? null : cursor.getString(column_index); // 图片在 SD 卡中的路径
                        if (filePath == null) {
                            filePath = BitmapUtil.getPath(context, data.getData());
                        }
                        // Same compressed-copy target and size rule as the camera branch.
                        String path = Environment
                                .getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                        DateFormat format = new DateFormat();
                        String name = format.format("yyyyMMdd_hhmmss",
                                Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        String imgPath = path + name;
                        if (position == 0) {
                            // The slot shows the resolved file rather than the returned Uri, so it
                            // depends on filePath having been resolved above.
                            img_add_order_pic.setImageURI(Uri.fromFile(new File(filePath)));
                            img_add_order_pic_second.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            img_add_order_pic_second.setImageURI(Uri.fromFile(new File(filePath)));
                            img_add_order_pic_third.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            img_add_order_pic_third.setImageURI(Uri.fromFile(new File(filePath)));
                        }
                        try {
                            if (Long.valueOf(Utils.getFileSize(new File(filePath))) < 2048576L) {//文件较小，直接上传
                                upLoadImage(filePath, context);//上传图片
                            } else {//压缩后上传
                                String uploadImg = Utils.saveBitmapToFile(new File(filePath), imgPath);
                                if (uploadImg != null) {
                                    upLoadImage(uploadImg, context);
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                }
                break;
            case 222:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The "orderInfo" extra must hold an OrderInfor; its address becomes the
                        // row's text, turned black so it no longer looks like a placeholder.
                        orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                        tv_work_position.setText(orderInfor.getAddress());
                        tv_work_position.setTextColor(getResources().getColor(R.color.black));
                    }
                }

        }
    }

    /**
     * Validates the form in a fixed order (address, then all four date and time labels, head
     * count, salary) and stops at the first gap with a toast. Otherwise it builds the JSON body
     * from orderInfor, the labels and the inputs, posts it, and on success opens OrderPay.
     */
    public void goOrder() {
        String temp_url = GlobalVar.httpUrl + "order/orderTimeJob/add";
        if (orderInfor == null) {
            Toast.makeText(getContext(), "请添加地址", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tv_end_date.getText().toString()) || TextUtils.isEmpty(tv_start_date.getText().toString()) || TextUtils.isEmpty(tv_start_hour.getText().toString()) || TextUtils.isEmpty(tv_end_hour.getText().toString())) {
            Toast.makeText(getContext(), "请输入日期", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(et_person.getText().toString())) {
            Toast.makeText(getContext(), "请输入人数", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(et_day_salary.getText().toString())) {
            Toast.makeText(getContext(), "请输入日薪", Toast.LENGTH_LONG).show();
        } else {
            JSONObject param = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (orderInfor != null) {
                try {
                    param.put("province", orderInfor.getProvince());
                    param.put("city", orderInfor.getCity());
                    param.put("area", orderInfor.getArea());
                    param.put("address", orderInfor.getAddress());
                    param.put("house", orderInfor.getHouse());
                    param.put("longitude", orderInfor.getLongitude());
                    param.put("latitude", orderInfor.getLatitude());
                    param.put("linkman", orderInfor.getLinkman());
                    param.put("sex", orderInfor.getSex());
                    param.put("phone", orderInfor.getPhone());
                    // Fixed order type sent for every order from this form.
                    param.put("orderType", "TIME_JOB_WAITER");
                    param.put("workBegin", tv_start_date.getText().toString());
                    param.put("workEnd", tv_end_date.getText().toString());
                    // Seconds are appended to each hour label before it is sent, so a label ending
                    // in 09:30 is sent ending in 09:30:00.
                    param.put("oneDayBegin", tv_start_hour.getText().toString() + ":00");
                    param.put("oneDayEnd", tv_end_hour.getText().toString() + ":00");
                    // parseInt and parseDouble throw NumberFormatException on text they cannot
                    // read; the catch below then stops without sending.
                    param.put("numberOfPeople", Integer.parseInt(et_person.getText().toString()));
                    param.put("salary", Double.parseDouble(et_day_salary.getText().toString()));
                    param.put("describeText", et_work_description.getText().toString());


                    // At most the first three entries are sent. Uploads are inserted at index 0,
                    // so these are the three most recent. Choosing a new photo for a slot
                    // replaces the slot's old entry.
                    for (int i = 0; i < pathList.size(); i++) {
                        JSONObject json = new JSONObject();
                        if (i < 3) {
                            try {
                                json.put("fileUrl", pathList.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(json);
                        }
                    }
                    // The array holds at most three objects shaped {"fileUrl": path}; with no
                    // uploads it is sent empty.
                    param.put("files", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    // e.g. a lone "." as the salary
                    Toast.makeText(getContext(), "请输入日薪", Toast.LENGTH_LONG).show();
                    return;
                }
                // Logs the full request body at error level under the tag "errors".
                Log.e("errors", param.toString());
            }
            // Utils.postTokenResult sends the body to order/orderTimeJob/add and reports back
            // through these callbacks; only onSuccess and onFailure act.
            Utils.postTokenResult(context, temp_url, param.toString(), new HttpInterFace.HttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(String responseBody) {
                    // The user may have left the form before the answer came.
                    if (getActivity() == null) {
                        return;
                    }
                    if (responseBody != null) {
                        JSONObject rootJson = null;
                        Log.e("errors", responseBody);
                        try {
                            // The reply must be a JSON object whose "data" is the text of a JSON
                            // object and whose "success" is a boolean. "data" is parsed before
                            // "success" is read, so a reply whose data is not such text ends in
                            // the catch, and no screen opens.
                            rootJson = new JSONObject(responseBody);
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(rootJson.getString("data"));
                            boolean result = rootJson.getBoolean("success");
                            if (result) {//跳转支付页面
                                // OrderPay receives the order type, id and salary as strings; a
                                // salary of 150 arrives as "150.0", because it goes through
                                // getDouble and String.valueOf.
                                Intent intent = new Intent(getContext(), OrderPay.class);
                                intent.putExtra("orderType", jsonObject.getString("orderType"));
                                intent.putExtra("id", jsonObject.getString("id"));
                                intent.putExtra("salary", String.valueOf(jsonObject.getDouble("salary")));
                                getContext().startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Every failure shows the same "暂未登录" toast, whatever error or message was
                    // passed.
                    Toast.makeText(context, "暂未登录", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled() {

                }
            });
        }

    }

    /**
     * Set from the upload's background thread to the URL-encoded name under which the last file
     * was sent.
     */
    String photoPath = "";//上传时使用的文件名

    /**
     * 上传图片
     *
     * @param filePath
     * @param context
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath, final Context context) {
        // The slot the picture was picked for, kept until its upload ends.
        final int slot = position;
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @SuppressWarnings("deprecation")
            @Override
            protected String doInBackground(String... params) {
                // The last element of the split path is the file name, used in the uploaded name.
                String[] str = filePath.split("/");
                int size = str.length;
                HttpURLConnection conn = null;
                // The same boundary separates the single part and closes the body below.
                String BOUNDARY = "*****"; // 边界标识
                String PREFIX = "--";
                String LINE_END = "\r\n";
                String CONTENT_TYPE = "multipart/form-data"; // 内容类型
                String uploadUrl = GlobalVar.httpUrl + "common/upload";
                try {
                    URL url = new URL(uploadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false); // Post 请求不能缓存
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // The header value is token_type and access_token joined directly, with
                    // nothing added between them.
                    conn.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);
                    // 设置边界
                    conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
                    DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
                    // The sent name is a random UUID, an underscore and the local file name,
                    // URL-encoded by Utils.URLEncodingString, so two uploads of the same file get
                    // different names.
                    String filesName = UUID.randomUUID().toString();
                    if (!"".equals(filesName) && filesName != null) {
                        filesName = Utils.URLEncodingString(filesName + "_" + str[size - 1]);//解决中文乱码问题
                    } else {
                        filesName = Utils.URLEncodingString(str[size - 1]);//解决中文乱码问题
                    }
                    photoPath = filesName;
                    // Part header: boundary line, Content-Disposition naming the form field "file"
                    // and the file name, then the empty line that ends the headers.
                    ds.writeBytes(PREFIX + BOUNDARY + LINE_END);
                    ds.writeBytes("Content-Disposition: form-data; name=\"file\";" + "filename=\"" + filesName + "\"" + LINE_END);
                    ds.writeBytes(LINE_END);

                    File file = new File(filePath);
                    long total = file.length();
                    long progress = 0;
                    /* 取得文件的FileInputStream */
                    FileInputStream fStream = new FileInputStream(filePath);
                    /* 设置每次写入1024bytes */
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    /* 从文件读取数据到缓冲区 */
                    while ((length = fStream.read(buffer)) != -1) {
                        /* 将数据写入DataOutputStream中 */
                        ds.write(buffer, 0, length);
                        progress += length;
                        if (total > 0) {
                            int percent = (int) ((((float) progress) / total) * 100);// 计算百分比
                            if (percent == 100) {
                                percent = 99;
                            }
                            publishProgress(percent);
                        }
                    }
                    // Ends the file data, then writes the closing boundary with its trailing "--",
                    // after which the body is complete.
                    ds.writeBytes(LINE_END);
                    ds.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END); // 请求结束标志
                    fStream.close();
                    ds.flush();

                    // Reading the reply waits for the server's answer; each byte read is appended
                    // as one char.
                    InputStream is = conn.getInputStream(); // 获取返回数据
                    int ch;
                    StringBuffer b = new StringBuffer();
                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                    String data = b.toString();
                    ds.close();
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception during the upload returns null, and onPostExecute then says the
                // upload failed.
                return null;
            }

            // Runs on the main thread. Success needs a reply object with boolean "success" true
            // and a string "data"; that path goes to the front of pathList. Every other outcome
            // toasts "上传失败" and clears the slot's image. Example: with ["p0"], a second-slot
            // upload of "p1" gives ["p1","p0"]; re-uploading the first slot as "q0" removes "p0"
            // and gives ["q0","p1"].
            protected void onPostExecute(String result) {
                // This photo replaces the slot's earlier one, or empties the slot if it failed.
                pathList.remove(slot == 0 ? uploadPath : slot == 1 ? uploadPath_second : uploadPath_third);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            if (jsonObject.getBoolean("success")) {
                                if (slot == 0) {
                                    uploadPath = jsonObject.getString("data");
                                    pathList.add(0, uploadPath);
                                } else if (slot == 1) {
                                    uploadPath_second = jsonObject.getString("data");
                                    pathList.add(0, uploadPath_second);
                                } else if (slot == 2) {
                                    uploadPath_third = jsonObject.getString("data");
                                    pathList.add(0, uploadPath_third);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                (slot == 0 ? img_add_order_pic : slot == 1 ? img_add_order_pic_second : img_add_order_pic_third).setImageDrawable(null);

            }

            protected void onPreExecute() {

            }

            @Override
            protected void onProgressUpdate(Integer... values) {


            }
        };

        // Each upload gets a new cached thread pool rather than AsyncTask's shared serial
        // executor.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /***
     * 选择照片
     */
    @JavascriptInterface
    public void selectPictures(String name) {
        filePaths = name;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createAddAnnexView());
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Inflates item_add_annex and wires its three buttons; the dialog field must already hold the
     * shown dialog, because each button dismisses it.
     */
    private View createAddAnnexView() {

        View view = View.inflate(context, R.layout.item_add_annex, null);
        TextView title;
        title = view.findViewById(R.id.title);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView paizhao = view.findViewById(R.id.paizhao);
        TextView xiangce = view.findViewById(R.id.xiangce);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // From API level M the camera needs CAMERA and WRITE_EXTERNAL_STORAGE granted at run time;
        // below that the same intent starts at once.
        paizhao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //6.0 需要动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                    DateFormat format = new DateFormat();
                                    // The photo name is kept in the global
                                    // GlobalVar.fileName_paizhao as well as in cameraFilePath.
                                    GlobalVar.fileName_paizhao = format.format("yyyyMMdd_hhmmss",
                                            Calendar.getInstance(Locale.CHINA)) + ".jpg";
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                                    // Creates the image folder first, so the camera has a
                                    // directory to write cameraFilePath into.
                                    Utils.CreateFolder(path);
                                    //定义图片的路径

                                    cameraFilePath = path + GlobalVar.fileName_paizhao;
                                    // cameraFilePath and uri must be set before the camera starts.
                                    // Result code 0 reads both, because with EXTRA_OUTPUT the
                                    // camera writes the photo to this file instead of returning it
                                    // in the result intent.
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                            uri);
                                    startActivityForResult(
                                            getImageByCamera, 0);
                                    // The chooser closes only after the camera intent has been
                                    // started; if permission is denied it stays open.
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {

                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    // 权限被永久拒绝时引导用户至设置页手动授权
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            }).start();
                } else {//6.0 以下
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    DateFormat format = new DateFormat();
                    GlobalVar.fileName_paizhao = format.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                    Utils.CreateFolder(path);
                    //定义图片的路径

                    cameraFilePath = path + GlobalVar.fileName_paizhao;
                    uri = Uri.fromFile(new File(cameraFilePath));
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            uri);
                    startActivityForResult(
                            getImageByCamera, 0);
                    dialog.dismiss();
                }
            }
        });
        // The gallery option asks for the same permission pair as the camera before it opens the
        // picker.
        xiangce.setOnClickListener(new View.OnClickListener() {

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
                                    Intent intentToPickPic = new Intent(Intent.ACTION_GET_CONTENT);
                                    intentToPickPic.addCategory(Intent.CATEGORY_OPENABLE);
                                    intentToPickPic.setType("image/*");
                                    // 调用android的图库
                                    startActivityForResult(intentToPickPic, 1);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {

                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    // 权限被永久拒绝时引导用户至设置页手动授权
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        new PermissionSetting(context).showSetting(permissions);
                                    }
                                }
                            }).start();


                } else {//6.0以下
                    // Below API level M the gallery opens without a run-time permission request.
                    Intent intentToPickPic = new Intent(Intent.ACTION_GET_CONTENT);
                    intentToPickPic.addCategory(Intent.CATEGORY_OPENABLE);
                    intentToPickPic.setType("image/*");
                    // 调用android的图库
                    startActivityForResult(intentToPickPic, 1);
                    dialog.dismiss();
                }

            }
        });

        return view;
    }
}
