/*
 * Builds and submits an appliance-cleaning order. The form collects a date range and daily hours
 * through pickers, a work address from another screen, a head count, a daily salary, a description
 * and up to three photos. onClick sends each tap to a picker, to the picture dialog, to the
 * address screen or to goOrder. A picture comes back from the camera (request 0) or the gallery
 * (request 1) in onActivityResult, which previews it in the slot named by position and uploads it,
 * shrinking it first when it is large. Each successful upload's server path joins pathList, which
 * goOrder sends as files, and the server's reply then opens OrderPay. The date pickers share
 * nowDate and endDate, and the time pickers share nowTime and endTimes, so each side checks the
 * other and keeps the shown total current.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.cleaner;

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
 * 家电清洗
 */
public class CleanAppliancesFragment extends BaseWaiterFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated and used by the pickers, toasts, dialogs and uploads, so none of them
     * may run before the view exists.
     */
    private Context context;
    //日期选择
    private CustomDatePicker mDatePicker;
    /**
     * Each picker field is rebuilt on every tap of its view, so a picker's bounds and callback
     * reflect the state at the time it opens.
     */
    private EndDatapicker mEndDatePicker;

    //时间选择
    private CustomDatePicker mTimerPicker;
    private EndDatapicker mEndTimerPicker;

    /**
     * Picker timestamps in milliseconds. Zero means nothing has been chosen yet, and the callbacks
     * and onClick test for that zero.
     */
    private long nowDate = 0;//开始时间
    private long endDate = 0;//结束时间
    private long nowTime = 0;//开始时间
    private long endTimes = 0;//结束时间
    /**
     * Holds the local path resolved for the last gallery pick. It is passed into selectPictures,
     * which copies it into filePaths.
     */
    private String filePath = "";
    private String filePaths = "";
    private TextView tv_start_date, tv_end_date, tv_start_hour, tv_end_hour, tv_total_days, tv_total_hours, tv_work_position, tv_person_order;
    private EditText et_person, et_day_salary, et_work_description;
    /**
     * Slot index 0, 1 or 2, written in onClick before the picture dialog opens and read when the
     * result and the upload come back.
     */
    private int position = 0;
    private ImageView img_add_order_pic, img_add_order_pic_second, img_add_order_pic_third;

    /**
     * The address returned by request 222. goOrder refuses to submit while it is null, and its
     * fields fill the request body.
     */
    private OrderInfor orderInfor;

    /**
     * Finds the form's views and makes this fragment their click listener, so every tap is routed
     * through onClick.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here, so every later use of context sees the context the fragment had when its
        // view was created.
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
     * Sets a flag inherited from BaseWaiterFragment. It is set in onCreate, which runs before the
     * view is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAutoAddEditCollapsedView = true;
    }

    //Date选择器，开始日期
    private void initDatePicker() {
        // The range handed to the picker runs from the current moment to a fixed day at the end of
        // the picker's scale.
        long beginTimestamp = System.currentTimeMillis();//开始时间
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);//结束时间

        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // A start date after the chosen end date is refused below and does not become
                // nowDate, so the end picker's lower bound stays the start that is shown.
                if (endDate == 0 || timestamp <= endDate) {
                    // When endDate is zero, any choice is kept. Otherwise a choice is kept only if
                    // it does not pass the end date.
                    nowDate = timestamp;
                }
                // With no end date yet there is nothing to total, so only the start text is shown.
                if (endDate == 0) {
                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                } else {
                    if (timestamp > endDate) {
                        Toast.makeText(context, "工期必须大于0天", Toast.LENGTH_LONG).show();
                    } else {
                        // Whole days between start and end: 86400 * 1000 = 86,400,000 ms, which
                        // fits in an int. For example, a start on the 1st and an end on the 4th at
                        // the same clock time give 259,200,000 / 86,400,000 = 3. Equal dates give
                        // 0 on this path.
                        String totalDay = String.valueOf((endDate - nowDate) / (86400 * 1000));
                        tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                        tv_total_days.setText("共 " + totalDay + " 天");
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

        // The picker opens on today's date as its first selection.
        mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    //Date选择器，结束日期
    public void initEndDatePicker() {
        // The lower bound is the chosen start date. onClick opens this picker only once nowDate is
        // non-zero, so the bound is never the zero timestamp.
        long start = nowDate;
        long end = DateFormatUtils.str2Long("2030-05-01", false);
        mEndDatePicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Stored with no comparison against nowDate here. The only ordering this code
                // applies is the lower bound given to the picker.
                endDate = timestamp;
                String totalDay = String.valueOf((endDate - nowDate) / (86400 * 1000));
                // A same-day range divides to "0" and is shown as one day. For example, start and
                // end both on the 5th give 0, which is displayed as "共 1 天", while the 5th to the
                // 7th shows 2.
                if (totalDay.equals("0")) {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 1 天");
                } else {
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 " + totalDay + " 天");
                }
            }
        }, start, end);
        // 允许点击屏幕或物理返回键关闭
        mEndDatePicker.setCancelable(true);
        // 不显示时和分
        mEndDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mEndDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mEndDatePicker.setCanShowAnim(false);

        // Opens on today rather than on the chosen start date.
        mEndDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    //时间选择器，开始时间
    private void initTimerPicker() {
        // Start of the daily working hours. The text kept is the formatted timestamp from index 10
        // on, and goOrder appends ":00" to it for oneDayBegin.
        mTimerPicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With no end time yet, the choice is stored and shown without a total.
                if (endTimes == 0) {
                    tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                    nowTime = timestamp;
                } else {
                    // The end must be strictly later than the new start. Otherwise the toast is
                    // shown and nowTime keeps its old value.
                    if (endTimes > timestamp) {
                        nowTime = timestamp;
                        // Whole timestamps are compared, so the chosen days count as well as the
                        // clock times. For example, 22:00 on one day to 06:00 the next gives
                        // 28,800,000 / 3,600,000 = 8 hours. Fractions are dropped: 08:00 to 10:30
                        // gives 2.
                        long totalHour = (endTimes - nowTime) / (3600 * 1000);
                        // Any gap under an hour, such as 30 minutes, truncates to 0 and is shown
                        // as one hour.
                        if (totalHour < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            String totalHours = String.valueOf(totalHour);
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + totalHours + "小时");
                        }
                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, "2000-01-01 00:00", "2050-05-01 00:00");
        // 允许点击屏幕或物理返回键关闭
        mTimerPicker.setCancelable(true);
        //显示时和分
        mTimerPicker.setCanShowPreciseTime(true);
        //不允许循环滚动
        mTimerPicker.setScrollLoop(false);
        //不允许滚动动画
        mTimerPicker.setCanShowAnim(false);

        // The first selection is today's date formatted without the time part.
        mTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    //时间选择器，结束时间
    private void initEndTimerPicker() {
        // Mirror of the start-time picker. It stores the end unchecked when no start is chosen,
        // and otherwise requires it to come after nowTime before totalling.
        mEndTimerPicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                if (nowTime == 0) {
                    endTimes = timestamp;
                    tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                } else {
                    if (timestamp > nowTime) {
                        endTimes = timestamp;
                        // Same hour arithmetic as the start picker, for example 09:00 to 17:45 on
                        // one day gives 8 hours.
                        long totalHour = (endTimes - nowTime) / (3600 * 1000);
                        if (totalHour < 1) {
                            tv_total_hours.setText("共1小时");
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {
                            String totalHours = String.valueOf(totalHour);
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + totalHours + "小时");
                        }
                    } else {
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, "2000-01-01 00:00", "2050-05-01 00:00");
        // 允许点击屏幕或物理返回键关闭
        mEndTimerPicker.setCancelable(true);
        //显示时和分
        mEndTimerPicker.setCanShowPreciseTime(true);
        //不允许循环滚动
        mEndTimerPicker.setScrollLoop(false);
        //不允许滚动动画
        mEndTimerPicker.setCanShowAnim(false);

        mEndTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    @Override
    public void onClick(View v) {
        // The two total views are registered as listeners in onViewCreated but have no case here,
        // so tapping them does nothing.
        switch (v.getId()) {
            case R.id.img_add_order_pic:
                if (GlobalVar.isLogin()) {
                    // position records which of the three image views shows the next picture and
                    // which upload field receives its server path.
                    position = 0;
                    // The three picture slots differ only in the position they set before the same
                    // dialog opens.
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
            case R.id.tv_person_order:
                goOrder();
                break;
            case R.id.tv_work_position:
                if (GlobalVar.isLogin()) {
                    Intent intent = new Intent(getContext(), GetGoodsAddressActivity.class);
                    // Request 222 is handled in onActivityResult, which stores the returned
                    // OrderInfor and shows its address.
                    startActivityForResult(intent, 222);
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.tv_start_date:
                initDatePicker();
                break;
            case R.id.tv_end_date:
                // The end picker's lower bound is nowDate, so the start date must come first.
                if (nowDate == 0) {
                    Toast.makeText(context, "请先选择开始日期", Toast.LENGTH_LONG).show();
                } else {
                    initEndDatePicker();
                }
                break;
            case R.id.tv_start_hour:
                // The two time pickers can be opened in either order, because each callback checks
                // whether the other time is still zero.
                initTimerPicker();
                break;
            case R.id.tv_end_hour:
                initEndTimerPicker();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes come from this fragment: 0 for the camera and 1 for the gallery in
        // createAddAnnexView, and 222 for the address screen in onClick.
        switch (requestCode) {
            case 0:
                // The camera wrote to cameraFilePath through
                // EXTRA_OUTPUT, so the picture is taken from the uri and cameraFilePath fields set
                // before launch rather than from data.
                if (resultCode == Activity.RESULT_OK) {
                    if (position == 0) {
                        img_add_order_pic.setImageURI(uri);
                        // Filling a slot makes the next one visible, so slots fill in order and
                        // position selects the image view.
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        img_add_order_pic_second.setImageURI(uri);
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        img_add_order_pic_third.setImageURI(uri);
                    }
                    // Target path for a compressed copy, named by the current time in the app's
                    // image folder on external storage.
                    String out_File_Path;
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    //文件目录
                    DateFormat dateFormat = new DateFormat();
                    out_File_Path = dir + "/msunsoft/image/" + dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    try {
                        //设置的图片质量和大小
                        if (Long.valueOf(Utils.getFileSize(new File(cameraFilePath))) < 2048576L) {
                            upLoadImage(cameraFilePath, context);     //清洗拍照上传
                        } else {
                            String filename = Utils.saveBitmapToFile(new File(cameraFilePath), out_File_Path);
                            if (filename != null) {//再把压缩好的图片传上去
                                upLoadImage(filename, context);
                            }
                        }
                    } catch (Exception e) {
                        // Failures from the size check, the compression or the start of the upload
                        // are only printed. The slot keeps its preview but gets no server path.
                        e.printStackTrace();
                    }

                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The path is first read from the media DATA column. With no cursor, no
                        // such column or no row, filePath becomes null and BitmapUtil.getPath is
                        // tried with the same uri.
                        String[] file = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().managedQuery(data.getData(), file, null, null, null);
                        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        filePath = column_index == -1 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
                        if (filePath == null) {
                            filePath = BitmapUtil.getPath(context, data.getData());
                        }
                        String out_File_Path;
                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        //文件目录
                        DateFormat dateFormat = new DateFormat();
                        out_File_Path = dir + "/msunsoft/image/" + dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                        // The preview shows the file from the resolved path, and the slot handling
                        // matches the camera case above.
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
                            //设置的图片质量和大小
                            if (Long.valueOf(Utils.getFileSize(new File(filePath))) < 2048576L) {
                                upLoadImage(filePath, context);
                            } else {
                                String filename = Utils.saveBitmapToFile(new File(filePath), out_File_Path);
                                if (filename != null) {//再把压缩好的图片传上去
                                    upLoadImage(filename, context);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case 222:// 选择工作地址
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The chosen address arrives as the serializable "orderInfo" extra. Its
                    // address line is shown, and the text turns black once filled.
                    orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                    tv_work_position.setText((orderInfor.getAddress()));
                    tv_work_position.setTextColor(getResources().getColor(R.color.black));
                }
                break;
        }
    }

    /**
     * Server paths of uploaded pictures, at most one per slot, kept newest first. upLoadImage adds
     * and removes entries, and goOrder reads them.
     */
    private List<String> pathList = new ArrayList<>();

    /**
     * Checks the address, the end date, the head count and the salary, in that order, and stops at
     * the first missing one with a toast. It then builds the JSON body and posts it.
     */
    public void goOrder() {
        String httpUrl = GlobalVar.httpUrl + "order/orderCleanup/add";
        if (orderInfor == null) {
            Toast.makeText(getContext(), "请添加地址", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the end date is tested. An end date can be picked only after a start date, and that
        // start's text was set when nowDate was first stored, so a filled end implies a shown
        // start.
        if (TextUtils.isEmpty(tv_end_date.getText().toString())) {
            Toast.makeText(getContext(), "请输入日期", Toast.LENGTH_LONG).show();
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
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Always true at this point, because a null orderInfor returned above.
        if (orderInfor != null) {
            try {
                jsonObject.put("province", orderInfor.getProvince());
                jsonObject.put("city", orderInfor.getCity());
                jsonObject.put("area", orderInfor.getArea());
                jsonObject.put("address", orderInfor.getAddress());
                jsonObject.put("house", orderInfor.getHouse());
                jsonObject.put("longitude", orderInfor.getLongitude());
                jsonObject.put("latitude", orderInfor.getLatitude());
                jsonObject.put("linkman", orderInfor.getLinkman());
                jsonObject.put("sex", orderInfor.getSex());
                jsonObject.put("phone", orderInfor.getPhone());
                jsonObject.put("orderType", "CLEANUP_APPARATUS");
                jsonObject.put("workBegin", tv_start_date.getText().toString());
                jsonObject.put("workEnd", tv_end_date.getText().toString());
                // The daily times get ":00" appended, so a picked time gains a seconds field. If
                // no time was picked, the view's current text is sent with ":00".
                jsonObject.put("oneDayBegin", tv_start_hour.getText().toString() + ":00");
                jsonObject.put("oneDayEnd", tv_end_hour.getText().toString() + ":00");
                // A head count that is not an integer makes parseInt throw. That exception is
                // caught below, and the submit stops.
                jsonObject.put("numberOfPeople", Integer.parseInt(et_person.getText().toString()));
                // The salary text is parsed as a double (text such as a lone "." is refused with
                // the salary toast below). The server echoes it back in data, and that value is
                // forwarded to OrderPay.
                jsonObject.put("salary", Double.parseDouble(et_day_salary.getText().toString()));//日薪
                jsonObject.put("describeText", et_work_description.getText().toString());

                // Only indexes 0 to 2 are sent. Because pathList is newest first, these are the
                // three latest uploads.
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

                jsonObject.put("files", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), "请输入日薪", Toast.LENGTH_LONG).show();
                return;
            }
            Log.e("errors", jsonObject.toString());
        }
        // Posts the body to the cleanup add endpoint. Of the callbacks, only onSuccess acts.
        Utils.postTokenResult(context, httpUrl, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(String responseInfo) {
                // The user may have left the form before the answer came.
                if (getActivity() == null) {
                    return;
                }
                if (responseInfo != null) {
                    Log.e("errors", responseInfo);
                    try {
                        JSONObject json = new JSONObject(responseInfo);
                        // The data field is read as a string and parsed again as an object. A
                        // missing field or a bad value throws JSONException, which is printed, and
                        // nothing opens.
                        JSONObject jsonObject = new JSONObject(json.getString("data"));
                        // When success is false, nothing happens and the user stays on the form.
                        boolean isSuccess = json.getBoolean("success");
                        if (isSuccess) {
                            Intent intent = new Intent(getContext(), OrderPay.class);
                            intent.putExtra("orderType", jsonObject.getString("orderType"));
                            intent.putExtra("id", jsonObject.getString("id"));
                            // The echoed salary is forwarded as text, for example 300 becomes
                            // "300.0".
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

            }
        });
    }

    private Bitmap bitmap;
    /**
     * The server path last recorded for each slot, empty until an upload succeeds. onPostExecute
     * uses it to drop that slot's old entry from pathList.
     */
    private String uploadPath = "", uploadPath_second = "", uploadPath_third = "";

    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(String filePath, Context context) {
        // The slot the picture was picked for, kept until its upload ends.
        final int slot = position;
        // Each call makes a new cached thread pool, so uploads for different slots can run at the
        // same time and finish in any order.
        new AsyncTask<String, Integer, String>() {
            protected void onPreExecute() {
            }

            protected String doInBackground(String... values) {
                String serverResponse = null;

                // The last segment after "/" is taken as the original file name.
                String[] array = filePath.split("/");
                String uuid = UUID.randomUUID().toString();
                HttpURLConnection connection;
                DataOutputStream outputStream;
                String pathToOurFile = filePath;
                String urlServer = GlobalVar.httpUrl + "common/upload";
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                // The body is "--" plus the boundary, a Content-Disposition header for the field
                // "file", a blank line, the raw file bytes, CRLF, and then the closing boundary
                // with "--" on both sides.
                String boundary = "*****";

                int bytesRead;
                byte[] buffer;

                try {
                    URL url = new URL(urlServer);
                    connection = (HttpURLConnection) url.openConnection();

                    // Allow Inputs & Outputs.
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    // Enable POST method
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    // The authorization header is the concatenation of GlobalVar.token_type and
                    // GlobalVar.access_token.
                    connection.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    outputStream = new DataOutputStream(connection.getOutputStream());

                    // uuid + 原文件名，以免同一个照相机照出的图片都同名造成混乱
                    String file_name;
                    // randomUUID().toString() is never null or empty, so the first branch always
                    // runs and the name becomes the uuid, an underscore and the original name,
                    // URL-encoded.
                    if (!"".equals(uuid) && uuid != null) {
                        file_name = Utils.URLEncodingString(uuid + "_" + array[array.length - 1]);
                    } else {
                        file_name = Utils.URLEncodingString(array[array.length - 1]);
                    }

                    photoPath = file_name;
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file_name + "\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);

                    // 读取总数与当前数
                    long totalLength = new File(filePath).length();
                    long currentLength = 0;

                    FileInputStream fileInputStream = new FileInputStream(pathToOurFile);
                    buffer = new byte[1024];
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);

                        // 计算百分比
                        currentLength += bytesRead;
                        if (totalLength > 0) {
                            int percent = (int) (currentLength / (float) totalLength * 100);
                            if (percent == 100) {
                                percent = 99;
                            }
                            // 回繳百分比
                            publishProgress(percent);
                        }
                    }
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    fileInputStream.close();
                    outputStream.flush();

                    // Response from the server
                    InputStream inputStream = connection.getInputStream();
                    int ch;
                    StringBuffer b = new StringBuffer();
                    while ((ch = inputStream.read()) != -1) {
                        b.append((char) ch);
                    }
                    serverResponse = b.toString();
                    outputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return serverResponse;
            }

            protected void onProgressUpdate(Integer... progress) {

            }

            protected void onPostExecute(String result) {// 上传结束后记录文件地址
                // The slot's earlier picture leaves the list: this one replaces it, or the slot
                // is emptied when this upload fails.
                pathList.remove(slot == 0 ? uploadPath : slot == 1 ? uploadPath_second : uploadPath_third);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean isSuccess = json.getBoolean("success");
                        // Only a response with success true records a path. Any other response, or
                        // one that fails to parse, is told to the user and empties the slot.
                        if (isSuccess) {
                            if (isSuccess) {
                                if (slot == 0) {
                                    uploadPath = json.getString("data");
                                    // Each finished upload is inserted at the front, so pathList
                                    // is newest first, one entry per slot.
                                    pathList.add(0, uploadPath);
                                } else if (slot == 1) {
                                    uploadPath_second = json.getString("data");
                                    pathList.add(0, uploadPath_second);
                                } else if (slot == 2) {
                                    uploadPath_third = json.getString("data");
                                    pathList.add(0, uploadPath_third);
                                }
                                return;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a null response, on success false, or on a parse error, and the
                // slot's preview is cleared.
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                (slot == 0 ? img_add_order_pic : slot == 1 ? img_add_order_pic_second : img_add_order_pic_third).setImageDrawable(null);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Set just before the camera starts, and read back when request 0 returns.
     */
    public String cameraFilePath;
    public Uri uri; //保存拍照好的照片uri

    /**
     * Holds the last encoded upload name, written by upLoadImage's background step.
     */
    String photoPath = "";


    /**
     * The picture-source dialog. Each action inside it dismisses it once its activity has been
     * launched.
     */
    private AlertDialog dialog;


    /**
     * Stores the given path in filePaths and shows the source dialog. Back and outside taps do not
     * close it, so the user must tap cancel, camera or album.
     */
    @JavascriptInterface
    public void selectPictures(String filePaths) {
        this.filePaths = filePaths;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createAddAnnexView());
        this.dialog = builder.create();
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    /**
     * Inflates the dialog body and wires its three actions: cancel, camera (request 0) and album
     * (request 1).
     */
    private View createAddAnnexView() {
        View view = View.inflate(context, R.layout.item_add_annex, null);
        TextView tvTitle = view.findViewById(R.id.title);
        TextView tvQX = view.findViewById(R.id.cancel);
        TextView tvPZ = view.findViewById(R.id.paizhao);
        TextView tvXC = view.findViewById(R.id.xiangce);
        tvQX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvPZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From Android 6.0 on, CAMERA and WRITE_EXTERNAL_STORAGE are requested at runtime.
                // Below that, the camera starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(
                            context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {


                                @Override
                                public void onAction(List<String> permissions) {

                                    System.out.println("---------有权限了");
                                    // 启动系统相机
                                    Intent takePictureIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE); // 拍照得到的图片
                                    String out_File_Path;
                                    //文件目录
                                    DateFormat dateFormat = new DateFormat();
                                    // The photo's file name is the current time, kept in
                                    // GlobalVar.fileName_paizhao and joined to the image folder.
                                    GlobalVar.fileName_paizhao = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                                    String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    out_File_Path = sdpath + "/msunsoft/image/";
                                    // The folder is created first so the camera has a place to
                                    // write the file named in EXTRA_OUTPUT.
                                    Utils.CreateFolder(out_File_Path);
                                    cameraFilePath = out_File_Path + GlobalVar.fileName_paizhao;

                                    // uri and cameraFilePath are kept in fields because the result
                                    // for request code 0 reads them back.
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(takePictureIntent, 0);
                                    // The dialog closes only after a launch. On denial it stays
                                    // open, so the user can try again or cancel.
                                    dialog.dismiss();
                                }
                            }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            System.out.println("---------没有权限");
                            // A denial shows a toast. If the permissions were denied for good,
                            // PermissionSetting offers the system settings.
                            Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                            // 这些权限被用户总是拒绝。
                            if (AndPermission.hasAlwaysDeniedPermission(
                                    context,
                                    permissions)) {
                                // 自定义一个dialog，询问用户是否要去设置打开权限啊。
                                new PermissionSetting(context).showSetting(permissions);
                            }
                        }
                    }).start();

                } else {
                    // 启动系统相机
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE); // 拍照得到的图片
                    String out_File_Path;
                    //文件目录
                    DateFormat dateFormat = new DateFormat();
                    GlobalVar.fileName_paizhao = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    out_File_Path = sdpath + "/msunsoft/image/";
                    Utils.CreateFolder(out_File_Path);
                    cameraFilePath = out_File_Path + GlobalVar.fileName_paizhao;

                    uri = Uri.fromFile(new File(cameraFilePath));
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePictureIntent, 0);
                    dialog.dismiss();
                }
            }
        });
        tvXC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album path asks for the same two permissions before opening the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(
                            context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {

                                    System.out.println("---------有权限了");
                                    // 从相册里面取照片
                                    Intent pickIntent = new Intent(
                                            Intent.ACTION_GET_CONTENT);
                                    // Only openable image content is offered. The result returns
                                    // as request 1, where its path is resolved and uploaded.
                                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                    pickIntent.setType("image/*");
                                    startActivityForResult(pickIntent,
                                            1);
                                    dialog.dismiss();
                                }
                            }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            System.out.println("---------没有权限");
                            Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                            // 这些权限被用户总是拒绝。
                            if (AndPermission.hasAlwaysDeniedPermission(
                                    context,
                                    permissions)) {
                                // 自定义一个dialog，询问用户是否要去设置打开权限啊。
                                new PermissionSetting(context).showSetting(permissions);
                            }
                        }
                    }).start();
                } else {
                    // 从相册里面取照片
                    Intent pickIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent,
                            1);
                    dialog.dismiss();
                }

            }
        });


        // Returned to selectPictures, which sets it as the dialog's content before creating the
        // dialog.
        return view;
    }

}
