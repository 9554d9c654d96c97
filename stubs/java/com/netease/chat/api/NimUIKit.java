// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
// A chat UI would outgrow its callers, so this is a plain stand-in: login goes through the real
// NIM SDK, but startP2PSession opens no chat screen; it logs and shows the toast "聊天：<name>".
// With no chat screen, the UI options and the message filters have nothing to act on and are
// not kept.
package com.netease.chat.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.netease.chat.api.model.contact.ContactProvider;
import com.netease.chat.api.model.user.IUserInfoProvider;
import com.netease.chat.business.session.module.MsgForwardFilter;
import com.netease.chat.business.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Entry of the chat UI kit.
 */
public class NimUIKit {

    private static final String TAG = "NimUIKit";

    private static IUserInfoProvider<UserInfo> userInfoProvider;
    private static ContactProvider contactProvider;

    private NimUIKit() {
    }

    /** Keeps where user infos and friends come from. */
    public static void init(Context context, UIKitOptions uiKitOptions,
                            IUserInfoProvider<UserInfo> userInfos, ContactProvider contacts) {
        userInfoProvider = userInfos;
        contactProvider = contacts;
    }

    /** Logs in to NIM; the callback gets the SDK's answer. */
    @SuppressWarnings("unchecked") // AbortableFuture extends the raw InvocationFuture in the SDK
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(callback);
        return future;
    }

    /** Which messages the chat screen may not forward; there is no chat screen here. */
    public static void setMsgForwardFilter(MsgForwardFilter filter) {
    }

    /** Which messages the chat screen may not revoke; there is no chat screen here. */
    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
    }

    /**
     * Would open the one-to-one chat with account. There is no chat screen here: it names the
     * peer (friend alias, else user name, else the account) in a log line and a toast.
     */
    public static void startP2PSession(Context context, String account) {
        String name = contactProvider == null ? null : contactProvider.getAlias(account);
        if (name == null) {
            UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(account);
            name = info == null ? account : info.getName();
        }
        Log.i(TAG, "startP2PSession " + account + ": no chat screen in this stand-in");
        Toast.makeText(context, "聊天：" + name, Toast.LENGTH_SHORT).show();
    }
}
