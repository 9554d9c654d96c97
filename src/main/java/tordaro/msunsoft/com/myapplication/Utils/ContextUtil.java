/*
 * Keeps one Application in a process-wide singleton. registerApplication must run before any
 * getAppContext call, which needs the field to be set; a later registration replaces the earlier
 * one.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application so that helpers without a screen can reach a Context.
 */
public class ContextUtil {

    private static final ContextUtil INSTANCE = new ContextUtil();
    private Application mApplication;

    public static ContextUtil get() {
        return INSTANCE;
    }

    public void registerApplication(Application application) {
        mApplication = application;
    }

    public Context getAppContext() {
        return mApplication.getApplicationContext();
    }
}
