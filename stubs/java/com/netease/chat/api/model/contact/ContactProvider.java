// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
package com.netease.chat.api.model.contact;

import java.util.List;

/**
 * Where the kit reads the user's friends from.
 */
public interface ContactProvider {

    /** Accounts of the user's friends. */
    List<String> getUserInfoOfMyFriends();

    int getMyFriendsCount();

    /** The name the user gave this friend, or null. */
    String getAlias(String account);

    boolean isMyFriend(String account);
}
