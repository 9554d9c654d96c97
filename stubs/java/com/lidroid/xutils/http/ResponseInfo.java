// Stand-in for xUtils 2 (com.lidroid.xutils), which no repository serves: a successful answer.
package com.lidroid.xutils.http;

/**
 * The answer handed to RequestCallBack.onSuccess: the status code and the body.
 */
public class ResponseInfo<T> {

    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
