/*
 * Static view helpers: visibility setters that accept null, visibility tests that need a view, and
 * keyboard control that looks up the InputMethodManager from the view's own Context on each call.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Visibility, focus and soft keyboard helpers. The visibility setters do nothing for a null view,
 * such as the tap overlay of a form that has it switched off.
 */
public class ViewUtil {

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void visibility(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isGone(View view) {
        // Unlike the setters, the tests need a non-null view; INVISIBLE counts as neither gone nor
        // visible.
        return view.getVisibility() == View.GONE;
    }

    public static boolean isVisibility(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Focuses the field, puts the cursor at its end and opens the keyboard for it.
     */
    public static void requestEditFocus(EditText editText) {
        editText.requestFocus();
        // A selection at the text length puts the cursor after the last character, for example at
        // 5 for "hello".
        editText.setSelection(editText.getText().length());
        inputMethodManager(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isSoftInputMethodShowing(View view) {
        // Tells whether this view is the input method's current target, which is not the same as
        // the keyboard being on screen.
        return inputMethodManager(view).isActive(view);
    }

    public static void hideSoftInputMethod(View view) {
        // Flag 0 hides the keyboard however it was opened.
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
