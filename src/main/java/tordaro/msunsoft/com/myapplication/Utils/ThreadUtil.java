package tordaro.msunsoft.com.myapplication.Utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class ThreadUtil {
    /**
     * Bound to the main looper at class load, so posting works from any thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());


    /**
     * 当前线程是否为主线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 在主线程运行任务
     *
     * @param run 任务
     */
    public static void runOnUiThread(@NonNull Runnable run) {
        // Always queued, even on the main thread, so run executes after the caller returns, never
        // inline.
        sHandler.post(run);
    }

    /**
     * 在主线程运行任务
     *
     * @param delayMillis The delay (in milliseconds) until the Runnable
     * will be executed.
     * @param run 任务
     */
    public static void runOnUiThread(long delayMillis, @NonNull Runnable run) {
        sHandler.postDelayed(run, delayMillis);

    }

    /**
     * 移除任务
     *
     * @param run 任务
     */
    public static void removeCallback(@NonNull Runnable run) {
        // Removes only pending posts of this same Runnable instance; one already running is
        // unaffected.
        sHandler.removeCallbacks(run);
    }

}
