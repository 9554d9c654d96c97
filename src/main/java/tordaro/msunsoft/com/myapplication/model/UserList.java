/*
 * Keeps one static, shared list of User objects; run() returns that same list instance.
 */
package tordaro.msunsoft.com.myapplication.model;

import java.util.ArrayList;

/***
 *
 *用户列表管理类
 */
public class UserList extends User {
    public static ArrayList<User> userArrayList = new ArrayList<>();

    public static ArrayList<User> run(){
        return userArrayList;
    }
}
