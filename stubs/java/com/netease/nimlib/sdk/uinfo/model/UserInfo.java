// Stand-in for com.netease.nimlib.sdk.uinfo.model.UserInfo of later NIM SDKs; basesdk 3.2.0 has
// the same interface as UserInfoProvider.UserInfo (account, name, avatar).
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * A chat user's account, name and avatar.
 */
public interface UserInfo extends UserInfoProvider.UserInfo {
}
