package tordaro.msunsoft.com.myapplication.baiduai;

import android.app.Application;

/**
 * Base application of the face recognition part (人脸识别); the face SDK needs no set-up of its
 * own here, so the app's own set-up lives in its subclass.
 */
public class DemoApplication extends Application {
}
