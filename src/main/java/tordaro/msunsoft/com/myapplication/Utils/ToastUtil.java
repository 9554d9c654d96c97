/*
 * Shows toasts in two ways. showShort reuses one cached Toast and only changes its text. showToast
 * cancels the last toast it made, then makes a new one on the application context from
 * ContextUtil, so only one of those is on screen at a time.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtil {
    /**
     * Made on the first showShort call with that call's context; later calls only replace the
     * text, so the contexts they pass are not read.
     */
    private static Toast toast;

    /**
     * The reference is weak, so this class does not keep the last toast alive; if it has been
     * collected, nothing is cancelled on the next call.
     */
    private static WeakReference<Toast> sTemp;

    public static Toast showShort(Context context, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
        return toast;
    }

    /**
     * 短时间显示Toast
     *
     * @param message 信息
     */
    public static void shortToast(CharSequence message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     *
     * @param message 信息
     */
    public static void longToast(CharSequence message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast
     *
     * @param message 信息
     * @param duration 时间 {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void showToast(CharSequence message, int duration)
    {
        /* 取消上一次显示的Toast */
        if (sTemp != null && sTemp.get() != null)
        {
            sTemp.get().cancel();
            sTemp.clear();
        }

        // The application context comes from ContextUtil, so shortToast, longToast and showToast
        // need no context from the caller.
        Toast temp = Toast.makeText(ContextUtil.get().getAppContext(), message, duration);
        /* 弱引用该Toast，并显示 */
        sTemp = new WeakReference<>(temp);
        temp.show();
    }

}
