// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
package com.netease.chat.api.model;

/**
 * Answer of an asynchronous lookup.
 */
public interface SimpleCallback<T> {

    /** code is 200 on success. */
    void onResult(boolean success, T result, int code);
}
