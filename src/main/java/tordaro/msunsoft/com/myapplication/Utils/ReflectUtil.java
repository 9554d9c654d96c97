package tordaro.msunsoft.com.myapplication.Utils;

import android.support.annotation.NonNull;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

/**
 * 反射操作工具类
 */
public final class ReflectUtil
{

    private ReflectUtil()
    {

    }

    /**
     * 设置Field的值
     *
     * @param object instance
     * @param name field name
     * @param value field value
     */
    public static void setDeclaredField(@NonNull Object object, String name, int value)
    {
        setDeclaredField(object, name, value, true);
    }

    /**
     * 设置Field的值
     * @param object instance
     * @param name field name
     * @param value field value
     * @param needRethrow 是否需要重新抛出异常
     */
    public static void setDeclaredField(@NonNull Object object, String name, int value, boolean needRethrow)
    {
        // getDeclaredField searches only the runtime class itself, so a field inherited from a
        // superclass fails with NoSuchFieldException. Private fields are reachable once made
        // accessible.
        Class<?> clz = object.getClass();
        RuntimeException e = null;
        try
        {
            Field field = clz.getDeclaredField(name);
            if (!field.isAccessible())
            {
                field.setAccessible(true);
            }
            // setInt also fills long, float and double fields by widening. A field of any other
            // type throws IllegalArgumentException, which is not caught and escapes whatever
            // needRethrow says.
            field.setInt(object, value);
        }
        catch (NoSuchFieldException e1)
        {
            LogUtils.e("reflect set fail", e1);
            e = new RuntimeException(e1);
        }
        catch (IllegalAccessException e2)
        {
            LogUtils.e("reflect set fail", e2);
            e = new RuntimeException(e2);
        }
        // Lookup and access failures are both logged and wrapped with the original as cause. With
        // needRethrow false the call returns without setting anything.
        if (needRethrow && e != null)
        {
            throw e;
        }
    }

    /**
     * 设置Field的值
     *
     * @param object instance
     * @param name field name
     * @param value field value
     */
    public static void setDeclaredField(@NonNull Object object, String name, boolean value)
    {
        setDeclaredField(object, name, value, true);
    }

    /**
     * 设置Field的值
     * @param object instance
     * @param name field name
     * @param value field value
     * @param needRethrow 是否需要重新抛出异常
     */
    public static void setDeclaredField(@NonNull Object object, String name, boolean value, boolean needRethrow)
    {
        Class<?> clz = object.getClass();
        RuntimeException e = null;
        try
        {
            Field field = clz.getDeclaredField(name);
            if (!field.isAccessible())
            {
                field.setAccessible(true);
            }
            // setBoolean accepts only a boolean field. Any other type throws
            // IllegalArgumentException past these catches.
            field.setBoolean(object, value);
        }
        catch (NoSuchFieldException e1)
        {
            LogUtils.e("reflect set fail", e1);
            e = new RuntimeException(e1);
        }
        catch (IllegalAccessException e2)
        {
            LogUtils.e("reflect set fail", e2);
            e = new RuntimeException(e2);
        }
        if (needRethrow && e != null)
        {
            throw e;
        }
    }

    /**
     * 获取int Field的值
     *
     * @param object instance
     * @param name field name
     */
    public static int getIntDeclaredField(@NonNull Object object, String name)
    {
        return getIntDeclaredField(object, name, true);
    }

    /**
     * 获取int Field的值
     * @param object instance
     * @param name field name
     * @param needRethrow 是否需要重新抛出异常
     */
    public static int getIntDeclaredField(@NonNull Object object, String name, boolean needRethrow)
    {
        Class<?> clz = object.getClass();
        RuntimeException e = null;
        int value = 0;
        try
        {
            Field field = clz.getDeclaredField(name);
            if (!field.isAccessible())
            {
                field.setAccessible(true);
            }
            // Byte, short, char and int fields are read here, widened to int.
            value = field.getInt(object);
            return value;
        }
        catch (NoSuchFieldException e1)
        {
            LogUtils.e("reflect set fail", e1);
            e = new RuntimeException(e1);
        }
        catch (IllegalAccessException e2)
        {
            LogUtils.e("reflect set fail", e2);
            e = new RuntimeException(e2);
        }
        if (needRethrow)
        {
            throw e;
        }
        // Reached only after a failure with needRethrow false, so the caller gets 0 and cannot
        // tell it from a stored 0.
        return value;
    }

    /**
     * 创建对象
     *
     * @param clz class
     * @param <T> class type
     * @return 实例
     */
    public static <T> T newInstance(@NonNull Class<T> clz, boolean needRethrow)
    {
        RuntimeException e = null;
        try
        {
            // Requires an accessible no-argument constructor. An exception thrown by the
            // constructor itself is not caught here.
            return clz.newInstance();
        }
        catch (InstantiationException e1)
        {
            e = new RuntimeException(e1);
        }
        catch (IllegalAccessException e2)
        {
            e = new RuntimeException(e2);
        }
        if (needRethrow)
        {
            throw e;
        }
        // Returned only when creation failed and needRethrow is false. These failures are not
        // logged.
        return null;
    }
}
