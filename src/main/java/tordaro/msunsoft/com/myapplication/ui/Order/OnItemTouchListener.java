/*
 * Turns raw touches on a RecyclerView into item taps: the intercept callback feeds a
 * GestureDetectorCompat, whose listener finds the child view under a single tap or long press and
 * calls the abstract onItemClick with its holder and adapter position. Subclasses supply
 * onItemClick, and long presses report exactly like taps.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView的item点击监听器,由这里模拟,点击由gestureDetector实现
 */
public abstract class OnItemTouchListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetectorCompat mGestureDetectorCompat;

    public OnItemTouchListener(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        mGestureDetectorCompat = new GestureDetectorCompat(mRecyclerView.getContext(), new MyGestureListener());
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        mGestureDetectorCompat.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Because this returns false, RecyclerView never routes the gesture to onTouchEvent, so
        // the detector must be fed here to see any events.
        mGestureDetectorCompat.onTouchEvent(motionEvent);
        return false;
        //如果返回为true时，onItemClick等的几个监听接口就无效了
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    //具体的消息在下面GestureDetector.SimpleOnGestureListener中传递
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            //onItemClick的参数position是该View在RecyclerView中的位置

            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());

            // A tap on empty space finds no child and is ignored; getChildAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while a removed row animates out, and that value is
            // passed on unchanged.
            if (null != child) {
                RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
                onItemClick(vh, mRecyclerView.getChildAdapterPosition(child));
            }
            return true;
        }

        @Override//长按也按点击处理
        public void onLongPress(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());

            if (null != child) {
                RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
                onItemClick(vh, mRecyclerView.getChildAdapterPosition(child));
            }
        }
    }

    //模拟点击事件
    public abstract void onItemClick(RecyclerView.ViewHolder vh, int position);
}
