/*
 * Adds nothing to CustomDatePicker except its own Callback subtype and a millisecond-bounds
 * constructor, so delivery-time callers get a distinct type.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.content.Context;

/**
 * 代买/取送的送达时间选择器. Behaves as {@link CustomDatePicker}.
 */
public class BuyTimePicker extends CustomDatePicker {

    public interface Callback extends CustomDatePicker.Callback {
    }

    public BuyTimePicker(Context context, Callback callback, long startMillis, long endMillis) {
        super(context, callback, startMillis, endMillis);
    }
}
