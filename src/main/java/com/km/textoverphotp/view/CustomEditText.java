/*
 * Edit text that hides the soft keyboard when Back reaches it before the input method.
 */
package com.km.textoverphotp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Hides the keyboard on both the down and the up Back event, since the action is not
        // checked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
         InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // Returning false lets the Back event keep its normal handling, so the window still
        // receives it after the keyboard is hidden.
        return false;
    }
}
