/*
 * Robolectric routes NIMClient's static init and getService through these methods via @Implements.
 * getService returns a dynamic proxy for AuthService alone; its login records the LoginInfo and
 * returns a future that reports failure on the main looper once a callback is set. Tests read
 * lastLogin afterwards to check which account and token the app logged in with.
 */
package tordaro.msunsoft.com.myapplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in, for the host (Robolectric), of the NIM chat SDK's runtime: the SDK does its work in a
 * core service of its own process, which the host doesn't run, against the chat cloud, which can't
 * be had. init keeps nothing; a log-in answers 415 (no connection to the chat server), as the SDK
 * does on a device that can't reach it. The last log-in asked for is kept for the tests.
 */
@Implements(NIMClient.class)
public class ShadowNIMClient {

    /**
     * Static, so it outlives a single test; it holds whatever the most recent login passed.
     */
    public static LoginInfo lastLogin;

    @Implementation
    protected static void init(Context context, LoginInfo info, SDKOptions options) {
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static <T> T getService(Class<T> service) {
        // Any other service throws at once, so an unhandled SDK call fails the test visibly.
        if (service != AuthService.class) {
            throw new UnsupportedOperationException(service.getName());
        }
        // A new proxy on every call; the only state the proxies share is lastLogin.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Every other method throws, including toString, equals and hashCode invoked on
                // the proxy.
                if (!method.getName().equals("login")) {
                    throw new UnsupportedOperationException(method.getName());
                }
                // Recorded before any callback is set, so it is kept even when the app never sets
                // one.
                lastLogin = (LoginInfo) args[0];
                return new AbortableFuture<LoginInfo>() {
                    @Override
                    public void setCallback(final RequestCallback callback) {
                        // Posted rather than called directly, so the failure arrives only when the
                        // main looper is idled, e.g. by Wait.until.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Reports failure once for each setCallback call; onSuccess is
                                // never called.
                                callback.onFailed(ResponseCode.RES_ECONNECTION);
                            }
                        });
                    }

                    @Override
                    public boolean abort() {
                        // Reports that nothing was aborted.
                        return false;
                    }
                };
            }
        });
    }
}
