// Stand-in for xUtils 2 (com.lidroid.xutils), which no repository serves: its HTTP client, done
// with HttpURLConnection on a small shared thread pool, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests and answers with the body as a UTF-8 String: onStart before the request, then
 * onSuccess for a 2xx status, otherwise onFailure with the status code (0 when no answer came).
 * The timeouts and the cache expiry are read when send is called.
 */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int connTimeout;
    private int soTimeout;
    /**
     * xUtils keeps GET answers for a minute by default, but this stub keeps none until an expiry
     * is set.
     */
    private int cacheExpiry;
    /** GET answers by url and headers: {status code, body, expiry time in ms}. */
    private final Map<String, Object[]> cache = new HashMap<>();

    public HttpUtils(int connTimeoutMillis) {
        connTimeout = connTimeoutMillis;
        soTimeout = connTimeoutMillis;
    }

    /** Read timeout of later requests. */
    public void configSoTimeout(int timeoutMillis) {
        soTimeout = timeoutMillis;
    }

    /**
     * Later GET answers are kept this long, and an identical GET (same url and headers) within
     * that time is answered from them. 0, the start value, keeps nothing.
     */
    public void configCurrentHttpCacheExpiry(int expiryMillis) {
        cacheExpiry = expiryMillis;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int readTimeout = soTimeout;
        final int expiry = cacheExpiry;
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        request(method, url, params, readTimeout, expiry, main, callBack);
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    /** Runs on a pool thread. */
    private void request(HttpMethod method, String url, RequestParams params, int readTimeout,
                         int expiry, Handler main, RequestCallBack<String> callBack) {
        String key = null;
        if (method == HttpMethod.GET && expiry > 0) {
            key = url + (params == null ? "" : headerText(params));
            Object[] cached = cached(key);
            if (cached != null) {
                success(main, callBack, (Integer) cached[0], (String) cached[1]);
                return;
            }
        }
        HttpURLConnection conn = null;
        try {
            // Non-ASCII characters in the url are sent percent-encoded as UTF-8.
            conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name());
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    conn.addRequestProperty(header[0], header[1]);
                }
            }
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                if (params != null) {
                    params.writeBody(out);
                }
                out.close();
            }
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                String body = read(conn.getInputStream());
                if (key != null) {
                    store(key, code, body, expiry);
                }
                success(main, callBack, code, body);
            } else {
                String reason = conn.getResponseMessage();
                failure(main, callBack, new HttpException(code, reason), reason);
            }
        } catch (Exception e) {
            // The failure is reported at once; xUtils retries a request that failed with an I/O
            // error, three times by default.
            failure(main, callBack, new HttpException(e.getMessage(), e), e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String headerText(RequestParams params) {
        StringBuilder text = new StringBuilder();
        for (String[] header : params.getHeaders()) {
            text.append('\n').append(header[0]).append(": ").append(header[1]);
        }
        return text.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares; xUtils
        // decodes with its configurable response charset, which is UTF-8 by default.
        return bytes.toString("UTF-8");
    }

    private synchronized Object[] cached(String key) {
        Object[] entry = cache.get(key);
        if (entry != null && (Long) entry[2] < System.currentTimeMillis()) {
            cache.remove(key);
            return null;
        }
        return entry;
    }

    private synchronized void store(String key, int code, String body, int expiry) {
        cache.put(key, new Object[]{code, body, System.currentTimeMillis() + expiry});
    }

    private static void success(Handler main, final RequestCallBack<String> callBack,
                                final int code, final String body) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<String>(code, body));
            }
        });
    }

    private static void failure(Handler main, final RequestCallBack<String> callBack,
                                final HttpException error, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
