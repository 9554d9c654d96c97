// Stand-in for xUtils 2 (com.lidroid.xutils), which no repository serves: the request callback.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Callback of HttpUtils.send; every method runs on the main thread.
 */
public abstract class RequestCallBack<T> {

    /** Before the request goes out. */
    public void onStart() {
    }

    /** Progress of the transfer. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onCancelled() {
    }

    /** A 2xx answer. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** A non-2xx answer, or no answer at all. */
    public abstract void onFailure(HttpException error, String msg);
}
