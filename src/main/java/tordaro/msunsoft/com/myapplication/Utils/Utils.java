/*
 * Gathers app-wide helpers around one shared xUtils HttpUtils client: GET and POST wrappers that
 * forward each stage of a request to a caller's callback, plus small network, file, image, dialog,
 * phone-number, URL-encoding and number-formatting helpers. get and post parse the body as an
 * envelope with result, success and msg fields before calling back, while the NoResult and Token
 * variants pass on the raw body. The Token variants add an authorization header built from
 * GlobalVar.token_type followed by GlobalVar.access_token. Every request goes through the static
 * http field, so a socket timeout set by one call stays set for the next.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import tordaro.msunsoft.com.myapplication.Interface.AsyncTaskInterface;
import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.Tools.AsyncBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Shared client built with 30000 ms (1000 * 30) as its timeout argument. Every request method
     * below sends through it, so a setting changed by one method carries over to later calls, such
     * as the 15 s socket timeout set by post.
     */
    public static com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils(1000 * 30);
    public static com.lidroid.xutils.HttpUtils httpdelay = new com.lidroid.xutils.HttpUtils(1000 * 30);
    public static List<Activity> activities = new ArrayList<>();


    /**
     * Sends a GET and passes start, progress and cancel on to the callback. Failures go through
     * unchanged. On success the body is read as a JSON object holding result, success and msg.
     */
    public static void get(Context context, String url,
                           final AsyncTaskInterface.OnHttpCallBack onHttpCallBack) {

        LogUtils.i(url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                onHttpCallBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpCallBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpCallBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onHttpCallBack.onFailure(error, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);
                JSONObject jsonobject;

                try {
                    jsonobject = new JSONObject(result);

                    // getString turns a non-string value into its JSON text, so
                    // {"result":{"id":1},"success":true,"msg":"ok"} gives onSuccess("{\"id\":1}",
                    // true, "ok"). A missing key, or a success that is neither a boolean nor the
                    // text true/false, throws JSONException.
                    String results = jsonobject.getString("result");
                    boolean success = jsonobject.getBoolean("success");
                    String msg = jsonobject.getString("msg");
                    onHttpCallBack.onSuccess(results, success, msg);
                } catch (JSONException e) {
                    // A body that fails to parse or lacks one of the keys goes to onFailure.
                    e.printStackTrace();
                    onHttpCallBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Same flow as get, but the raw body goes to onSuccess without any JSON parsing, so the
     * response need not have the envelope shape.
     */
    public static void getNoresult(Context context, String url,
                                   final HttpInterFace.HttpCallBack onHttpCallBack) {

        LogUtils.i(url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                onHttpCallBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpCallBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpCallBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onHttpCallBack.onFailure(error, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);
                onHttpCallBack.onSuccess(result);

            }
        });
    }


    /**
     * Raw-body GET that also sends an authorization header. The header value is the plain
     * concatenation of the two GlobalVar strings, and no separator is added here.
     */
    public static void getTokenresult(Context context, String url,
                                      final HttpInterFace.HttpCallBack onHttpCallBack) {
        LogUtils.i(url);
        RequestParams params = new RequestParams();
        try {
            params.setHeader("authorization", GlobalVar.token_type + GlobalVar.access_token);
            Log.e("errors", GlobalVar.token_type);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Sets a 500 ms cache expiry on the shared client before this GET is sent.
        http.configCurrentHttpCacheExpiry(500);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                onHttpCallBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpCallBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpCallBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onHttpCallBack.onFailure(error, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);
                onHttpCallBack.onSuccess(result);

            }
        });
    }


    /**
     * POSTs param as a UTF-8 JSON body and, like get, unwraps the result/success/msg envelope on
     * success. If the body entity cannot be built, the method returns without sending or calling
     * back.
     */
    public static void post(Context context, String url, String param,
                            final AsyncTaskInterface.OnHttpCallBack onHttpCallBack) {
        LogUtils.i(url);
        LogUtils.i("************");
        LogUtils.i(param);
        RequestParams params = new RequestParams();
        try {
            params.setHeader("Content-Type", "application/json");
            params.setBodyEntity(new StringEntity(param, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The 15 s socket timeout is set on the shared client, so it stays in effect for every
        // later request through http, GETs included.
        http.configSoTimeout(15000);//超时15s。
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

                onHttpCallBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpCallBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpCallBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                onHttpCallBack.onFailure(error, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);

                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(result);

                    String results = jsonobject.getString("result");
                    boolean success = jsonobject.getBoolean("success");
                    String msg = jsonobject.getString("msg");
                    onHttpCallBack.onSuccess(results, success, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onHttpCallBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

    }


    // 网络检测
    public static boolean isConnectedNetwork(Context context) {
        // False when there is no active network or when the active one reports that it is
        // unavailable.
        boolean isNetworkAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            isNetworkAvailable = cm.getActiveNetworkInfo().isAvailable();
        }

        return isNetworkAvailable;
    }


    // 如果目录不存在，创建目录
    public static File file(String path) {
        // Creates the directory and any missing parents when nothing exists at path. The mkdirs
        // result is not checked, so the returned File may still not exist.
        File file = new File(path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }

        return file;
    }


    /**
     * Raw-body JSON POST: it builds the body the same way as post, but onSuccess gets the response
     * text unparsed. No timeout is set here, so whatever the shared client last had still applies.
     */
    public static void postNoResult(Context context, String url, String param,
                                    final HttpInterFace.HttpCallBack onHttpCallBack) {
        LogUtils.i(url);
        LogUtils.i("************");
        LogUtils.i(param);
        RequestParams params = new RequestParams();
        try {
            params.setHeader("Content-Type", "application/json");
            params.setBodyEntity(new StringEntity(param, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

                onHttpCallBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpCallBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpCallBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                onHttpCallBack.onFailure(error, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);
                onHttpCallBack.onSuccess(result);


            }

        });

    }

    /**
     * Like postNoResult, plus the authorization header built as in getTokenresult, and it sets the
     * same 15 s socket timeout as post.
     */
    public static void postTokenResult(Context context, String url, String param,
                                       final HttpInterFace.HttpCallBack onHttpCallBack) {
        LogUtils.i(url);
        LogUtils.i("************");
        LogUtils.i(param);
        RequestParams params = new RequestParams();
        try {
            params.addHeader("Content-Type", "application/json");
            params.addHeader("authorization", GlobalVar.token_type + GlobalVar.access_token);
            params.setBodyEntity(new StringEntity(param, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        http.configSoTimeout(15000);//超时15s。
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

                onHttpCallBack.onStart();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                onHttpCallBack.onLoading(total, current, isUploading);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                onHttpCallBack.onCancelled();
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                onHttpCallBack.onFailure(error, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);
                onHttpCallBack.onSuccess(result);

            }

        });

    }

    /**
     * Gson adapter for String values: serialize writes a null string as an empty JSON string.
     */
    public static class StringConverter implements JsonSerializer<String>,
            JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            if (src == null) {
                return new JsonPrimitive("");
            } else {
                return new JsonPrimitive(src);
            }
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            // Any JSON primitive comes back as its text, so 12 gives "12" and true gives "true". A
            // JSON object or array makes getAsJsonPrimitive throw IllegalStateException.
            return json.getAsJsonPrimitive().getAsString();
        }
    }


    public static boolean isMobileNO(String mobiles) {
        // 11 digits: 13x, 14x, 15x except 154, 16x, 17x, 18x or 19x, then 8 more digits. "13812345678"
        // matches; "15412345678" and "+8613812345678" do not. Null input throws.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 显示ProgressDialog
     *
     * @param activity activity
     * @param progressDialog Dialog
     */
    public static void showProgressDialog(Context activity, final Dialog progressDialog) {
        // Non-cancelable turns off the default cancel on BACK and on a touch outside the dialog.
        // The key listener below still lets BACK dismiss it, and that dismissal does not run any
        // cancel listener.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // onKey fires on key down and up; the first one dismisses, and true consumes the
                // event.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    progressDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        progressDialog.show();
    }

    /**
     * 取消ProgressDialog
     *
     * @param progressDialog Dialog
     */
    public static void dismissProgressDialog(Dialog progressDialog)
    {
        // A null dialog is ignored, so this can be called before any dialog was made.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

    }

    //URL编码
    public static String URLEncodingString(String string) {
        // Encodes as application/x-www-form-urlencoded in UTF-8, so "a b&c" becomes "a+b%26c". A
        // null argument throws NullPointerException. An encoding failure is printed and an empty
        // string is returned.
        String str = "";
        try {
            str = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 根据URL,获取图片
     */
    public static void makePicture(String url, Bitmap bitmap, ImageView imageView)
    {
        // A new AsyncBitmapLoader receives the url and the view. When its callback fires, the
        // bitmap it delivers is set on the view it delivers.
        new AsyncBitmapLoader().loadBitmap(imageView, url, new AsyncBitmapLoader.ImageCallBack() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 根据URL,获取图片
     */
    public static void makePictures(String url, ImageView imageView)
    {
        // Same loading as makePicture, without the bitmap argument.
        new AsyncBitmapLoader().loadBitmap(imageView, url, new AsyncBitmapLoader.ImageCallBack() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 取得文件大小，文件不存在时创建该文件
     *
     * @return count 文件大小
     */
    public static long getFileSize(File file) throws Exception {
        // A missing file is created empty and reported as size 0. An error while creating it is
        // thrown out as the declared exception.
        long count = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // On a newly opened FileInputStream, available() gives the bytes left to read, which
            // for a regular file is its length, limited by the int return type.
            count = fis.available();
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return count;
    }

    /**
     * 利用BitmapFactory.decodeStream()对图片进行压缩处理
     */
    public static String saveBitmapToFile(File file, String path)
    {
        try {
            BitmapFactory.Options boundsOption = new BitmapFactory.Options();
            // Bounds-only decode: no pixels are loaded and only outWidth and outHeight are filled,
            // giving the size of the source image.
            boundsOption.inJustDecodeBounds = true;
            boundsOption.inSampleSize = 6;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, boundsOption);
            fis.close();
            int scale = 1;
            Bitmap compressedImg;
            // Doubles scale for as long as halving once more still leaves both sides at 75 px or
            // more. A 1000 x 800 image goes 1, 2, 4, 8 and stops because 1000/8/2 = 62, so it
            // decodes at about 125 x 100.
            while (boundsOption.outWidth / scale / 2 >= 75 && boundsOption.outHeight / scale / 2 >= 75) {
                scale *= 2;
            }
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = scale;
            FileInputStream iFile = new FileInputStream(file);
            // If decoding fails, compressedImg is null and the compress call below throws, which
            // the catch turns into a null return.
            compressedImg = BitmapFactory.decodeStream(iFile, null, option);
            iFile.close();
            // The downsampled JPEG overwrites the source file and is also written to path, whose
            // absolute path is returned; any exception yields null.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            compressedImg.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            File destFile = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(destFile);
            compressedImg.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            Log.e("getAbsolutePath", destFile.getAbsolutePath() + "");
            return destFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 创建目录
     */
    public static void CreateFolder(String path) {
        // Creates the directory the same way as file(String), but returns nothing.
        File file = new File(path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * double类型，小数点后不足2位时补0
     */
    public static String doubleTransform(double d) {
        // Works on the double's string form: "3.0" gives "3.00", "2.5" gives "2.50", and "1.234"
        // is left as it is, since nothing is rounded. A string with no dot gets ".00" appended.
        String result = d + "";
        int i = result.indexOf(".");
        if (i > 0) {
            String temp = result.substring(i + 1);
            if ("0".equals(temp)) {
                result += "0";
            } else if (temp.length() == 1) {
                result += "0";
            }
        } else {
            result += ".00";
        }
        return result;
    }

}
