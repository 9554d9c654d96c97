/*
 * Gives each content fragment a bottom callback taken from its host in onAttach. The host either
 * implements IBottomCallback itself or supplies one through IObtainBottomCallback.obtain; any
 * other host makes attach fail.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base;

import android.content.Context;
import android.support.annotation.NonNull;

import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IBottomCallback;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IBottomContentBehavior;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IObtainBottomCallback;

public abstract class BaseMainContentFragment extends BaseFragment implements IBottomContentBehavior {
    private IBottomCallback iBottomCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IBottomCallback) {
            this.iBottomCallback = (IBottomCallback) context;
        } else if (context instanceof IObtainBottomCallback) {
            this.iBottomCallback = ((IObtainBottomCallback) context).obtain();
        } else {
            // Failing at attach guarantees the callback is set for any fragment that attaches
            // successfully.
            throw new IllegalArgumentException("u m implements " + IBottomCallback.class.getName());
        }
    }

    @NonNull
    protected IBottomCallback getBottomCallback() {
        // Null until onAttach has run, so call this only after attach.
        return iBottomCallback;
    }
}
