// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
package com.netease.chat.api.model.user;

import com.netease.chat.api.model.SimpleCallback;

import java.util.List;

/**
 * Where the kit reads user infos (name, avatar) from.
 */
public interface IUserInfoProvider<T> {

    /** The info of this account, or null when it is not known. */
    T getUserInfo(String account);

    /** The known infos of these accounts. */
    List<T> getUserInfo(List<String> accounts);

    void getUserInfoAsync(String account, SimpleCallback<T> callback);

    void getUserInfoAsync(List<String> accounts, SimpleCallback<List<T>> callback);
}
