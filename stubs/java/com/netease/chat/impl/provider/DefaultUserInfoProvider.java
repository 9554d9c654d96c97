// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
// This stand-in has no user directory: it knows no user, so every lookup finds nothing.
package com.netease.chat.impl.provider;

import com.netease.chat.api.model.SimpleCallback;
import com.netease.chat.api.model.user.IUserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's own user info lookup.
 */
public class DefaultUserInfoProvider implements IUserInfoProvider<UserInfo> {

    @Override
    public UserInfo getUserInfo(String account) {
        return null;
    }

    @Override
    public List<UserInfo> getUserInfo(List<String> accounts) {
        return new ArrayList<>();
    }

    /** Answers not found (404). */
    @Override
    public void getUserInfoAsync(String account, SimpleCallback<UserInfo> callback) {
        callback.onResult(false, null, 404);
    }

    /** Answers with the infos found, none. */
    @Override
    public void getUserInfoAsync(List<String> accounts, SimpleCallback<List<UserInfo>> callback) {
        callback.onResult(true, getUserInfo(accounts), 200);
    }
}
