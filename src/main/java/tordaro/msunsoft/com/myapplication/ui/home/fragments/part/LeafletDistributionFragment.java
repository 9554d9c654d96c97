/*
 * Lets the user fill in a part-time job order and post it to the server, then opens the payment
 * screen for the order the server created. The form holds a work address, start and end dates,
 * daily start and end times, a head count, a daily salary, a description and up to three pictures.
 * Date and time pickers store the chosen timestamps in nowDate/endDate and nowTime/endTimes, and
 * each picker's callback reads the other's value to reject inverted ranges and fill the day or
 * hour total. A picture comes from the camera or the gallery; onActivityResult shows it in the
 * slot recorded in position and hands the file, or a recompressed copy, to upLoadImage, whose
 * background task stores the returned server path in pathList. goOrder checks the form, builds a
 * JSON body from the labels, the chosen OrderInfor address and pathList, and posts it with the
 * user's token.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.part;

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
 * Form fragment whose fields carry state between the click handlers, the picker callbacks,
 * onActivityResult and the upload task, all of which run on the UI thread except the upload's
 * network work.
 */
public class LeafletDistributionFragment extends BaseWaiterFragment implements View.OnClickListener {
    /**
     * The three picture slots, indexed 0, 1 and 2 by position; the second and third are made
     * visible only after a picture has been put into the slot before them.
     */
    private ImageView img_add_order_pic, img_add_order_pic_second, img_add_order_pic_third;
    /**
     * Labels filled by the pickers and the address screen; goOrder sends the text of the four date
     * and time labels as it stands, so whatever format the pickers write is the format the server
     * receives.
     */
    private TextView tv_start_date, tv_end_date, tv_start_hour, tv_end_hour, tv_total_days, tv_total_hours, tv_work_position, tv_person_order;
    private EditText et_person, et_day_salary, et_work_description;
    //创建时间选择器对象
    private CustomDatePicker mDatePicker, mTimerPicker;
    /**
     * End-date and end-time pickers; like the start pickers, a new instance is built and shown on
     * every tap rather than reused.
     */
    private EndDatapicker mEndDatePicker, mEndTimerPicker;
    // 开始的日期毫秒 和结束的时间毫秒
    private long nowDate = 0, endDate = 0, nowTime = 0, endTimes = 0;
    /**
     * The picture-source chooser shown by selectPictures; it cannot be cancelled by touch or back,
     * so only its cancel button or starting a camera or gallery request dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Local path of the last gallery pick, resolved in onActivityResult; onClick passes it to
     * selectPictures each time the chooser opens.
     */
    private String filePath = "";
    /**
     * Stays 0, 1 or 2. It is set by onClick before a picture is chosen, and read again both when
     * the picture returns and when its upload starts.
     */
    private int position = 0;   //放入图片的位置
    /**
     * Server path last stored for each slot; onPostExecute removes a slot's old path from pathList
     * before adding a new one, so a replaced picture does not leave its old entry behind.
     */
    private String uploadPath = "", uploadPath_second = "", uploadPath_third = "";
    /**
     * Server paths of uploaded pictures, newest first because every successful upload inserts at
     * index 0; goOrder sends at most the first three.
     */
    private List<String> pathList = new ArrayList<>();
    private String filePaths = "";
    /**
     * Set in onViewCreated; the pickers, dialogs, toasts and uploads all use this value, so none
     * of them may run before the view has been created.
     */
    private Context context;
    private Bitmap bitmap;
    String photoPath = "";
    /**
     * File Uri of the camera output, set just before the capture intent starts and shown in the
     * slot when request 0 comes back.
     */
    public Uri uri;
    /**
     * Path the camera is told to write to; request 0 reads its size and uploads it or a
     * recompressed copy.
     */
    public String cameraFilePath;
    /**
     * Address returned by GetGoodsAddressActivity; it stays null until one is chosen, and goOrder
     * refuses to post while it is null.
     */
    private OrderInfor orderInfor;

    /**
     * Empty public constructor, which the Android framework needs to recreate the fragment.
     */
    public LeafletDistributionFragment() {
    }


    /**
     * Binds the form views and routes every tap to onClick, including tv_person_order, which
     * submits the order; context is stored here, so it is null until this has run.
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
     * Sets two flags inherited from BaseWaiterFragment; their effect is implemented in that base
     * class.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAutoAddEditCollapsedView = true;
        mAutoAddScrollView = true;
    }


    /**
     * Builds and shows a new start-date picker ranging from the current moment to a fixed last
     * date; the callback stores the pick in nowDate and, once an end date exists, recomputes the
     * day total against it.
     */
    private void initDatePicker() {
        long beginTimestamp = System.currentTimeMillis();
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {


            @Override
            public void onTimeSelected(long timestamp) {
                // A pick is stored when no end date has been chosen yet, or when it is not after
                // the chosen end date; a pick equal to the end date is allowed.
                if (endDate == 0 || timestamp <= endDate) {
                    nowDate = timestamp;
                }
                if (endDate == 0) {
                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                } else {
                    // A start date after the chosen end date is rejected with a toast. In that
                    // case neither label nor nowDate is updated.
                    if (timestamp > endDate) {
                        Toast.makeText(context, "工期必须大于0天", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Whole days between the dates, truncated by integer division, using the
                    // nowDate just updated above; for example an end 302,400,000 ms (three and a
                    // half days) after the start gives 3.
                    String days =String.valueOf(( endDate - nowDate)/ (24 * 60 * 60 * 1000));
                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 "+days+" 天");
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
        // The wheels open positioned at today's date.
        mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }
    /**
     * Shows an end-date picker whose range starts at nowDate, which onClick ensures is already
     * set; every pick is stored in endDate without being compared with the start here.
     */
    public void initEndDatePicker(){
        long beginTimestamp = nowDate;
        long endTimestamp = DateFormatUtils.str2Long("2030-05-01", false);
        mEndDatePicker = new EndDatapicker(context, new EndDatapicker.Callback() {


            @Override
            public void onTimeSelected(long timestamp) {
                endDate = timestamp;
                // Whole days from start to end, truncated; a pick on the same day as the start
                // gives 0 ms difference, the text "0", and the label then reads 1 day, while a
                // two-day gap reads 2 days.
                String days =String.valueOf((  endDate - nowDate) / ( 24 * 60 * 60 * 1000));
                if(days.equals("0")){
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 1 天");
                }else{
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 "+days+" 天");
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
     * Shows a start-time picker with hours and minutes; the callback keeps nowTime freely while no
     * end time exists, and otherwise requires the start to be strictly earlier than endTimes
     * before filling the hour total.
     */
    private void initTimerPicker() {
        mTimerPicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {


           @Override
           public void onTimeSelected(long timestamp) {
               if(endTimes==0){

                   // substring(10) keeps everything after the first ten characters of the
                   // formatted date and time; goOrder later appends ":00" to this text to build
                   // the request value.
                   tv_start_hour.setText(DateFormatUtils.long2Str(timestamp,true).substring(10));
                   nowTime = timestamp;
               }else{
                   if (endTimes>timestamp){
                       nowTime = timestamp;
                       // Difference from start to end in milliseconds; positive here because
                       // endTimes is greater than the new pick.
                       long diff = endTimes-nowTime;
                       // Whole hours, truncated: 90 minutes is 5,400,000 ms and gives 1, and
                       // anything under an hour gives 0, which the next branch shows as 1 hour.
                       long h = diff / ( 60 * 60 * 1000);
                       if(h<1){
                           tv_total_hours.setText("共1小时");
                           tv_start_hour.setText(DateFormatUtils.long2Str(timestamp,true).substring(10));
                       }else{
                           String hours = String.valueOf(h);
                           tv_start_hour.setText(DateFormatUtils.long2Str(timestamp,true).substring(10));
                           tv_total_hours.setText("共"+hours+"小时");
                       }

                   }else{
                       // A start at or after the end time is rejected with a toast, and nowTime
                       // and the labels keep their old values.
                       Toast.makeText(context,"工时必须大于0",Toast.LENGTH_LONG).show();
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
     * Counterpart of the start-time picker for endTimes: the first pick is stored freely while no
     * start time exists, and otherwise it must be strictly later than nowTime.
     */
    private void initEndTimerPicker() {
        mEndTimerPicker = new EndDatapicker(context, new EndDatapicker.Callback() {

            @Override
            public void onTimeSelected(long timestamp) {
                if(nowTime==0){
                    endTimes = timestamp;
                    tv_end_hour.setText(DateFormatUtils.long2Str(timestamp,true).substring(10));
                }else{
                    if (timestamp>nowTime){
                        endTimes = timestamp;
                        long diff = endTimes-nowTime;
                        // Same truncated hour count as the start picker; for example 150 minutes,
                        // 9,000,000 ms, shows 2 hours.
                        long h = diff / ( 60 * 60 * 1000);
                        if(h<1){
                            tv_total_hours.setText("共1小时");
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp,true).substring(10));
                        }else{
                            String hours = String.valueOf(h);
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp,true).substring(10));
                            tv_total_hours.setText("共"+hours+"小时");
                        }
                    }else{
                        // An end at or before the start is rejected, leaving endTimes and both
                        // labels unchanged.
                        Toast.makeText(context,"工时必须大于0",Toast.LENGTH_LONG).show();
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
     * Dispatches taps: the picture slots and the address label need a logged-in user and otherwise
     * show LoginPrompt, the end date needs a start date first, and the order label submits the
     * form.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_order_pic:    //添加图片
                if (GlobalVar.isLogin()) {
                    //选择第一张图片(位置是0)
                    position = 0;
                    // position is assigned before the chooser opens because onActivityResult and
                    // upLoadImage read it later to decide which slot gets the picture.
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
            case R.id.tv_start_date:   //选择开始日期
                initDatePicker();
                break;
            case R.id.tv_end_date:   //选择结束日期
                // The end-date picker's range begins at nowDate, so a start date has to be chosen
                // first.
                if(nowDate==0){
                    Toast.makeText(context,"请先选择开始日期",Toast.LENGTH_LONG).show();
                }else{
                    initEndDatePicker();
                }

                break;
            case R.id.tv_start_hour:   //选择开始小时
                initTimerPicker();
                break;
            case R.id.tv_end_hour:   //选择结束小时
                initEndTimerPicker();
                break;
            case R.id.tv_work_position:
                if (GlobalVar.isLogin()) {
                    // Request code 222 is matched in onActivityResult, which reads the chosen
                    // address from the result.
                    startActivityForResult(new Intent(getContext(), GetGoodsAddressActivity.class), 222);
                } else {
                    LoginPrompt(context);
                }
                break;
            case R.id.tv_person_order:
                goOrder();
                break;

        }
    }

    /**
     * Handles three request codes: 222 returns the address, 0 a camera capture written to
     * cameraFilePath, and 1 a gallery pick. Both picture branches show the image in the slot given
     * by position, reveal the next slot, then upload the file unchanged or a recompressed copy
     * depending on its size.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 222:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The address comes back as a serialized OrderInfor under the extra
                    // "orderInfo"; a cancelled screen or missing data leaves the previous address
                    // in place.
                    orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                    tv_work_position.setText(orderInfor.getAddress());
                    // Once an address is set, its label text is drawn in black.
                    tv_work_position.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 0:
                // Only resultCode is checked because the image was written to cameraFilePath
                // through EXTRA_OUTPUT, so the intent carries no picture.
                if (resultCode == Activity.RESULT_OK) {
                    if (position == 0) {
                        img_add_order_pic.setImageURI(uri);
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        img_add_order_pic_second.setImageURI(uri);
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        img_add_order_pic_third.setImageURI(uri);
                    }
                    // Target for a recompressed copy: a name built from the current time, in the
                    // app's image folder on external storage.
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    DateFormat df = new DateFormat();
                    String fileName = dir + "/msunsoft/image/" + df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    try {
                        // When the size reported by Utils.getFileSize is below 2048576, the
                        // original file is uploaded; otherwise saveBitmapToFile writes a copy and
                        // that is uploaded, and nothing is uploaded if it returns null. Any
                        // exception here is only logged, so the picture stays shown without being
                        // uploaded.
                        long fileSize = Long.valueOf(Utils.getFileSize(new File(cameraFilePath)));
                        if (fileSize < 2048576L) {
                            upLoadImage(cameraFilePath, context);
                        } else {
                            String compressedPath = Utils.saveBitmapToFile(new File(cameraFilePath), fileName);
                            if (compressedPath != null) {
                                upLoadImage(compressedPath, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // data carries the Uri of the content the user picked.
                    if (data != null) {
                        //获得图片的uri 低版本用这个来获取图片路径
                        Uri originalUri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        //好像是android多媒体数据库的封装接口，具体的看Android文档
                        Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null, null);
                        //获得用户选择的图片的索引值 (-1 when there is no cursor or no such column)
                        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        //将光标移至开头，最后根据索引值获取图片路径 结果类似：/mnt/sdcard/DCIM/Camera/IMG_2469.jpg
                        filePath = column_index == -1 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
                        // When the media store gives no path (no cursor, no DATA column or no
                        // row), BitmapUtil.getPath resolves the Uri instead.
                        if (filePath == null) {
                            filePath = BitmapUtil.getPath(context, data.getData());
                        }
                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        DateFormat df = new DateFormat();
                        String fileName = dir + "/msunsoft/image/" + df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        // Same slot handling as the camera branch, except the image is shown from
                        // the resolved file path rather than a stored Uri.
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
                            // Same size rule and upload path as the camera branch.
                            long fileSize = Long.valueOf(Utils.getFileSize(new File(filePath)));
                            if (fileSize < 2048576L) {
                                upLoadImage(filePath, context);
                            } else {
                                String compressedPath = Utils.saveBitmapToFile(new File(filePath), fileName);
                                if (compressedPath != null) {
                                    upLoadImage(compressedPath, context);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks the form in a fixed order, address first, then the four date and time labels, then
     * head count, then daily salary, and stops at the first gap with a toast. It then builds the
     * JSON body and posts it with the user's token; on success it opens OrderPay with the created
     * order's type, id and salary.
     */
    public void goOrder(){
        String url = GlobalVar.httpUrl + "order/orderTimeJob/add";
        if (orderInfor==null){
            Toast.makeText(getContext(),"请添加地址",Toast.LENGTH_LONG).show();
            return;
        }else if(TextUtils.isEmpty(tv_end_date.getText().toString())||TextUtils.isEmpty(tv_start_date.getText().toString())||TextUtils.isEmpty(tv_start_hour.getText().toString())||TextUtils.isEmpty(tv_end_hour.getText().toString())){
            Toast.makeText(getContext(),"请输入日期",Toast.LENGTH_LONG).show();
            return;
        }else if(TextUtils.isEmpty(et_person.getText().toString())){
            Toast.makeText(getContext(),"请输入人数",Toast.LENGTH_LONG).show();
            return;
        }else if(TextUtils.isEmpty(et_day_salary.getText().toString())){
            Toast.makeText(getContext(),"请输入日薪",Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject job = new JSONObject();
        JSONArray jay = new JSONArray();
        if(orderInfor != null){
            try {
                job.put("province",orderInfor.getProvince());
                job.put("city",orderInfor.getCity());
                job.put("area",orderInfor.getArea());
                job.put("address",orderInfor.getAddress());
                job.put("house",orderInfor.getHouse());
                job.put("longitude",orderInfor.getLongitude());
                job.put("latitude",orderInfor.getLatitude());
                job.put("linkman",orderInfor.getLinkman());
                job.put("sex",orderInfor.getSex());
                job.put("phone",orderInfor.getPhone());
                job.put("orderType","TIME_JOB_PAGE");
                job.put("workBegin",tv_start_date.getText().toString());
                job.put("workEnd",tv_end_date.getText().toString());
                // Appends seconds to the time label text for the daily start and end values.
                job.put("oneDayBegin",tv_start_hour.getText().toString()+":00");
                job.put("oneDayEnd",tv_end_hour.getText().toString()+":00");
                // parseInt and parseDouble throw NumberFormatException on text that is not a
                // number; a failure in either field ends the submit in the handler below.
                job.put("numberOfPeople", Integer.parseInt(et_person.getText().toString()));
                job.put("salary",Double.parseDouble(et_day_salary.getText().toString()));
                job.put("describeText",et_work_description.getText().toString());
                // At most the first three entries are sent. Uploads are inserted at the front, one
                // per picture slot.
                for (int i = 0; i < pathList.size(); i++) {
                    JSONObject fileJson = new JSONObject();
                    if (i<3){
                        try {
                            fileJson.put("fileUrl",pathList.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jay.put(fileJson);
                    }

                }
                job.put("files",jay);
            } catch (JSONException e) {
                // A JSONException is only logged, and the body built so far is still posted below.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // e.g. a lone "." as the salary
                Toast.makeText(getContext(),"请输入日薪",Toast.LENGTH_LONG).show();
                return;
            }
            Log.e("errors",job.toString());
        }
        // Only onSuccess does anything; onStart, onLoading, onFailure and onCancelled are empty.
        Utils.postTokenResult(context, url, job.toString(), new HttpInterFace.HttpCallBack() {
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
                if (result != null) {
                    Log.e("errors",result);
                    try {
                        JSONObject data = new JSONObject(result);
                        // org.json's getString returns the field as text, so new JSONObject
                        // re-parses it whether the server sent an object or a string holding one;
                        // a missing field throws JSONException, which is only logged.
                        JSONObject orderData = new JSONObject(data.getString("data"));
                        // data is parsed before success is read, so a response without a usable
                        // "data" field ends in the catch even when success is false.
                        boolean success = data.getBoolean("success");
                        if (success) {
                            Intent orderpay = new Intent(getContext(), OrderPay.class);
                            orderpay.putExtra("orderType",orderData.getString("orderType"));
                            orderpay.putExtra("id",orderData.getString("id"));
                            // salary is passed as the text of a double, so 150 becomes "150.0".
                            orderpay.putExtra("salary",String.valueOf(orderData.getDouble("salary")));
                           getContext().startActivity(orderpay);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }

            @Override
            public void onCancelled() {

            }
        });

    }

    /**
     * Uploads one file on a background thread as a multipart POST carrying the access token, then,
     * on the UI thread, stores the returned server path for the slot captured when the call was
     * made. Each call creates a new cached thread pool to run its task.
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath, final Context context) {
        // The slot the picture was picked for, kept until its upload ends.
        final int slot = position;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                // The last path segment is taken as the file name for the form part.
                String[] allPath = filePath.split("/");
                try {
                    URL url = new URL(GlobalVar.httpUrl + "common/upload");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    /* 允许Input、Output，不使用Cache */
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    /* 设置传送的method=POST */
                    con.setRequestMethod("POST");
                    /* setRequestProperty */
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Charset", "UTF-8");
                    // The header value is token_type followed directly by access_token, with no
                    // separator added here.
                    con.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);
                    /* 设置DataOutputStream */
                    con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "*****");
                    DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                    String lastName = "";
                    // A random UUID is prefixed to the file name, giving each upload a distinct
                    // name even for equal file names, and the result is URL-encoded.
                    String uuid = UUID.randomUUID().toString();
                    if (!"".equals(uuid) && uuid != null) {
                        lastName = Utils.URLEncodingString(uuid + "_" + allPath[allPath.length - 1]);
                    } else {
                        lastName = Utils.URLEncodingString(allPath[allPath.length - 1]);
                    }
                    photoPath = lastName;
                    // Part header: opening boundary, a Content-Disposition naming the field "file"
                    // with the encoded name, then a blank line before the raw bytes.
                    ds.writeBytes("--" + "*****" + "\r\n");
                    ds.writeBytes("Content-Disposition: form-data; "
                            + "name=\"file\";filename=\"" + lastName + "\"\r\n");
                    ds.writeBytes("\r\n");
                    int progress = 0;
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    long uploadSize = 0;
                    File file = new File(filePath);
                    long file_size = file.length();
                    int length = -1;
                    FileInputStream fStream = new FileInputStream(filePath);
                    // Copies the file into the request in chunks of up to 1024 bytes.
                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                        uploadSize += length;
                        // Percentage sent, held at 99 until the response arrives; for example 3072
                        // of 4096 bytes gives 75. Nothing is published when length reports 0.
                        progress = (int) (((float) uploadSize / file_size) * 100);
                        if (file_size > 0) {
                            if (progress == 100) {
                                progress = 99;
                            }
                            publishProgress(progress);
                        }
                    }
                    // The closing boundary, with its trailing dashes, ends the multipart body.
                    ds.writeBytes("\r\n");
                    ds.writeBytes("--" + "*****" + "--" + "\r\n");
                    fStream.close();
                    ds.flush();
                    InputStream is = null;
                    is = con.getInputStream();
                    int ch;
                    StringBuffer b = new StringBuffer();
                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                    result = b.toString();
                    ds.close();
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On any exception the result stays null, and onPostExecute then says the upload
                // failed.
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {

            }

            @Override
            protected void onPostExecute(String s) {
                // This picture replaces the slot's earlier one, or empties the slot if it failed.
                pathList.remove(slot == 0 ? uploadPath : slot == 1 ? uploadPath_second : uploadPath_third);
                // Only a parseable response whose success is true stores a path and returns; every
                // other outcome reaches the failure toast and clears the slot's image.
                if (s != null) {
                    try {
                        JSONObject data = new JSONObject(s);
                        boolean success = data.getBoolean("success");
                        if (success) {
                            boolean isSuccess = data.getBoolean("success");
                            if (isSuccess) {
                                // The slot is the one the upload started for, so the path
                                // matches its image.
                                if (slot == 0) {
                                    uploadPath = data.getString("data"); //上传图片路径
                                    // Inserting at index 0 keeps the newest upload first; for
                                    // example, uploading slot 0 and then slot 1 leaves [slot 1
                                    // path, slot 0 path].
                                    pathList.add(0, uploadPath);
                                } else if (slot == 1) {
                                    uploadPath_second = data.getString("data"); //上传图片路径
                                    pathList.add(0, uploadPath_second);
                                } else if (slot == 2) {
                                    uploadPath_third = data.getString("data"); //上传图片路径
                                    pathList.add(0, uploadPath_third);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                (slot == 0 ? img_add_order_pic : slot == 1 ? img_add_order_pic_second : img_add_order_pic_third).setImageDrawable(null);
            }


        }.executeOnExecutor(Executors.newCachedThreadPool());
    }


    /**
     * Stores the given path and shows the camera/gallery chooser built by createAddAnnexView; the
     * annotation makes it callable from JavaScript in a WebView this object is registered with.
     */
    @JavascriptInterface
    public void selectPictures(String filePaths) {
        this.filePaths = filePaths;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createAddAnnexView());
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Inflates the chooser with cancel, camera and gallery buttons; on Android M and later each
     * source first asks AndPermission for camera and storage access, while older versions start
     * the intent directly.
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
                dialog.dismiss();
            }
        });
        paizhao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runtime permission requests exist from API level 23; on earlier versions the
                // permissions are granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(LeafletDistributionFragment.this.context)
                            .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                            // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，然后再申请权限。
                            // 这样会非常友好，如果不需要就不用添加。
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    DateFormat df = new DateFormat();
                                    // The capture file name is built from the current time and
                                    // kept in GlobalVar.fileName_paizhao.
                                    GlobalVar.fileName_paizhao =df.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
                                    String editFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    editFilePath = editFilePath + "/msunsoft/image/";
                                    // The folder is created before the camera is asked to write
                                    // into it.
                                    Utils.CreateFolder(editFilePath);
                                    cameraFilePath = editFilePath + GlobalVar.fileName_paizhao;
                                    // A file Uri is passed as EXTRA_OUTPUT so the full-size image
                                    // is written to cameraFilePath instead of being returned in
                                    // the intent.
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // Request code 0 routes the result to the camera branch of
                                    // onActivityResult; the dialog is dismissed only once the
                                    // capture has started, so a denied permission leaves it open.
                                    startActivityForResult(cameraIntent, 0);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(LeafletDistributionFragment.this.context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    // When the user has chosen never to be asked again,
                                    // PermissionSetting offers the system settings instead of
                                    // another request.
                                    if (AndPermission.hasAlwaysDeniedPermission(LeafletDistributionFragment.this.context, permissions)) {
                                        // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                                        new PermissionSetting(LeafletDistributionFragment.this.context).showSetting(permissions);
                                    }
                                }
                            })
                            .start();
                } else {
                    // Same capture steps as the granted branch, without a permission request.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    DateFormat df = new DateFormat();
                    GlobalVar.fileName_paizhao =df.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    String editFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    editFilePath = editFilePath + "/msunsoft/image/";
                    Utils.CreateFolder(editFilePath);
                    cameraFilePath = editFilePath + GlobalVar.fileName_paizhao;
                    uri = Uri.fromFile(new File(cameraFilePath));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(cameraIntent, 0);
                    dialog.dismiss();
                }
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(LeafletDistributionFragment.this.context)
                            .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                            // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，然后再申请权限。
                            // 这样会非常友好，如果不需要就不用添加。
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
                                    Toast.makeText(LeafletDistributionFragment.this.context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    if (AndPermission.hasAlwaysDeniedPermission(LeafletDistributionFragment.this.context, permissions)) {
                                        // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                                        new PermissionSetting(LeafletDistributionFragment.this.context).showSetting(permissions);
                                    }
                                }
                            })
                            .start();
                } else {
                    // Same gallery request as the granted branch, without a permission request.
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

}
