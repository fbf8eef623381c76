/*
 * Spells a word as a grid of letter-shaped cut-outs, all filled from one photo, then lets the user
 * decorate the result and share it. The word and the photo path arrive as intent extras. After the
 * sticker view is first measured, renderText splits the view into equal cells, builds one
 * ResizableShape per letter in the background and adds each shape on the UI thread, while a hidden
 * GPUImageView supplies the texture the view draws with. Touch callbacks from StickerView keep
 * selectedItem (a letter shape) and selectedSticker (an SVG sticker) current, and these two fields
 * drive the filter panel, the colour palette and the delete dialogs. Stickers, text art and
 * freehand strokes are layered on top, and saving captures the view's texture, writes it to a file
 * and opens the share screen.
 */
package com.km.alphabetpip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ads.core.AdHelper;
import com.android.vending.billing.IInAppBillingService;
import com.km.alphabetpip.adjust.AdjustPanel;
import com.km.alphabetpip.data.AlphabetData;
import com.km.alphabetpip.filter.FilterConstants;
import com.km.alphabetpip.filter.FilterOptions.FilterType;
import com.km.fotogrids.filter.HomeFeatureLayout;
import com.km.alphabetpip.filter.ImageFilterLoader;
import com.km.animatetextutil.bitmap.ColorPrefs;
import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.alphabetpip.view.BitmapShape;
import com.km.alphabetpip.view.ResizableShape;
import com.km.alphabetpip.view.StickerView;
import com.km.alphabetpip.view.TouchHandler.TouchTracker;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.drawonphotolib.settings.ColorSettings;
import com.km.gpuimage.GPUImageEffectFilter;
import com.km.gpuimage.GPUImageScaling;
import com.km.gpuimage.GPUImageView;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.svgstickers.SvgArtSelectionScreen;
import com.km.svgstickers.svg.SvgDocument;
import com.km.svgstickers.svg.SvgLoader;
import com.km.svgstickers.svg.SvgPath;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.AddTextActivityNew;
import com.km.textartlib.customviews.ColorPaletteBuilder;
import com.km.textartlib.customviews.ColorPaletteSeekBar;
import com.km.textartlib.customviews.ColorPalettes;
import com.km.textartlib.customviews.ColorPickListener;
import com.km.textartlib.customviews.TextArtItem;
import com.km.textartlib.customviews.ColorItemManager;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.BitmapUtils;
import com.km.textoverphotp.utility.ImageSaveTask;
import com.km.textoverphotp.utility.TextSticker;
import com.km.textoverphotp.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all the listener interfaces itself, so StickerView, AdjustPanel, the filter strip,
 * the brush picker and ColorItemManager all call back into this one object, which owns the shared
 * selection and panel state.
 */
public class AlphabetPIPActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener, AdjustPanel.AdjustListener,
        HomeFeatureLayout.OnItemLockedListener, StickerView.StickerTouchListener,
        BrushStyleListener, ColorItemManager.ColorItemListener {
    /**
     * Sent with every purchase report posted to the server as launchNumber.
     */
    private static int launchCount;
    /**
     * Request codes compared in onActivityResult; textRequestCode expects a "textimgurl" extra,
     * and stickerRequestCode expects either a "StickerpathList" list or a single "url" extra.
     */
    private final int textRequestCode = 214;
    private final int stickerRequestCode = 215;
    private StickerView stickerView;
    private GPUImageView gpuView;
    /**
     * Word being spelled; set from the "word" extra (falling back to "Love") or, upper-cased, from
     * the add-text dialog, and read by renderText's background step.
     */
    private String word;
    private String imagePath;
    /**
     * Maps each lower-case letter to the index handed to ResizableShape.initialize; AlphabetData
     * rebuilds it on every render.
     */
    private HashMap<String, Integer> letterIndexMap;
    /**
     * Grid cells in row-major order, rebuilt before each render; the character at position i of
     * the word goes into cell i, so a space still uses up a cell.
     */
    private ArrayList<RectF> cellRects;
    /**
     * Letter shape last touched or tapped; the filter, inset and picture-replacement paths act on
     * it, and a touch-down on anything else sets it to null.
     */
    private ResizableShape selectedItem;
    /**
     * SVG sticker that the colour palette and updateSelectedSticker recolour; set when a sticker
     * is added, selected on touch-up or highlighted.
     */
    private SvgSticker selectedSticker;
    /**
     * Display size in pixels, captured before each render and used as the bounds when the source
     * photo is loaded.
     */
    private Point screenSize;
    /**
     * Set and cleared by billingConnection; it is null until the service connects and is passed
     * unchanged to the BillingHelper purchase and restore calls.
     */
    private IInAppBillingService billingService;
    private LinearLayout addTextOption;
    private LinearLayout stickerOption;
    private LinearLayout freehandOption;
    private LinearLayout adjustOption;
    private AppCompatImageView addTextIcon;
    private AppCompatImageView stickerIcon;
    private AppCompatImageView freehandIcon;
    private AppCompatImageView borderIcon;
    private TextView addTextLabel;
    private TextView stickerLabel;
    private TextView freehandLabel;
    private TextView borderLabel;
    private FragmentManager fragmentManager;
    /**
     * Adjust panel fragment, created once and then attached to or removed from
     * R.id.layout_fragment by the border option; its callbacks are onPathAngleChanged,
     * onBlockPaddingChanged and onScaleChanged below.
     */
    private AdjustPanel bottomPanel;
    /**
     * Freehand toolbar; onClick sets draw mode from its visibility, and onTouch slides it
     * sideways.
     */
    View freehandBar;
    /**
     * Filter panel container; it is hidden whenever another tool opens, a touch lands on something
     * other than a letter, or the effect done button is pressed.
     */
    private View filterView;
    private HomeFeatureLayout filterLayout;
    /**
     * Both filter loaders are rebuilt each time the filter panel opens: filterRenderer works at
     * display size on the letter image, and thumbRenderer works at 100 by 100 for the preview
     * strip.
     */
    private ImageFilterLoader filterRenderer;
    private ImageFilterLoader thumbRenderer;
    private FilterType selectedFilter;
    /**
     * Copy of the tapped letter's photo, loaded at half the display size; it is the source for
     * every filter applied from the panel.
     */
    private Bitmap baseBitmap;
    /**
     * Shared dialog created in initViews with the saving message; applyFilter relabels it before
     * each use.
     */
    private ProgressDialog progressDialog;
    /**
     * Path whose image replaces the selected letter's bitmap when request code 200 returns OK.
     */
    private String pendingPath;
    /**
     * A new picker is created on each toggleColorPicker call; onBackPressed checks it first, so
     * back closes the picker before anything else.
     */
    private ColorPicker colorPicker;
    private View colorPickerView;
    private RelativeLayout colorContainer;
    /**
     * Swatch panel for SVG sticker colours; onItemHighlighted toggles it, and most other actions
     * hide it.
     */
    private View colorPanel;
    /**
     * Add-text button; opening the freehand option hides it, and the other options show it again.
     */
    private ImageView addTextImage;
    private LinearLayout bottomBar;
    /**
     * Display size from getDisplaySize; half of it bounds the filter source bitmap, and the full
     * size bounds filterRenderer.
     */
    private Point displaySize;
    private DrawingSettings drawingSettings;
    /**
     * Built from the last brush chosen in onBrushSelected and handed to each new ColorPicker, so
     * the picker opens with that brush's colour, alpha, size, softness and style; it stays null
     * until a brush is picked.
     */
    private ColorSettings colorSettings;
    /**
     * Non-cancelable dialog shown from renderText's pre-execute step until the rendered photo is
     * handed to the GPU view.
     */
    private ProgressDialog waitDialog;
    /**
     * Keeps billingService in step with the bind made in onCreate; onDestroy unbinds it.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the billing interface; only from this point do purchase
            // calls have a service to use.
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

    };

    static {
        // Enables AppCompat's loading of vector drawables from resources for the whole class,
        // before any of its layouts is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alphabet_pip);

        // The toolbar becomes the action bar, so the save item from onCreateOptionsMenu and the
        // home arrow, which onOptionsItemSelected handles by finishing, appear in it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.sticker_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // initViews must run before the layout listener and the setup below, because it assigns
        // stickerView and the panels they use.
        initViews();

        // Photo that every letter is cut from; it is also stored as each shape's label so that the
        // filter panel can reload it.
        imagePath = getIntent().getStringExtra("path");

        // The grid needs the view's real size, which is zero until layout, so rendering waits for
        // the first global layout pass.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the word is rendered only on the first layout and not again
                // on later passes.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int width = stickerView.getMeasuredWidth();
                int height = stickerView.getMeasuredHeight();
                // Clips drawing to the full measured area of the view, for example 0,0 to
                // 1080,1500.
                stickerView.setFrameClipRect(new RectF(0, 0, width, height));
                word = getIntent().getStringExtra("word");
                if (TextUtils.isEmpty(word)) {
                    word = "Love";
                }
                renderText(word);
                // Default freehand brush: the saved colour and its alpha, size and softness of 15,
                // and the default style; onBrushSelected replaces it later.
                BrushSettings brushSettings = new BrushSettings();

                brushSettings.setColor(ColorPrefs.getSavedColor(AlphabetPIPActivity.this));
                brushSettings.setSize(15f);
                brushSettings.setSoftness(15f);
                brushSettings.setStyle(BrushStyles.DEFAULT_STYLE);
                brushSettings.setAlpha(Color.alpha(ColorPrefs.getSavedColor(AlphabetPIPActivity.this)));
                stickerView.setDrawingObject(brushSettings);

                stickerView.invalidate();
            }
        });

        // Starting gap of 10 between letter blocks and a scale of 95 percent; the adjust panel
        // changes both later.
        stickerView.setBlockPadding(10);
        //Scaling factor
        stickerView.setScaleFactor(.95f);

        initStickerListener();
        initIconViews();

        // Hidden GPU view that holds the photo and the effect filter; after each render, the
        // sticker view draws the letters with this view's texture id.
        gpuView = (GPUImageView) findViewById(R.id.gpuImageView);
        // Binds the in-app billing service with auto-create; the connection callback fills
        // billingService asynchronously, so it may still be null right after this returns.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
        // Shows an ad only when AdHelper says one is due; the same check runs when back finally
        // closes the screen.
        if (AdHelper.shouldShowAd(getApplication())) AdHelper.showAd();

    }

    /**
     * Looks up the four bottom options. On Lollipop and later it also applies selector colour
     * lists, so the icons and labels follow each option's selected state; the sticker icon and
     * label get no tint.
     */
    private void initIconViews() {
        addTextIcon = (AppCompatImageView) findViewById(R.id.imageViewAddText);
        stickerIcon = (AppCompatImageView) findViewById(R.id.imageViewSticker);
        freehandIcon = (AppCompatImageView) findViewById(R.id.imageViewDrawFreehand);
        borderIcon = (AppCompatImageView) findViewById(R.id.imageViewborder);

        addTextLabel = (TextView) findViewById(R.id.textViewAddText);
        stickerLabel = (TextView) findViewById(R.id.textViewSticker);
        freehandLabel = (TextView) findViewById(R.id.textViewFreeHand);
        borderLabel = (TextView) findViewById(R.id.textViewBorder);

        addTextOption = (LinearLayout) findViewById(R.id.ll_add_text);
        stickerOption = (LinearLayout) findViewById(R.id.ll_sticker);
        freehandOption = (LinearLayout) findViewById(R.id.ll_freehand);
        adjustOption = (LinearLayout) findViewById(R.id.ll_adjust);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addTextIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_icon));
            freehandIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_icon));
            borderIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_icon));
            addTextLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_text));
            freehandLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_text));
            borderLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_text));
        }
    }

    /**
     * Clears the selected state of all four options; callers then select at most one, so the
     * bottom bar highlights a single option.
     */
    private void clearOptionSelection() {
        addTextOption.setSelected(false);
        stickerOption.setSelected(false);
        freehandOption.setSelected(false);
        adjustOption.setSelected(false);
    }

    /**
     * Layout click handler for the sticker option; it only clears the highlight, because the
     * sticker flow itself runs from onClick.
     */
    public void onClickSticker(View view) {
        clearOptionSelection();
    }

    /**
     * Rebuilds the whole letter grid for word. Pre-execute runs on the UI thread, sizes the grid
     * and clears the old images; the background step loads the photo and creates the shapes;
     * post-execute hands the photo to the GPU view. The blocking dialog stays up until then.
     */
    private void renderText(final String word) {
        AsyncTask<Void, Void, Bitmap> renderAsync = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return renderInBackground(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showRendered(bitmap);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitDialog = new ProgressDialog(AlphabetPIPActivity.this);
                waitDialog.setCancelable(false);
                waitDialog.setMessage(getString(R.string.str_plswait));
                waitDialog.show();
                screenSize = getScreenSize();
                cellRects = new ArrayList<>();
                // Makes a square grid just big enough for every character: 5 characters give
                // ceil(sqrt 5) = 3, so a 900 by 1200 view is cut into cells of 300 by 400.
                int gridSize = (int) Math.ceil(Math.sqrt(word.length()));
                int totalWidth = stickerView.getWidth();
                int totalHeight = stickerView.getHeight();
                int gridCellWidth = totalWidth / gridSize;
                int gridCellHeight = totalHeight / gridSize;
                //cols rows and letters
                for (int row = 0; row + gridCellHeight <= totalHeight; row += gridCellHeight) {
                    for (int col = 0; col + gridCellWidth <= totalWidth; col += gridCellWidth) {
                        RectF cell = new RectF(col, row, col + gridCellWidth, row + gridCellHeight);
                        cellRects.add(cell);
                    }
                }
                // Old letters are removed before the new ones are queued; both steps run on the UI
                // thread, in that order.
                stickerView.clearImages();
            }

            // Runs on the worker thread; the ResizableShape objects are built here, but adding
            // them to the view is posted to the UI thread.
            protected Bitmap renderInBackground(Void... params) {
                letterIndexMap = AlphabetData.createLetterIndexMap();
                // Loads the photo within the screen size; the same bitmap is shared by every
                // letter shape and later given to the GPU view.
                Bitmap bitmap = BitmapLoader.loadBitmap(AlphabetPIPActivity.this, screenSize.x, screenSize.y, false, null, imagePath);
                for (int i = 0; i < word.length(); i++) {
                    // Each character is lower-cased to match letterIndexMap's keys, and its cell
                    // is its position in the word, so in "I Do" the letters use cells 0, 2 and 3
                    // and cell 1 stays empty.
                    String letter = String.valueOf(word.charAt(i)).toLowerCase();
                    // Only letters get a shape; spaces and all other characters are skipped.
                    if (!(letter.equalsIgnoreCase(" ") || !Character.isLetter(letter.charAt(0)))) {
                        ResizableShape shape = new ResizableShape(AlphabetPIPActivity.this, bitmap, AlphabetPIPActivity.this.getResources());
                        shape.initialize(cellRects.get(i),
                                letterIndexMap.get(letter));
                        // Each shape starts with the view's current block padding as its inset,
                        // and its label holds the photo path so that onStickerTapped can reload
                        // the picture for filtering.
                        shape.setInset(stickerView.getBlockPadding());
                        shape.setLabel(imagePath);
                        shape.setSelected(true);
                        // The view's list is changed on the UI thread only, which also draws it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the view has added the new sticker, it is fitted to the
                                // shape's bounds and the shape is recentred.
                                stickerView.addSticker(shape);
                                stickerView.resizeLastSticker(AlphabetPIPActivity.this, shape.getWidth(), shape.getHeight(),
                                        shape.getBounds());
                                shape.recenter();
                            }
                        });
                    }
                }
                return bitmap;
            }

            protected void showRendered(Bitmap bitmap) {
                // Centre-crop scaling and an effect filter built with 5f are set on the hidden GPU
                // view. The sticker view then reads the GPU image's texture id, so setImage has to
                // come before getTextureId.
                gpuView.setScaleType(GPUImageScaling.Type.CENTER_CROP);
                gpuView.setImage(bitmap);
                gpuView.setVisibility(View.INVISIBLE);
                gpuView.setFilter(new GPUImageEffectFilter(5f));
                stickerView.setTexture(gpuView.getGPUImage().getTextureId());
                stickerView.invalidate();
                waitDialog.dismiss();
            }
        };//End of renderAsync
        renderAsync.execute();
    }

    /**
     * Screen size from the resource display metrics, as opposed to displaySize, which comes from
     * the window's default display.
     */
    private Point getScreenSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Sets up the colour slider, the adjust panel, the sticker view and the saving dialog, and
     * makes sure the sticker and output folders exist before anything writes to them;
     * onBackPressed deletes the output folder when the screen closes.
     */
    private void initViews() {
        colorPanel = findViewById(R.id.view_colors);
        initColorSlider();

        fragmentManager = getSupportFragmentManager();

        bottomPanel = new AdjustPanel();
        stickerView = (StickerView) findViewById(R.id.filmstrip_view);
        // The initial draw colour is the stored "color_1" preference, or white when it is unset.
        stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt(
                "color_1", Color.WHITE));
        // The activity also sees raw touches, which it uses only to slide the freehand bar while
        // an item is pressed; see onTouch.
        stickerView.setOnTouchListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_image));
        progressDialog.setCancelable(false);

        File file = new File(AlphabetData.stickerDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File dir = new File(AlphabetData.outputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        filterView = findViewById(R.id.view_filter);

        addTextImage = (ImageView) findViewById(R.id.imageView_addText);
        bottomBar = (LinearLayout) findViewById(R.id.layoutbottomBar);
        freehandBar = findViewById(R.id.layouttopBarFreeHand);
        displaySize = getDisplaySize(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());

        // Registers for text-art items, so that onColorItemSelected can add them to the canvas.
        ColorItemManager.getInstance().register(this);
    }

    /**
     * Every move of the slider rebuilds the swatch row from the palette for the chosen colour.
     * Picking a swatch paints both the fill and the stroke of selectedSticker and asks for a
     * redraw through postInvalidate.
     */
    private void initColorSlider() {
        ColorPaletteSeekBar colorSlider = (ColorPaletteSeekBar) findViewById(R.id.colorSlider);
        colorSlider.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int progress, int index, int color) {
                int[] palette = ColorPalettes.getPalette(color);
                ColorPaletteBuilder.build(AlphabetPIPActivity.this,
                        (LinearLayout) colorPanel.findViewById(R.id.layout_items),
                        new ColorPickListener() {
                            @Override
                            public void onColorPicked(int color) {
                                selectedSticker.setFillColor(color);
                                selectedSticker.setStrokeColor(color);
                                stickerView.postInvalidate();
                            }

                            @Override
                            public void onColorCodePicked(String name) {

                            }
                        }, palette);
            }
        });
    }

    private void initStickerListener() {
        stickerView.setStickerTouchListener(this);
    }

    /**
     * A first touch on the canvas clears every selection. A letter shape then shows its borders;
     * anything else turns resize mode off and hides the filter panel.
     */
    @Override
    public void onTouchDown(Object sticker, TouchTracker info) {
        stickerView.deselectAll();
        if (sticker instanceof ResizableShape) {
            selectedItem = (ResizableShape) sticker;
        } else {
            selectedItem = null;
        }
        if (selectedItem != null) {
            ((ResizableShape) sticker).setBordersVisible(true);
        } else {

            stickerView.setResizeMode(false);
            filterView.setVisibility(View.GONE);
        }
        stickerView.invalidate();
    }

    /**
     * On release, the touched sticker becomes selected and every other TextSticker or SvgSticker
     * is deselected; with no sticker under the finger, all of them are deselected. An SvgSticker
     * that was not selected also becomes selectedSticker, so the palette and highlight act on it.
     */
    @Override
    public void onTouchUp(Object sticker, TouchTracker info) {
        if (sticker != null) {

            for (int i = 0; i < stickerView.getStickersAndText().size(); i++) {

                if (sticker == stickerView.getStickersAndText().get(i)) {
                    if (sticker instanceof TextSticker) {

                        TextSticker editableSticker = (TextSticker) sticker;
                        // A text sticker that is already selected stays as it is; the continue
                        // only skips the SvgSticker check for this entry.
                        if (!editableSticker.isSelected()) {
                            editableSticker.setSelected(true);
                            stickerView.invalidate();
                            continue;
                        }
                    }
                    if (sticker instanceof SvgSticker) {

                        SvgSticker selectedSvgSticker = (SvgSticker) sticker;
                        if (!selectedSvgSticker.isSelected()) {
                            selectedSticker = selectedSvgSticker;
                            selectedSvgSticker.setSelected(true);
                            stickerView.invalidate();
                        }
                    }
                } else {
                    if (stickerView.getStickersAndText().get(i) instanceof TextSticker) {
                        TextSticker unselectableSticker = (TextSticker) stickerView.getStickersAndText().get(i);
                        unselectableSticker.setSelected(false);
                        stickerView.invalidate();
                    } else if (stickerView.getStickersAndText().get(i) instanceof SvgSticker) {
                        SvgSticker unselectableSvgSticker = (SvgSticker) stickerView.getStickersAndText().get(i);
                        unselectableSvgSticker.setSelected(false);
                        stickerView.invalidate();
                    }
                }
            }
        } else {
            //set all stickers unslected
            for (int i = 0; i < stickerView.getStickersAndText().size(); i++) {
                if (stickerView.getStickersAndText().get(i) instanceof TextSticker) {
                    TextSticker unselectableSticker = (TextSticker) stickerView.getStickersAndText().get(i);
                    unselectableSticker.setSelected(false);
                    stickerView.invalidate();
                } else if (stickerView.getStickersAndText().get(i) instanceof SvgSticker) {
                    SvgSticker unselectableSvgSticker = (SvgSticker) stickerView.getStickersAndText().get(i);
                    unselectableSvgSticker.setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    /**
     * Offers deletion only when the touch was inside the sticker and a text or SVG sticker was
     * already selected, so the first tap selects it and a later activation shows the dialog. Other
     * sticker types skip the selection check.
     */
    @Override
    public void onItemActivated(Object sticker, boolean isInside) {

        if (isInside) {
            if (sticker instanceof TextSticker) {
                TextSticker selectableTextSticker = (TextSticker) sticker;
                if (!selectableTextSticker.isSelected()) {
                    return;
                }
            }

            if (sticker instanceof SvgSticker) {
                SvgSticker selectableSvgSticker = (SvgSticker) sticker;
                if (!selectableSvgSticker.isSelected()) {
                    return;
                }
            }

            String items[] = {"Delete"};
            if (sticker != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // After a deletion the colour panel is closed, since it may have
                                // been editing the removed sticker.
                                stickerView.removeStickerOrText(sticker);
                                stickerView.invalidate();
                                if (colorPanel.isShown())
                                    colorPanel.setVisibility(View.GONE);
                                break;
                            default:
                                return;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * For an SVG sticker that is already selected, this toggles the colour panel and makes the
     * sticker the palette's target; the filter panel is hidden in that case, so the two panels
     * never show together.
     */
    @Override
    public void onItemHighlighted(Object sticker, boolean isInside) {

        if (sticker instanceof SvgSticker) {
            SvgSticker svgSticker = (SvgSticker) sticker;
            if (svgSticker.isSelected()) {
                // toggle the color panel for the selected sticker
                this.selectedSticker = svgSticker;
                if (colorPanel.isShown()) {
                    colorPanel.setVisibility(View.GONE);
                } else {
                    colorPanel.setVisibility(View.VISIBLE);
                }
                filterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping a letter opens the filter panel for it: the letter's photo, taken from the shape's
     * label, is reloaded at half the display size as baseBitmap, for example 540 by 960 on a 1080
     * by 1920 screen. Any other sticker gets an options list whose first entry removes it.
     */
    @Override
    public void onStickerTapped(Object sticker, TouchTracker info) {

        if (sticker instanceof ResizableShape) {
            selectedItem = (ResizableShape) sticker;
            baseBitmap = BitmapLoader.loadScaledBitmap(getBaseContext(), selectedItem.getLabel(), displaySize.x / 2, displaySize.y / 2);
            showFilterPanel();
        } else if (sticker != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_chooseoption);
            builder.setItems(R.array.Options1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            switch (which) {
                                case 0:
                                    stickerView.removeStickerOrText(sticker);
                                    stickerView.invalidate();
                                    break;
                                default:
                                    return;
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Hides the freehand bar so that only the filter strip shows, and creates fresh loaders each
     * time, so results from a previous letter are not carried over.
     */
    private void showFilterPanel() {

        freehandBar.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);

        filterLayout = (HomeFeatureLayout) findViewById(R.id.scrlView);
        filterLayout.setOnItemLockedListener(this);
        filterRenderer = new ImageFilterLoader(this, 0, displaySize.x, displaySize.y);
        thumbRenderer = new ImageFilterLoader(this, 0, 100, 100);
        loadFilterThumbnails();
    }

    /**
     * The full-size loader gets baseBitmap for later applyFilter calls. The strip gets a
     * thumbnail, a transparent placeholder icon and the parallel filterNames and filterTypes
     * arrays; onFilterSelected indexes filterTypes by the same position.
     */
    private void loadFilterThumbnails() {
        filterRenderer.setSourceBitmap(baseBitmap);
        thumbRenderer.clearCache();
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < FilterConstants.filterNames.length; i++) {
            list.add(FilterConstants.filterNames[i]);
        }
        // extractThumbnail centre-crops to 100 by 100, matching the size of the thumb loader.
        Bitmap bmScaledThumb = ThumbnailUtils.extractThumbnail(baseBitmap, 100, 100);
        thumbRenderer.setSourceBitmap(bmScaledThumb);
        Bitmap srcIcon = decodeResource(R.drawable.ic_transparent, false);
        filterLayout.setFeatures(getApplicationContext(),
                thumbRenderer,
                bmScaledThumb,
                srcIcon,
                list,
                displaySize,
                FilterConstants.filterTypes);
    }

    /**
     * Decodes a drawable resource as RGB_565 with dithering, optionally skipping density scaling;
     * any exception gives null instead of propagating.
     */
    private Bitmap decodeResource(final int id, boolean inScaled) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inScaled = inScaled;
            return BitmapFactory.decodeResource(this.getResources(), id, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Dispatches the bottom-bar options and the freehand toolbar buttons. Most options first hide
     * the filter and colour panels and remove the adjust panel if it is shown, so that only one
     * tool is open at a time.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewAddText:
            case R.id.textViewAddText:

                clearOptionSelection();
                filterView.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                addTextImage.setVisibility(View.VISIBLE);
                if (bottomPanel.isShown())
                    showFragment(bottomPanel
                            , android.R.anim.fade_in, android.R.anim.fade_out);
                freehandBar.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(false);
                // The text editor receives its background through a static field rather than the
                // intent, so the field is set just before the editor starts; no result is awaited.
                AddTextActivityNew.backgroundBitmap = captureTexture();
                startActivity(new Intent(this, AddTextActivityNew.class));

                break;
            case R.id.imageViewSticker:

                clearOptionSelection();
                filterView.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                addTextImage.setVisibility(View.VISIBLE);
                if (bottomPanel.isShown()) {
                    showFragment(bottomPanel
                            , android.R.anim.fade_in, android.R.anim.fade_out);
                }
                stickerView.setFreeHandDrawMode(false);
                freehandBar.setVisibility(View.GONE);

                // The sticker picker opens only for premium or rewarded users, with the toolbar
                // drawables passed as extras; everyone else sees the purchase options screen,
                // whose result arrives under request code 104.
                if (BillingHelper.isPremiumOrRewarded(getBaseContext())) {
                    Intent i = new Intent(this, SvgArtSelectionScreen.class);
                    i.putExtra("back_button", R.drawable.ic_back);
                    i.putExtra("done_button", R.drawable.selector_done_sticker);
                    i.putExtra("top_bar", R.drawable.bg_top_bar);
                    startActivityForResult(i, stickerRequestCode);
                } else {
                    startActivityForResult(new Intent(this,
                            InAppPurchaseOptionScreen.class), 104);
                }

                break;
            case R.id.imageViewDrawFreehand:

                clearOptionSelection();
                freehandOption.setSelected(true);
                filterView.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                if (bottomPanel.isShown())
                    showFragment(bottomPanel
                            , android.R.anim.fade_in, android.R.anim.fade_out);
                addTextImage.setVisibility(View.GONE);
                // A second tap on the freehand option slides the bar down. A first tap opens the
                // colour picker and slides the bar up. Draw mode then follows the bar's
                // visibility.
                if (freehandBar.isShown()) {
                    freehandBar.setVisibility(View.GONE);
                    freehandBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_top_to_bottom_anim));
                } else {
                    toggleColorPicker();
                    freehandBar.setVisibility(View.VISIBLE);
                    freehandBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));
                }
                stickerView.setFreeHandDrawMode(freehandBar.getVisibility() == View.VISIBLE);

                break;
            case R.id.imageViewborder:

                clearOptionSelection();
                adjustOption.setSelected(true);
                addTextImage.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                // The border option toggles the adjust panel: if the panel is shown it is removed;
                // otherwise freehand mode is turned off and the panel replaces the content of
                // R.id.layout_fragment without a back-stack entry.
                if (bottomPanel.isShown())
                    showFragment(bottomPanel
                            , android.R.anim.fade_in, android.R.anim.fade_out);
                else {
                    freehandBar.setVisibility(View.GONE);
                    stickerView.setFreeHandDrawMode(false);
                    replaceFragment(R.id.layout_fragment, bottomPanel, false);
                }

                break;
            case R.id.imageView_addText:

                filterView.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                addTextImage.setVisibility(View.VISIBLE);
                if (bottomPanel.isShown())
                    showFragment(bottomPanel
                            , android.R.anim.fade_in, android.R.anim.fade_out);
                showAddTextDialog();

                break;

            case R.id.imageViewUndoClick:

                stickerView.setFreeHandDrawMode(true);
                stickerView.undo();

                break;
            case R.id.imageViewRedoClick:

                stickerView.setFreeHandDrawMode(true);
                stickerView.redo();

                break;
            // Done closes the freehand bar, brings back the bottom bar and turns draw mode off.
            case R.id.imageViewDoneClick:

                filterView.setVisibility(View.GONE);
                if (bottomPanel.isShown())
                    showFragment(bottomPanel
                            , android.R.anim.fade_in, android.R.anim.fade_out);
                stickerView.setFreeHandDrawMode(false);
                if (freehandBar.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    freehandBar.setVisibility(View.GONE);
                }
                addTextImage.setVisibility(View.VISIBLE);

                break;
            case R.id.imageViewBrushSize:

                stickerView.setFreeHandDrawMode(true);
                toggleColorPicker();

                break;
            default:
                break;
        }
    }

    //Apply filter layout done button
    public void onClickEffectDone(View view) {
        filterView.setVisibility(View.GONE);
    }

    /**
     * Builds a picker seeded with the saved colour and the last brush's colorSettings, then shows
     * or hides it according to isShowing. Showing attaches its view to R.id.colorRelative and
     * makes that container clickable; choosing a colour saves it to ColorPrefs, and either
     * callback makes the container non-clickable again. colorContainer is looked up only in the
     * show branch, so the hide branch depends on an earlier show.
     */
    public void toggleColorPicker() {
        // Initialize it
        colorPicker = new ColorPicker(this, ColorPrefs.getSavedColor(this),
                true,
                new ColorPicker.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(
                            ColorPicker picker,
                            int color) {
                        ColorPrefs.saveColor(AlphabetPIPActivity.this, color);
                        colorContainer.setClickable(false);
                    }

                    @Override
                    public void onDismissed(
                            ColorPicker picker) {
                        colorContainer.setClickable(false);
                    }

                },
                AlphabetPIPActivity.this,
                colorSettings);
        if (colorPicker.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorPicker.hide();
        } else {
            colorPickerView = colorPicker.getView();
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.addView(colorPickerView);
            colorPicker.show();
            colorContainer.setClickable(true);
        }
    }

    /**
     * Bitmap of what the sticker view currently draws; it serves both as the text editor's
     * background and as the image to save.
     */
    private Bitmap captureTexture() {
        return stickerView.getTextureBitmap();
    }

    /**
     * Saves the bitmap through ImageSaveTask and, once the file exists, opens ShareActivity with
     * its absolute path in "savedImagePath".
     */
    private void shareImage(final Bitmap bitmap) {
        new ImageSaveTask(this, bitmap, new ImageSaveTask.SaveCallback() {
            @Override
            public void onSaved(File savedFile) {
                Intent shareIntent = new Intent(AlphabetPIPActivity.this, ShareActivity.class);
                shareIntent.putExtra("savedImagePath", savedFile.getAbsolutePath());
                startActivity(shareIntent);
            }
        }).execute();
    }

    /**
     * Reads the size with Display.getSize, falling back to the older width and height getters when
     * that method is missing at run time.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Back closes one layer at a time: first the colour picker, then the freehand bar, then the
     * colour panel, then the adjust panel if closeIfOpen reports that it was open. Only when
     * nothing is open does it show any due ad, delete the output folder and its contents, and
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (colorPicker != null) {
            if (colorPicker.isShowing()) {
                colorContainer.removeView(colorPickerView);
                colorContainer.setClickable(false);
                colorPicker.hide();
                return;
            }
        }

        if (freehandBar.isShown()) {
            stickerView.setFreeHandDrawMode(false);
            freehandBar.setVisibility(View.GONE);
        } else if (colorPanel.isShown()) {
            colorPanel.setVisibility(View.GONE);
        } else if (bottomPanel.closeIfOpen())
            showFragment(bottomPanel, android.R.anim.fade_in, android.R.anim.fade_out);
        else {
            if (AdHelper.shouldShowAd(getApplication())) AdHelper.showAd();
            deleteRecursive(new File(AlphabetData.outputDir));
            finish();
        }
    }

    /**
     * Deletes depth-first: children go before their folder, because File.delete does not remove a
     * directory that still has entries. A null listFiles skips the children, and failed deletes
     * are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of -1 is RESULT_OK. OK results are routed by request code; a non-OK result
        // for 2001 is reported to the server as a failure, and any other non-OK result marks this
        // activity as canceled for its caller.
        if (resultCode == -1) {
            switch (requestCode) {
                case textRequestCode:
                    if (data != null) {
                        String text = data.getStringExtra("textimgurl");
                        if (text != null) {
                            addImageSticker(text);
                        }
                    }
                    break;
                case 104:
                    if (data != null) {
                        String productId = data.getStringExtra("purcaseType");
                        // The purchase screen returns the product id in "purcaseType". When it is
                        // absent, the weekly subscription id is used, and "restore_click" means
                        // restore instead of buy. Both paths go through billingService, which is
                        // null if the binding has not connected yet.
                        if (productId == null)
                            productId = "textoverphoto.subscription.weekly01";
                        if (productId.equals("restore_click")) {
                            BillingHelper.restorePurchases(billingService, this);
                        } else {
                            BillingHelper.startPurchase(billingService, this, productId);
                        }
                    }
                    break;
                case 200:
                    // Replaces the bitmap and label of the selected letter with an image from
                    // pendingPath bounded to 300 by 300, but only if that letter is still among
                    // the view's images.
                    Bitmap thumbBitmap = BitmapLoader.loadScaledBitmap(this, pendingPath, 300, 300);
                    for (Object o : stickerView.getImages()) {
                        if (o.equals(selectedItem)) {
                            selectedItem.setBitmap(thumbBitmap);
                            selectedItem.setLabel(pendingPath);
                        }
                    }
                    break;
                case 2001: {
                    Log.v("km", "Second Purchase result :" + data);
                    if (data != null) {
                        // On a successful purchase this reads the response code and the purchase
                        // JSON, marks the purchase locally, posts the JSON with RESULT,
                        // RESPONSE_CODE and launchNumber added, then starts MainActivity and
                        // closes this screen. A JSON error skips all of that and is only logged.
                        int resultCode1 = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                            // The local flag is saved before the server post is started, so the
                            // unlock does not wait on the post.
                            BillingHelper.saveInAppPurchaseFlag(getApplicationContext(), true);
                            jo.put("RESULT", "SUCCESS");
                            jo.put("RESPONSE_CODE", resultCode1);
                            jo.put("launchNumber", launchCount);
                            new BillingHelper.ServerPostTask(jo).execute();
                            startActivity(new Intent(this, MainActivity.class));
                            finish();

                            Log.v("km", "Success in purcahsing :" + sku);
                        } catch (JSONException e) {
                            Log.v("km", "Error finishing purchase", e);
                        }
                    }
                    break;
                }
                case stickerRequestCode: {
                    // The picker returns either a list of paths or a single "url". Both go to
                    // StickerLoadTask on the thread pool executor rather than the serial AsyncTask
                    // queue.
                    ArrayList<String> pathList = data.getStringArrayListExtra("StickerpathList");
                    if (pathList != null) {
                        new StickerLoadTask(pathList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ArrayList<String> pathIdList = new ArrayList<>();
                        pathIdList.add(data.getStringExtra("url"));
                        new StickerLoadTask(pathIdList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
                }

                default:
                    break;

            }
        } else if (requestCode == 2001) {
            // On a failed purchase this posts RESULT FAIL with the response code; any throwable,
            // such as one from missing extras, is caught and only logged.
            try {
                Log.v("km", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                JSONObject jo = new JSONObject();
                int resultCode1 = data.getExtras().getInt("RESPONSE_CODE");
                jo.put("RESPONSE_CODE", resultCode1);
                jo.put("RESULT", "FAIL");
                jo.put("launchNumber", launchCount);
                new BillingHelper.ServerPostTask(jo).execute();
            } catch (Throwable e) {
                Log.v("km", "Error finishing purchase", e);
            }

        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Called by the filter strip with the tapped position, which indexes the same filterTypes
     * array that was given to setFeatures.
     */
    @Override
    public void onFilterSelected(int position) {
        selectedFilter = FilterConstants.filterTypes[position];
        applyFilter();
    }

    /**
     * Applies selectedFilter to baseBitmap off the UI thread and swaps the result into the
     * selected letter, while the progress dialog blocks input until the redraw. Nothing changes
     * when there is no base bitmap or no selected letter.
     */
    private void applyFilter() {
        AsyncTask<Void, Void, Void> applyAsync = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return applyInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onApplied(aVoid);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getString(R.string.applying_effect));
                progressDialog.show();
            }

            protected Void applyInBackground(Void... params) {
                if (baseBitmap != null) {
                    filterRenderer.setSourceBitmap(baseBitmap);
                    if (selectedItem != null) {
                        Bitmap bitmap = filterRenderer.applyFilter(selectedFilter, "0");
                        selectedItem.setBitmap(bitmap);
                    }
                }
                return null;
            }

            protected void onApplied(Void aVoid) {
                progressDialog.dismiss();
                stickerView.invalidate();
            }
        };
        applyAsync.execute();
    }


    /**
     * Decodes an image file and adds it as a sticker, which the view resizes around the point at
     * half its width and half its height; a file that cannot be decoded is ignored.
     */
    private void addImageSticker(String path) {
        Bitmap background =
                BitmapFactory.decodeFile(path);
        if (background != null) {
            BitmapShape shape = new BitmapShape(background, getResources());
            stickerView.addText(shape);
            int stickerViewwidth = stickerView.getWidth();
            int stickerViewheight = stickerView.getHeight();
            stickerView.resizeLastItem(this, true, new int[]{stickerViewwidth / 2,
                    stickerViewheight / 2});
            stickerView.invalidate();
        }
    }

    /**
     * Makes the chosen brush the view's drawing object and copies its colour, alpha, size,
     * softness and style into a new colorSettings, which the next toggleColorPicker passes to the
     * picker. The cast requires the object to be a DrawingSettings.
     */
    @Override
    public void onBrushSelected(Object drawingObject) {
        if (drawingObject != null) {
            stickerView.setDrawingObject(drawingObject);
            drawingSettings = (DrawingSettings) drawingObject;
            int color = drawingSettings.getColor();
            int alpha = drawingSettings.getAlpha();
            int size = drawingSettings.getSize();
            int softness = drawingSettings.getSoftness();
            int style = drawingSettings.getStyle();
            colorSettings = new ColorSettings();
            colorSettings.setColor(color);
            colorSettings.setAlpha(alpha);
            colorSettings.setSize(size);
            colorSettings.setSoftness(softness);
            colorSettings.setStyle(style);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_people_text_collage, menu);
        return true;
    }

    /**
     * Save requires at least one letter image. exporting is true only while deselectAll clears the
     * selection frames, and the texture is captured afterwards. Home finishes without the folder
     * cleanup that onBackPressed does, and the method always returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_save) {
            freehandBar.setVisibility(View.GONE);
            if (stickerView.getImages().size() > 0) {
                stickerView.setFreeHandDrawMode(false);
                stickerView.exporting = true;
                stickerView.deselectAll();
                stickerView.exporting = false;
                shareImage(captureTexture());
            } else {
                Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
            }
        } else if (id == android.R.id.home) {
            finish();
        }

        return false;
    }

    /**
     * Asks for a new word. Confirming upper-cases it and re-renders the whole grid; an empty entry
     * shows a toast and keeps the current letters; No just closes the dialog.
     */
    public void showAddTextDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);

        final EditText input = (EditText) dialog.findViewById(R.id.txtAddAlphabet);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnYes);
        Button dialogButtonNo = (Button) dialog.findViewById(R.id.btnNo);

        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = input.getText().toString();
                // Upper-casing does not affect the letter lookup, because renderInBackground
                // lower-cases each character again.
                word = str.toUpperCase();
                dialog.dismiss();
                if (!word.isEmpty()) {

                    renderText(word);
                } else {

                    Toast.makeText(AlphabetPIPActivity.this, getString(R.string.msg_writesomething)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogButtonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onPathAngleChanged(int angle) {
        stickerView.setPathAngle(angle);
    }

    /**
     * The padding goes to the selected letter as its own inset, or to the view's default block
     * padding when no letter is selected.
     */
    @Override
    public void onBlockPaddingChanged(int padding) {
        if (selectedItem != null) {
            selectedItem.setInset(padding);
        } else {
            stickerView.setBlockPadding(padding);
        }
        stickerView.invalidate();
    }

    /**
     * The scale applies to the whole view and is redrawn at once.
     */
    @Override
    public void onScaleChanged(float scaleValue) {
        stickerView.setScaleFactor(scaleValue);
        stickerView.invalidate();
    }

    /**
     * Loads the picked stickers in the background. Paths containing "http" are fetched through
     * ImageLoader and published one bitmap at a time; all other entries are treated as SVG names.
     * Each bitmap is added on the UI thread as it arrives, and the dialog closes once every path
     * is done.
     */
    private class StickerLoadTask extends AsyncTask<Void, Bitmap, Void> {

        private ProgressDialog loadingDialog;
        private ArrayList<String> stickerPaths;

        public StickerLoadTask(ArrayList<String> pathlist) {

            stickerPaths = pathlist;
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            loadingDialog = new ProgressDialog(AlphabetPIPActivity.this);
            loadingDialog.setTitle("Please Wait");
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < stickerPaths.size(); i++) {

                if (stickerPaths.get(i).contains("http")) {
                    // loadImageSync blocks until the image is fetched, which is why this call
                    // stays inside doInBackground.
                    publishProgress(ImageLoader.getInstance().loadImageSync(stickerPaths.get(i)));
                } else {
                    loadSvgSticker(stickerPaths.get(i));
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... progress) {
            Bitmap stickerBitmap = progress[0];
            // A failed download publishes null and is skipped.
            if (stickerBitmap != null) {
                BitmapShape shape = new BitmapShape(stickerBitmap, getResources());
                stickerView.addText(shape);
                int stickerViewwidth = stickerView.getWidth();
                int stickerViewheight = stickerView.getHeight();
                stickerView.resizeLastItem(AlphabetPIPActivity.this, true, new int[]{stickerViewwidth / 2,
                        stickerViewheight / 2});
            }
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            stickerView.invalidate();
            super.onPostExecute(result);
        }

    }

    /**
     * Parses an SVG from the extracted template folder and scales its paths in place to fit a
     * square one third of the view's width, keeping the aspect ratio and centring. For example, a
     * 200 by 100 drawing on a 900-wide view fits a 300 by 300 square at scale 1.5 and becomes 300
     * by 150, moved down 75. The paths are transformed here on the worker thread and only then
     * handed to the UI thread.
     */
    private void loadSvgSticker(String resourceName) {

        int resourceID = getResources().getIdentifier(resourceName,
                "raw", getPackageName());
        // TemplateDownloader resolves the folder the SVG archive was extracted into; the sticker
        // file is the given name plus ".svg" inside it.
        File cacheDirPath = TemplateDownloader.getExtractDir(this, "https://cdn3.example/textover/svgs.zip");

        SvgDocument doc = SvgLoader.load(this, cacheDirPath + "/" + resourceName + ".svg");
        List<SvgPath> paths = doc.getPaths();

        RectF svgRect = new RectF(0, 0, doc.getWidth(), doc.getHeight());
        RectF fitRect = new RectF(0, 0, stickerView.getWidth() / 3, stickerView.getWidth() / 3);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(svgRect, fitRect, Matrix.ScaleToFit.CENTER);
        for (SvgPath path : paths) {
            path.getPath().transform(matrix);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addSvgSticker(paths, (int) fitRect.width(), (int) fitRect.height());
            }
        });
    }

    /**
     * Converts dp to pixels with the display density; 48 dp at density 2.0 is 96 px, truncated to
     * an int.
     */
    public int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Wraps the scaled paths in a selected SvgSticker with 48 dp colour and delete buttons tinted
     * in the accent colour, a white border of width 2 and no rotation. The position array is the
     * view's centre minus half the sticker size, for example 450 - 150 = 300 across for a 900-wide
     * view and a 300-wide sticker. The new sticker becomes selectedSticker and gets the default
     * colours.
     */
    private void addSvgSticker(List<SvgPath> paths, int width, int height) {
        SvgSticker svgSticker = new SvgSticker(width, height, paths, getResources());

        int buttonSize = dpToPx(48, getResources());
        // Lollipop and later use the sticker button drawables; older versions use the edit and
        // delete icons.
        Drawable colorIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_sticker_color_button)
                : ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_edit_);
        Drawable deleteIconDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_sticker_delete_button)
                : ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_delete_icon);
        colorIcon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        deleteIconDrawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        Bitmap colorIconBitmap = BitmapUtils.drawableToBitmap(colorIcon, buttonSize,
                buttonSize);
        Bitmap deleteIconBitmap = BitmapUtils.drawableToBitmap(deleteIconDrawable, buttonSize,
                buttonSize);
        svgSticker.setDeleteIcon(deleteIconBitmap);
        svgSticker.setEditIcon(colorIconBitmap);
        svgSticker.setSelected(true);
        svgSticker.setBorderColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        svgSticker.setBorderWidth(2);
        svgSticker.setAngle(0);

        stickerView.addText(svgSticker);
        stickerView.resizeLastItem(AlphabetPIPActivity.this, true,
                new int[]{stickerView.getWidth() / 2 - width / 2,
                        stickerView.getHeight() / 2 - height / 2});
        selectedSticker = svgSticker;
        updateSelectedSticker();
    }

    /**
     * Resets the selected sticker to the primary colour for both fill and stroke, with a stroke
     * width of 1 and an angle of 0; it does nothing when no sticker is selected.
     */
    private void updateSelectedSticker() {
        if (selectedSticker != null) {

            selectedSticker.setFillColor(ContextCompat.getColor(getBaseContext(),
                    R.color.colorPrimary));
            selectedSticker.setStrokeWidth(1);
            selectedSticker.setStrokeColor(ContextCompat.getColor(getBaseContext(),
                    R.color.colorPrimary));
            selectedSticker.setAngle(0);

        }
    }

    /**
     * Text art from ColorItemManager is converted to a shape and added on top; null items are
     * ignored.
     */
    private void addTextArt(TextArtItem item) {
        if (item != null) {
            stickerView.addText(item.toShape());
            stickerView.invalidate();
        }
    }

    @Override
    public void onColorItemSelected(TextArtItem item) {
        addTextArt(item);
    }

    /**
     * Replaces whatever is in the container with the fragment under fade animations, adding a
     * back-stack entry only when asked.
     */
    private void replaceFragment(int container, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(container, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Removes the fragment in a transaction with the given animations; the callers use it to close
     * the adjust panel when it is shown.
     */
    private void showFragment(Fragment fragment, int animIn, int animOut) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(animIn, animOut);
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Watches raw touches on the sticker view: the freehand bar slides out while an item is
     * pressed and slides back on release. Returning false leaves the event to the view's own
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (stickerView.isItemTouched())
                    hideTopBar();
                break;
            case MotionEvent.ACTION_UP:

                if (stickerView.isItemTouched())
                    showTopBar();
                break;
        }

        return false;
    }

    /**
     * Slides the bar back to its resting position with deceleration; before Honeycomb MR1 it is
     * simply made visible.
     */
    private void showTopBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            freehandBar.animate()
                    .translationX(0)
                    .setInterpolator(new DecelerateInterpolator(2));
        } else
            freehandBar.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the bar right by its own full width with acceleration; before Honeycomb MR1 it is
     * hidden instead.
     */
    private void hideTopBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            freehandBar.animate()
                    .translationX(freehandBar.getWidth())
                    .setInterpolator(new AccelerateInterpolator(2));
        } else
            freehandBar.setVisibility(View.GONE);
    }

    /**
     * Unbinds the billing service bound in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        unbindService(billingConnection);
        super.onDestroy();
    }
}
