/*
 * Static fields that any screen reads and writes directly, with no locking or saving, so their
 * values last only as long as the process. Login is derived from access_token alone: isLogin is
 * true for any non-empty token, so emptying it logs the user out for every check.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.text.TextUtils;

/**
 * App-wide state shared by the screens: the server address, the log-in tokens and the user's
 * profile as last read from the server.
 */
public class GlobalVar {

    /**
     * Base of every server path; it ends with "/". A setting: the system property hdd.httpUrl,
     * by default the server on this machine.
     */
    public static String httpUrl = System.getProperty("hdd.httpUrl", "http://127.0.0.1:8080/");

    // 登录凭证
    public static String access_token = "";
    /**
     * Kept beside access_token; only access_token takes part in the login check.
     */
    public static String refresh_token = "";
    /** Prefix of the authorization header, used as the server gives it. */
    public static String token_type = "";
    /** SMS token of the last code sent (register, reset password, change phone). */
    public static String token_yanzhengma = "";

    // 聊天账号
    public static String chatToken = "";
    public static String accid = "";

    // 用户信息
    public static String User_name = "";
    public static String User_phone = "";
    public static String idcardName = "";
    public static String avatar = "";
    /** "1" once verified. */
    public static String idcardStatus = "";
    public static String faceStatus = "";
    /**
     * 0 until set from the profile.
     */
    public static int workerScore;

    /** Set to 1 when the user centre must reload the profile on its next resume. */
    public static int SETTING;

    /** Name of the last photo taken with the camera. */
    public static String fileName_paizhao = "";

    // 当前定位
    public static String latitude = "";
    public static String longitude = "";

    /**
     * Checks only that the token is present; it does not check whether the server still accepts
     * it.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(access_token);
    }
}
