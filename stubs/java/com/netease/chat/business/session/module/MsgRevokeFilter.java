// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
package com.netease.chat.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Decides which messages the chat screen leaves out of revoking.
 */
public interface MsgRevokeFilter {

    /** True when the message may not be revoked. */
    boolean shouldIgnore(IMMessage message);
}
