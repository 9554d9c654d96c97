/*
 * Saves and reads two strings, a token and its type, in the private preferences file
 * "msunsoft_token" under the keys USER_TOKEN and TOKEN_TYPE. Each setter commits synchronously,
 * and each getter returns an empty string when its key was never written.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static void setToken(Context ctx, String token)
    {
        // commit writes synchronously, so the token is on disk when this returns.
        SharedPreferences sp = ctx.getSharedPreferences("msunsoft_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("USER_TOKEN", token);
        e.commit();
    }

    public static String getToken(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("msunsoft_token", Context.MODE_PRIVATE);
        return sp.getString("USER_TOKEN", "");
    }

    public static void setType(Context ctx, String type)
    {
        SharedPreferences sp = ctx.getSharedPreferences("msunsoft_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("TOKEN_TYPE", type);
        // commit blocks until the write is on disk, so getType sees the new value right away; a
        // second call overwrites the first.
        e.commit();
    }

    public static String getType(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("msunsoft_token", Context.MODE_PRIVATE);
        return sp.getString("TOKEN_TYPE", "");
    }

}
