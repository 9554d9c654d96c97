/*
 * Adds only its own Callback subtype and both CustomDatePicker constructors. It has no check of
 * its own; all limiting comes from the base class clamping every wheel to the bounds it is given.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.content.Context;

/**
 * 结束日期/时间选择器. Behaves as {@link CustomDatePicker}; callers pass the chosen start as the
 * lower bound, so an end before the start cannot be picked.
 */
public class EndDatapicker extends CustomDatePicker {

    public interface Callback extends CustomDatePicker.Callback {
    }

    public EndDatapicker(Context context, Callback callback, String startDate, String endDate) {
        super(context, callback, startDate, endDate);
    }

    public EndDatapicker(Context context, Callback callback, long startMillis, long endMillis) {
        super(context, callback, startMillis, endMillis);
    }
}
