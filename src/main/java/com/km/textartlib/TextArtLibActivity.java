/*
 * Builds a styled text from the extras it is started with. onCreate skins the views with drawable
 * ids from TextArtExtras or the library defaults, fills the font list, wires the size and colour
 * sliders, then shows the text from the static inputText. Font rows, colour swatches and the size
 * slider each change textView directly, so textView alone carries the current style. Typing goes
 * through InputTextActivity, with the "content" extra used in both directions. Done draws that
 * style into a bitmap, writes it to the cache directory and sets it as the result before the
 * screen closes.
 */
package com.km.textartlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.km.animatetextutil.util.TypefaceLoader;
import com.km.textartlib.customviews.ColorPaletteBuilder;
import com.km.textartlib.customviews.ColorPaletteSeekBar;
import com.km.textartlib.customviews.ColorPalettes;
import com.km.textartlib.customviews.ColorPickListener;
import com.km.textoverphotp.R;
import com.km.textoverphotp.util.FontUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Styles a text: its font, colour and size, over the editor's texture (TextArtExtras skin the
 * screen). A tap on the text opens InputTextActivity to type it. Done renders the text to a PNG
 * and returns its path under "textimgurl"; inputText then holds the text.
 */
public class TextArtLibActivity extends AppCompatActivity {

    /** The text to edit, set by the editor before it starts this screen. */
    public static EditText inputText;

    /**
     * Checked in onActivityResult so that only the typing screen's answer replaces the text.
     */
    private static final int TYPE_REQUEST = 1;

    /**
     * Holds the text and its current font, colour and size; renderText copies its paint, so
     * whatever is shown here is what Done draws.
     */
    private TextView textView;
    private TextView fontTab, colourTab;
    private LinearLayout fontList;
    /**
     * Font name to file path, read by every row's click listener; a bundled name equal to a device
     * font's name replaces that font's path.
     */
    private HashMap<String, String> fontPaths;
    /**
     * Drawable ids read once in onCreate and applied again each time a tab or a font row is
     * selected.
     */
    private int tabSelected, listNormal, listSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textart_activity_text_art);
        Intent intent = getIntent();
        textView = findViewById(R.id.textart_text);
        fontTab = findViewById(R.id.textart_tab_font);
        colourTab = findViewById(R.id.textart_tab_colour);
        fontList = findViewById(R.id.textart_fonts);

        // A missing extra makes getIntExtra return the library's own drawable, so every skin key
        // is optional.
        findViewById(R.id.textart_tabs).setBackgroundResource(intent.getIntExtra(TextArtExtras.EXTRA_UPPER_TAB, R.drawable.text_art_lib_upper_tab));
        findViewById(R.id.textart_bottom).setBackgroundResource(intent.getIntExtra(TextArtExtras.EXTRA_BOTTOM_ICONS_BACKGROUND, R.drawable.text_art_lib_bg_bottomicons));
        textView.setBackgroundResource(intent.getIntExtra(TextArtExtras.EXTRA_INPUT_TEXT_FIELD, R.drawable.text_art_lib_inputtextfield));
        ((TextView) findViewById(R.id.textart_done)).setCompoundDrawablesWithIntrinsicBounds(intent.getIntExtra(TextArtExtras.EXTRA_TICK_MARK, R.drawable.text_art_lib_ic_tickmark), 0, 0, 0);
        // These three are stored rather than applied now, because onTabClicked and the font rows
        // apply them later.
        tabSelected = intent.getIntExtra(TextArtExtras.EXTRA_SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);
        listNormal = intent.getIntExtra(TextArtExtras.EXTRA_LIST_ITEM_NORMAL, R.drawable.text_art_lib_listview_normal);
        listSelected = intent.getIntExtra(TextArtExtras.EXTRA_LIST_ITEM_SELECTED, R.drawable.text_art_lib_listview_selected);
        // 0 means no texture was passed, and then the layout's own image stays.
        int texture = intent.getIntExtra(TextArtExtras.EXTRA_TEXTURE, 0);
        if (texture != 0) {
            ((ImageView) findViewById(R.id.textart_background)).setImageResource(texture);
        }

        SeekBar size = findViewById(R.id.textart_size);
        size.setBackgroundResource(intent.getIntExtra(TextArtExtras.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.text_art_lib_bg_fontsize_txtart));
        size.setThumb(ContextCompat.getDrawable(this, intent.getIntExtra(TextArtExtras.EXTRA_THUMB, R.drawable.text_art_lib_thumb)));
        size.setProgressDrawable(ContextCompat.getDrawable(this, intent.getIntExtra(TextArtExtras.EXTRA_PROGRESS, R.drawable.progress)));
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 12 sp at the left end; the layout's 40 sp is progress 28.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Both panels are filled before onTabClicked, which only switches which one is visible.
        // The colour slider's setProgress fills the swatches even while that panel is hidden.
        loadFonts();
        initColorSlider();
        // When the font tab is hidden, the colour tab is the one selected, so the screen never
        // opens on a panel that has no tab.
        boolean showFonts = intent.getBooleanExtra(TextArtExtras.EXTRA_EDIT_MODE, true);
        fontTab.setVisibility(showFonts ? View.VISIBLE : View.GONE);
        onTabClicked(showFonts ? fontTab : colourTab);

        // Set after the listeners so that the length check below sees the starting text.
        textView.setText(initialText());
        // Only on a first start: after recreation savedInstanceState is non-null, so the typing
        // screen is not started a second time. An empty text forces typing even without
        // EXTRA_FULL_SCREEN.
        if (savedInstanceState == null && (intent.getBooleanExtra(TextArtExtras.EXTRA_FULL_SCREEN, false) || textView.length() == 0)) {
            onClickText(textView);
        }
    }

    /** The text the screen opens with. */
    protected CharSequence initialText() {
        // Protected so a subclass can supply another starting text; with no inputText the screen
        // opens empty and so goes straight to typing.
        return inputText != null ? inputText.getText() : "";
    }

    public void onClickText(View view) {
        Intent intent = new Intent(this, InputTextActivity.class);
        // The current text goes along so the typing screen starts from it.
        intent.putExtra("content", textView.getText().toString());
        startActivityForResult(intent, TYPE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled typing screen, or one that returns no data, leaves the text unchanged.
        if (requestCode == TYPE_REQUEST && resultCode == RESULT_OK && data != null) {
            textView.setText(data.getStringExtra("content"));
        }
    }

    public void onTabClicked(View tab) {
        // Any view other than fontTab counts as the colour tab.
        boolean fonts = tab == fontTab;
        findViewById(R.id.textart_font_panel).setVisibility(fonts ? View.VISIBLE : View.GONE);
        findViewById(R.id.textart_colour_panel).setVisibility(fonts ? View.GONE : View.VISIBLE);
        // 0 clears the background, so exactly one tab shows the tabSelected drawable.
        fontTab.setBackgroundResource(fonts ? tabSelected : 0);
        colourTab.setBackgroundResource(fonts ? 0 : tabSelected);
    }

    /** The device's fonts and the bundled ones (font_names with font_path), by name. */
    private void loadFonts() {
        fontPaths = FontUtils.getFontPaths();
        String[] names = getResources().getStringArray(R.array.font_names);
        String[] paths = getResources().getStringArray(R.array.font_path);
        for (int i = 0; i < names.length; i++) {
            // The bundled entries go in after the device map is filled, so they win on a shared
            // name.
            fontPaths.put(names[i], paths[i]);
        }
        // A HashMap has no stable order, so the names are sorted first; String order puts
        // upper-case initials before lower-case ones.
        ArrayList<String> sorted = new ArrayList<>(fontPaths.keySet());
        Collections.sort(sorted);
        for (final String name : sorted) {
            // Inflated with attachToRoot false so the row gets fontList's layout params but is
            // added only once, below.
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.layout_spinner_row_1, fontList, false);
            row.setText(name);
            // Each row previews its font by drawing its own name in it.
            row.setTypeface(TypefaceLoader.getTypeface(this, fontPaths.get(name)));
            row.setBackgroundResource(listNormal);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View chosen) {
                    // Repaints every child of fontList, so only the tapped row keeps listSelected.
                    for (int i = 0; i < fontList.getChildCount(); i++) {
                        fontList.getChildAt(i).setBackgroundResource(fontList.getChildAt(i) == chosen ? listSelected : listNormal);
                    }
                    // name is captured per row, so the typeface follows the row that was tapped,
                    // not the last row built.
                    textView.setTypeface(TypefaceLoader.getTypeface(TextArtLibActivity.this, fontPaths.get(name)));
                }
            });
            fontList.addView(row);
        }
    }

    private void initColorSlider() {
        ColorPaletteSeekBar slider = findViewById(R.id.textart_colour_slider);
        slider.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int progress, int pointsCount, int color) {
                // Each slider move rebuilds all nine swatches as shades of the colour under the
                // thumb. The slider alone never changes the text; only a tapped swatch sets its
                // colour.
                ColorPaletteBuilder.build(TextArtLibActivity.this, (LinearLayout) findViewById(R.id.textart_swatches), new ColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        textView.setTextColor(color);
                    }

                    @Override
                    public void onColorCodePicked(String colorCode) {
                    }
                }, ColorPalettes.getPalette(color));
            }
        });
        // Fills the swatches at the start with the shades of red, the slider's second point.
        slider.setProgress(100);
    }

    public void onClickDone(View view) {
        String text = textView.getText().toString();
        // A text made only of spaces also counts as empty; the screen then stays open and sets no
        // result.
        if (text.trim().isEmpty()) {
            Toast.makeText(this, R.string.msg_enter_some_txt, Toast.LENGTH_SHORT).show();
            return;
        }
        // setResult must come before finish to reach the caller, so deliver runs first.
        deliver(renderText(), text);
        finish();
    }

    /** The text alone, in its font, colour and size, on a transparent bitmap that just holds it. */
    private Bitmap renderText() {
        // Copies textView's paint so its typeface and its size, already converted from sp to
        // pixels, carry over without touching the view.
        TextPaint paint = new TextPaint(textView.getPaint());
        // Takes the colour from getCurrentTextColor, the colour the view draws with.
        paint.setColor(textView.getCurrentTextColor());
        CharSequence text = textView.getText();
        // Width of the widest line of the text laid out without wrapping, rounded up so no glyph
        // is cut; a 93.4 px line gives 94.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // Laid out at exactly that width, so no line wraps. ALIGN_CENTER centres the shorter lines
        // of a multi-line text. Multiplier 1 and extra 0 keep the font's own line height, and
        // false leaves out the font padding.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        // A new ARGB_8888 bitmap starts fully transparent, so only the glyphs are visible in the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Returns the PNG's path as the result, and keeps the text in inputText. */
    protected void deliver(Bitmap bitmap, String text) {
        // Creates inputText when the editor set none, so after a successful deliver it always
        // holds the text.
        if (inputText == null) {
            inputText = new EditText(getApplicationContext());
        }
        inputText.setText(text);
        // A millisecond timestamp names each render, so successive renders get separate files in
        // the app's cache directory.
        File file = new File(getCacheDir(), "TextArt_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the transparency and is lossless, so the quality argument of 100 has no
            // effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.saving_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getPath()));
    }
}
