// Stand-in for the NetEase NIM UI kit (renamed com.netease.chat), which no repository serves.
// This stand-in has no friend list: the user has no friends.
package com.netease.chat.impl.provider;

import com.netease.chat.api.model.contact.ContactProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's own friend lookup.
 */
public class DefaultContactProvider implements ContactProvider {

    @Override
    public List<String> getUserInfoOfMyFriends() {
        return new ArrayList<>();
    }

    @Override
    public int getMyFriendsCount() {
        return 0;
    }

    @Override
    public String getAlias(String account) {
        return null;
    }

    @Override
    public boolean isMyFriend(String account) {
        return false;
    }
}
