/*
 * Application class that starts the NetEase IM SDK in every process of the app and its UI kit in
 * the main process only. onCreate registers the application with ContextUtil, then calls
 * NIMClient.init with login details built from GlobalVar and with the options from options().
 * Because options() runs while those arguments are evaluated, its message filters are set on
 * NimUIKit before NimUIKit.init is called. The UI kit receives user-info and contact providers
 * that pass each call straight on to the default providers.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Context;
import android.text.TextUtils;

import com.netease.chat.api.NimUIKit;
import com.netease.chat.api.UIKitOptions;
import com.netease.chat.api.model.SimpleCallback;
import com.netease.chat.api.model.contact.ContactProvider;
import com.netease.chat.api.model.user.IUserInfoProvider;
import com.netease.chat.business.session.module.MsgForwardFilter;
import com.netease.chat.business.session.module.MsgRevokeFilter;
import com.netease.chat.impl.provider.DefaultContactProvider;
import com.netease.chat.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;

import tordaro.msunsoft.com.myapplication.Utils.ContextUtil;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.baiduai.DemoApplication;

import java.util.List;

public class HddApplication extends DemoApplication {

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.get().registerApplication(this);
        context = this;
        // Login details are taken from GlobalVar at this moment; if either the chat token or the
        // account is empty, null is passed in place of a LoginInfo.
        NIMClient.init(this, loginInfo(), options());

        // The UI kit is only initialized in the main process.
        if (NIMUtil.isMainProcess(this)) {
            UIKitOptions uiKitOptions = new UIKitOptions();
            // Both robot options are turned off, for chat rooms and for IM sessions.
            uiKitOptions.aitChatRoomRobot = false;
            uiKitOptions.aitIMRobot = false;
            // Each user-info method forwards its arguments unchanged to one
            // DefaultUserInfoProvider, created once with this anonymous class.
            NimUIKit.init(this, uiKitOptions, new IUserInfoProvider<UserInfo>() {
                private final DefaultUserInfoProvider provider = new DefaultUserInfoProvider();
                @Override
                public UserInfo getUserInfo(String accid) {
                    return provider.getUserInfo(accid);
                }

                @Override
                public List getUserInfo(List<String> accids) {
                    return provider.getUserInfo(accids);
                }

                @Override
                public void getUserInfoAsync(String accId, SimpleCallback sc) {
                    provider.getUserInfoAsync(accId, sc);
                }

                @Override
                public void getUserInfoAsync(List accIds, SimpleCallback sc) {
                    provider.getUserInfoAsync(accIds, sc);
                }
            }, new ContactProvider() {
                // Contact queries are forwarded the same way to a single DefaultContactProvider.
                private final DefaultContactProvider provider = new DefaultContactProvider();
                @Override
                public List<String> getUserInfoOfMyFriends() {
                    return provider.getUserInfoOfMyFriends();
                }

                @Override
                public int getMyFriendsCount() {
                    return provider.getMyFriendsCount();
                }

                @Override
                public String getAlias(String account) {
                    return provider.getAlias(account);
                }

                @Override
                public boolean isMyFriend(String account) {
                    return provider.isMyFriend(account);
                }
            });
        }
    }

    /**
     * Returns SDKOptions with default values. Calling it also installs the forward and revoke
     * filters on NimUIKit as a side effect.
     */
    private static SDKOptions options() {
        SDKOptions options = new SDKOptions();
        NimUIKit.setMsgForwardFilter(new MsgForwardFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Returning false ignores no message, so every message stays eligible for
                // forwarding.
                return false;
            }
        });

        NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Likewise, no message is excluded from revoking.
                return false;
            }
        });
        return options;
    }

    private LoginInfo loginInfo() {
        String token = GlobalVar.chatToken;
        String account = GlobalVar.accid;
        // TextUtils.isEmpty treats null and "" alike, so a missing value in either field gives
        // null. Otherwise the account is passed first and the token second.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
            return null;
        } else {
            return new LoginInfo(account, token);
        }
    }

}
