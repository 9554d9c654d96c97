// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
package com.netease.chat.api;

/**
 * Options of NimUIKit.init.
 */
public class UIKitOptions {

    /** Whether typing @ in a chat room offers the robots. */
    public boolean aitChatRoomRobot = true;

    /** Whether typing @ in a one-to-one chat offers the robots. */
    public boolean aitIMRobot = true;
}
