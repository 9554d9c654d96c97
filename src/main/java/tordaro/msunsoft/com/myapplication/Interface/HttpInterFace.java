/*
 * Declares the same five-stage request callback as AsyncTaskInterface, except that onSuccess gets
 * the whole response body, which the implementer parses itself, as WxPay does.
 */
package tordaro.msunsoft.com.myapplication.Interface;

import com.lidroid.xutils.exception.HttpException;

/**
 * Callback of the Utils request helpers that hand back the raw response body.
 */
public interface HttpInterFace {

    interface HttpCallBack {
        void onStart();

        void onLoading(long total, long current, boolean isUploading);

        void onSuccess(String result);

        void onFailure(HttpException error, String msg);

        void onCancelled();
    }
}
