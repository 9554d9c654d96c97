/*
 * Gives a single null-tolerant emptiness check, so callers can test a collection that may be null
 * without a separate null check.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.support.annotation.Nullable;

import java.util.Collection;

/**
 * 集合工具类
 */
public final class CollectionUtil {
    /**
     * 集合不为空
     *
     * @return true when the collection is non-null and has at least one element
     */
    public static boolean isNotEmpty(@Nullable Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
