/*
 * Turns a possibly null string into a non-null one, mapping null to an empty string.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 字符串工具类
 */
public final class StringUtil
{
    @NonNull
    public static String nonNull(@Nullable String str)
    {
        return str == null ? "" : str;
    }
}
