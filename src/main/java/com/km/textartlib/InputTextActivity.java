/*
 * An editing screen that takes text from the "content" extra of the starting intent and, when Done
 * is tapped with non-empty text, returns it under the same key with RESULT_OK. When the stored
 * country code equals "IND" (ignoring case), it also offers an in-app keyboard with a default
 * system option and six custom layouts. A selection panel saves the chosen position (0 to 6) in
 * AppPrefs. setKeyboardLanguage loads the matching Keyboard XML into the CustomKeyboardView, and
 * KeyboardActionListener writes key output into the EditText. While a custom layout is active, a
 * touch listener on the field re-shows that keyboard, places the cursor itself and hides the
 * system keyboard.
 */
package com.km.textartlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.km.textoverphotp.R;
import com.km.textoverphotp.util.DeviceUtils;
import com.km.textoverphotp.utility.AppPrefs;
import com.km.textoverphotp.view.CustomKeyboardView;

public class InputTextActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can load vector drawables from resources, such as the check-circle compound drawables
        // used by the selection rows.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private EditText editText;
    /**
     * Stays null unless the custom keyboard is set up in onCreate, which is why onResume and
     * onBackPressed test it before use.
     */
    private CustomKeyboardView keyboardView;
    /**
     * Holds the last layout built by setKeyboardLanguage; the listener's page switches replace the
     * view's keyboard directly and do not update this field.
     */
    private Keyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_input_text);

        editText = findViewById(R.id.edittext_content);

        findViewById(R.id.txt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClickDone ignores its argument, so passing null is harmless here.
                onClickDone(null);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives null, which a TextView shows as empty text; the cursor is then
            // placed at offset 0.
            editText.setText(intent.getStringExtra("content"));
            editText.setSelection(editText.getText().length());
            editText.setCursorVisible(true);
        }
/***********************custom keyboard*************************/
        if (AppPrefs.getCountryCode(this).equalsIgnoreCase("IND")) {
            findViewById(R.id.image_view_select_keyboard).setVisibility(View.VISIBLE);
            initKeyboardView();
            // This runs after initKeyboardView, so it replaces the scroll-guard listener installed
            // there, even when position 0 is saved. For position 0, the first touch calls
            // setKeyboardLanguage(0, ...), which removes this listener again.
            setCursorTouchListener();
        }
/****************************************************************/
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (keyboardView != null) {
            // Each resume starts with the custom keyboard hidden; the next touch on the field
            // brings it back through setCursorTouchListener.
            keyboardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides a visible custom keyboard; a second press leaves the
        // screen.
        if (keyboardView != null && keyboardView.isShown()) {
            keyboardView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    public void onClickCancel(View view) {
        // Cancel behaves exactly like back, so with the custom keyboard showing it only hides it.
        onBackPressed();
    }

    public void onClickDone(View view) {
        // Only a zero-length check: text made only of spaces still counts as content and is
        // returned.
        if (!editText.getText().toString().isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("content", editText.getText().toString());
            setResult(RESULT_OK, intent);

            finish();
        } else {
            Toast.makeText(InputTextActivity.this, R.string.please_write_something, Toast.LENGTH_SHORT).show();
        }
    }

/***********************custom keyboard logic************************************/

    private void initKeyboardView() {
        keyboardView = (CustomKeyboardView) findViewById(R.id.keyboardView);

        highlightKeyboardSelection(AppPrefs.getSelectedKeyboard(this));
        // With both flags false, positions 1 to 6 only build the layout into the keyboard field
        // and hand nothing to the view. Position 0 shows the system keyboard.
        setKeyboardLanguage(AppPrefs.getSelectedKeyboard(this), false, false);

        // Stops the parent from intercepting touches while a finger is on the field, and releases
        // it on ACTION_UP. Returning false lets the EditText still handle the touch.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.edittext_content) {
                    // Disallow the touch request for parent scroll on touch of child view
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        // Allow the touch request for parent scroll on touch of child view
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Each row clears every check icon, colours its own, saves its position (0 default, 1 Hindi, 2
     * Gujarati, 3 Marathi, 4 Kannada, 5 Tamil, 6 Punjabi) and applies it with isForce true. The
     * layout is loaded but stays hidden until the field is touched.
     */
    public void onSelectKeyboardClicked(View view) {
        if (view.getId() == R.id.text_view_keyboard_default) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_default)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
            AppPrefs.setSelectedKeyboard(this, 0);
            setKeyboardLanguage(0, true, true);
        } else if (view.getId() == R.id.text_view_keyboard_hindi) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_hindi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
            AppPrefs.setSelectedKeyboard(this, 1);
            setKeyboardLanguage(1, true, true);
        } else if (view.getId() == R.id.text_view_keyboard_gujarati) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_gujarati)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
            AppPrefs.setSelectedKeyboard(this, 2);
            setKeyboardLanguage(2, true, true);
        } else if (view.getId() == R.id.text_view_keyboard_marathi) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_marathi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
            AppPrefs.setSelectedKeyboard(this, 3);
            setKeyboardLanguage(3, true, true);
        } else if (view.getId() == R.id.text_view_keyboard_kannada) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_kannada)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
            AppPrefs.setSelectedKeyboard(this, 4);
            setKeyboardLanguage(4, true, true);
        } else if (view.getId() == R.id.text_view_keyboard_tamil) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_tamil)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
            AppPrefs.setSelectedKeyboard(this, 5);
            setKeyboardLanguage(5, true, true);
        } else if (view.getId() == R.id.text_view_keyboard_punjabi) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_punjabi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
            AppPrefs.setSelectedKeyboard(this, 6);
            setKeyboardLanguage(6, true, true);
        }
    }

    private void showKeyboardWithAnimation() {
        // Animates only from GONE, so repeated touches while the keyboard is already up do not
        // replay the slide.
        if (keyboardView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_from_bottom);
            keyboardView.showAnimated(animation);
        }
    }
    public void onClickSelectKeyboard(View view) {
        showSelectKeyboardLayout();
    }

    public void onClickCancelSelectKeyboard(View view) {
        // The choice is already saved when a row is tapped, so closing the panel needs no further
        // work.
        findViewById(R.id.select_keyboard_layout).setVisibility(View.GONE);
    }

    private void showSelectKeyboardLayout() {
        findViewById(R.id.select_keyboard_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Position 0 restores the system keyboard and drops the field's touch listener. Any other
     * value hides the system keyboard first. With isForce true, the layout is swapped in but stays
     * hidden unless the view is already showing. With only isAnimated true, the view slides up
     * from GONE and then gets the layout. A value above 6 builds no layout but still reaches the
     * listener setup below.
     */
    public void setKeyboardLanguage(int selectedPos, boolean isAnimated, boolean isForce) {
        keyboardView.setPreviewEnabled(false);

        if (selectedPos == 0) {
            keyboardView.setVisibility(View.GONE);

            showSoftInput();
            // Without a listener the field falls back to its default touch handling, so taps raise
            // the system keyboard as usual.
            editText.setOnTouchListener(null);
        } else {
            hideSoftInput(this);

            if (selectedPos == 1) {
                keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_hin1);
                if (isForce) {
                    keyboardView.setKeyboard(keyboard);
                    // isShown is false when the view or any ancestor is not visible; keeping it
                    // GONE lets the next touch take the animated path in
                    // showKeyboardWithAnimation.
                    if (!keyboardView.isShown()) {
                        keyboardView.setVisibility(View.GONE);
                    }
                } else if (isAnimated) {
                    showKeyboardWithAnimation();
                    // Set after showKeyboardWithAnimation, which only checks for GONE, so the
                    // slide starts before the view is marked visible.
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                }

            } else if (selectedPos == 2) {
                // Before loading, checks that the device can render a sample string in this
                // script. If not, a dialog is shown, the field goes back to the system keyboard,
                // and the method returns before any action listener is attached.
                if (DeviceUtils.isTextSupported(this, "ગુજરાતી")) {
                    keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_guj1);
                    if (isForce) {
                        keyboardView.setKeyboard(keyboard);
                        if (!keyboardView.isShown()) {
                            keyboardView.setVisibility(View.GONE);
                        }
                    } else if (isAnimated) {
                        showKeyboardWithAnimation();
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.setKeyboard(keyboard);
                    }
                } else {
                    DeviceUtils.showMessageDialog(this, getResources().getString(R.string.app_name), "Gujarati keyboard is not supported by your device");
                    // The view is hidden straight after this, so this layout is stored only in the
                    // keyboard field.
                    keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                    return;
                }
            } else if (selectedPos == 3) {
                keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_mar1);
                if (isForce) {
                    keyboardView.setKeyboard(keyboard);
                    if (!keyboardView.isShown()) {
                        keyboardView.setVisibility(View.GONE);
                    }
                } else if (isAnimated) {
                    showKeyboardWithAnimation();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                }

            } else if (selectedPos == 4) {
                keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_knd1);
                if (isForce) {
                    keyboardView.setKeyboard(keyboard);
                    if (!keyboardView.isShown()) {
                        keyboardView.setVisibility(View.GONE);
                    }
                } else if (isAnimated) {
                    showKeyboardWithAnimation();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                }

            } else if (selectedPos == 5) {
                keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_tam1);
                if (isForce) {
                    keyboardView.setKeyboard(keyboard);
                    if (!keyboardView.isShown()) {
                        keyboardView.setVisibility(View.GONE);
                    }
                } else if (isAnimated) {
                    showKeyboardWithAnimation();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                }
            } else if (selectedPos == 6) {
                // Same device-support check and system-keyboard fallback as the Gujarati branch,
                // applied to this script.
                if (DeviceUtils.isTextSupported(this, "ਪੰਜਾਬੀ ਦੇ")) {
                    keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_punj1);
                    if (isForce) {
                        keyboardView.setKeyboard(keyboard);
                        if (!keyboardView.isShown()) {
                            keyboardView.setVisibility(View.GONE);
                        }
                    } else if (isAnimated) {
                        showKeyboardWithAnimation();
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.setKeyboard(keyboard);
                    }
                } else {
                    DeviceUtils.showMessageDialog(this, getResources().getString(R.string.app_name), "Punjabi keyboard is not supported by your device");
                    keyboard = new Keyboard(InputTextActivity.this, R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                    return;
                }
            }

            // A fresh listener is attached on each call; since every touch on the field calls this
            // method, each touch replaces the previous listener.
            keyboardView.setOnKeyboardActionListener(new KeyboardActionListener(this, editText, keyboardView));

            // Reached for every non-zero position except the unsupported-script fallbacks, which
            // leave the field to the system keyboard.
            setCursorTouchListener();
        }
    }

    /**
     * For every event (down, move and up alike), re-applies the saved layout with animation, so
     * the custom keyboard reappears after back or resume. It returns true, so no other touch
     * listener runs after it.
     */
    private void setCursorTouchListener() {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The position is read from AppPrefs on each event, so a choice made in the
                // selection panel takes effect on the next touch.
                setKeyboardLanguage(AppPrefs.getSelectedKeyboard(InputTextActivity.this), true, false);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Place the cursor at the touched position
                    Layout layout = ((EditText) view).getLayout();
                    // Layout coordinates are in content space, so the view's scroll is added. For
                    // example, a touch at y=20 with scrollY=40 is looked up at y=60.
                    float x = motionEvent.getX() + editText.getScrollX();
                    float y = motionEvent.getY() + editText.getScrollY();
                    int line = layout.getLineForVertical((int) y);
                    int offset = layout.getOffsetForHorizontal(line, x);
                    //Set cursor to new offset
                    if (offset > 0) {
                        if (x > layout.getLineMax(0))
                            editText.setSelection(offset);     // touch was at end of text
                        else
                            editText.setSelection(offset - 1);

                    }
                    editText.setCursorVisible(true);
                }
                // Passes the event on to the EditText's own handling, then hides any system
                // keyboard that handling may have raised.
                editText.onTouchEvent(motionEvent);
                hideSoftInput(InputTextActivity.this);
                //Return true so that no other processing occurs on the touch
                return true;
            }
        });
    }

    /**
     * Puts the plain outline icon on all seven rows, so exactly one can be coloured after each
     * selection.
     */
    private void resetKeyboardIcons() {
        ((TextView) findViewById(R.id.text_view_keyboard_default)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);
        ((TextView) findViewById(R.id.text_view_keyboard_hindi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);
        ((TextView) findViewById(R.id.text_view_keyboard_gujarati)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);
        ((TextView) findViewById(R.id.text_view_keyboard_marathi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);
        ((TextView) findViewById(R.id.text_view_keyboard_kannada)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);
        ((TextView) findViewById(R.id.text_view_keyboard_tamil)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);
        ((TextView) findViewById(R.id.text_view_keyboard_punjabi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);
    }

    /**
     * Positions outside 0 to 6 leave every icon as it was.
     */
    private void highlightKeyboardSelection(int selectedPos) {
        if (selectedPos == 0) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_default)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (selectedPos == 1) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_hindi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (selectedPos == 2) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_gujarati)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (selectedPos == 3) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_marathi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (selectedPos == 4) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_kannada)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (selectedPos == 5) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_tamil)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (selectedPos == 6) {
            resetKeyboardIcons();
            ((TextView) findViewById(R.id.text_view_keyboard_punjabi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        }
    }

    /**
     * Uses the field's window token, so it only has an effect once the field is attached to a
     * window.
     */
    public void hideSoftInput(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void showSoftInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    /**
     * Receives the custom keyboard's output. It holds its own references to the activity, field
     * and view passed by setKeyboardLanguage rather than reading the outer fields.
     */
    public class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

        private Activity activity;
        EditText editText;
        CustomKeyboardView keyboardView;

        public KeyboardActionListener(Activity activity, EditText editText, CustomKeyboardView keyboardView) {
            this.activity = activity;
            this.editText = editText;
            this.keyboardView = keyboardView;
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Enter and delete become a single ACTION_DOWN KeyEvent dispatched through the
            // activity, so the focused field handles them like hardware keys. The flags mark them
            // as soft-keyboard events that keep touch mode. No ACTION_UP is sent.
            if (primaryCode == KeyEvent.KEYCODE_ENTER || primaryCode == KeyEvent.KEYCODE_DEL) {
                // Forward enter and delete as soft keyboard key events
                long eventTime = System.currentTimeMillis();

                KeyEvent event = new KeyEvent(eventTime, eventTime,
                        KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                activity.dispatchKeyEvent(event);
            } else {
                // Each language has two pages; codes -106 to -117 switch between them, even codes
                // to page 2 and odd codes back to page 1. Any other code falls through with no
                // effect here.
                switch (primaryCode) {
                    case -106: // Hindi Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin2));
                        break;

                    case -107: // Hindi Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin1));
                        break;

                    case -108: // Gujarati Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj2));
                        break;

                    case -109: // Gujarati Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj1));
                        break;

                    case -110: // Marathi Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar2));
                        break;

                    case -111: // Marathi Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar1));
                        break;

                    case -112: // Kannada Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd2));
                        break;

                    case -113: // Kannada Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd1));
                        break;

                    case -114: // Tamil Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam2));
                        break;

                    case -115: // Tamil Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam1));
                        break;

                    case -116: // Punjabi Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj2));
                        break;

                    case -117: // Punjabi Keyboard
                        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj1));
                        break;
                }
            }
        }

        @Override
        public void onText(CharSequence text) {
            // Inserts text at the cursor end. For example, with "abcd" and the cursor at 2, typing
            // "X" gives start "ab" and end "cd", which produces "abXcd" with the cursor at 3. With
            // the cursor at 4, the result is "abcdX" with the cursor at 5.
            int position = editText.getSelectionEnd();
            Editable editable = editText.getText();
            String current = editable.toString();
            String end = "";
            String start = "";
            // With the cursor at the end, end stays empty, so the text is appended.
            if (position < current.length()) {
                start = current.substring(0, position);
                end = current.substring(position);
                editText.setText(start + text + end);
            } else {
                editText.setText(current + text + end);
            }
            //Move cursor past the inserted text
            editText.setSelection(position + text.length());
        }

        /**
         * Press, release and swipe callbacks are required by the interface and do nothing here.
         */
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }


        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    }

    /***********************custom keyboard logic************************************/

}
