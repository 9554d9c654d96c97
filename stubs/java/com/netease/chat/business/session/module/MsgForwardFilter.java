// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
package com.netease.chat.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Decides which messages the chat screen leaves out of forwarding.
 */
public interface MsgForwardFilter {

    /** True when the message may not be forwarded. */
    boolean shouldIgnore(IMMessage message);
}
