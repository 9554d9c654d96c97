/*
 * Lets the user file a complaint about an order with a written question and up to three pictures,
 * then posts it to the server. The order id comes from the intent extra "id", and the contact name
 * and phone come from GlobalVar. Tapping a picture slot stores its index in position and opens a
 * chooser dialog. The camera (request 0) or gallery (request 1) result is previewed in that slot,
 * shrunk if large, and sent by upLoadImage on a background task. Each server path returned
 * replaces the slot's earlier entry in pathList, and submitApplication sends the form and pathList
 * as JSON.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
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
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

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
 * 订单投诉申请页面
 */
public class OrderComplaintActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order number, contact name and contact phone labels; submitApplication sends their displayed
     * text as orderId, person and phone.
     */
    private TextView tv_order_number, tv_contact, tv_contact_number;
    private TextView tv_submit_application;
    private Context context;
    private ImageView iv_back;
    private EditText et_question;
    /**
     * Picture source chooser from the latest selectPictures call; the chooser's buttons dismiss
     * whichever dialog this field holds when they are tapped.
     */
    private AlertDialog dialog;
    private ImageView img_add_pic;
    /**
     * File URI of cameraFilePath, set just before the camera is launched and used only to preview
     * the captured picture.
     */
    private Uri uri;
    /**
     * Absolute path the camera is asked to write to, under the msunsoft/image folder of external
     * storage.
     */
    private String cameraFilePath;
    /**
     * Path of the last gallery pick, or null after a pick whose file could not be found.
     */
    private String filePath = "";
    /**
     * Slot last tapped (0, 1 or 2); onActivityResult reads it to choose the preview, and
     * upLoadImage copies it when the upload starts.
     */
    private int position = 0;
    /**
     * Server path returned for each slot, "" until an upload for that slot succeeds; used to take
     * the slot's old entry out of pathList.
     */
    private String uploadPath = "", uploadPath_second = "", uploadPath_third = "";
    /**
     * Second and third slots; onActivityResult makes each one visible once a picture fills the
     * slot before it.
     */
    private ImageView img_add_pic_second, img_add_pic_third;
    /**
     * Server paths sent with the complaint, newest first, holding at most one path per slot.
     */
    private List<String> pathList = new ArrayList<>();
    /**
     * Written on the upload thread with the encoded file name of the last upload.
     */
    String photoPath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complaint);
        // Kept for the dialogs, toasts, upload and submit calls made after onCreate.
        context = this;
        pathList.clear();
        init();
    }

    public void init() {
        tv_order_number = findViewById(R.id.tv_order_number);
        // A missing "id" extra leaves the label empty, so an empty orderId is sent.
        tv_order_number.setText(this.getIntent().getStringExtra("id"));
        tv_contact = findViewById(R.id.tv_contact);
        tv_contact_number = findViewById(R.id.tv_contact_number);
        // Filled from GlobalVar and sent back unchanged.
        tv_contact.setText(GlobalVar.idcardName);
        tv_contact_number.setText(GlobalVar.User_phone);
        tv_submit_application = findViewById(R.id.tv_submit_application);
        et_question = findViewById(R.id.et_question);
        iv_back = findViewById(R.id.iv_back);
        img_add_pic = findViewById(R.id.img_add_pic);
        tv_submit_application.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        img_add_pic.setOnClickListener(this);
        img_add_pic_second = findViewById(R.id.img_add_pic_second);
        img_add_pic_second.setOnClickListener(this);
        img_add_pic_third = findViewById(R.id.img_add_pic_third);
        img_add_pic_third.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each add-picture case sets position before opening the chooser, so the later result
        // knows which slot it belongs to.
        switch (view.getId()) {
            case R.id.iv_back:
                OrderComplaintActivity.this.finish();
                break;
            case R.id.tv_submit_application:
                submitApplication();
                break;
            case R.id.img_add_pic:
                position = 0;
                // The field is passed back in, so selectPictures leaves filePath as it was.
                selectPictures(filePath);
                break;
            case R.id.img_add_pic_second:
                position = 1;
                selectPictures(filePath);
                break;
            case R.id.img_add_pic_third:
                position = 2;
                selectPictures(filePath);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery pick and 0 is the camera capture. These must match the
        // codes passed to startActivityForResult in createAddAnnexView. A cancelled pick or capture
        // returns a result other than RESULT_OK and does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String[] proj = {MediaStore.Images.Media.DATA};

            // 好像是android多媒体数据库的封装接口
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
            // 按我个人理解 这个是获得用户选择的图片的索引值 (-1 when there is no cursor or no DATA column,
            // as with cloud and document providers)
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界; 最后根据索引值获取图片路径
            filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            // The DATA column can come back null or missing for some content URIs, so the path is
            // looked up again through BitmapUtil. A picture with no local file is not attached.
            if (filePath == null) {
                filePath = BitmapUtil.getPath(context, data.getData());
            }
            if (filePath == null) {
                Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                return;
            }
            // Target for a shrunken copy, under external storage msunsoft/image and named from the
            // current time, for example "20240101_093015.jpg" in the yyyyMMdd_hhmmss pattern.
            String photo_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            DateFormat df = new DateFormat();
            String newpath = photo_path + "/msunsoft/image/" + df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // The picked file is previewed before upload, so it shows even if the upload later
            // fails.
            if (position == 0) {
                img_add_pic.setImageURI(Uri.fromFile(new File(filePath)));
                img_add_pic_second.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                img_add_pic_second.setImageURI(Uri.fromFile(new File(filePath)));
                img_add_pic_third.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                img_add_pic_third.setImageURI(Uri.fromFile(new File(filePath)));
            }
            try {
                // Files under 2048576 bytes are sent as they are, so a 1,500,000-byte picture goes
                // straight up. A 3,000,000-byte one is first written to newpath by
                // Utils.saveBitmapToFile. If that returns null, nothing is uploaded and the
                // preview stays.
                Long length = Long.valueOf(Utils.getFileSize(new File(filePath)));
                if (length < 2048576L) {
                    upLoadImage(filePath, context);
                } else {
                    File tempFile = new File(filePath);
                    // This local filePath hides the field of the same name, so the field keeps the
                    // picked path itself.
                    String filePath = Utils.saveBitmapToFile(tempFile, newpath);
                    if (filePath != null) {
                        upLoadImage(filePath, context);
                    }
                }
            } catch (Exception e) {
                // Any error here is only logged; the slot keeps its preview but gets no server
                // path.
                e.printStackTrace();
            }

        } else if (requestCode == 0 && resultCode == RESULT_OK) {
            // The camera writes to cameraFilePath through EXTRA_OUTPUT, so data is not read here.
            // The preview uses the uri field and the upload uses cameraFilePath, both set before
            // the camera was launched.
            if (position == 0) {
                img_add_pic.setImageURI(uri);
                img_add_pic_second.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                img_add_pic_second.setImageURI(uri);
                img_add_pic_third.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                img_add_pic_third.setImageURI(uri);
            }
            // Same shrink target and size rule as the gallery branch, applied to the camera file.
            String photo_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            DateFormat df = new DateFormat();
            String newpath = photo_path + "/msunsoft/image/" + df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            try {
                // Throws if the camera did not write cameraFilePath; the catch below then logs it,
                // and nothing is uploaded.
                Long length = Long.valueOf(Utils.getFileSize(new File(cameraFilePath)));
                if (length < 2048576L) {
                    upLoadImage(cameraFilePath, context);
                } else {
                    File tempFile = new File(cameraFilePath);
                    String filePath = Utils.saveBitmapToFile(tempFile, newpath);
                    if (filePath != null) {
                        upLoadImage(filePath, context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called from onClick with the current filePath. A new chooser is built on each call; it
     * cannot be closed by back or an outside touch, only by its cancel button or by choosing a
     * source.
     */
    @JavascriptInterface
    public void selectPictures(String path) {
        this.filePath = path;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(this.createAddAnnexView());
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 上传照片的popwindow布局
    private View createAddAnnexView() {
        // Builds the chooser: cancel only closes it, paizhao starts the camera, and xiangce opens
        // the gallery. Each source sets up its intent and request code to match onActivityResult.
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
                // From API 23 the camera and storage permissions are asked for at run time through
                // AndPermission; below that the camera is launched directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    AndPermission.with(context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    DateFormat df = new DateFormat();
                                    // The timestamped file name is also stored in
                                    // GlobalVar.fileName_paizhao.
                                    GlobalVar.fileName_paizhao = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                                    String photo_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                                    // The folder is created first so the camera has a directory to
                                    // write cameraFilePath into.
                                    Utils.CreateFolder(photo_path);
                                    cameraFilePath = photo_path + GlobalVar.fileName_paizhao;
                                    uri = Uri.fromFile(new File(cameraFilePath));
                                    // Asking for a fixed output file is why the camera result
                                    // branch can read cameraFilePath instead of the returned
                                    // intent.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // 根据用户点击popwindow中的按钮调用哪个Activity在onActivityResult()中会有不同
                                    startActivityForResult(cameraIntent, 0);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // On denial the user is told, and if a permission is set to
                                    // always deny, the system settings page is offered instead.
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();

                                    //  判断是否有某些权限被用户设置了“始终拒绝”,如果是，则弹出设置界面。
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions))
                                        new PermissionSetting(context).showSetting(permissions);
                                }
                            }).start();
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    DateFormat df = new DateFormat();
                    GlobalVar.fileName_paizhao = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    String photo_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/";
                    Utils.CreateFolder(photo_path);
                    cameraFilePath = photo_path + GlobalVar.fileName_paizhao;
                    uri = Uri.fromFile(new File(cameraFilePath));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // 根据用户点击popwindow中的按钮调用哪个Activity在onActivityResult()中会有不同
                    startActivityForResult(cameraIntent, 0);
                    dialog.dismiss();
                }

            }
        });

        xiangce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // The gallery asks for the same camera and storage permissions as the camera
                    // button.
                    AndPermission.with(context)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new DefaultRationale())
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------有权限了");
                                    // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choice
                                    // to images that can be opened as a stream.
                                    Intent xiangceIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    xiangceIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                    // image/* 显示手机上的所有图片  也可以只显示jpg
                                    xiangceIntent.setType("image/*");
                                    // 根据用户点击popwindow中的按钮调用哪个Activity在onActivityResult()中会有不同
                                    OrderComplaintActivity.this.startActivityForResult(xiangceIntent, 1);
                                    dialog.dismiss();
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    System.out.println("---------没有权限");
                                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();

                                    //  判断是否有某些权限被用户设置了“始终拒绝”,如果是，则弹出设置界面。
                                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions))
                                        new PermissionSetting(context).showSetting(permissions);
                                }
                            }).start();
                } else {
                    Intent xiangceIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    xiangceIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // image/* 显示手机上的所有图片  也可以只显示jpg
                    xiangceIntent.setType("image/*");
                    // 根据用户点击popwindow中的按钮调用哪个Activity在onActivityResult()中会有不同
                    OrderComplaintActivity.this.startActivityForResult(xiangceIntent, 1);
                    dialog.dismiss();
                }
            }
        });

        return view;
    }

    /**
     * Sends one file as a multipart/form-data POST to common/upload. Then, on the main thread, it
     * records the returned server path for the slot that was current when the upload began.
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath, final Context context) {
        final String httpUrl = GlobalVar.httpUrl + "common/upload";
        // The slot the picture was picked for, kept for the answer.
        final int slot = position;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {//任务启动，这里不做处理
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // The original file name is the text after the last '/', for example "IMG_1.jpg"
                // from "/sdcard/DCIM/IMG_1.jpg".
                String[] FilePaths = filePath.split("/");
                String fileNameInit = FilePaths[FilePaths.length - 1];
                String result = null;
                // The body is "--" + boundary, a Content-Disposition line for field "file", a
                // blank line, the file bytes, a CRLF, and a closing "--" + boundary + "--" line,
                // with no part Content-Type.
                String BOUNDARY = "*****";
                String PREFIX = "--";
                String LINE_END = "\r\n";
                try {
                    URL url = new URL(httpUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // The header value is token_type and access_token joined with nothing between
                    // them, so any space must already be part of token_type.
                    conn.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);

                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    // The name sent is the URL-encoded "uuid_originalName", so two uploads of the
                    // same file get different names on the server.
                    String uuid = UUID.randomUUID().toString();
                    String fileName;
                    if(!"".equals(uuid)&&uuid!=null){
                        fileName=Utils.URLEncodingString(uuid+"_"+fileNameInit);

                    }else {
                        fileName=Utils.URLEncodingString(fileNameInit);
                    }
                    photoPath=fileName;
                    dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
                    dos.writeBytes("Content-Disposition: form-data; name=\"file\";" +
                            "filename=\"" + fileName + "\"" + LINE_END);

                    dos.writeBytes(LINE_END);

                    // Progress is only computed when the file length is known and above zero,
                    // which avoids dividing by zero. Halfway through a 512,000-byte file it is 50,
                    // and 100 is reported as 99.
                    long totalSize = new File(filePath).length();

                    FileInputStream fis = new FileInputStream(filePath);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int soFarBytes = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, len);
                        soFarBytes += len;
                        if (totalSize > 0) {
                            int progress = (int) (((float) soFarBytes / totalSize) * 100);
                            progress = progress == 100 ? 99 : progress;
                            publishProgress(progress);//调用publishProgress()将会执行onProgressUpdate()回调方法
                        }
                    }
                    dos.writeBytes(LINE_END);
                    dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);

                    fis.close();
                    dos.flush();

                    // Reading the response is what completes the request. An HTTP error status or
                    // network failure throws here and leaves result null. The body is read one
                    // byte at a time, each byte taken as a char.
                    InputStream is = conn.getInputStream();
                    StringBuffer b = new StringBuffer();
                    int ss;
                    while ((ss = is.read()) != -1) {
                        b.append((char) ss);
                    }

                    result = b.toString();

                    dos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }


            // Runs on the main thread. A reply such as {"success":true,"data":"path"} stores the
            // path for the slot. A null reply, a false success, or a reply that cannot be parsed
            // falls through to the failure handling below.
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        boolean success = jObject.getBoolean("success");
                        if (success) {

                            // The slot field that gets the returned path is the one the picture
                            // was picked for, even when another slot was tapped since.
                            if (slot == 0) {
                                // Each successful upload is put at the front of pathList, so the
                                // list runs newest first. Replacing a slot's picture takes the
                                // slot's old path out first. For example, uploading A, B, C and
                                // then D into A's slot gives [D, C, B].
                                pathList.remove(uploadPath);
                                uploadPath = jObject.getString("data");
                                pathList.add(0,uploadPath);
                            } else if (slot == 1) {
                                pathList.remove(uploadPath_second);
                                uploadPath_second = jObject.getString("data");
                                pathList.add(0,uploadPath_second);
                            } else if (slot == 2) {
                                pathList.remove(uploadPath_third);
                                uploadPath_third = jObject.getString("data");
                                pathList.add(0,uploadPath_third);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The picture was not attached: the user is told and the slot shows empty again,
                // with its earlier picture no longer sent.
                Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                // The slot's old path is removed from pathList, but the slot's path field keeps
                // its value.
                pathList.remove(slot == 0 ? uploadPath : slot == 1 ? uploadPath_second : uploadPath_third);
                (slot == 0 ? img_add_pic : slot == 1 ? img_add_pic_second : img_add_pic_third).setImageDrawable(null);
            }

            //进度回调，这里不做处理
            protected void onProgressUpdate(Integer... progress) {

            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Builds the complaint JSON from the labels, the question text and pathList and posts it with
     * the user's token. Empty fields are sent as they are, without any check.
     */
    public void submitApplication() {
        String url = GlobalVar.httpUrl + "order/orderComplaint/add";
        JSONArray jsonArray=new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", tv_order_number.getText().toString());
            jsonObject.put("contentText", et_question.getText().toString());
            jsonObject.put("person", tv_contact.getText().toString());
            jsonObject.put("phone", tv_contact_number.getText().toString());
            // Only the first three entries are sent; pathList holds at most one path per slot,
            // newest first, so that is all of them. If pathList is empty, "files" is sent as an
            // empty array.
            for (int j=0;j<pathList.size();j++){
                JSONObject file=new JSONObject();
                if (j<3) {
                    file.put("fileUrl",pathList.get(j));
                    jsonArray.put(file);
                }
            }
            jsonObject.put("files", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both a true and a false "success" close the page after a toast. A null result,
        // unparsable JSON, or a call to onFailure leaves the page open with no message.
        Utils.postTokenResult(context, url, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
                            OrderComplaintActivity.this.finish();
                        } else {
                            Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
                            OrderComplaintActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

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
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
}
