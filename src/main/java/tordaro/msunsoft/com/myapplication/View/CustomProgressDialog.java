/*
 * Builds a modal loading dialog entirely in code: a vertical LinearLayout on a rounded translucent
 * dark background holds a ProgressBar and a white text line. Only createDialog makes one.
 */
package tordaro.msunsoft.com.myapplication.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small loading dialog: a spinning ProgressBar above "加载中..." on a dark rounded panel.
 * Shown and dismissed through Utils.showProgressDialog / Utils.dismissProgressDialog.
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Private, so instances are made only through createDialog.
     */
    private CustomProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp turned into pixels: at density 3, 20 dp becomes 60 px of padding on each
        // side.
        int padding = Math.round(20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Mostly opaque black, so some of the screen behind shows through the panel.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        ViewCompat.setBackground(content, background);

        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("加载中...");
        message.setTextColor(Color.WHITE);
        message.setPadding(0, Math.round(10 * density), 0, 0);
        content.addView(message);

        setContentView(content);
        // A tap outside does not close the dialog. The back key is not blocked here.
        setCanceledOnTouchOutside(false);
        // Only the panel is drawn, not the dialog's own window frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
