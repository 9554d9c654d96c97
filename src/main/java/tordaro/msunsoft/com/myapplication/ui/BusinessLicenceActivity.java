/*
 * Lets the user pick a licence photo, upload it and submit the upload for review. A tap on
 * rl_licence opens a picker with request 1. onActivityResult turns the returned Uri into a file
 * path, compresses large files and passes the path to upLoadImage, which posts it off the UI
 * thread and stores the returned server path in webPath. webPath is the only state the upload and
 * submit steps share: submit is refused while it is empty, and commit sends it and closes the
 * screen once the server accepts it.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
 * 营业执照: the licence step of enterprise certification. A photo picked from the gallery is
 * uploaded and shown, and its server path is then submitted for review.
 */
public class BusinessLicenceActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView iv_licence;
    private View lly_licence;
    private Bitmap bitmap;
    /**
     * Server path of the uploaded licence; empty until an upload succeeds.
     */
    private String webPath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_licence);
        context = this;
        iv_licence = findViewById(R.id.iv_licence);
        lly_licence = findViewById(R.id.lly_licence);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_licence).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_licence:// 选择本地照片
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                getAlbum.setType("image/*");
                startActivityForResult(getAlbum, 1);
                break;
            case R.id.btn_commit:
                // Only a successful upload replaces the initial "", and it does so with the String
                // from obj.getString, so equals cannot meet null here.
                if (webPath.equals("")) {
                    Toast.makeText(context, "请先上传营业执照", Toast.LENGTH_LONG).show();
                } else {
                    commit();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a missing Intent falls through untouched, leaving webPath and the
        // preview as they were.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The picked image's file path, as PersonActivity resolves it.
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery asks the provider for the DATA column; the cursor may be null, lack the
            // column or be empty, and each of these leaves path null.
            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
            int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = column == -1 || !cursor.moveToFirst() ? null : cursor.getString(column);
            if (path == null) {
                path = BitmapUtil.getPath(context, data.getData());
            }
            try {
                // Files of 2048576 bytes or more are compressed into /msunsoft/image/ first.
                if (Utils.getFileSize(new File(path)) < 2048576L) {
                    upLoadImage(path);
                } else {
                    // The copy is named from the current time as yyyyMMdd_hhmmss, where hh is the
                    // 12-hour hour field.
                    String target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msunsoft/image/"
                            + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    String compressedPath = Utils.saveBitmapToFile(new File(path), target);
                    if (compressedPath != null) {
                        upLoadImage(compressedPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Multipart upload of one file to common/upload, as in PersonActivity. On success the
     * returned path is kept and the picture replaces the "add photo" hint.
     */
    @SuppressLint("StaticFieldLeak")
    public void upLoadImage(final String filePath) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String[] strs = filePath.split("/");
                    // The authorization header is token_type followed directly by access_token,
                    // with nothing added between them.
                    HttpURLConnection con = (HttpURLConnection) new URL(GlobalVar.httpUrl + "common/upload").openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Charset", "UTF-8");
                    con.addRequestProperty("authorization", GlobalVar.token_type + GlobalVar.access_token);
                    // The boundary ***** declared here must match the --***** line written below
                    // and the closing --*****--; if one changes without the others, the server
                    // cannot parse the multipart body.
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                    DataOutputStream out = new DataOutputStream(con.getOutputStream());
                    // The last path segment is taken, so /sdcard/a/b.jpg gives b.jpg, and a random
                    // UUID prefix is added, so two uploads of the same name send different
                    // URL-encoded names.
                    String filename = Utils.URLEncodingString(UUID.randomUUID().toString() + "_" + strs[strs.length - 1]);
                    out.writeBytes("--*****\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + filename + "\"\r\n");
                    out.writeBytes("\r\n");
                    FileInputStream in = new FileInputStream(filePath);
                    byte[] buffer = new byte[1024];
                    int bytes;
                    while ((bytes = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytes);
                    }
                    in.close();
                    out.writeBytes("\r\n--*****--\r\n");
                    out.flush();
                    InputStream input = con.getInputStream();
                    StringBuffer sb = new StringBuffer();
                    int ch;
                    while ((ch = input.read()) != -1) {
                        sb.append((char) ch);
                    }
                    out.close();
                    return sb.toString();
                } catch (Exception e) {
                    // Any I/O or HTTP error returns null, which onPostExecute ignores, so a failed
                    // upload leaves the hint shown and webPath unchanged.
                    Log.e("errors", "上传失败" + e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only success true changes state: webPath takes the server path from
                        // data, and then the preview replaces the lly_licence hint. A success of
                        // false or unparsable JSON leaves everything as it was.
                        if (obj.getBoolean("success")) {
                            webPath = obj.getString("data");
                            Utils.makePicture(webPath, bitmap, iv_licence);
                            iv_licence.setVisibility(View.VISIBLE);
                            lly_licence.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Submits the uploaded licence; the screen closes once the server accepts it.
     */
    public void commit() {
        JSONObject json = new JSONObject();
        try {
            json.put("filePath", webPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only onSuccess reacts. A success of false shows the server's msg and leaves the screen
        // open for another try.
        Utils.postTokenResult(context, GlobalVar.httpUrl + "common/verify/addLicense", json.toString(), new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getBoolean("success")) {
                            Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure is ignored, so the user gets no message and can tap submit again.
            @Override
            public void onFailure(HttpException error, String msg) {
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
