// Stand-in for the QR scanner screen (a camera device, which cannot be had here). Its camera frame
// is the picture file that the system property hdd.scanner.frame names (a PNG or JPG path); the QR
// code in it is decoded with the real zxing core and returned as extra "codedContent".
package tordaro.msunsoft.com.myapplication.ui.scanner.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: decodes the frame off the main thread, then returns RESULT_OK with the code's text, or
 * says no code was found and stays until the user goes back (RESULT_CANCELED, no data).
 */
public class CaptureActivity extends Activity {

    /** System property naming the picture file that stands for the camera frame. */
    public static final String FRAME_PROPERTY = "hdd.scanner.frame";

    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);
        message.setText("正在识别二维码…");
        setContentView(message);
        final String path = System.getProperty(FRAME_PROPERTY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(text);
                    }
                });
            }
        }).start();
    }

    private void showResult(String text) {
        if (text == null) {
            message.setText("未识别到二维码");
            return;
        }
        Intent data = new Intent();
        data.putExtra("codedContent", text);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Text of the QR code in the picture file, or null without a file, a picture or a code. */
    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // The codes carry JSON with Chinese names.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
