/*
 * Declares the five-stage callback a request helper drives: start, progress while transferring,
 * then success with the answer already split into result, flag and message, or failure, or
 * cancellation.
 */
package tordaro.msunsoft.com.myapplication.Interface;

import com.lidroid.xutils.exception.HttpException;

/**
 * Callback of Utils.get and Utils.post, which unwrap the response into result, success and msg.
 */
public interface AsyncTaskInterface {

    interface OnHttpCallBack {
        void onStart();

        void onLoading(long total, long current, boolean isUploading);

        void onSuccess(String result, boolean success, String msg);

        void onFailure(HttpException error, String msg);

        void onCancelled();
    }
}
