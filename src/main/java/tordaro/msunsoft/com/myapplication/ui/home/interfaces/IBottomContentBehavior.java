/*
 * Extends the slide and state listener with the bottom content's collapsed display height, which
 * is read on the UI thread, and its maximum height.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.support.annotation.UiThread;

public interface IBottomContentBehavior extends IBottomBehaviorTouchListener {
    /**
     * 底部折叠高度
     *
     * @return height
     */
    @UiThread
    int collapsedDisplayHeight();

    /**
     * 底部内容最大高度
     *
     * @return 允许底部被完全展示时 最大的高度
     */
    int getContentMaxHeight();
}
