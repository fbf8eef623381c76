/*
 * Lets the user edit a text of at most maxLength characters, taken from the "content" intent
 * extra, and returns it under the same extra with RESULT_OK when Done is tapped on non-empty text.
 * A remaining-characters counter is refreshed on every change. When AppPrefs reports the country
 * code IND, the user can also pick one of seven keyboard types: 0 is the system keyboard and 1 to
 * 6 are on-screen layouts loaded from XML. The pick is stored in AppPrefs and applied by
 * selectKeyboard, and the touch listener from setupCursorTouch applies it again on each touch of
 * the field. KeyboardActionHandler turns taps on the on-screen layout into text insertions, Enter
 * and Delete key events, and page switches.
 */
package com.km.animatetextutil;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextWatcher;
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

/**
 * editText and lengthView are bound once in onCreate. keyboardView stays null unless setupKeyboard
 * runs, and the null checks in onResume and onBackPressed depend on that.
 */
public class TextEditActivity extends AppCompatActivity {

    private EditText editText;
    /**
     * Read by the counter and by the cursor arithmetic in onText. setMaxLength uses its own
     * parameter, not this field, so a filter installed with another value would not change the
     * counter.
     */
    private int maxLength = 100;
    private TextView lengthView;

    private CustomKeyboardView keyboardView;
    /**
     * Holds the first page built by the latest selectKeyboard call; page switches in
     * KeyboardActionHandler do not update it.
     */
    private Keyboard keyboard;

    static {
        // Runs once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);

        editText = (EditText) findViewById(R.id.edittext_content);
        // The filter is installed before the extra is set, and setText passes text through input
        // filters, so incoming content longer than maxLength is cut to fit.
        setMaxLength(maxLength);
        lengthView = (TextView) findViewById(R.id.txtViewLength);

        Intent intent = getIntent();
        if (intent != null) {
            editText.setText(intent.getStringExtra("content"));
        }

        // Places the cursor after the last character and shows the starting count: with the limit
        // of 100 and a 30-character extra, the counter reads 70.
        if (editText.getText().toString().trim().length() >= 0) {

            editText.setSelection(editText
                    .getText().length());
            int length = maxLength
                    - editText.length();
            lengthView.setText(""
                    + length);
            editText.setCursorVisible(true);

        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // editText.length() already includes the change, so after a fifth character is
                    // typed into an empty field the counter shows 95.
                    int length = maxLength
                            - editText.length();
                    lengthView.setText(""
                            + length);
                } catch (NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The keyboard picker and the custom keyboards are set up only on this path. Elsewhere
        // keyboardView stays null and the field uses the system keyboard alone.
        if (AppPrefs.getCountryCode(this).equalsIgnoreCase("IND")) {
            findViewById(R.id.image_view_select_keyboard).setVisibility(View.VISIBLE);
            setupKeyboard();
            // Runs after setupKeyboard, so this listener replaces the parent-intercept listener
            // that setupKeyboard sets last. For a saved type 0 it lasts until the first touch,
            // which clears it through selectKeyboard.
            setupCursorTouch();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The custom keyboard is hidden whenever the activity comes back to the foreground and
        // slides in again on the next touch of the field.
        if (keyboardView != null)
            keyboardView.setVisibility(View.GONE);


    }

    /**
     * Goes through onBackPressed, so while the custom keyboard is showing, the first Cancel only
     * hides it and a second Cancel leaves without setting a result.
     */
    public void onClickCancel(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        if (keyboardView != null && keyboardView.isShown()) {
            keyboardView.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * The text is not trimmed, so whitespace-only text is returned. Empty text shows a toast and
     * keeps the activity open.
     */
    public void onClickDone(View v) {
        if (!editText.getText().toString().isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("content", editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, R.string.edit_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces every filter on the field with a single LengthFilter built from the argument.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(fArray);
    }


    /**
     * Restores the saved type's icon and keyboard without showing anything, then adds a touch
     * listener. That listener stops ancestor views from intercepting a gesture that starts on the
     * field until the finger lifts. Returning false leaves the touch to the field itself.
     */
    private void setupKeyboard() {

        keyboardView = (CustomKeyboardView) findViewById(R.id.keyboardView);
        highlightKeyboardIcon(AppPrefs.getKeyboardType(this));
        // With both flags false, a custom type only builds its layout and attaches the handler.
        // The layout reaches the view on the first touch, when the cursor listener calls
        // selectKeyboard with shouldShowKeyboard set.
        selectKeyboard(AppPrefs.getKeyboardType(this), false, false);


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edittext_content) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);


                    }
                }
                return false;
            }
        });


    }

    /**
     * Each picker row maps to a fixed type number: default 0, Hindi 1, Gujarati 2, Marathi 3,
     * Kannada 4, Tamil 5, Punjabi 6. These numbers must match selectKeyboard and
     * highlightKeyboardIcon. The type is saved before it is applied, so a Gujarati or Punjabi
     * choice the device cannot render stays saved and its fallback runs again the next time
     * selectKeyboard reads it. The picker layout stays visible until onClickCancelSelectKeyboard
     * hides it.
     */
    public void onSelectKeyboardClicked(View v) {

        if (v.getId() == R.id.text_view_keyboard_default) {
            resetKeyboardIcons();
            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_default);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);

            AppPrefs.setKeyboardType(this, 0);
            selectKeyboard(0, true, true);
        } else if (v.getId() == R.id.text_view_keyboard_hindi) {

            resetKeyboardIcons();
            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_hindi);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);

            AppPrefs.setKeyboardType(this, 1);
            selectKeyboard(1, true, true);
        } else if (v.getId() == R.id.text_view_keyboard_gujarati) {

            resetKeyboardIcons();
            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_gujarati);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);

            AppPrefs.setKeyboardType(this, 2);
            selectKeyboard(2, true, true);
        } else if (v.getId() == R.id.text_view_keyboard_marathi) {

            resetKeyboardIcons();
            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_marathi);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);

            AppPrefs.setKeyboardType(this, 3);
            selectKeyboard(3, true, true);
        } else if (v.getId() == R.id.text_view_keyboard_kannada) {

            resetKeyboardIcons();
            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_kannada);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);

            AppPrefs.setKeyboardType(this, 4);
            selectKeyboard(4, true, true);
        } else if (v.getId() == R.id.text_view_keyboard_tamil) {

            resetKeyboardIcons();
            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_tamil);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);

            AppPrefs.setKeyboardType(this, 5);
            selectKeyboard(5, true, true);
        } else if (v.getId() == R.id.text_view_keyboard_punjabi) {

            resetKeyboardIcons();
            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_punjabi);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);

            AppPrefs.setKeyboardType(this, 6);
            selectKeyboard(6, true, true);
        }
    }

    /**
     * Slides the keyboard in only from GONE. While it is VISIBLE or INVISIBLE, this does nothing.
     */
    private void showKeyboard() {
        if (keyboardView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_from_bottom);
            keyboardView.showAnimated(animation);
        }
    }

    public void onClickSelectKeyboard(View v) {

        showSelectKeyboard();
    }

    public void onClickCancelSelectKeyboard(View v) {

        findViewById(R.id.select_keyboard_layout).setVisibility(View.GONE);
    }

    private void showSelectKeyboard() {
        findViewById(R.id.select_keyboard_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Needs keyboardView, which setupKeyboard binds. Type 0 hides the custom view, requests the
     * system soft input and removes the field's touch listener. Any other type hides the system
     * input and builds that type's first page. isApplyDirectly is set by the picker and swaps the
     * layout in. Otherwise the layout is shown only when shouldShowKeyboard is set, as the touch
     * listener does. A value above 6 builds nothing but still attaches a handler and the cursor
     * listener.
     */
    public void selectKeyboard(int keyId, boolean shouldShowKeyboard, boolean isApplyDirectly) {
        if (keyId == 0) {
            keyboardView.setPreviewEnabled(false);
            keyboardView.setVisibility(View.GONE);
            showSoftInput();

            // With no listener, later taps reach the field directly and open the system keyboard.
            // Only a custom type installs a listener again.
            editText.setOnTouchListener(null);

        } else {
            keyboardView.setPreviewEnabled(false);
            hideSoftInput(this);
            if (keyId == 1) {
                keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_hin1);
                // Picker path: the view gets the new layout, and a keyboard that is not on screen
                // is kept GONE, so it appears only on the next touch of the field.
                if (isApplyDirectly) {
                    keyboardView.setKeyboard(keyboard);
                    if (!keyboardView.isShown())
                        keyboardView.setVisibility(View.GONE);
                } else {
                    // Touch path: the view is made visible and given a freshly built first page.
                    // Every touch therefore returns the keyboard to page one, even if the user had
                    // switched to page two.
                    if (shouldShowKeyboard) {
                        showKeyboard();
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.setKeyboard(keyboard);
                    }
                }
            } else if (keyId == 2) {
                // Gujarati is used only when DeviceUtils.isTextSupported accepts a sample string
                // in that script. Punjabi below is checked the same way.
                if (DeviceUtils.isTextSupported(this, "ગુજરાતી")) {
                    keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_guj1);
                    if (isApplyDirectly) {
                        keyboardView.setKeyboard(keyboard);
                        if (!keyboardView.isShown())
                            keyboardView.setVisibility(View.GONE);
                    } else {
                        if (shouldShowKeyboard) {
                            showKeyboard();
                            keyboardView.setVisibility(View.VISIBLE);
                            keyboardView.setKeyboard(keyboard);
                        }
                    }

                } else {
                    // Fallback: a dialog is shown and the system keyboard is requested. Clearing
                    // the touch listener makes later taps behave as for type 0. Returning early
                    // skips attaching the handler and the cursor listener.
                    DeviceUtils.showMessageDialog(this, getResources().getString(R.string.app_name),
                            "Gujarati keyboard is not supported by your device");
                    keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                    return;
                }
            } else if (keyId == 3) {

                keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_mar1);
                if (isApplyDirectly) {
                    keyboardView.setKeyboard(keyboard);
                    if (!keyboardView.isShown())
                        keyboardView.setVisibility(View.GONE);
                } else {
                    if (shouldShowKeyboard) {
                        showKeyboard();
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.setKeyboard(keyboard);
                    }
                }
            } else if (keyId == 4) {

                keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_knd1);
                if (isApplyDirectly) {
                    keyboardView.setKeyboard(keyboard);
                    if (!keyboardView.isShown())
                        keyboardView.setVisibility(View.GONE);
                } else {
                    if (shouldShowKeyboard) {
                        showKeyboard();
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.setKeyboard(keyboard);
                    }
                }
            } else if (keyId == 5) {

                keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_tam1);
                if (isApplyDirectly) {
                    keyboardView.setKeyboard(keyboard);
                    if (!keyboardView.isShown())
                        keyboardView.setVisibility(View.GONE);
                } else {
                    if (shouldShowKeyboard) {
                        showKeyboard();
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.setKeyboard(keyboard);
                    }
                }
            } else if (keyId == 6) {
                if (DeviceUtils.isTextSupported(this, "ਪੰਜਾਬੀ ਦੇ")) {
                    keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_punj1);
                    if (isApplyDirectly) {
                        keyboardView.setKeyboard(keyboard);
                        if (!keyboardView.isShown())
                            keyboardView.setVisibility(View.GONE);
                    } else {
                        if (shouldShowKeyboard) {
                            showKeyboard();
                            keyboardView.setVisibility(View.VISIBLE);
                            keyboardView.setKeyboard(keyboard);
                        }
                    }

                } else {
                    DeviceUtils.showMessageDialog(this, getResources().getString(R.string.app_name),
                            "Punjabi keyboard is not supported by your device");
                    keyboard = new Keyboard(TextEditActivity.this, R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                    return;
                }
            }

            // Each successful custom type ends here. A new handler replaces the previous one, and
            // setupCursorTouch installs a new touch listener. This also runs from inside that
            // listener on every touch.
            keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(this, editText, keyboardView));
            setupCursorTouch();
        } }


    /**
     * Gives all seven picker rows the plain outline icon. Callers then mark one row with the
     * colored icon.
     */
    private void resetKeyboardIcons() {
        TextView textView = (TextView) findViewById(R.id.text_view_keyboard_default);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);

        textView = (TextView) findViewById(R.id.text_view_keyboard_hindi);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);

        textView = (TextView) findViewById(R.id.text_view_keyboard_gujarati);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);

        textView = (TextView) findViewById(R.id.text_view_keyboard_marathi);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);

        textView = (TextView) findViewById(R.id.text_view_keyboard_kannada);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);

        textView = (TextView) findViewById(R.id.text_view_keyboard_tamil);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);

        textView = (TextView) findViewById(R.id.text_view_keyboard_punjabi);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline, 0);

    }

    /**
     * Marks the row for a saved type at startup. A value outside 0 to 6 leaves every icon as it
     * was, because the reset runs only inside a matching branch.
     */
    private void highlightKeyboardIcon(int keyId) {
        if (keyId == 0) {
            resetKeyboardIcons();


            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_default);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (keyId == 1) {

            resetKeyboardIcons();


            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_hindi);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (keyId == 2) {

            resetKeyboardIcons();


            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_gujarati);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (keyId == 3) {

            resetKeyboardIcons();


            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_marathi);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (keyId == 4) {

            resetKeyboardIcons();


            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_kannada);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (keyId == 5) {
            resetKeyboardIcons();


            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_tamil);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        } else if (keyId == 6) {

            resetKeyboardIcons();


            TextView textView = (TextView) findViewById(R.id.text_view_keyboard_punjabi);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_outline_colored, 0);
        }
    }

    /**
     * The activity argument is used only to look up the input method service. The window comes
     * from the field's token.
     */
    public void hideSoftInput(Activity activity) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                editText.getWindowToken(),
                0
        );
    }

    /**
     * Installs the listener that drives the custom keyboard. On each event it reapplies the saved
     * type, places the cursor when the finger lifts, passes the event to the field and then hides
     * the system keyboard again. Returning true consumes the event, so the field gets it only
     * through the explicit onTouchEvent call.
     */
    private void setupCursorTouch() {

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch reapplies the saved keyboard type and slides the custom keyboard in.
                // For type 0 this clears this listener, so later touches go to the system
                // keyboard, as does a script the device can't render. For other types
                // selectKeyboard installs a fresh copy of this listener.
                selectKeyboard(AppPrefs.getKeyboardType(TextEditActivity.this),  true, false);

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // place the cursor at the touched character, since the system keyboard is kept hidden
                    Layout layout = ((EditText) v).getLayout();
                    // Adding the scroll offsets turns view coordinates into layout coordinates, so
                    // a touch on a scrolled field maps to the right line and character.
                    float x = event.getX() + editText.getScrollX();
                    int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int) (event.getY() + editText.getScrollY())), x);

                    if (offset > 0)
                        if (x > layout.getLineMax(0))
                            editText.setSelection(offset);    // touch was at end of text
                        else
                            editText.setSelection(offset - 1);

                    editText.setCursorVisible(true);

                }

                // The field still gets focus and handles its own touch. Any system keyboard this
                // raises is hidden straight after.
                editText.onTouchEvent(event);
                hideSoftInput(TextEditActivity.this);
                return true;
            }
        });
    }


    private void showSoftInput() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(editText, 0);
    }


    /**
     * Listener for the custom keyboard view. Keys that define text arrive through onText, and all
     * others arrive through onKey with their code. Codes other than Enter, Delete and -106 to -117
     * are ignored, so characters must come from text keys. As an inner class, it reads the outer
     * maxLength.
     */
    public class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {

        EditText editText;
        Activity activity;
        CustomKeyboardView keyboardView;

        public KeyboardActionHandler(Activity activity, EditText editText, CustomKeyboardView keyboardView) {
            this.activity = activity;
            this.editText = editText;
            this.keyboardView = keyboardView;
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

            switch (primaryCode) {
                // Only ACTION_DOWN is dispatched, through the activity, so the focused field
                // receives it.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DEL:
                    // The down time and event time are both now, with repeat, meta state, device
                    // and scan code all 0, so the event is a single plain press. The flags mark it
                    // as coming from a soft keyboard.
                    long eventTime = System.currentTimeMillis();

                    KeyEvent event = new KeyEvent(eventTime, eventTime,
                            KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    activity.dispatchKeyEvent(event);
                    break;
                // Even codes open page two and odd codes return to page one, in pairs for the
                // Hindi, Gujarati, Marathi, Kannada, Tamil and Punjabi layouts. Each switch builds
                // a new Keyboard from XML.
                case -106:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin2));
                    break;
                case -107:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin1));
                    break;
                case -108:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj2));
                    break;
                case -109:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj1));
                    break;
                case -110:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar2));
                    break;
                case -111:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar1));
                    break;
                case -112:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd2));
                    break;
                case -113:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd1));
                    break;
                case -114:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam2));
                    break;
                case -115:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam1));
                    break;
                case -116:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj2));
                    break;
                case -117:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj1));
                    break;
            }
        }

        /**
         * Press, release and swipe callbacks are required by the interface and do nothing here.
         */
        @Override
        public void onPress(int i) {

        }

        @Override
        public void onRelease(int i) {


        }

        /**
         * Inserts after the selection end by rebuilding the whole string, so any selected text is
         * kept rather than replaced. The field's LengthFilter then cuts the combined string to
         * maxLength characters from its end.
         */
        @Override
        public void onText(CharSequence charSequence) {

            // Example: with 99 characters, the cursor at 10 and "ab" inserted, the combined 101
            // characters lose the last one, and the cursor goes to min(12, 100), which is 12.
            int position = editText.getSelectionEnd();
            String firstPart;
            String lastPart;
            String s = editText.getText().toString();
            if (position < s.length()) {
                firstPart = s.substring(0, position);
                lastPart = s.substring(position);
            } else {
                firstPart = s;
                lastPart = "";
            }
            editText.setText(firstPart + charSequence + lastPart);
            // The cursor moves past the inserted text, or to the end where the length limit cut
            // it. At position maxLength or beyond it stays where it was.
            if (position < maxLength)
                editText.setSelection(Math.min(position + charSequence.length(), editText.length()));
            else
                editText.setSelection(position);
        }

        /**
         * Swipes on the keyboard view are ignored.
         */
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


}
