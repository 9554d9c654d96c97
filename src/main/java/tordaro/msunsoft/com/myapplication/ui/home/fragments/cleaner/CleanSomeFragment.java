/*
 * Drives a form for ordering a partial cleaning job. The user picks a start and end date, a start
 * and end hour, an address, a head count, a day rate, a description and up to three pictures, and
 * goOrder posts them as one JSON order. The four picker methods share nowDate/endDate and
 * nowTime/endTimes, which stay 0 until chosen, and each picker recomputes the shown day or hour
 * total from its pair. Pictures flow from onClick, which sets position, through selectPictures and
 * the camera or gallery to onActivityResult, then to upLoadImage, whose replies fill the per-slot
 * upload paths and pathList. A successful order reply opens OrderPay with the returned type, id
 * and salary.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments.cleaner;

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
import com.yanzhenjie.permission.Permission;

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
 * 打扫服务-
 * 部分清洁
 */
public class CleanSomeFragment extends BaseWaiterFragment implements View.OnClickListener {
    /**
     * Start date as a millisecond timestamp; 0 means no start date yet, which onClick uses to
     * refuse opening the end date picker.
     */
    private long nowDate = 0;
    /**
     * End date timestamp; while it is 0 the start date picker accepts any date without a range
     * check.
     */
    private long endDate = 0;
    /**
     * Start hour timestamp from the time picker, including its date part; 0 until chosen, and the
     * end hour picker skips its order check while it is 0.
     */
    private long nowTime = 0;
    /**
     * End hour timestamp; 0 until chosen, and the start hour picker skips its order check while it
     * is 0.
     */
    private long endTimes = 0;
    private CustomDatePicker mDatePicker;
    private EndDatapicker mEndDatePicker;
    private Context context;
    private CustomDatePicker mTimerPicker;
    private EndDatapicker mEndTimerPicker;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_start_hour;
    private TextView tv_end_hour;
    private TextView tv_total_days;
    private TextView tv_total_hours;
    private TextView tv_work_position;
    private TextView tv_person_order;
    private EditText et_person;
    private EditText et_day_salary;
    private EditText et_work_description;
    private ImageView img_add_order_pic;
    private ImageView img_add_order_pic_second;
    private ImageView img_add_order_pic_third;
    /**
     * Address and contact details returned by the address screen under request code 222; goOrder
     * refuses to send while this is null.
     */
    private OrderInfor orderInfor;
    /**
     * Picture source dialog built by selectPictures; the cancel, camera and gallery handlers
     * dismiss it, and it cannot be closed any other way.
     */
    private AlertDialog dialog;
    /**
     * file: uri of the camera output, set just before the camera starts and shown in the slot on
     * request code 0.
     */
    public Uri uri;
    /**
     * Absolute path the camera is told to write to; request code 0 reads its size and uploads it.
     */
    public String cameraFilePath;
    /**
     * Path of the picture chosen from the gallery, resolved on request code 1; onClick also hands
     * it to selectPictures.
     */
    private String filePath = "";
    /**
     * Picture slot (0, 1 or 2) the next camera or gallery result belongs to; onClick sets it
     * before opening the dialog and upLoadImage copies it when an upload starts.
     */
    private int position = 0;
    /**
     * Server path of slot 0's last uploaded picture; empty until an upload succeeds, and used to
     * remove that entry from pathList when the slot is replaced.
     */
    private String uploadPath = "";
    private String uploadPath_second = "";
    private String uploadPath_third = "";
    private Bitmap bitmap;

    /**
     * Server paths of uploaded pictures; goOrder sends at most three of them as the order's files.
     */
    private List<String> pathList = new ArrayList<>();
    /**
     * Written on the upload's background thread with the encoded file name sent in the multipart
     * body.
     */
    String photoPath = "";

    /**
     * Looks up every form view and routes all their clicks to this fragment's onClick, so each new
     * clickable view needs both a listener here and a case there.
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
     * Sets two flags inherited from BaseWaiterFragment before the view is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoAddEditCollapsedView = true;
        mAutoAddScrollView = true;
    }

    /**
     * 选择工期日期
     */
    private void initDatePicker() {
        // The current moment is the picker's lower bound, and the fixed date string below, parsed
        // by DateFormatUtils.str2Long, is its upper bound.
        long begin = System.currentTimeMillis();
        String endstr = "2030-05-01";
        long end = DateFormatUtils.str2Long(endstr, false);
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // A start date later than the end date is rejected on screen and does not become
                // nowDate.
                if (endDate == 0 || timestamp <= endDate) {
                    nowDate = timestamp;
                }
                // With no end date yet the start date is just shown; otherwise it must not be
                // after endDate.
                if (endDate == 0) {
                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                } else if (timestamp > endDate) {
                    // Reached only when endDate is set and the chosen date is after it; the label
                    // keeps its old text.
                    Toast.makeText(context, "工期必须大于0天", Toast.LENGTH_LONG).show();
                }
                else{
                    //计算t天数
                    long day=(endDate-nowDate)/(24*60*60*1000);
                    String days=String.valueOf(day);

                    tv_start_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 "+days+" 天");
                }
            }
        }, begin, end);

        mDatePicker.setCancelable(true);
        mDatePicker.setCanShowPreciseTime(false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);

        // Opens the picker with today's date string as the shown value.
        mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * 选择工期截止日期
     */
    public void initEndDatePicker() {
        // The start date is passed as the picker's lower bound, which is why onClick requires
        // nowDate before this method is called.
        long begin = nowDate;
        String endstr = "2030-05-01";
        long end = DateFormatUtils.str2Long(endstr, false);
        mEndDatePicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {

                // Stored without comparison to nowDate, and the total is recomputed from the two
                // dates.
                endDate = timestamp;
                //计算t天数
                long day=(endDate-nowDate)/(24*60*60*1000);
                String days=String.valueOf(day);

                // A result of 0 (same day, or less than a full day apart) is shown as one day,
                // e.g. start and end both on the 5th shows "共 1 天".
                if(day==0){
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 1 天");
                }else{
                    tv_end_date.setText(DateFormatUtils.long2Str(timestamp, false));
                    tv_total_days.setText("共 "+days+" 天");
                }


            }
        }, begin, end);

        mEndDatePicker.setCancelable(true);
        mEndDatePicker.setCanShowPreciseTime(false);
        mEndDatePicker.setScrollLoop(false);
        mEndDatePicker.setCanShowAnim(false);

        mEndDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }


    /**
     * 选择开始钟点
     */
    private void initTimerPicker() {

        // Picks a full date and time between the two bound strings; the date part stays in the
        // timestamp and so counts in the hour difference.
        mTimerPicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With no end hour yet the start hour is stored and shown without any check.
                if (endTimes == 0) {
                    //2016-04-25 11:11 注意长度哦，从日期开始到小时结束

                    tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                    nowTime = timestamp;
                } else {
                    // As with the date picker, a rejected start time leaves nowTime unchanged,
                    // because it is only assigned once it is before endTimes.
                    if (endTimes > timestamp) {
                        nowTime = timestamp;
                              /*求出小时差:*/

                        long hour = (endTimes - nowTime) / (1000 * 60 * 60);
                        if (hour < 1) {

                            tv_total_hours.setText("共1小时");
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));

                        } else {
                            String cha = String.valueOf((endTimes - nowTime) / (1000 * 60 * 60));
                            tv_start_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + cha + "小时");
                        }
                    } else {
                        // Reached when the start is at or after the end; the labels and nowTime
                        // stay as they were.
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }, "2000-01-01 00:00", "2050-05-01 00:00");
        mTimerPicker.setCancelable(true);
        mTimerPicker.setCanShowPreciseTime(true);
        mTimerPicker.setScrollLoop(false);
        mTimerPicker.setCanShowAnim(false);
        // The initial value passed is today's date-only string, though this picker shows time as
        // well.
        mTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    /**
     * 结束钟点
     */
    private void initEndTimerPicker() {
        // Mirror of initTimerPicker for the end hour, using the same bounds and the same
        // whole-hour total.
        mEndTimerPicker = new EndDatapicker(context, new EndDatapicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With no start hour yet the end hour is accepted as chosen, with no order check.
                if (nowTime == 0) {
                    //2016-04-25 11:11 注意长度哦，从日期开始到小时结束

                    endTimes = timestamp;

                    tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                } else {
                    // Only an end strictly after nowTime is stored; equal or earlier times leave
                    // endTimes and the labels unchanged.
                    if (timestamp > nowTime) {
                        endTimes = timestamp;

                              /*求出小时差:*/
                        long hour = (endTimes - nowTime) / (1000 * 60 * 60);

                        // Less than a full hour apart still shows "共1小时", e.g. 40 minutes gives
                        // 2400000 / 3600000 = 0.
                        if (hour < 1) {

                            tv_total_hours.setText("共1小时");
                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                        } else {

                            String cha = String.valueOf((endTimes - nowTime) / (1000 * 60 * 60));

                            tv_end_hour.setText(DateFormatUtils.long2Str(timestamp, true).substring(10));
                            tv_total_hours.setText("共" + cha + "小时");
                        }
                    } else {
                        // The end hour label and total stay as they were.
                        Toast.makeText(context, "工时必须大于0", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }, "2000-01-01 00:00", "2050-05-01 00:00");
        mEndTimerPicker.setCancelable(true);
        mEndTimerPicker.setCanShowPreciseTime(true);
        mEndTimerPicker.setScrollLoop(false);
        mEndTimerPicker.setCanShowAnim(false);
        mEndTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
    }

    @Override
    public void onClick(View v) {
        // Routes each form view's click to the picker, screen or upload it belongs to.
        switch (v.getId()) {
            //选择开始钟点
            case R.id.tv_start_hour:
                initTimerPicker();
                break;
            //选择结束钟点
            case R.id.tv_end_hour:
                initEndTimerPicker();
                break;


            //选择开始日期
            case R.id.tv_start_date:
                initDatePicker();
                break;

            //选择截止日期
            case R.id.tv_end_date:
                // initEndDatePicker uses nowDate as both the lower bound and the base of the day
                // count, so a start date must exist first.
                if (nowDate == 0) {
                    Toast.makeText(context, "请先选择开始日期", Toast.LENGTH_LONG).show();
                } else {
                    initEndDatePicker();
                }
                break;

            //选择工作位置
            case R.id.tv_work_position:
                // Choosing an address needs a login; the chosen address comes back in
                // onActivityResult under request code 222.
                if (GlobalVar.isLogin()) {
                    Intent intent = new Intent(getContext(), GetGoodsAddressActivity.class);
                    startActivityForResult(intent,222);
                }else {
                    LoginPrompt(context);
                }
                break;

            //保存订单
            case R.id.tv_person_order:
                goOrder();
                break;

            //添加图片
            case R.id.img_add_order_pic:
                // position is set before the dialog opens so that the later result, which carries
                // no slot of its own, lands in this slot.
                if(GlobalVar.isLogin()){
                    position=0;
                    selectPictures(filePath);
                }else{
                    LoginPrompt(context);
                }
                break;
            case R.id.img_add_order_pic_second:
                if(GlobalVar.isLogin()){
                    // Second slot; onActivityResult makes it visible once slot 0 gets a picture.
                    position=1;
                    selectPictures(filePath);

                }else{
                    LoginPrompt(context);
                }
                break;
            case R.id.img_add_order_pic_third:
                if(GlobalVar.isLogin()){
                    // Third slot; made visible once slot 1 gets a picture.
                    position=2;
                    selectPictures(filePath);
                }else{
                    LoginPrompt(context);
                }
                break;
        }
    }

    /**
     *
     * @param requestCode 请求码，可以确定是哪个Activity返回的
     * @param resultCode 结果码，一般情况如果处理成功返回RESULT_OK，否则返回RESULT_CANCEL
     * @param data 意图。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is the camera started from the dialog, 1 is the gallery, 222 is the
        // address screen.
        super.onActivityResult(requestCode, resultCode, data);
        //判断是哪个返回
        switch (requestCode) {

            // 通过拍照设置图片
            case 0:
                /**
                 *  resultCode返回码在源码中有定义如果是OK处理成功，否则处理不成功或没有操作。
                 */
                if (resultCode == Activity.RESULT_OK) {

                    if (position == 0) {
                        // uri and cameraFilePath were both set when the camera was launched. The
                        // camera wrote its output to that file.
                        img_add_order_pic.setImageURI(uri);
                        //,设置图片显示内容
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1){
                        img_add_order_pic_second.setImageURI(uri);
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    }else if (position == 2){
                        img_add_order_pic_third.setImageURI(uri);
                    }

                    //储存目录
                    String bucket = "msunsoft/image";
                    //获取sd卡目录
                    File sdFile = android.os.Environment.getExternalStorageDirectory();
                    //然后命名这个文件夹
                    String filepath= sdFile.getAbsolutePath()+"/"+bucket+"/";

                    String name;

                    //为图片设置一个名字，并定义保存路径
                    DateFormat df = new DateFormat();
                    // android.text.format.DateFormat pattern with a 12-hour "hh", e.g. 3:05:09 pm
                    // on 1 March gives 20xx0301_030509.jpg; the name is used only for the shrunk
                    // copy.
                    name = df.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA))
                            + ".jpg";

                    //储存整体路径
                    String path = filepath+name;

                    try {
                        // The size is turned into a string and parsed back to a long before the
                        // compare, e.g. a 1,500,000 byte file goes up as it is, while a 3,000,000
                        // byte file is first shrunk into path.
                        File cameraFile = new File(cameraFilePath);
                        String sizes = String.valueOf(Utils.getFileSize(cameraFile));
                        Long fileSize = Long.valueOf(sizes).longValue();
                        if (fileSize < 2048576) {

                          upLoadImage(cameraFilePath,context);
                        } else {
                            path = Utils.saveBitmapToFile(new File(cameraFilePath), path);
                            if (path != null) {
                                upLoadImage(path,context);
                            }

                        }
                    } catch (Exception e) {
                        // Any failure here leaves the preview in the slot with nothing uploaded
                        // and nothing added to pathList.
                        e.printStackTrace();
                    }
                }
                break;

            //通过相册
            case 1:
                // A cancelled pick or an empty intent skips the slot entirely and keeps its old
                // picture.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //得到图片路径
                    Uri photoUri = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    // 从系统表中查询指定Uri对应的照片
                    Cursor cursor = getActivity().managedQuery(photoUri, filePathColumns, null, null, null);
                    // 获得照片的存储路径
                    int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    // The || short-circuits, so moveToFirst is only called when a column index
                    // exists; an empty cursor also yields null.
                    filePath = columnIndex == -1 || !cursor.moveToFirst() ? null : cursor.getString(columnIndex);
                    // When there is no cursor or DATA column, or it gives no path, the file path is
                    // resolved from the uri through BitmapUtil.getPath instead.
                    if (filePath == null) {
                        filePath = BitmapUtil.getPath(context, photoUri);
                    }

                    //储存目录
                    String bucket = "msunsoft/image";
                    //获取sd卡目录
                    File sdFile = android.os.Environment.getExternalStorageDirectory();
                    //然后命名这个文件夹
                    String filepath = sdFile.getAbsolutePath() + "/" + bucket + "/";
                    String name;
                    //为图片设置一个名字，并定义保存路径
                    DateFormat df = new DateFormat();
                    name = df.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA))
                            + ".jpg";
                    //储存整体路径
                    String path = filepath + name;


                    // The preview is built from the resolved file path, not the returned uri,
                    // before any upload begins.
                    if (position == 0) {
                        img_add_order_pic.setImageURI(Uri.fromFile(new File(filePath)));
                        //,设置图片显示内容
                        img_add_order_pic_second.setVisibility(View.VISIBLE);
                    } else if (position == 1){
                        img_add_order_pic_second.setImageURI(Uri.fromFile(new File(filePath)));
                        img_add_order_pic_third.setVisibility(View.VISIBLE);
                    }else if (position == 2){
                        img_add_order_pic_third.setImageURI(Uri.fromFile(new File(filePath)));
                    }

                    // Any failure in the size check, shrinking or upload start is printed and
                    // leaves the preview in place.
                    try {
                        //压缩图片所用----需要传path即可与上面路劲一致，文件夹没有需要创建
                        File file = new File(filePath);
                        String sizes = String.valueOf(Utils.getFileSize(file));
                        Long fileSize = Long.valueOf(sizes).longValue();

                        // Same size rule as the camera branch: files under 2048576 bytes are sent
                        // as they are; larger files are first written to path.
                        if (fileSize < 2048576) {

                            upLoadImage(filePath,context);
                        } else {
                            path = Utils.saveBitmapToFile(new File(filePath), path);

                            if (path != null) {
                                upLoadImage(path,context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            //收货地址
            case 222:
                // Only a confirmed result with data replaces the address; the returned object must
                // be Serializable under the "orderInfo" key.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    orderInfor = (OrderInfor) data.getSerializableExtra("orderInfo");
                    tv_work_position.setText(orderInfor.getAddress());
                    // Turns the address label black once it holds a real address.
                    tv_work_position.setTextColor(getResources().getColor(R.color.black));

                }
                break;
            default:
                break;
        }
    }
    //下单
    public void goOrder() {
        // Checks the required inputs, builds the JSON order body and posts it with the login
        // token.
        String url = GlobalVar.httpUrl + "order/orderCleanup/add";


        // Checks run in this order (address, end date text, head count, day rate), and the first
        // one that fails shows its message and returns.
        if (orderInfor == null) {
                Toast.makeText(getContext(), "请添加地址", Toast.LENGTH_LONG).show();
            return;
        }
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



        //创建一个jsonObject对象
        JSONObject params = new JSONObject();
        JSONArray jsonArray = new JSONArray();


        //填充数据
        if (orderInfor != null) {
            try {
                params.put("province", orderInfor.getProvince());
                params.put("city", orderInfor.getCity());
                params.put("area", orderInfor.getArea());
                params.put("address", orderInfor.getAddress());
                params.put("house", orderInfor.getHouse());
                params.put("longitude", orderInfor.getLongitude());
                params.put("latitude", orderInfor.getLatitude());
                params.put("linkman", orderInfor.getLinkman());
                params.put("sex", orderInfor.getSex());
                params.put("phone", orderInfor.getPhone());

                // The order type is fixed for this screen.
                params.put("orderType", "CLEANUP_CLEAN");
                // Dates go out as the label text shown by the date pickers.
                params.put("workBegin", tv_start_date.getText().toString());
                //工作结束时间
                params.put("workEnd", tv_end_date.getText().toString());
                // The hour labels hold the text after index 10 of long2Str, so a label of " 11:11"
                // is sent as " 11:11:00", leading space included.
                params.put("oneDayBegin", tv_start_hour.getText().toString() + ":00");
                params.put("oneDayEnd", tv_end_hour.getText().toString() + ":00");
                // parseInt or parseDouble can throw NumberFormatException, handled below by
                // showing a message and not sending the order.
                params.put("numberOfPeople", Integer.parseInt(et_person.getText().toString()));
                //日薪
                params.put("salary", Double.parseDouble(et_day_salary.getText().toString()));
                //订单描述
                params.put("describeText", et_work_description.getText().toString());
                /**
                 * 预埋图片
                 */
                for(int i=0;i<pathList.size();i++){
                    JSONObject fileJson = new JSONObject();
                    if (i < 3) {

                        try {
                            fileJson.put("fileUrl", pathList.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(fileJson);
                    }
                }
                params.put("files",jsonArray);


            } catch (JSONException e) {
                // A JSONException only prints; the request below is still sent with whatever
                // fields were put before it.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // e.g. a lone "." as the salary
                Toast.makeText(getContext(), "请输入日薪", Toast.LENGTH_LONG).show();
                return;
            }
            // Logs the request body at error level under the "errors" tag.
            Log.e("errors",params.toString());
        }


        // Sends the order body through Utils.postTokenResult; only onSuccess does anything with
        // the answer.
        Utils.postTokenResult(context, url, params.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The user may have left the form before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // "data" is read as a string and parsed as a JSON object before "success" is
                // checked, so a reply whose data is not an object ends in the catch with no screen
                // change.
                if(result!=null){
                    Log.e("errors", result);
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(result);
                        JSONObject jobData = new JSONObject(jobj.getString("data"));
                        if (jobj.getBoolean("success")) {
                            //支付
                            Intent intent = new Intent(getContext(), OrderPay.class);
                            String orderType = jobData.getString("orderType");
                            String orderId = jobData.getString("id");
                            // The salary is sent as the text of a double, e.g. 150 becomes
                            // "150.0".
                            String orderPrice = String.valueOf(jobData.getDouble("salary"));
                            intent.putExtra("orderType", orderType);
                            intent.putExtra("id", orderId);
                            intent.putExtra("salary", orderPrice);
                            // Payment screen gets the server's order type, id and salary as string
                            // extras.
                            getContext().startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Failures, progress, cancel and start are ignored, so a failed order shows nothing to
            // the user.
            @Override
            public void onFailure(HttpException t, String strMsg) {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onStart() {

            }
        });
    }
    /**
     * Uploads one picture file as multipart form data on a background thread and, on the main
     * thread, records the server path for the slot captured at start.
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath, final Context context) {
        // The slot the picture was picked for, kept until its upload ends.
        final int slot = position;

        // Each call makes its own cached thread pool to run this task.
        new AsyncTask<String, Integer, String>() {//定义一个AsyncTask，第一个参数String，即传入的参数类型，第二个参数Integer，任务执行中返回参数类型，第三个参数为String，doInBackground返回值为String

            //执行前的准备
            @Override
            protected void onPreExecute() {

            }

            //执行过程中的事情
            @Override
            protected String doInBackground(String... params0) {
                //将文件路径截取到文件名
                String[] data = filePath.split("/");
                String response = null;
                int l = data.length;
                String newName;
                try {
                    URL url = new URL(GlobalVar.httpUrl + "common/upload");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // The token type and access token are joined as they are, with no separator
                    // added here.
                    conn.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);

                    // Fixed multipart boundary used in the Content-Type header and in each
                    // boundary line below.
                    String BOUNDARY = "*****";

                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

                    DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                    String uuid = UUID.randomUUID().toString();

                    // UUID.randomUUID().toString() is a 36-character string, so the name taken is
                    // the uuid, an underscore and the file name, URL-encoded, e.g. "<uuid>_a.jpg".
                    if(!("".equals(uuid))&&uuid!=null){
                        newName=Utils.URLEncodingString(uuid+"_"+data[l-1]);
                    }else{
                        newName=Utils.URLEncodingString(data[l-1]);
                    }
                    photoPath = newName;

                    // Body layout: "--*****", the Content-Disposition line for field "file", a
                    // blank line, the file bytes, CRLF, and "--*****--" to close.
                    outputStream.writeBytes("--" + BOUNDARY + "\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";" + "filename=\"" + newName + "\"\r\n");
                    outputStream.writeBytes("\r\n");

                    long total = new File(filePath).length();

                    FileInputStream fileInputStream = new FileInputStream(filePath);

                    byte[] buffer = new byte[1024];
                    int loads = -1;
                    long load = 0;
                    // Copies the file in 1024 byte chunks.
                    while ((loads = fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, loads);
                        load = load + loads;
                        if (total > 0) {
                            // Percent sent so far, e.g. 512 of 2048 bytes gives 25; a full 100 is
                            // lowered to 99, and onProgressUpdate does nothing with it.
                            int progressLoad = (int) (((float) load / total) * 100);
                            if (progressLoad == 100) {
                                progressLoad = 99;
                            }
                            publishProgress(progressLoad);
                        }
                    }
                    outputStream.writeBytes("\r\n");

                    outputStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");
                    fileInputStream.close();

                    outputStream.flush();
                    // The request is sent and the reply read here.
                    InputStream is = conn.getInputStream();//调用getInputStream()函数时才把数据传过去

                    int ch;
                    StringBuffer b = new StringBuffer();

                    while ((ch = is.read()) != -1) {
                        // Each reply byte becomes one char, so the reply is not decoded as UTF-8.
                        b.append((char) ch);
                    }//存返回的值，前提是post的getnout（）不关闭，不然get不到数据
                    response = b.toString();
                    // The output stream is closed only after the reply is read, and only when no
                    // step threw.
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Stays null when any step throws, and onPostExecute then records nothing for the
                // slot and says the upload failed.
                return response;
            }

            //执行中的事情
            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            //执行后的事情
            @Override
            protected void onPostExecute(String str) {

                // On success the server reply is read as JSON. Its "data" string is kept as the
                // slot's server path and also goes into pathList, in place of the slot's earlier
                // picture; a failed upload is told and empties the slot.
                pathList.remove(slot == 0 ? uploadPath : slot == 1 ? uploadPath_second : uploadPath_third);
                // Also reached when the reply is not JSON or "success" is false, both of which
                // fall through to the failure message.
                if (str != null) {

                    JSONObject job;
                    try {
                        job = new JSONObject(str);

                        if (job.getBoolean("success")) {
                            if (job.getBoolean("success")) {
                                // The slot is the one the upload started for, even if another
                                // picture slot was tapped while it was still running.
                                if (slot == 0) {
                                    uploadPath = job.getString("data");
                                    // Every successful upload is inserted at index 0, so pathList
                                    // holds server paths newest first, not in slot order.
                                    pathList.add(0, uploadPath);
                                }else  if (slot == 1) {
                                    uploadPath_second = job.getString("data");
                                    pathList.add(0, uploadPath_second);
                                }else  if (slot == 2) {
                                    uploadPath_third = job.getString("data");
                                    pathList.add(0, uploadPath_third);
                                }
                                return;
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                // Reached on a null reply, a parse error, "success" false or a missing "data"; the
                // slot's preview is cleared to match the empty slot.
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                (slot == 0 ? img_add_order_pic : slot == 1 ? img_add_order_pic_second : img_add_order_pic_third).setImageDrawable(null);

            }

        }.executeOnExecutor(Executors.newCachedThreadPool());//executeOnExecutor 开启多线程

    }

    /**
     * Holds the last path handed to selectPictures.
     */
    private String filePaths = "";

    @JavascriptInterface
    public void selectPictures(String path) {
        filePaths = path;
        // The dialog cannot be dismissed by back or outside touch, so it closes only through its
        // own buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createAddAnnexView());
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the dialog body with cancel, camera and gallery buttons; the camera and gallery
     * buttons dismiss the dialog only once their activity is started.
     */
    private View createAddAnnexView() {
        View view = View.inflate(context, R.layout.item_add_annex, null);
        TextView title = view.findViewById(R.id.title);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView paizhao = view.findViewById(R.id.paizhao);
        TextView xiangce = view.findViewById(R.id.xiangce);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 camera and storage are asked for at run time through
                // AndPermission; older versions go straight to the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(context)
                            .permission(Permission.CAMERA,Permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // Logs to standard output when permission is granted.
                                    System.out.println("---------有权限了");
                                    Intent camera_intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    //为图片设置一个名字，并定义保存路径
                                    DateFormat df = new DateFormat();
                                    // The file name is kept in GlobalVar and in cameraFilePath.
                                    // The camera writes the full-size picture to that path through
                                    // EXTRA_OUTPUT, and the result handler reads it from
                                    // cameraFilePath.
                                    GlobalVar.fileName_paizhao = df.format("yyyyMMdd_hhmmss",
                                            Calendar.getInstance(Locale.CHINA))
                                            + ".jpg";
                                    // 文件存放的路径
                                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                                    // The folder is made before the camera starts so the camera
                                    // has somewhere to write its file.
                                    Utils.CreateFolder(dir);

                                    cameraFilePath = dir + GlobalVar.fileName_paizhao;
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            uri);
                                    // Request code 0 is handled by the camera case in
                                    // onActivityResult, which reads uri and cameraFilePath set
                                    // just above.
                                    startActivityForResult(camera_intent, 0);// 拍照后，返回拍照结果
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                                    // After a permanent denial the user is sent to the permission
                                    // settings, since asking again would not show the system
                                    // prompt.
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        //清除了权限的后续操作
                                        PermissionSetting setting = new PermissionSetting(context);
                                        setting.showSetting(permissions);
                                    }
                                }
                            })
                            .start();
                }else{
                    // Same camera launch as the granted branch, for versions with install-time
                    // permissions.
                    Intent camera_intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    //为图片设置一个名字，并定义保存路径
                    DateFormat df = new DateFormat();
                    GlobalVar.fileName_paizhao = df.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA))
                            + ".jpg";
                    // 文件存放的路径
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                    Utils.CreateFolder(dir);

                    cameraFilePath = dir + GlobalVar.fileName_paizhao;
                    uri = Uri.fromFile(new File(cameraFilePath));
                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            uri);
                    startActivityForResult(camera_intent, 0);// 拍照后，返回拍照结果
                    dialog.dismiss();
                }

            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The gallery asks for the same camera and storage permissions as the camera
                    // button.
                    AndPermission.with(context)
                            .permission(Permission.CAMERA,Permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    // Lets the user pick any openable image; the result comes back
                                    // under request code 1.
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
                                        //清除了权限的后续操作
                                        PermissionSetting setting = new PermissionSetting(context);
                                        setting.showSetting(permissions);
                                    }
                                }
                            })
                            .start();
                }else{
                    // Same gallery launch as the granted branch, without a run-time permission
                    // request.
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
