/*
 * Base for activities that tints the status bar after creation and can hide the soft keyboard when
 * a tap lands outside the focused text field. onPostCreate asks obtainStatusBarColor for a colour
 * resource, which subclasses may override, or return 0 to skip tinting. When a subclass sets
 * autoCloseInputMethod, each touch-down is checked against the focused EditText's window bounds
 * before normal dispatch. Taps inside go to the onEditTextTouch hook, and taps outside hide a
 * showing keyboard and clear focus.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.StatusBarUtil;
import tordaro.msunsoft.com.myapplication.Utils.ViewUtil;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Off by default; a subclass must set it to true to turn on the touch-down keyboard check.
     */
    protected boolean autoCloseInputMethod;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        /// 设置状态栏颜色
        @ColorRes int statusBarColor = obtainStatusBarColor();
        // 0 is never a valid resource id, so it means the status bar colour is left unchanged.
        if(statusBarColor != 0){
            StatusBarUtil.setColor(this,ContextCompat.getColor(this,statusBarColor));
        }
        super.onPostCreate(savedInstanceState);
    }


    /**
     * Empty hook that subclasses override to react to a tap inside the focused EditText.
     */
    protected void onEditTextTouch(@NonNull View v){

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(autoCloseInputMethod){
            if(ev.getActionMasked() == MotionEvent.ACTION_DOWN){// 点下
                checkInputMethod(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkInputMethod(MotionEvent ev) {

        View view = getCurrentFocus();
        if(view instanceof EditText){// 焦点在输入框上
            int[] location = {0,0};
            view.getLocationInWindow(location);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Example: view at window (20, 100), 300 wide (padding included) gives left 20,
            // right 320.
            int left = location[0];
            int right = left + view.getWidth();
            int top = location[1];
            int bottom = top + view.getHeight();

            if(x >= left && x <=  right && y >= top && y <= bottom){
                onEditTextTouch(view);
            }else{
                if(ViewUtil.isSoftInputMethodShowing(view)){
                    // Posted so that hiding the keyboard and clearing focus run after the current
                    // touch event has finished dispatching.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.hideSoftInputMethod(view);
                            view.clearFocus();
                        }
                    });
                }
            }
        }
    }

    @ColorRes protected  int obtainStatusBarColor(){
        return R.color.colorPrimaryDark;
    }
}
