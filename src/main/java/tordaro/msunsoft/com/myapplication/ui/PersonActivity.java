/*
 * Collects an identity check: the user picks a front photo (idCard 0) and a back photo (idCard 1)
 * from the gallery. Each picked image, compressed first when large, is uploaded as a multipart
 * POST to common/upload by a background task that shows a progress dialog. The server path in the
 * reply is stored in webPath_card0 or webPath_card1 and the image is displayed. The commit button
 * posts the name, the number and both stored paths as JSON to common/verify/card. idCard is set
 * when a side is tapped and read only when an upload finishes.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.BitmapUtil;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */

public class PersonActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout Rl_card_positive, Rl_card_msunsoft;
    private Button btn_commit;
    private ImageView iv_idcard_front, iv_idcard_back;
    private LinearLayout lly_idcard_front, lly_idcard_back;
    private EditText et_name, et_number;
    /**
     * Set in onActivityResult from the picked content URI, either from the media DATA column or
     * from BitmapUtil.getPath.
     */
    private String path;//本地图片路径
    /**
     * Server path of the uploaded front image. An empty string means no upload has succeeded yet,
     * and gotoAuditing refuses to submit in that case; webPath_card1 works the same way for the
     * back.
     */
    private String webPath_card0 = "";
    private String webPath_card1 = "";
    /**
     * Read in onPostExecute when the reply arrives, so its value at that moment decides which side
     * receives the result.
     */
    public int idCard = 0;//0:正面,1:反面
    private Bitmap bitmap;
    private Context context;
    /**
     * Holds the dialog of the latest upload; onPreExecute replaces it and onPostExecute dismisses
     * it.
     */
    AlertDialog ad;
    /**
     * Bound in onPreExecute from the inflated dialog layout, so onProgressUpdate relies on
     * onPreExecute having run first.
     */
    ProgressBar mProgress = null;
    boolean isCancel = false;
    /**
     * Set to the encoded upload filename in doInBackground, on the worker thread.
     */
    String photoPath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_auth);
        context = this;
        init();
    }

    public void init() {
        Rl_card_positive = findViewById(R.id.Rl_card_positive);
        Rl_card_positive.setOnClickListener(this);
        iv_idcard_front = findViewById(R.id.iv_idcard_front);
        Rl_card_msunsoft = findViewById(R.id.Rl_card_msunsoft);
        Rl_card_msunsoft.setOnClickListener(this);
        iv_idcard_back = findViewById(R.id.iv_idcard_back);
        lly_idcard_front = findViewById(R.id.lly_idcard_front);
        lly_idcard_back = findViewById(R.id.lly_idcard_back);
        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        et_name = findViewById(R.id.et_name);
        et_number = findViewById(R.id.et_number);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the one gotoPhoto uses, with RESULT_OK is handled. A cancelled pick
        // falls through to super only.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
            // If the cursor is null or lacks the column, the index is -1. The check that follows
            // then short-circuits before moveToFirst, so the path becomes null instead of the
            // cursor being used; an empty cursor also gives null.
            int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = actual_image_column_index == -1 || !actualimagecursor.moveToFirst() ? null : actualimagecursor.getString(actual_image_column_index);
            // The cursor or its DATA column can be missing, or null, for some content providers,
            // so the path is then resolved through BitmapUtil.getPath.
            if (path == null) {
                path = BitmapUtil.getPath(context, data.getData()); //获取图片真实路径
            }
            // targetPath is used only when compression is needed. The file goes under
            // msunsoft/image on external storage, named from the pattern yyyyMMdd_hhmmss plus
            // ".jpg".
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            DateFormat d = new DateFormat();
            String fileName = d.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            String targetPath = dir + "/msunsoft/image/" + fileName;
            try {

                // Any exception in this block, such as a path that could not be resolved, is
                // printed, and no upload starts.
                Long fileSize = Utils.getFileSize(new File(path));
                // Files under 2048576 bytes are uploaded unchanged. Larger ones are compressed
                // into targetPath, and nothing is uploaded if compression returns null.
                if (fileSize < 2048576L) {
                    upLoadImage(path, context);
                } else { //图片过大时压缩，并返回压缩以后的图片路径
                    String compressedPath = Utils.saveBitmapToFile(new File(path), targetPath);
                    if (compressedPath != null) {
                        upLoadImage(compressedPath, context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called for every result, whether handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Rl_card_positive:
                // Set before the picker opens so the later upload knows which side it fills.
                idCard = 0;
                gotoPhoto();
                break;
            case R.id.Rl_card_msunsoft:
                idCard = 1;
                gotoPhoto();
                break;
            case R.id.btn_commit:
                gotoAuditing();
                break;
        }
    }

    //打开选择本地照片
    public void gotoPhoto() {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        getAlbum.setType("image/*");
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(getAlbum, 1);
    }

    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath, final Context context) {
        // Each call builds a new task on a new cached thread pool, so several uploads can run at
        // once while sharing ad, mProgress, photoPath and idCard.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("正在上传");
                View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
                mProgress = view.findViewById(R.id.update_progress);
                builder.setView(view);
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 设置取消状态
                        isCancel = true;
                        // A cancelled task skips onPostExecute, so its result is not stored.
                        cancel(true);
                        Toast.makeText(context, "已停止上传", Toast.LENGTH_SHORT).show();

                    }
                });
                ad = builder.create();
                // With back and outside touches disabled, the only way to close the dialog before
                // the upload ends is the cancel button.
                ad.setCancelable(false);
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                String filename = null;
                try {
                    // The last segment after '/' is the local file name and becomes part of the
                    // uploaded filename.
                    String[] strs = filePath.split("/");
                    int lensize = strs.length;
                    URL url = new URL(GlobalVar.httpUrl + "common/upload");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);  //允许输入流、输出流
                    con.setUseCaches(false);  //不允许使用缓存
                    con.setRequestMethod("POST");      //请求方式
                    con.setRequestProperty("Connection", "Keep-Alive");  //保持长连
                    con.setRequestProperty("Charset", "UTF-8");
                    // The header is token_type joined directly with access_token. If
                    // MyWalletActivity has cleared the token after a 401, only token_type is sent.
                    con.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);
                    // The boundary "*****" must match the opening and closing delimiter lines
                    // written below; changing one means changing all three.
                    con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "*****");
                    DataOutputStream dataoutputstream = new DataOutputStream(con.getOutputStream());

                    String uuid = UUID.randomUUID().toString();
                    if (!"".equals(uuid) && uuid != null) {
                        // The filename is the URL-encoded "uuid_name"; for example, a picked
                        // "a.jpg" becomes the encoded form of a random UUID followed by "_a.jpg".
                        filename = Utils.URLEncodingString(uuid + "_" + strs[lensize - 1]);
                    } else {
                        filename = Utils.URLEncodingString(strs[lensize - 1]);
                    }
                    photoPath = filename;//图片路径格式 任意UUID_图片名
                    dataoutputstream.writeBytes("--" + "*****" + "\r\n");
                    dataoutputstream.writeBytes("Content-Disposition: form-data; name=\"file\";" + "filename=\"" + filename + "\"" + "\r\n");
                    // The blank line ends the part headers, and the raw file bytes follow
                    // directly.
                    dataoutputstream.writeBytes("\r\n");

                    int currentSize = 0;
                    long totalSize = new File(filePath).length();
                    FileInputStream fileInputStream = new FileInputStream(filePath);
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    // Copies the file in 1024-byte chunks and reports progress after each chunk.
                    while ((bytes = fileInputStream.read(bufferOut)) != -1) {
                        dataoutputstream.write(bufferOut, 0, bytes);
                        currentSize += bytes;
                        // Skipping an empty file avoids a division by zero.
                        if (totalSize > 0) {
                            // For example, 512000 of 1024000 bytes gives 50. A value of 100 is
                            // lowered to 99, so the bar stays below full while the server reply is
                            // awaited; the dialog closes only in onPostExecute.
                            int progress = (int) (((float) currentSize / totalSize) * 100);
                            if (progress == 100) {
                                progress = 99;
                            }
                            publishProgress(progress);
                        }
                    }

                    // The CRLF ends the file part, and the boundary followed by "--" closes the
                    // whole multipart body.
                    dataoutputstream.writeBytes("\r\n");
                    dataoutputstream.writeBytes("--" + "*****" + "--" + "\r\n");

                    fileInputStream.close();
                    dataoutputstream.flush();
                    // Sends the request and waits for the reply. HttpURLConnection throws for
                    // error statuses, so those end in the catch below and return null.
                    InputStream input = con.getInputStream();   //获得相应输入流
                    StringBuffer sb = new StringBuffer();
                    int ch;
                    while ((ch = input.read()) != -1)  //循环读取，直至返回-1
                    {
                        // Appends each byte as one char until the server closes the stream.
                        sb.append((char) ch);
                    }
                    result = sb.toString();
                    dataoutputstream.close();


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("errors", "上传失败" + e.toString());
                }
                // Null after any exception. onPostExecute then only dismisses the dialog and
                // stores nothing.
                return result;
            }

            protected void onProgressUpdate(Integer... progress) {
                // Runs on the UI thread with the percentage passed to publishProgress.
                mProgress.setProgress(progress[0]);
            }

            // Not called for a cancelled task. It dismisses the dialog first and acts on the reply
            // only when it parses with "success" true.
            protected void onPostExecute(String result) {
                ad.dismiss();
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        boolean success = obj.getBoolean("success");
                        if (success) {
                            // The reply's "data" becomes the stored server path for the current
                            // side, and the image view replaces the placeholder layout. Any idCard
                            // value other than 0 or 1 stores nothing.
                            if (idCard == 0) {
                                webPath_card0 = obj.getString("data");
                                Utils.makePicture(webPath_card0, bitmap, iv_idcard_front);
                                iv_idcard_front.setVisibility(View.VISIBLE);
                                lly_idcard_front.setVisibility(View.GONE);
                            } else if (idCard == 1) {
                                webPath_card1 = obj.getString("data");
                                Utils.makePicture(webPath_card1, bitmap, iv_idcard_back);
                                iv_idcard_back.setVisibility(View.VISIBLE);
                                lly_idcard_back.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    //申请认证
    public void gotoAuditing() {
        // All four values are required: name, number, and both uploaded paths. If any is missing,
        // only a toast is shown.
        if (TextUtils.isEmpty(et_name.getText().toString()) || TextUtils.isEmpty(et_number.getText().toString())
                || webPath_card0.equals("") || webPath_card1.equals("")) {
            Toast.makeText(context, "请完善个人信息", Toast.LENGTH_LONG).show();
        } else {
            String url = GlobalVar.httpUrl + "common/verify/card";
            JSONObject json = new JSONObject();
            try {
                json.put("idcardName", et_name.getText().toString());
                json.put("idcardNum", et_number.getText().toString());
                json.put("filePathFront", webPath_card0);
                json.put("filePathBack", webPath_card1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends the four fields as a JSON body to the verify endpoint.
            Utils.postTokenResult(context, url, json.toString(), new HttpInterFace.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        Log.e("errors", result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            boolean success = obj.getBoolean("success");
                            if (success) {
                                Toast.makeText(context, "认证成功!", Toast.LENGTH_LONG).show();
                                Intent mIntent = new Intent();
                                // Only records RESULT_OK for the calling screen. The activity is
                                // not finished here, so the user stays on this screen.
                                PersonActivity.this.setResult(RESULT_OK, mIntent);
                            } else {
                                // On a refusal, "data" is parsed again as JSON and its "msg" is
                                // shown after the top-level "msg". A reply without these fields
                                // throws a JSONException, which is printed, and no toast appears.
                                JSONObject result1 = new JSONObject(obj.getString("data"));
                                String msgString = result1.getString("msg");
                                Toast.makeText(context, obj.getString("msg") + " 失败原因：" + msgString, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException ex, String strMsg) {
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

            });

        }
    }
}
