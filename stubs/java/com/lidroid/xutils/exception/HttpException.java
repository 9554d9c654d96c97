// Stand-in for xUtils 2 (com.lidroid.xutils), which no repository serves: the failure of a request.
package com.lidroid.xutils.exception;

/**
 * A failed HTTP request: the status code of a non-2xx answer, or 0 when no answer came.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code, 0 when the request failed before an answer. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
