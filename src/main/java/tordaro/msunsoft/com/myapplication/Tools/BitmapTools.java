/*
 * Moves pictures between the network, memory and the shared pictures folder. returnBitMap fetches
 * and decodes a URL on the caller's thread, with ten-second connect and read timeouts, and reports
 * failure by logging and returning null. saveImageToGallery writes a picture as a JPEG into a
 * msunsoft folder under the public pictures directory. It then asks the media scanner to index the
 * file and tells the user the outcome with a toast.
 */
package tordaro.msunsoft.com.myapplication.Tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture and saves pictures to the gallery.
 */
public class BitmapTools {

    /**
     * Downloads the picture at url on the calling thread (not the main thread); null on failure.
     * A handler, if given, gets message 0 once the picture is there.
     */
    public static Bitmap returnBitMap(String url, Handler handler) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            // Any failure, from a malformed URL to a timeout or a read error, ends here, so bitmap
            // stays null and the caller sees only the null return.
            Log.e("BitmapTools", "下载图片失败 " + url, e);
        }
        if (bitmap != null && handler != null) {
            // The message carries no picture; the handler's owner must take it from this method's
            // return value.
            handler.sendEmptyMessage(0);
        }
        return bitmap;
    }

    /**
     * Writes the picture as fileName.jpg under the pictures folder, has the media scanner add it to
     * the gallery and tells the user where it went.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp, String fileName) {
        if (bmp == null) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "msunsoft");
        // The result is ignored. If the folder cannot be made, opening the stream below throws,
        // and the save reports failure.
        dir.mkdirs();
        File file = new File(dir, fileName + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the JPEG encoder's highest setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("BitmapTools", "保存图片失败", e);
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs only after the file was written and closed, so the scanner indexes a complete
        // picture.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }
}
