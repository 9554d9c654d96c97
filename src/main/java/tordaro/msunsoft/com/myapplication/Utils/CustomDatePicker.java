/*
 * Builds a bottom dialog in code, with a cancel/confirm bar above five NumberPicker wheels, one
 * per entry of FIELDS, and keeps the choice in mSelected. Each wheel change goes through setField,
 * which keeps the day valid for the month, and then through refresh, which re-clamps every field
 * to the bounds and resets each wheel's range. show parses the opening time, refreshes and
 * displays the dialog. Confirm passes mSelected's milliseconds to the callback, and scroll looping
 * takes effect at the next refresh.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期/时间选择器: a bottom dialog of year, month, day (and, with precise time, hour and minute)
 * wheels, with 取消/确定. Each wheel only offers values that keep the choice within [start, end];
 * without precise time the bounds are compared by day and the result is 00:00 of the chosen day.
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    /**
     * Largest unit first. refresh relies on this order to narrow each wheel by the ones before it,
     * and indexes 3 and 4 are the time wheels hidden for date-only use.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final Callback mCallback;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final Calendar mSelected = Calendar.getInstance();
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    private final Dialog mDialog;
    private boolean mPrecise = true;
    private boolean mScrollLoop = true;

    public CustomDatePicker(Context context, Callback callback, String startDate, String endDate) {
        // Bound strings go through parse, so their length decides whether the time of day counts.
        this(context, callback, parse(startDate), parse(endDate));
    }

    public CustomDatePicker(Context context, Callback callback, long startMillis, long endMillis) {
        mCallback = callback;
        mStart.setTimeInMillis(startMillis);
        mEnd.setTimeInMillis(endMillis);

        LinearLayout bar = new LinearLayout(context);
        bar.addView(button(context, "取消", false), new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(button(context, "确定", true), new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = FIELDS[i];
            NumberPicker picker = new NumberPicker(context);
            // Keeps focus off the picker's inner text field, so values change only by scrolling
            // and no keyboard opens.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Calendar months count from 0.
                    return String.format(Locale.CHINA, "%02d", field == Calendar.MONTH ? value + 1 : value);
                }
            });
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // newVal is a raw Calendar value, for example 0 for January on the month
                    // wheel, which matches the ranges refresh sets.
                    setField(field, newVal);
                    // Changing a larger unit can move the bounds of smaller ones. For example,
                    // leaving the end year widens the month wheel to 0..11, so every wheel is
                    // re-clamped.
                    refresh();
                }
            });
            mPickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, -2, 1));
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheels);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 是否允许点击屏幕外或物理返回键关闭 */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    /** true: also pick hour and minute; false: date only. */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mPrecise = canShowPreciseTime;
        int visibility = canShowPreciseTime ? View.VISIBLE : View.GONE;
        mPickers[3].setVisibility(visibility);
        mPickers[4].setVisibility(visibility);
    }

    /** 是否允许循环滚动 */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    /** Slides the dialog in from the bottom when true, no animation when false. */
    public void setCanShowAnim(boolean canShowAnim) {
        mDialog.getWindow().setWindowAnimations(canShowAnim ? android.R.style.Animation_InputMethod : 0);
    }

    /** Opens the dialog at currentTime ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), kept within range. */
    public void show(String currentTime) {
        // Text with a time parses to the minute, and date-only text gives 00:00. Text that does
        // not parse gives 0, which refresh pulls up to the start bound.
        mSelected.setTimeInMillis(parse(currentTime));
        refresh();
        mDialog.show();
    }

    private static long parse(String time) {
        return DateFormatUtils.str2Long(time, time.length() > 10);
    }

    private TextView button(Context context, String text, final boolean confirm) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setGravity(confirm ? Gravity.END : Gravity.START);
        button.setPadding(40, 30, 40, 30);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm) {
                    // Reads mSelected as refresh last left it, so the value is within bounds and
                    // its seconds are zeroed.
                    mCallback.onTimeSelected(mSelected.getTimeInMillis());
                }
                mDialog.dismiss();
            }
        });
        return button;
    }

    /** Sets one field, keeping the day inside the (new) month. */
    private void setField(int field, int value) {
        // The day is parked at 1 first so that changing the month or year cannot roll over. For
        // example, 31 January moved to February would become 3 March; here it ends as 28 or 29
        // February.
        int day = mSelected.get(Calendar.DAY_OF_MONTH);
        mSelected.set(Calendar.DAY_OF_MONTH, 1);
        mSelected.set(field, value);
        // A day change is taken as given, because the day wheel only offers days of the current
        // month.
        if (field != Calendar.DAY_OF_MONTH) {
            mSelected.set(Calendar.DAY_OF_MONTH, Math.min(day, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
    }

    /**
     * Clamps each shown field, from year down, to what the bounds allow given the fields above it,
     * and gives the wheels those ranges. Fields below those shown are zeroed.
     */
    private void refresh() {
        int shown = mPrecise ? FIELDS.length : 3;
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < shown; i++) {
            int field = FIELDS[i];
            // While every earlier field equals the start's, this field may not go below the
            // start's value; once one is larger, the full calendar range applies. For example,
            // with start 2024-03-15 the month wheel begins at March (2) in 2024 and at January (0)
            // in 2025.
            int min = atStart ? mStart.get(field) : mSelected.getActualMinimum(field);
            int max = atEnd ? mEnd.get(field) : mSelected.getActualMaximum(field);
            setField(field, Math.max(min, Math.min(max, mSelected.get(field))));
            int value = mSelected.get(field);
            NumberPicker picker = mPickers[i];
            // Min drops to 0 before max is set, so min never exceeds the new max in between; the
            // real min follows.
            picker.setMinValue(0);
            picker.setMaxValue(max);
            picker.setMinValue(min);
            picker.setValue(value);
            picker.setWrapSelectorWheel(mScrollLoop);
            // Compared after clamping, so picking the end year keeps the next wheels bound by the
            // end, while any other year frees them.
            atStart &= value == mStart.get(field);
            atEnd &= value == mEnd.get(field);
        }
        // Without precise time, hour and minute become 0, so a date-only pick returns midnight of
        // that day.
        for (int i = shown; i < FIELDS.length; i++) {
            mSelected.set(FIELDS[i], 0);
        }
        mSelected.set(Calendar.SECOND, 0);
        mSelected.set(Calendar.MILLISECOND, 0);
    }
}
