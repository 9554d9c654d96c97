/*
 * Hands pictures by URL to a callback, either at once from a process-wide soft-reference cache or
 * later after a download on a three-thread pool. loadBitmap checks the cache under its lock; on a
 * miss it queues BitmapTools.returnBitMap on the pool, caches the result and posts the callback to
 * the main thread. Cache, pool and handler are static, so every instance shares them.
 */
package tordaro.msunsoft.com.myapplication.Tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL off the main thread and keeps them in a memory cache that the system may
 * reclaim.
 */
public class AsyncBitmapLoader {

    /**
     * Shared by all instances and written from pool threads, so every access holds its lock. An
     * entry whose picture was reclaimed stays in the map with an empty reference.
     */
    private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A cached picture goes to the callback at once and is returned; otherwise null is returned and
     * the callback gets the picture on the main thread once it is loaded.
     */
    public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
        synchronized (imageCache) {
            SoftReference<Bitmap> reference = imageCache.get(imageURL);
            // A reference whose picture the garbage collector cleared counts as a miss, and the
            // picture is downloaded again.
            if (reference != null && reference.get() != null) {
                imageCallBack.imageLoad(imageView, reference.get());
                return reference.get();
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapTools.returnBitMap(imageURL, null);
                // A failed download leaves the cache unchanged and never calls the callback.
                if (bitmap == null) {
                    return;
                }
                synchronized (imageCache) {
                    imageCache.put(imageURL, new SoftReference<>(bitmap));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageCallBack.imageLoad(imageView, bitmap);
                    }
                });
            }
        });
        return null;
    }

    public interface ImageCallBack {
        void imageLoad(ImageView imageView, Bitmap bitmap);
    }
}
