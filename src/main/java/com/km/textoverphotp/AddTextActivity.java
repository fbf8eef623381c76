/*
 * Lets the user type up to 100 characters, preview them in a chosen font, colour and shadow style,
 * and save the result as an image whose path is returned to the caller. onCreate wires the views,
 * loads the font map through loadFonts, fills the spinner and the colour strip, and seeds the text
 * from the "content" extra. Every styling method (font, colour, shadow) changes the edit field and
 * previewView together, so both stay in step. saveAndFinish draws previewView into a bitmap sized
 * to the edit field, crops it to the text width, writes it with saveBitmap, and returns
 * "textimgurl" only when savedImagePath is non-null.
 */
package com.km.textoverphotp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.textoverphotp.utility.AppPrefs;
import com.km.animatetextutil.util.TypefaceLoader;
import com.km.textoverphotp.util.FontUtils;
import com.km.textoverphotp.view.CustomEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class AddTextActivity extends AppCompatActivity {

    /**
     * Font names from the font_names resource; set only for English locales, so onResume must
     * allow for it being null.
     */
    private String[] allFontNames;
    /**
     * Paths from the font_path resource, matched to allFontNames by index, so it needs at least as
     * many entries.
     */
    private String[] fontPathArray;
    /**
     * Sorted font names shown in the spinner, filtered from fontPaths by loadFonts.
     */
    private ArrayList<String> fontList;
    /**
     * Font name to asset path map; both the spinner listener and FontAdapter look names up here.
     */
    private HashMap<String, String> fontPaths;
    private Spinner fontSpinner;
    private TextView previewView, lengthView;
    private CustomEditText editText;
    /**
     * Used both for the input LengthFilter and for the remaining-character count.
     */
    private int maxLength = 100;
    /**
     * Solid swatch colours; applyStyle also uses the same index as the shadow colour, so pos 2
     * gives a "#00aeed" shadow.
     */
    private String[] colorValues = {"#ffffff", "#000000", "#00aeed", "#3ab548", "#fcf000", "#ff870f", "#eb028a", "#fc0000", "#990be6"};
    private String[] textStyleNames;
    private int[] textStyles;
    /**
     * Index into textStyles and textStyleNames, cycled by onEffectToggle.
     */
    private int styleIndex = 0;
    /**
     * Set by saveBitmap to the written file path, or null when writing fails.
     */
    private String savedImagePath;

    static {
        // allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_text);

        textStyles = getResources().getIntArray(R.array.text_style_array);
        textStyleNames = getResources().getStringArray(R.array.text_style_names);

        editText = (CustomEditText) findViewById(R.id.edittext_content);
        previewView = (TextView) findViewById(R.id.textview_content);
        // Must run after editText is found, since the filter is installed on it.
        setMaxLength(maxLength);

        fontSpinner = (Spinner) findViewById(R.id.dropdown_font_list);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // The path is looked up by the row's displayed text, which FontAdapter trims, so a
                // name with trailing spaces misses the map.
                TextView textView = (TextView) selectedItemView.findViewById(R.id.textViewFont);
                String fontName = textView.getText().toString();
                String fontPath = fontPaths.get(fontName);
                if (fontPath == null) {
                    // On a miss the "2Dumb" entry is used; if that is also missing, the path is
                    // null and the loader decides.
                    fontPath = fontPaths.get("2Dumb");
                }
                Typeface font = TypefaceLoader.getTypeface(getBaseContext(), fontPath);
                // A null typeface leaves the current fonts unchanged.
                if (font != null) {
                    editText.setTypeface(font);
                    editText.invalidate();
                    previewView.setTypeface(font);
                    previewView.invalidate();
                }
                fontSpinner.setSelection(position);

            }
        });
        // loadFonts must run before the adapter is built, since it creates fontList and fontPaths.
        loadFonts();
        FontAdapter dropDownAdapter = new FontAdapter(this, R.layout.layout_spinner_row_1, fontList, true, fontPaths);
        fontSpinner.setAdapter(dropDownAdapter);
        lengthView = (TextView) findViewById(R.id.txtViewLength);

        Intent intent = getIntent();
        if (intent != null) {
            editText.setText(intent.getStringExtra("content"));
            previewView.setText(intent.getStringExtra("content"));
        }

        // Puts the cursor after the seeded text and shows the remaining count, e.g. 12 seeded
        // characters show 88.
        if (editText.getText().toString().trim().length() >= 0) {
            editText.setSelection(editText.getText().length());
            int _length = maxLength - editText.length();
            lengthView.setText("" + _length);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    // Recomputed on each change; with 100 allowed and 37 typed it shows 63.
                    int _length = maxLength - editText.length();
                    lengthView.setText("" + _length);
                    // Mirrors the typed text into previewView, which is the view later drawn into
                    // the saved image.
                    previewView.setText(s.toString());
                } catch (NumberFormatException nfe) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buildColorPalette();
    }

    @Override
    protected void onResume() {
        // the font name array is only loaded for English locales
        String fontPath = allFontNames != null && allFontNames.length > 0 ? fontPaths.get(allFontNames[0]) : null;
        if (fontPath == null) {
            fontPath = fontPaths.get("2Dumb");
        }
        Typeface font = TypefaceLoader.getTypeface(getBaseContext(), fontPath);
        if (font != null) {
            editText.setTypeface(font);
            editText.invalidate();
            previewView.setTypeface(font);
            previewView.invalidate();
        }
        // Resets the spinner to the first sorted entry each time the screen resumes.
        fontSpinner.setSelection(0);
        super.onResume();
    }

    public void setMaxLength(int maxLength) {
        // Replaces any existing filters with a single length limit.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(FilterArray);
    }

    /**
     * Click listener of the effect button
     */
    public void onEffectToggle(View v) {
        // Cycles through the styles, wrapping to 0 after the last: with seven styles, index 6 goes
        // back to 0.
        if (styleIndex < textStyles.length - 1) {
            ++styleIndex;
        } else {
            styleIndex = 0;
        }
        applyStyle(styleIndex);
        Log.e("TextOverPhoto", "style pos:" + styleIndex);

        //set toast
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Toast toast = Toast.makeText(this, "" + textStyleNames[styleIndex], Toast.LENGTH_SHORT);
        // Shows the style name near the top, a tenth of the screen height down.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, displayMetrics.heightPixels / 10);
        toast.show();
    }

    /**
     * on done button click
     */
    public void onClickDone(View view) {
        saveAndFinish();
    }

    private void buildColorPalette() {

        // Each swatch is a square of this dimension.
        int size = (int) getResources().getDimension(R.dimen.text_color_view_size);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_color);
        if (linearLayout != null)
            linearLayout.removeAllViewsInLayout();

        // One extra slot: view 0 is the picker button and views 1..n map to colorValues[i - 1].
        for (int i = 0; i < colorValues.length + 1; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(5, 5, 5, 5);
            ImageView colorView = new ImageView(this);
            colorView.setLayoutParams(lp);
            if (i == 0) {
                //add color picker button
                colorView.setImageResource(R.drawable.ic_eyedropper);
            } else
                colorView.setBackgroundColor(Color.parseColor(colorValues[i - 1]));

            // The view id carries the slot index so one listener can tell the swatches apart; id 3
            // picks colorValues[2].
            colorView.setId(i);
            colorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == 0) {
                        openColorPicker();
                    } else {
                        int color = Color.parseColor(colorValues[id - 1]);
                        applyTextColor(color);
                    }

                }
            });
            linearLayout.addView(colorView);
        }

    }

    public void openColorPicker() {
        // Opens on the last colour stored in AppPrefs, which is updated only when OK is pressed.
        final ColorPickerDialog colorPicker = new ColorPickerDialog(AddTextActivity.this,
                AppPrefs.getLastColor(AddTextActivity.this));
        colorPicker.setTitle(getString(R.string.pick_a_color));
        colorPicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = colorPicker.getColor();
                        AppPrefs.setLastColor(AddTextActivity.this, color);
                        applyTextColor(color);
                    }
                }
        );
        colorPicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        colorPicker.show();
    }

    private void applyTextColor(int color) {
        // Any shader on the paint is cleared first so the plain colour is what gets drawn.
        editText.getPaint().setShader(null);
        editText.getPaint().setColor(color);
        editText.invalidate();
        editText.setTextColor(color);

        previewView.getPaint().setShader(null);
        previewView.getPaint().setColor(color);
        previewView.invalidate();
        previewView.setTextColor(color);
    }

    public void saveAndFinish() {
        // Text that is empty or only whitespace produces no image and shows a prompt instead.
        if (editText.getText() != null && editText.getText().toString().trim().length() > 0) {
            Bitmap newBitmap = Bitmap.createBitmap(
                    editText.getWidth(),
                    editText.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvasBitmap = new Canvas(newBitmap);
            // The preview, not the edit field, is drawn, so the image has the field's size but the
            // preview's content.
            previewView.draw(canvasBitmap);
            //save new bitmap
            int width = (int) editText.getPaint().measureText(editText.getText().toString());
            if (width >= newBitmap.getWidth()) {
                width = newBitmap.getWidth();
            }
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width, editText.getMeasuredHeight());
            saveBitmap(newBitmap);
            // If saveBitmap fails, its toast tells why and the screen stays open.
            if (savedImagePath == null) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("textimgurl", savedImagePath);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.msg_enter_some_txt), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveBitmap(Bitmap bitmap) {

        // Writes into a TextArt folder at the root of external storage.
        String extr = Environment.getExternalStorageDirectory().toString();
        File mFolder = new File(extr + "/TextArt/");
        mFolder.mkdirs();
        try {
            // An empty .nomedia file asks media scanners to skip this folder; failing to create it
            // does not stop the save.
            File noMedia = new File(mFolder, ".nomedia");
            noMedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The current time in milliseconds keeps names distinct between saves.
        String s = "MyArt_" + System.currentTimeMillis() + ".jpg";

        File f = new File(mFolder, s);
        if (f.exists()) {
            f.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            // Recorded only after the stream closes without error; saveAndFinish checks it.
            savedImagePath = f.getPath();
        } catch (Exception e) {
            savedImagePath = null;
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void applyStyle(int pos) {
        // The shadow parameters depend only on pos; pos also picks the shadow colour from
        // colorValues.
        int textStyle = textStyles[pos];
        switch (pos) {
            case 0:
                applyShadow(1.5f, 3, 3,
                        Color.parseColor(colorValues[pos]));
                break;
            case 1:
                applyShadow(1.5f, 3, -3,
                        Color.parseColor(colorValues[pos]));
                break;
            case 2:
                applyShadow(10, 0, 0,
                        Color.parseColor(colorValues[pos]));
                break;
            case 3:
                applyShadow(15, 0, 0,
                        Color.parseColor(colorValues[pos]));
                break;
            case 4:
                applyShadow(2.0f, 0.0f, 0.0f,
                        Color.parseColor(colorValues[pos]));
                break;
            case 5:
                applyShadow(7, 5, 9,
                        Color.parseColor(colorValues[pos]));
                break;
            case 6:
                applyShadow(20, 0, 0,
                        Color.parseColor(colorValues[pos]));
                break;
            default:
                applyShadow(1.5f, 3, 3,
                        Color.parseColor(colorValues[pos]));
                break;
        }
    }

    public void applyShadow(float radious, float dx, float dy,
                            int color) {
        // Each view is switched to a software layer on API 11 and later so the shadow is drawn by
        // the software renderer.
        editText.setShadowLayer(radious, dx, dy, color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setLayerType(View.LAYER_TYPE_SOFTWARE,
                    editText.getPaint());
        }
        editText.invalidate();

        previewView.setShadowLayer(radious, dx, dy, color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            previewView.setLayerType(View.LAYER_TYPE_SOFTWARE,
                    previewView.getPaint());
        }
        previewView.invalidate();
    }

    /**
     * builds the font list from the font map and, for English locales, the font name and path arrays
     */
    private void loadFonts() {
        fontList = new ArrayList<String>();
        fontPaths = new HashMap<String, String>();
        // The map from FontUtils replaces the empty one just created, and English names added
        // below overwrite entries with the same key.
        fontPaths = FontUtils.getFontPaths();

        if (Locale.getDefault().getLanguage().equals("en")) {

            allFontNames = getResources().getStringArray(R.array.font_names);
            fontPathArray = getResources().getStringArray(R.array.font_path);
            for (int i = 0; i < allFontNames.length; i++) {

                fontPaths.put(allFontNames[i], fontPathArray[i]);
            }
        }

        for (String fontName : fontPaths.keySet()) {
            String fontPath = fontPaths.get(fontName);
            // These names are left out of the list even when they have a path.
            if (!fontName.equalsIgnoreCase("3Dumb") &&
                    !fontName.equalsIgnoreCase("AndroidClock-Large Regular") &&
                    !fontName.equalsIgnoreCase("MIUI EX Bold") &&
                    !fontName.equalsIgnoreCase("MIUI EX Light") &&
                    !fontName.equalsIgnoreCase("MIUI EX Normal") &&
                    !fontName.equalsIgnoreCase("Coming Soon")) {
                // Names with a null or empty path are dropped, so each listed name has a path.
                if (!TextUtils.isEmpty(fontPath)) {
                    fontList.add(fontName);
                }
            }
        }
        // Sorted alphabetically, so spinner position 0 is the first name in that order.
        Collections.sort(fontList);

    }

    /**
     * Shows each font name in its own typeface, for both the closed spinner and its drop-down,
     * using the activity's fontPaths map.
     */
    public class FontAdapter extends ArrayAdapter<String> {

        private Activity activity;
        FontViewHolder holder;
        LayoutInflater inflater;
        private ArrayList<String> items;
        boolean useFontFace;

        public FontAdapter(Context mContext, int layoutResourceId, ArrayList<String> items, boolean useFontFace, HashMap<String, String> fontPaths) {
            super(mContext, layoutResourceId, items);
            activity = (Activity) mContext;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.useFontFace = useFontFace;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildView(position, convertView, parent);
        }

        public View buildView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A reused row keeps the holder stored in its tag; only new rows inflate and look up
            // the text view.
            holder = new FontViewHolder();

            String fontName = items.get(position);

            if (row == null) {
                row = inflater.inflate(R.layout.layout_spinner_row_1, null);
                holder.nameView = (TextView) row.findViewById(R.id.textViewFont);
                row.setTag(holder);
            } else {
                holder = (FontViewHolder) row.getTag();
            }
            holder.nameView.setTag(position);

            if (useFontFace) {
                String fontPath = fontPaths.get(fontName);
                Typeface tf = null;
                // A missing or unreadable asset leaves tf null, so the name is shown in the
                // default typeface.
                try {
                    tf = Typeface.createFromAsset(getAssets(), fontPath);
                } catch (RuntimeException e) {
                }
                holder.nameView.setTypeface(tf);
                holder.nameView.setText(fontName.trim());
            }

            return row;

        }
    }

    static class FontViewHolder {
        TextView nameView;
    }
}
