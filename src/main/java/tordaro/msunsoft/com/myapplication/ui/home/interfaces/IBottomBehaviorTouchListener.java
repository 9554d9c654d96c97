/*
 * Receives bottom sheet slide positions with offsets, and its state changes.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

public interface IBottomBehaviorTouchListener {
    void onCollapsedSlide(int top, float slideOffset);

    void onBottomStateChanged(int newState);
}
