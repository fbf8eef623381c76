/*
 * Runs a photo-grid collage editor. The chosen image paths are laid into a grid template inside a
 * StickerView over a random texture. The user can then swap templates, tune padding, corner
 * rounding and zoom, filter single photos, draw freehand, and add text images, text art and SVG
 * stickers before saving a cropped bitmap. onCreate reads the paths and waits for the first layout
 * pass, so frames can be scaled to the measured view size. The bottom-bar handlers in onClick show
 * one option panel at a time and hide the rest, while the StickerView listener callbacks keep
 * selectedImage, selectedSticker and the text-sticker selection flags in step. Child screens (text
 * art, sticker picker, purchase options) report back through onActivityResult by request code, and
 * purchase calls use the billing handle kept by serviceConnection.
 */
package com.km.fotogrids;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ads.core.AdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.alphabetpip.ShareActivity;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.common.config.AppConstants;
import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.animatetextutil.bitmap.ColorPrefs;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.drawonphotolib.settings.ColorSettings;
import com.km.fotogrids.filter.FilterImageLoader;
import com.km.fotogrids.filter.Filters;
import com.km.fotogrids.filter.HomeFeatureLayout;
import com.km.fotogrids.filter.Filters.FilterType;
import com.km.fotogrids.grid.GridHelper;
import com.km.fotogrids.grid.GridOptionsBuilder;
import com.km.fotogrids.grid.OnItemSelectedListener;
import com.km.fotogrids.model.GridLayout;
import com.km.fotogrids.model.GridTemplates;
import com.km.alphabetpip.view.ControlPoint;
import com.km.fotogrids.view.ResourceSticker;
import com.km.fotogrids.view.StickerItem;
import com.km.fotogrids.view.StickerView;
import com.km.alphabetpip.view.TouchHandler.TouchTracker;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.svgstickers.SvgArtSelectionScreen;
import com.km.svgstickers.svg.SvgDocument;
import com.km.svgstickers.svg.SvgLoader;
import com.km.svgstickers.svg.SvgPath;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.AddTextActivityNew;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.km.textartlib.customviews.ColorItemManager;
import com.km.textartlib.customviews.ColorPaletteBuilder;
import com.km.textartlib.customviews.ColorPaletteSeekBar;
import com.km.textartlib.customviews.ColorPalettes;
import com.km.textartlib.customviews.ColorPickListener;
import com.km.textartlib.customviews.TextArtItem;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.BitmapUtils;
import com.km.textoverphotp.utility.ImageSaveTask;
import com.km.textoverphotp.utility.TextSticker;
import com.km.textoverphotp.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for view clicks, brush choices, grid template picks, locked filter items,
 * sticker touch events and text-art colour items, so all of those callbacks land on this one
 * instance and share its fields.
 */
public class GridCollageStickerActivity extends AppCompatActivity implements View.OnClickListener, BrushStyleListener, OnItemSelectedListener, HomeFeatureLayout.OnItemLockedListener, StickerView.StickerListener, ColorItemManager.ColorItemListener {

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on platform versions
        // without native vector support; it runs when the class is first loaded, before any view
        // is built.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Top bar for freehand drawing (done, brush size, undo, redo); onClick reads its visibility to
     * decide whether freehand drawing mode is on.
     */
    View freehandLayout;
    /**
     * Display size in pixels, filled in initViews; photos are decoded against it and edit copies
     * against half of it.
     */
    private Point screenSize;
    /**
     * Path read by the request-code-200 result branch; showEditImageOptions sets it from the
     * selected photo.
     */
    private String editImagePath;
    private RelativeLayout colorRelative;
    private LinearLayout adjustMenuHolder;
    private View gridOptionLayout;
    private SeekBar cornerSeekBar;
    private SeekBar paddingSeekBar;
    /**
     * Text sticker sent to the text art screen for editing; when that screen returns a new image,
     * this sticker is removed and replaced, then the field is cleared.
     */
    private TextSticker pendingTextSticker;
    /**
     * Most recently added text sticker; clearTextSelection resets it to null.
     */
    private TextSticker editingTextSticker;
    /**
     * Chooses the request-code-200 branch: when true the edited file is reloaded at 300 by 300
     * into the selected photo, otherwise only the pending edit state is dropped.
     */
    private boolean fitToScreen = true;
    private HomeFeatureLayout filterLayout;
    private View filterView;
    private SeekBar zoomSeekBar;
    private View textureOptionView;
    private LinearLayout textureContainer;
    private LinearLayout bottomBar;
    /**
     * Request codes told apart in onActivityResult; 104, 200 and 2001 are compared there as
     * literals.
     */
    private static final int textArtRequestCode = 103;
    private static final int textImageRequestCode = 214;
    private static final int stickerRequestCode = 215;
    private int textureIndex = 0;
    /**
     * App output directory, created in initViews when absent.
     */
    private static File appDirectory;
    /**
     * Receives the billing service binder requested in onCreate. billingService stays null until
     * onServiceConnected runs and goes back to null when the service disconnects. The purchase and
     * restore calls for request code 104 pass whatever value it holds at that moment.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);

        }
    };
    /**
     * Template index from the launch intent's "index" extra; -1 means none was given and the
     * category's default layout is used.
     */
    private int initialIndex = -1;
    private StickerView stickerView;

    private com.android.vending.billing.IInAppBillingService billingService;
    /**
     * Half-screen decode of the selected photo's file. Each filter run resets the engine's source
     * to it, so filters start from the unfiltered image instead of stacking.
     */
    private Bitmap baseBitmap;
    private GridHelper gridHelper;
    private List<String> imagePaths;
    private ColorSettings brushProperties;
    private DrawingSettings drawingObject;
    private EditText editText;
    private ColorPicker colorPicker;
    private float density;
    private View colorPickerView;
    /**
     * Grid photo currently touched. While it is non-null, the padding and corner seek bars act on
     * that photo alone instead of the whole view, and filters are applied to it.
     */
    private StickerItem selectedImage;
    private TouchTracker touchTracker;
    /**
     * Two filter engines: one sized to the screen for the applied result, and one at 100 by 100
     * for the preview thumbnails.
     */
    private FilterImageLoader filterProcessor, thumbnailFilter;
    private Bitmap thumbnailBitmap;
    private FilterType selectedFilter;
    private LinearLayout changeGridOption, addTextOption, freehandOption, editOption, stickerOption, borderOption, option3D;
    private AppCompatImageView changeGridIcon, addTextIcon, freehandIcon, editIcon, stickerIcon, borderIcon, option3DIcon;
    private TextView changeGridText, addTextText, freehandText, editLabel, stickerLabel, borderLabel, option3DLabel;
    private View colorView;
    /**
     * SVG sticker that the colour palette swatches repaint, and that new stickers are reset
     * through.
     */
    private SvgSticker selectedSticker;
    private ProgressDialog progressDialog;
    private int textureResId;
    /**
     * Static counter included in every purchase result posted to the server.
     */
    public static int launchNumber = 0;
    /**
     * Picks which preference key showColorDialog reads and writes: "color_2" when true, "color_1"
     * when false.
     */
    private boolean useSecondColor;
    /**
     * Number of paths in the launch intent; the template picker keeps offering templates for this
     * count even after the grid is regenerated.
     */
    private int imageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        setContentView(R.layout.grid_collage_activity_sticker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(getString(R.string.text_over_grids));
        // The StickerView draws the photos, stickers, texture and freehand strokes; initViews uses
        // this reference, so it must be found before initViews runs.
        stickerView = (StickerView) findViewById(R.id.filmstrip_view);
        initViews();


        gridHelper = new GridHelper();
        // The launch intent must carry the "arrayImage" list, because its size is read at once; an
        // empty list later makes setupGridFrames finish the activity.
        imagePaths = getIntent().getStringArrayListExtra("arrayImage");
        initialIndex = getIntent().getIntExtra("index", -1);
        imageCount = imagePaths.size();

        // The view has no size until it is laid out, so frame scaling waits for the first global
        // layout pass. The listener removes itself first because setupGridFrames adds photos
        // without clearing, and later relayouts would otherwise add them again.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int controllerWidth = stickerView.getMeasuredWidth();
                int controllerHeight = stickerView.getMeasuredHeight();


                setupGridFrames(controllerWidth, controllerHeight);

                // Default freehand brush: the saved colour and that colour's alpha, size and
                // softness of 15, and the default style. It is installed once the layout is known.
                BrushSettings bs = new BrushSettings();
                bs.setColor(ColorPrefs.getSavedColor(GridCollageStickerActivity.this));
                bs.setSize(15.0F);
                bs.setSoftness(15.0F);
                bs.setStyle(BrushStyles.DEFAULT_STYLE);
                bs.setAlpha(Color.alpha(ColorPrefs.getSavedColor(GridCollageStickerActivity.this)));
                stickerView.setDrawingObject(bs);
                stickerView.invalidate();

            }
        });

        // setupGridFrames calls setProgress on the seek bars, so the bars must exist before the
        // first layout pass, which only happens after onCreate returns.
        setupLongClickListener();
        setupSeekBars();

        // Shows an ad on entry only if AdHelper reports one ready; the final back press makes the
        // same check.
        if (AdHelper.isAdReady(getApplication())) {
            AdHelper.showAd();
        }

        // Binds the billing service by explicit package. BIND_AUTO_CREATE starts the service when
        // needed, and onDestroy unbinds the same connection.
        Intent service = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        service.setPackage("com.android.vending");
        this.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        // Border is highlighted as the starting tool.
        borderOption.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /* Creating the the menu option */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text_over_photo, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes without saving and without clearing the temp directory, unlike the final
        // back press, which deletes it.
        if (item.getItemId() == android.R.id.home) {
            finish();

        } else if (item.getItemId() == R.id.action_done) {
            // Done saves the collage; super still runs for every item.
            saveCollage();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Uniform pick through Random.nextInt over the whole array; a 12-entry array gives an index
     * from 0 to 11. An empty array makes nextInt throw IllegalArgumentException.
     */
    public static int pickRandom(int[] array) {
        return array[new Random().nextInt(array.length)];
    }

    private void initViews() {

        // Freehand colour starts from the "color_1" preference, or white when it is unset;
        // showColorDialog writes the same key.
        stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color_1", Color.WHITE));

        adjustMenuHolder = (LinearLayout) findViewById(R.id.bottom_adjust_menu_holder);
        gridOptionLayout = findViewById(R.id.grid_layout_option);
        filterView = findViewById(R.id.view_filter);
        // One shared non-cancellable progress dialog, reused by filter application with its
        // message replaced.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_image));
        progressDialog.setCancelable(false);

        // Creates the app and temp directories before anything writes to them; the temp directory
        // is deleted again on the final back press.
        appDirectory = new File(AppConstants.APP_DIR);
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }

        File downloadPath = new File(AppConstants.TEMP_DIR);
        if (!downloadPath.exists()) {
            downloadPath.mkdirs();
        }

        colorView = findViewById(R.id.view_colors);
        setupColorSlider();

        // Texture thumbnails are built once here and the panel starts hidden; the edit option
        // toggles the panel.
        textureOptionView = findViewById(R.id.teture_option);
        textureContainer = (LinearLayout) findViewById(R.id.containerTextures);
        loadTextureOptions();
        textureOptionView.setVisibility(View.GONE);

        bottomBar = (LinearLayout) findViewById(R.id.layoutbottomBar);
        freehandLayout = findViewById(R.id.layouttopBarFreeHand);

        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = getDisplaySize(defaultDisplay);

        editText = (EditText) findViewById(R.id.editText);

        density = getResources().getDisplayMetrics().density;

        // Registers with the shared ColorItemManager so text-art colour items arrive through
        // onColorItemSelected.
        ColorItemManager.getInstance().register(this);

        changeGridOption = findViewById(R.id.ll_change_grid);
        addTextOption = findViewById(R.id.ll_AddText);
        freehandOption = findViewById(R.id.ll_DrawFreehand);
        editOption = findViewById(R.id.ll_edit);
        stickerOption = findViewById(R.id.ll_sticker);
        borderOption = findViewById(R.id.ll_border);
        option3D = findViewById(R.id.ll_3DOption);

        changeGridIcon = findViewById(R.id.imageView_change_grid);
        addTextIcon = findViewById(R.id.imageViewAddText);
        freehandIcon = findViewById(R.id.imageViewDrawFreehand);
        editIcon = findViewById(R.id.image_view_edit);
        stickerIcon = findViewById(R.id.imageViewSticker);
        borderIcon = findViewById(R.id.imageViewborder);
        option3DIcon = findViewById(R.id.imageView3DOption);

        changeGridText = findViewById(R.id.textView_change_grid);
        addTextText = findViewById(R.id.textViewAddText);
        freehandText = findViewById(R.id.textViewDrawFreehand);
        editLabel = findViewById(R.id.textViewEdit);
        stickerLabel = findViewById(R.id.textViewSticker);
        borderLabel = findViewById(R.id.textViewborder);
        option3DLabel = findViewById(R.id.textView3DOption);

        // Tint lists are applied only where setImageTintList exists (API 21). From then on, each
        // option row's selected state switches its icon and label colours. The sticker icon and
        // label get no tint list here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList selector = ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_icon);
            changeGridIcon.setImageTintList(selector);
            addTextIcon.setImageTintList(selector);
            freehandIcon.setImageTintList(selector);
            editIcon.setImageTintList(selector);
            borderIcon.setImageTintList(selector);
            option3DIcon.setImageTintList(selector);

            ColorStateList selectorTextColor = ContextCompat.getColorStateList(this, R.color.selector_text_over_photo_option_text);
            changeGridText.setTextColor(selectorTextColor);
            addTextText.setTextColor(selectorTextColor);
            freehandText.setTextColor(selectorTextColor);
            editLabel.setTextColor(selectorTextColor);
            borderLabel.setTextColor(selectorTextColor);
            option3DLabel.setTextColor(selectorTextColor);
        }
    }

    private void setupColorSlider() {

        ColorPaletteSeekBar colorSlider = (ColorPaletteSeekBar) findViewById(R.id.colorSlider);
        // Each slider move rebuilds the swatch row inside colorView from the palette for the
        // picked colour; only pColor chooses the palette.
        colorSlider.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int barPosition, int nColor, int pColor) {
                int[] colorPalette = ColorPalettes.getPalette(pColor);
                ColorPaletteBuilder.build(GridCollageStickerActivity.this, (LinearLayout) colorView.findViewById(R.id.layout_items), new ColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        // Fill and stroke both take the tapped swatch colour, and postInvalidate
                        // schedules a redraw.
                        selectedSticker.setFillColor(color);
                        selectedSticker.setStrokeColor(color);
                        stickerView.postInvalidate();

                    }

                    @Override
                    public void onColorCodePicked(String colorCode) {

                    }
                }, colorPalette);
            }

        });
    }

    private void setupSeekBars() {
        // With a photo selected, the corner radius changes only that photo; otherwise it becomes
        // the view-wide value for all frames. setProgress calls made from code also reach this
        // listener, so syncing the bar writes the value back.
        cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_corner_round);
        cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedImage != null) {
                    selectedImage.setCornerRadius(progress);

                } else {
                    stickerView.setCornerRadius(progress);
                }
                stickerView.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Padding follows the same rule as the corner bar: the selected photo alone, or else the
        // view-wide block padding.
        paddingSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_padding);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedImage != null) {
                    selectedImage.setPadding(progress);

                } else {
                    stickerView.setBlockPadding(progress);
                }
                stickerView.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        zoomSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_zoom);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress around its midpoint: 50 gives a scale of 1.0, 0 gives 0.5 and 100
                // gives 1.5.
                float scaleFactor = (progress - 50) / 100f;
                stickerView.setScaleFactor(1f + scaleFactor);
                stickerView.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void setupLongClickListener() {
        stickerView.setOnLongClickListener(this);

    }

    /**
     * Builds the first grid. It loads a "rectangle" template from the category named after the
     * photo count, scales it into a square and fills it with the photos; a missing list, layout or
     * frame set finishes the activity.
     */
    private void setupGridFrames(float width, float height) {
        if (imagePaths != null && imagePaths.size() > 0) {

            GridLayout gridLayout;
            // Four photos look up "category4". With an index from the launcher that template is
            // loaded, otherwise the category default is used.
            if (initialIndex != -1)
                gridLayout = gridHelper.loadLayout(this, "rectangle", "category" + imagePaths.size(), initialIndex);
            else
                gridLayout = gridHelper.loadDefaultLayout(this, "rectangle", "category" + imagePaths.size());

            if (gridLayout != null) {

                if (gridLayout.frames.size() > 0) {
                    // The grid is a square as wide as the view, centred vertically. A 1080 by 1500
                    // view gives startingY 210, so the frames and the clip rectangle span y 210 to
                    // 1290. A view wider than it is tall gives a negative offset.
                    float startingY = (height - width) / 2f;
                    GridLayout scaledGrid = gridHelper.scaleLayout(gridLayout, width, width, 0, startingY);
                    stickerView.setFrameClipRect(new RectF(0, startingY, width, startingY + width));
                    addImagesAsFrames(imagePaths, scaledGrid.frames);
                    // Random background texture for each build; textureResId is also passed to the
                    // text art screen.
                    textureResId = pickRandom(AppConstants.TEXTURES);
                    stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureResId));
                    // No photo is selected yet, so these setProgress calls reach the view through
                    // the listeners: block padding 10, and corner radius 20 only for a template
                    // chosen by the launcher.
                    paddingSeekBar.setProgress(10);
                    if (initialIndex != -1)
                        cornerSeekBar.setProgress(20);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Rebuilds the collage for another template while keeping the photos and overlay items. Photos
     * are separated from text art and SVG stickers and the view is cleared. The photos are
     * recreated into the new frames, and the overlays are re-added after them so they come later
     * in the view's list.
     */
    private void regenerateGridFrames(int gridViewIndex, float width, float height) {
        // Selection is dropped because the old StickerItem objects are discarded below.
        selectedImage = null;
        List<Object> stickerAndTextImages = this.stickerView.getImages();

        List<Object> arrayListStickerImages = new ArrayList<>();
        List<Object> arrayListTextArtImages = new ArrayList<>();
        // Objects matching neither check are not carried over and disappear when the view is
        // cleared.
        for (Object object : stickerAndTextImages) {
            if (object instanceof StickerItem) {
                arrayListStickerImages.add(object);
            } else if (object instanceof TextArtItem || object instanceof SvgSticker) {
                arrayListTextArtImages.add(object);
            }
        }

        if (arrayListStickerImages.size() > 0) {

            // The category follows the number of photos now in the view, not the launch count.
            GridLayout gridLayout = gridHelper.loadLayout(this, "rectangle", "category" + arrayListStickerImages.size(), gridViewIndex);

            if (gridLayout != null) {

                if (gridLayout.frames.size() > 0) {
                    float startingY = (height - width) / 2f;
                    GridLayout scaledGrid = gridHelper.scaleLayout(gridLayout, width, width, 0, startingY);
                    stickerView.clearImages();

                    //regenerating the images and text images
                    for (int i = 0; i < arrayListStickerImages.size(); i++) {

                        // Photos beyond the template's frame count are dropped.
                        if (i >= scaledGrid.frames.size()) {
                            break;

                        }
                        if (arrayListStickerImages.get(i) instanceof StickerItem) {

                            // A fresh item gets the old bitmap, original bitmap, path, padding and
                            // corner radius, is bound to its new frame, and takes the view's 3D
                            // flag so it matches the current mode.
                            StickerItem item = new StickerItem(((StickerItem) arrayListStickerImages.get(i)).getBitmap(), getResources());
                            item.setOriginalBitmap(((StickerItem) arrayListStickerImages.get(i)).getOriginalBitmap());
                            item.setFrame(getResources(), scaledGrid.frames.get(i), 1000, 1000);
                            item.setImagePath(((StickerItem) arrayListStickerImages.get(i)).getImagePath());
                            item.setPadding(((StickerItem) arrayListStickerImages.get(i)).getPadding());
                            item.setCornerRadius(((StickerItem) arrayListStickerImages.get(i)).getCornerRadius());
                            item.set3DEnabled(stickerView.is3DEnabled());
                            stickerView.addImage(item);

                            // Positions the new item in the view from its frame centre and scale.
                            stickerView.loadImage(this, item.getCenterX(), item.getCenterY(), item.getScale());
                        }

                    }

                    //adding text art images and stickers
                    for (int i = 0; i < arrayListTextArtImages.size(); i++) {
                        if (arrayListTextArtImages.get(i) instanceof TextArtItem || arrayListTextArtImages.get(i) instanceof SvgSticker) {
                            stickerView.addImage(arrayListTextArtImages.get(i));
                        }
                    }
                    stickerView.setFrameClipRect(new RectF(0, startingY, width, startingY + width));

                    textureResId = pickRandom(AppConstants.TEXTURES);
                    stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureResId));
                    // Syncs both bars to the view-wide values; with selectedImage null their
                    // listeners write back to the view. The radius is set explicitly as well,
                    // because a bar already at that value fires no callback.
                    int blockPadding = stickerView.getBlockPadding();
                    paddingSeekBar.setProgress(blockPadding);
                    int cornerRadius = stickerView.getCornerRadius();
                    cornerSeekBar.setProgress(cornerRadius);
                    stickerView.setCornerRadius(cornerRadius);

                } else {
                    // A missing template or an empty frame list ends the activity; the view has
                    // not been cleared at that point.
                    Log.e("test", "finish");
                    finish();
                }
            } else {
                Log.e("test", "finish");
                finish();
            }

        }

        // Redraws even when no photo was found and nothing changed.
        stickerView.invalidate();
    }

    /**
     * Pairs path i with frame i and decodes each photo through BitmapLoader.loadScaledBitmap,
     * using the screen size as the target.
     */
    private void addImagesAsFrames(List<String> imagePaths, List<List<ControlPoint>> framePoints) {
        for (int i = 0; i < imagePaths.size(); i++) {
            // Photos beyond the frame count are skipped.
            if (i >= framePoints.size()) {
                break;
            }
            StickerItem item = new StickerItem(BitmapLoader.loadScaledBitmap(this, imagePaths.get(i), screenSize.x, screenSize.y), getResources());
            item.setFrame(getResources(), framePoints.get(i), 1000, 1000);
            // Reads the path from the field list, which is the same list the only caller passes
            // in.
            item.setImagePath(this.imagePaths.get(i));
            stickerView.addImage(item);
            stickerView.loadImage(this, item.getCenterX(), item.getCenterY(), item.getScale());
        }
        stickerView.invalidate();
    }

    /**
     * Deselects every TextSticker in the view's sticker-and-text list and forgets the sticker
     * being edited; runs before an SVG sticker is added and before saving.
     */
    public void clearTextSelection() {
        for (int index = 0; index < stickerView.getStickerAndTextImages().size(); index++) {

            if (stickerView.getStickerAndTextImages().get(index) instanceof TextSticker) {
                ((TextSticker) stickerView.getStickerAndTextImages().get(index)).setSelected(false);
                stickerView.invalidate();
            }
        }
        editingTextSticker = null;
    }

    /**
     * On an edit touch, makes obj the only selected text or SVG sticker. The first loop sets each
     * text sticker's flag to whether it is obj. The second walks getImages, selects obj, records
     * it in selectedSticker if it is an SVG sticker, and deselects every other text or SVG
     * sticker; a null obj deselects all of them.
     */
    @Override
    public void onObjectEdited(Object obj, TouchTracker touchTracker) {
        for (Object text : stickerView.getStickerAndTextImages())
            if (text instanceof TextSticker) ((TextSticker) text).setSelected(text == obj);
        if (obj != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {

                if (obj == stickerView.getImages().get(i)) {
                    if (obj instanceof TextSticker) {
                        if (!((TextSticker) obj).isSelected()) {
                            ((TextSticker) obj).setSelected(true);
                            stickerView.invalidate();
                        }
                    }
                    if (obj instanceof SvgSticker) {
                        // selectedSticker changes here only when obj was not already selected; an
                        // SVG sticker that is already selected leaves the field as it was.
                        if (!((SvgSticker) obj).isSelected()) {
                            selectedSticker = ((SvgSticker) obj);
                            ((SvgSticker) obj).setSelected(true);
                            stickerView.invalidate();
                        }
                    }

                } else {
                    if (stickerView.getImages().get(i) instanceof TextSticker) {
                        ((TextSticker) stickerView.getImages().get(i)).setSelected(false);
                        stickerView.invalidate();
                    } else if (stickerView.getImages().get(i) instanceof SvgSticker) {
                        ((SvgSticker) stickerView.getImages().get(i)).setSelected(false);
                        stickerView.invalidate();
                    }
                }
            }

        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof TextSticker) {
                    ((TextSticker) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                } else if (stickerView.getImages().get(i) instanceof SvgSticker) {
                    ((SvgSticker) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
        }

    }


    /**
     * Only double taps act. A text or SVG sticker must already be selected to get the menu, while
     * any other non-null object, such as a grid photo, gets it straight away.
     */
    @Override
    public void setObjectActive(Object object, boolean isDoubleTap) {

        if (isDoubleTap) {
            if (object instanceof TextSticker) {
                if (!((TextSticker) object).isSelected()) {
                    return;
                }
            } else if (object instanceof SvgSticker) {
                if (!((SvgSticker) object).isSelected()) {
                    return;
                }

            }
            // Single-entry menu; index 0 removes the object from the view and closes the colour
            // palette if it is open.
            final String[] items = {"Delete"};
            if (object != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (which == 0) {

                            stickerView.removeImage(object);
                            stickerView.invalidate();

                            if (colorView.isShown())
                                colorView.setVisibility(View.GONE);
                        }


                    }
                });
                builder.create().show();
            }
        }

    }

    /**
     * With fromLoadStickers true and the touched text sticker selected, opens the text art screen
     * in edit mode, themed with this app's drawables and the current texture; its result replaces
     * the sticker. For a selected SVG sticker, it hides the other panels, ends freehand drawing
     * and toggles the colour palette.
     */
    @Override
    public void setObjectVisible(Object object, boolean fromLoadStickers) {
        if (fromLoadStickers) {

            if (object instanceof TextSticker) {
                if (((TextSticker) object).isSelected()) {
                    this.pendingTextSticker = (TextSticker) object;
                    Intent intent = new Intent(this, TextArtLibActivity.class);
                    intent.putExtra(TextArtExtras.EXTRA_FULL_SCREEN, false);
                    intent.putExtra(TextArtExtras.EXTRA_UPPER_TAB, R.drawable.text_art_lib_upper_tab);
                    intent.putExtra(TextArtExtras.EXTRA_SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);
                    intent.putExtra(TextArtExtras.EXTRA_EDIT_MODE, true);
                    intent.putExtra(TextArtExtras.EXTRA_SHOW_BANNER, false);
                    intent.putExtra(TextArtExtras.EXTRA_BOTTOM_ICONS_BACKGROUND, R.drawable.text_art_lib_bg_bottomicons);
                    intent.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.text_art_lib_bg_fontsize_txtart);
                    intent.putExtra(TextArtExtras.EXTRA_TICK_MARK, R.drawable.text_art_lib_ic_tickmark);
                    intent.putExtra(TextArtExtras.EXTRA_INPUT_TEXT_FIELD, R.drawable.text_art_lib_inputtextfield);
                    intent.putExtra(TextArtExtras.EXTRA_LIST_ITEM_NORMAL, R.drawable.text_art_lib_listview_normal);
                    intent.putExtra(TextArtExtras.EXTRA_LIST_ITEM_SELECTED, R.drawable.text_art_lib_listview_selected);
                    intent.putExtra(TextArtExtras.EXTRA_THUMB, R.drawable.text_art_lib_thumb);
                    intent.putExtra(TextArtExtras.EXTRA_PROGRESS, R.drawable.progress);
                    intent.putExtra(TextArtExtras.EXTRA_TEXTURE, textureResId);
                    // The sticker's text goes through a static field of TextArtLibActivity rather
                    // than the intent, and addImageFromPath reads the same field afterwards.
                    TextArtLibActivity.inputText = pendingTextSticker.getEditText();
                    startActivityForResult(intent, textArtRequestCode);
                    return;
                }
            }
        }
        if (object instanceof SvgSticker) {

            if (((SvgSticker) object).isSelected()) {
                selectedSticker = ((SvgSticker) object);


                filterView.setVisibility(View.GONE);
                freehandLayout.setVisibility(View.GONE);
                textureOptionView.setVisibility(View.GONE);
                gridOptionLayout.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                clearOptionSelection();

                if (colorView.isShown())
                    colorView.setVisibility(View.GONE);
                else
                    colorView.setVisibility(View.VISIBLE);
                return;

            }
        }

    }

    /**
     * Clears every selection in the view first. A grid photo is then marked selected and its
     * corner radius shown on the bar; for anything else the bar shows the view-wide radius, resize
     * mode ends and the filter panel closes.
     */
    @Override
    public void onObjectSelected(Object currentObject, TouchTracker touchTracker) {
        stickerView.clearSelection();
        if (currentObject instanceof StickerItem) {
            selectedImage = (StickerItem) currentObject;

        } else {
            selectedImage = null;

        }
        if (selectedImage != null) {
            ((StickerItem) currentObject).setSelected(true);
            // Setting the bar re-fires its listener with this photo selected, which writes the
            // same radius back to it.
            cornerSeekBar.setProgress((int) selectedImage.getCornerRadius());

        } else {
            cornerSeekBar.setProgress(stickerView.getCornerRadius());
            stickerView.setResizeMode(false);
            filterView.setVisibility(View.GONE);
        }
        stickerView.invalidate();

    }

    /**
     * Only grid photos can be filtered. The photo's file is read again at half screen size into
     * baseBitmap, so filters start from the file and not from an already filtered bitmap, and then
     * the filter panel opens.
     */
    @Override
    public void onObjectEditRequested(Object currentImage, TouchTracker touchTracker) {
        if (currentImage instanceof StickerItem) {
            this.selectedImage = (StickerItem) currentImage;
            cornerSeekBar.setProgress((int) selectedImage.getCornerRadius());
            baseBitmap = BitmapLoader.loadScaledBitmap(getBaseContext(), selectedImage.getImagePath(), screenSize.x / 2, screenSize.y / 2);
            showFilterOptions();
        }

    }

    /**
     * Hides the other panels, shows the filter panel and builds fresh filter engines on every
     * request before loading the thumbnails.
     */
    private void showFilterOptions() {
        freehandLayout.setVisibility(View.GONE);
        textureOptionView.setVisibility(View.GONE);
        gridOptionLayout.setVisibility(View.GONE);
        adjustMenuHolder.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
        adjustMenuHolder.setVisibility(View.GONE);

        filterLayout = (HomeFeatureLayout) findViewById(R.id.scrlView);
        filterLayout.setOnItemLockedListener(this);
        filterProcessor = new FilterImageLoader(getApplicationContext(), 0, screenSize.x, screenSize.y);
        // 100 by 100 matches the thumbnail extracted in loadFilterThumbnails.
        thumbnailFilter = new FilterImageLoader(getApplicationContext(), 0, 100, 100);

        loadFilterThumbnails();

    }

    /**
     * Gives the full-size engine the base bitmap and the thumbnail engine a 100 by 100 centre crop
     * of it. The filter strip then renders one preview per name in Filters.NAMES, matched by
     * position to Filters.TYPES.
     */
    private void loadFilterThumbnails() {
        filterProcessor.setSourceBitmap(baseBitmap);
        // Cleared before the new thumbnail source is set, since the source photo can change with
        // each request.
        thumbnailFilter.clearCache();
        ArrayList<String> filterNames = new ArrayList<>();
        for (int i = 0; i < Filters.NAMES.length; i++) {
            filterNames.add(Filters.NAMES[i]);
        }

        thumbnailBitmap = ThumbnailUtils.extractThumbnail(baseBitmap, 100, 100);
        thumbnailFilter.setSourceBitmap(thumbnailBitmap);
        // Transparent placeholder, decoded without density scaling.
        Bitmap placeHolderBitmap = decodeResourceBitmap(R.drawable.ic_transparent, false);
        filterLayout.loadFilters(getApplicationContext(), thumbnailFilter, thumbnailBitmap, placeHolderBitmap, filterNames, screenSize, Filters.TYPES);

    }

    /**
     * Decodes a drawable as dithered RGB_565, which has no alpha channel; isScaled chooses whether
     * density scaling applies. Any exception is swallowed and null is returned.
     */
    private Bitmap decodeResourceBitmap(int resourceId, boolean isScaled) {
        Bitmap originalBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (isScaled) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }

            originalBitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
        } catch (Exception e) {

        }
        return originalBitmap;
    }

    /**
     * Each bottom-bar option hides the other panels, clears every option highlight, then toggles
     * its own panel with the slide animations and highlights itself again when opening. Icon and
     * label ids share a case, so tapping either works.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageView_change_grid:
            case R.id.textView_change_grid:

                colorView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                gridOptionLayout.clearAnimation();
                textureOptionView.setVisibility(View.GONE);
                freehandLayout.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);
                clearOptionSelection();


                // When closing, the panel slides down and becomes GONE only when the animation
                // ends, so it stays visible during the slide.
                if (gridOptionLayout.isShown()) {

                    Animation upToBottomAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_top_to_bottom_anim);
                    upToBottomAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            gridOptionLayout.setVisibility(View.GONE);

                        }
                    });

                    gridOptionLayout.startAnimation(upToBottomAnim);

                } else {
                    changeGridOption.setSelected(true);
                    // Thumbnails come from the templates for the launch photo count; picking one
                    // rebuilds the grid at the view's current size.
                    GridOptionsBuilder.populate(this, (LinearLayout) findViewById(R.id.linearLayout_grid_thumbnail),
                            new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int selectedGridIndex) {

                                    regenerateGridFrames(selectedGridIndex, stickerView.getWidth(), stickerView.getHeight());

                                }
                            }, GridTemplates.getTemplates(imageCount));
                    Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
                    gridOptionLayout.startAnimation(rotateAnimation);
                    gridOptionLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.imageViewborder:
            case R.id.textViewborder:

                colorView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                freehandLayout.setVisibility(View.GONE);
                textureOptionView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                clearOptionSelection();
                gridOptionLayout.setVisibility(View.GONE);

                // A second tap on border closes the adjust menu, and the break skips the reopening
                // code below.
                if (adjustMenuHolder.isShown()) {
                    Animation upToBottomAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_top_to_bottom_anim);
                    upToBottomAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            adjustMenuHolder.setVisibility(View.GONE);
                        }
                    });
                    adjustMenuHolder.startAnimation(upToBottomAnim);
                    break;
                }

                borderOption.setSelected(true);
                Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
                adjustMenuHolder.startAnimation(rotateAnimation);
                adjustMenuHolder.setVisibility(View.VISIBLE);

                break;


            case R.id.imageViewAddText:
            case R.id.textViewAddText:
                colorView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                freehandLayout.setVisibility(View.GONE);
                textureOptionView.setVisibility(View.GONE);
                gridOptionLayout.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                clearOptionSelection();
                // The add-text screen receives the cropped texture through a static field set
                // before it starts; its result is not awaited here.
                AddTextActivityNew.backgroundBitmap = getCroppedBitmap();
                Intent intent = new Intent(GridCollageStickerActivity.this, AddTextActivityNew.class);
                startActivity(intent);
                break;

            case R.id.image_view_edit:
            case R.id.textViewEdit:

                clearOptionSelection();
                colorView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                freehandLayout.setVisibility(View.GONE);
                gridOptionLayout.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);

                // On closing, the texture thumbnails are hidden as the animation starts and the
                // panel becomes GONE when it ends; opening shows the whole tree again.
                if (textureOptionView.isShown()) {
                    Animation upBottomAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_top_to_bottom_anim);
                    upBottomAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            hideViewTree(GridCollageStickerActivity.this.textureContainer);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            textureOptionView.setVisibility(View.GONE);
                        }
                    });
                    textureOptionView.startAnimation(upBottomAnim);
                    break;
                }

                Animation upAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
                textureOptionView.startAnimation(upAnim);
                showViewTree(textureContainer);
                textureOptionView.setVisibility(View.VISIBLE);
                editOption.setSelected(true);
                break;

            // The colour button turns freehand drawing on and edits the "color_1" colour.
            case R.id.imageViewColorbtn:
                stickerView.setFreHandDrawMode(true);
                this.useSecondColor = false;

                showColorDialog();
                break;
            case R.id.imageViewSticker:
            case R.id.textViewSticker:
                clearOptionSelection();
                colorView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                textureOptionView.clearAnimation();
                textureOptionView.setVisibility(View.GONE);
                freehandLayout.setVisibility(View.GONE);
                gridOptionLayout.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);

                Animation upBottomAnimStikerInput = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_top_to_bottom_anim);
                upBottomAnimStikerInput.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                clearOptionSelection();
                // Premium or rewarded users go to the sticker picker (result under
                // stickerRequestCode). Others go to the purchase options screen, whose choice
                // comes back under 104.
                if (BillingHelper.isPremiumOrRewarded(getBaseContext())) {
                    stickerOption.setSelected(true);
                    Intent intentSticker = new Intent(this, SvgArtSelectionScreen.class);
                    intentSticker.putExtra("back_button", R.drawable.sticker_selector_back);
                    intentSticker.putExtra("done_button", R.drawable.selector_done_btn_gallery);
                    intentSticker.putExtra("top_bar", R.drawable.bg_top_bar);
                    startActivityForResult(intentSticker, stickerRequestCode);
                } else {

                    Intent buyOptionIntent = new Intent(this, InAppPurchaseOptionScreen.class);
                    this.startActivityForResult(buyOptionIntent, 104);
                }

                break;
            case R.id.imageView3DOption:
            case R.id.textView3DOption:
                clearOptionSelection();
                // Toggles the view's 3D mode, highlighting the option only when turning it on;
                // items built by regenerateGridFrames copy this flag.
                if (stickerView.is3DEnabled()) {
                    stickerView.set3DEnabled(false);

                } else {
                    stickerView.set3DEnabled(true);
                    option3D.setSelected(true);
                }
                break;

            case R.id.imageViewDrawFreehand:
            case R.id.textViewDrawFreehand:
                colorView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                textureOptionView.setVisibility(View.GONE);
                clearOptionSelection();

                // Toggles the freehand bar. After either branch, drawing mode is set from the
                // bar's final visibility, so drawing is on exactly while the bar shows.
                if (freehandLayout.isShown()) {
                    gridOptionLayout.setVisibility(View.GONE);
                    adjustMenuHolder.setVisibility(View.GONE);
                    freehandLayout.setVisibility(View.GONE);
                    Animation upToDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_bottom_to_up_anim);
                    freehandLayout.startAnimation(upToDownAnimation);
                } else {
                    showBrushPicker();
                    gridOptionLayout.setVisibility(View.GONE);
                    adjustMenuHolder.setVisibility(View.GONE);
                    freehandLayout.setVisibility(View.VISIBLE);
                    Animation rotateAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
                    freehandLayout.startAnimation(rotateAnimation1);
                    freehandOption.setSelected(true);
                }
                stickerView.setFreHandDrawMode(freehandLayout.getVisibility() == View.VISIBLE);
                break;

            case R.id.imageViewDoneClick:
                clearOptionSelection();
                colorView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                // Done leaves freehand mode and restores the bottom bar if the freehand bar was
                // showing.
                if (freehandLayout.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    freehandLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                showBrushPicker();
                break;
            // Undo and redo also switch freehand mode on before acting.
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();

                break;
            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a ColorPicker from the saved colour and the last brush properties, and puts its view
     * inside the colorRelative container, which stays clickable while the picker shows. A chosen
     * colour is saved to ColorPrefs for later pickers and the default brush. colorRelative is
     * looked up here, and onBackPressed uses it when removing the picker.
     */
    public void showBrushPicker() {

        colorPicker = new ColorPicker(this, ColorPrefs.getSavedColor(this), true, new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(ColorPicker colorPicker, int newColor) {
                ColorPrefs.saveColor(GridCollageStickerActivity.this, newColor);

                colorRelative.setClickable(false);
            }

            @Override
            public void onDismissed(ColorPicker colorPicker) {
                colorRelative.setClickable(false);
            }
        }, this, brushProperties);
        if (colorPicker.isShowing()) {
            colorRelative.removeView(colorPickerView);
            colorPicker.hide();
        } else {
            colorPickerView = colorPicker.getView();
            colorRelative = (RelativeLayout) findViewById(R.id.colorRelative);
            colorRelative.addView(colorPickerView);
            colorPicker.show();

            colorRelative.setClickable(true);
        }
    }

    /**
     * Opens a colour dialog seeded from the key chosen by useSecondColor, falling back to -1. OK
     * stores the pick with a synchronous commit, and only the "color_1" branch also changes the
     * view's draw colour; Cancel does nothing.
     */
    public void showColorDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int initialColor;
        if (useSecondColor)
            initialColor = prefs.getInt("color_2", -1);
        else
            initialColor = prefs.getInt("color_1", -1);

        final ColorPickerDialog dialog = new ColorPickerDialog(this, initialColor);
        dialog.setTitle(getString(R.string.pick_a_color));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                if (useSecondColor) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("color_2", dialog.getColor());
                    editor.commit();

                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("color_1", dialog.getColor());
                    editor.commit();

                    stickerView.setDrawColor(dialog.getColor());

                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Returns the texture bitmap cut to the frame clip rect. A clip of (0, 210, 1080, 1290) gives
     * a 1080 by 1080 bitmap starting at y 210. With no rect, or a rect of zero width, the whole
     * bitmap comes back unchanged. The rect must lie inside the bitmap, or createBitmap throws
     * IllegalArgumentException.
     */
    private Bitmap getCroppedBitmap() {

        Bitmap sourceBitmap = stickerView.getTextureBitmap();
        RectF rect = stickerView.getFrameClipRect();
        Bitmap croppedBitmap = sourceBitmap;
        if (rect != null && rect.width() > 0) {
            croppedBitmap = Bitmap.createBitmap(sourceBitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
        }
        return croppedBitmap;
    }

    /**
     * Inflates one tile per texture and adds them to textureContainer in array order. Each tile's
     * id is its index plus 1000, so a click on id 1003 maps back to TEXTURES[3]. That texture goes
     * to the view and becomes the value later passed to the text art screen.
     */
    private void loadTextureOptions() {

        RelativeLayout rl = null;
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < AppConstants.TEXTURES.length; i++) {
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            rl = (RelativeLayout) vi.inflate(R.layout.grid_collage_layout_category, null);
            rl.setId(i + 1000);

            rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    textureResId = AppConstants.TEXTURES[v.getId() - 1000];
                    stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureResId));
                    stickerView.invalidate();

                }
            });

            final ImageView thumbnailView = (ImageView) rl.findViewById(R.id.imageViewCategoryIcon);
            thumbnailView.setBackgroundResource(AppConstants.TEXTURES[i]);
            textureContainer.addView(rl);
        }

    }


    @Override
    protected void onDestroy() {
        // Unbinds the connection bound in onCreate before the activity is torn down.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Uses Display.getSize, falling back to the older getWidth and getHeight when that method is
     * missing and NoSuchMethodError is thrown.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display defaultDisplay) {
        final Point point = new Point();
        try {
            defaultDisplay.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = defaultDisplay.getWidth();
            point.y = defaultDisplay.getHeight();
        }
        return point;
    }

    /**
     * Back closes one layer at a time in a fixed order: the colour picker, then the freehand bar
     * (ending drawing mode), the texture panel, grid panel, adjust menu and colour palette. Only
     * when none is open does it show a ready ad, delete the temp directory and finish.
     */
    @Override
    public void onBackPressed() {
        clearOptionSelection();
        if (colorPicker != null && colorPicker.isShowing()) {
            colorRelative.removeView(colorPickerView);
            colorRelative.setClickable(false);
            colorPicker.hide();
        } else if (freehandLayout.isShown()) {
            stickerView.setFreHandDrawMode(false);
            freehandLayout.setVisibility(View.GONE);
        } else if (textureOptionView.isShown()) {
            textureOptionView.setVisibility(View.GONE);
        } else if (gridOptionLayout.isShown()) {
            gridOptionLayout.setVisibility(View.GONE);
        } else if (adjustMenuHolder.isShown()) {
            adjustMenuHolder.setVisibility(View.GONE);
        } else if (colorView.isShown()) {
            colorView.setVisibility(View.GONE);
        } else {
            if (AdHelper.isAdReady(getApplication())) {
                AdHelper.showAd();
            }
            // Temp files are removed only on this exit path.
            deleteRecursive(new File(AppConstants.TEMP_DIR));
            finish();
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * directory that is not empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * A picked resource drawable becomes a ResourceSticker placed at the view's centre, for
     * example (540, 750) in a 1080 by 1500 view.
     */
    @Override
    public void onItemSelected(int resourceId) {
        Bitmap image = BitmapFactory.decodeResource(getResources(), resourceId);
        ResourceSticker sticker = new ResourceSticker(image, getResources());
        stickerView.addSticker(sticker);
        int[] location = new int[2];
        location[0] = stickerView.getWidth() / 2;
        location[1] = stickerView.getHeight() / 2;
        stickerView.loadSticker(this, true, location);
        stickerView.invalidate();
    }

    /**
     * Dispatches child-screen results by request code. RESULT_OK branches add text images,
     * complete purchases, update an edited photo, load chosen stickers or start a purchase. A
     * failed purchase is still reported to the server, and any other non-OK result re-highlights
     * the sticker option.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == textArtRequestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    // The text art screen returns a file path under "textimgurl". The edited
                    // sticker is removed first and its replacement is decoded from that file.
                    String url = data.getStringExtra("textimgurl");
                    if (url != null) {
                        if (pendingTextSticker != null) {
                            stickerView.removeImage(pendingTextSticker);
                        }

                        addImageFromPath(url, true);
                        pendingTextSticker = null;
                    }
                }
            } else if (requestCode == textImageRequestCode) {

                if (resultCode == RESULT_OK && data != null) {
                    String url = data.getStringExtra("textimgurl");
                    if (url != null) {
                        addImageFromPath(url, true);
                    }

                }

            } else if (requestCode == 2001) {
                // Purchase result: the product id is read from the purchase JSON and the purchase
                // flag is stored. The JSON, with RESULT, RESPONSE_CODE and launchNumber added, is
                // posted in the background, and the app returns to the main screen. JSON that
                // fails to parse is only logged, and no flag is stored.
                Log.v("km", "Second Purchase result :" + data);
                if (data != null) {
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        BillingHelper.saveInAppPurchaseFlag(getApplicationContext(), true);
                        jo.put("RESULT", "SUCCESS");
                        jo.put("RESPONSE_CODE", responseCode);
                        jo.put("launchNumber", launchNumber);
                        new BillingHelper.ServerPostTask(jo).execute();

                        // The main screen starts and this editor finishes, so the collage in
                        // progress is dropped after a purchase.
                        startActivity(new Intent(GridCollageStickerActivity.this, MainActivity.class));
                        finish();
                        Log.v("km", "Success in purcahsing :" + sku);


                    } catch (JSONException e) {
                        Log.v("km", "Error finishing purchase", e);

                    }
                }

            } else if (requestCode == 200) {
                if (data != null) {
                    data.getExtras();
                }

                // With fitToScreen true, the edited file is reloaded at 300 by 300 and swapped
                // into the selected photo; otherwise the pending edit path and tracker are
                // cleared.
                int width = 300;
                int height = 300;
                if (!fitToScreen) {
                    width = screenSize.x / 2;
                    height = screenSize.y / 2;
                }


                if (fitToScreen) {
                    Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, editImagePath, width, height);
                    List<Object> allImages = stickerView.getImages();
                    for (Object object : allImages) {
                        // Compared with equals against selectedImage, so the photo is updated only
                        // if it is still in the view.
                        if (object.equals(selectedImage)) {
                            this.selectedImage.setBitmap(bitmap);
                            this.selectedImage.setImagePath(editImagePath);
                        }
                    }
                } else {
                    stickerView.invalidate();
                    editImagePath = null;
                    touchTracker = null;
                }
            } else if (requestCode == stickerRequestCode) {

                // The picker returns either a list under "StickerpathList" or a single "url".
                // Either way the paths go to a StickerLoadTask on the thread-pool executor, so it
                // does not queue behind other tasks.
                ArrayList<String> listUrl = data.getStringArrayListExtra("StickerpathList");
                if (listUrl != null) {

                    new StickerLoadTask(listUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ArrayList<String> mUrl = new ArrayList<>();
                    mUrl.add(data.getStringExtra("url"));

                    new StickerLoadTask(mUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                stickerOption.setSelected(true);

            } else if (requestCode == 104) {

                if (data != null) {
                    // The options screen returns a product id under "purcaseType"; a missing id
                    // falls back to the weekly subscription id, and "restore_click" restores past
                    // purchases instead of buying.
                    String id = data.getStringExtra("purcaseType");
                    if (id == null)
                        id = "textoverphoto.subscription.weekly01";

                    if (id.equals("restore_click")) {
                        BillingHelper.restorePurchases(billingService, this);

                    } else {

                        BillingHelper.startPurchase(billingService, this, id);
                    }
                }
            }
        } else if (requestCode == 2001) {
            try {
                Log.v("km", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());

                // The failure report carries the response code from the extras and RESULT "FAIL";
                // any throwable is logged and ignored.
                JSONObject jo = new JSONObject();
                jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                jo.put("RESULT", "FAIL");
                jo.put("launchNumber", launchNumber);
                new BillingHelper.ServerPostTask(jo).execute();

            } catch (Throwable e) {
                Log.v("km", "Error finishing purchase", e);

            }

        } else {

            setResult(RESULT_CANCELED);
            stickerOption.setSelected(true);
        }
    }

    /**
     * Turns a rendered text image into a movable TextSticker. With assetPath true the path is
     * decoded as a file, and the sticker gets the shared input text and an edit icon. With false
     * it goes through ImageLoader.loadImageSync, which blocks until the image is loaded.
     */
    private void addImageFromPath(String path, boolean assetPath) {
        Bitmap image = null;
        if (assetPath) {
            image = BitmapFactory.decodeFile(path);
        } else {
            image = ImageLoader.getInstance().loadImageSync(path);
        }
        if (image != null) {
            Log.v("test", " EditDeleteImageObject");
            TextSticker sticker = new TextSticker(image, getResources());
            sticker.setLocked(false);
            sticker.setShowControls(true);
            if (assetPath)
                sticker.setEditText(TextArtLibActivity.inputText);
            stickerView.addImage(sticker);
            // Copies the shared input text into the sticker when that field is set.
            if (TextArtLibActivity.inputText != null && !TextArtLibActivity.inputText.getText().equals("")) {
                sticker.setText(TextArtLibActivity.inputText.getText().toString());
            }
            int x = this.stickerView.getWidth() / 2;
            int y = this.stickerView.getHeight() / 2;
            // The placement rect is centred horizontally but reaches a full image height above and
            // below the centre: a 200 by 100 image in a 1080 by 1500 view gives (440, 650, 640,
            // 850).
            RectF textRect = new RectF(x - (image.getWidth() / 2), y - image
                    .getHeight(), x + (image.getWidth() / 2), y
                    + image.getHeight());
            sticker.setBorderColor(Color.parseColor("#ff6600"));
            if (assetPath)
                sticker.setEditIcon(BitmapFactory.decodeResource(getResources(), R.drawable.edit));
            sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close));

            stickerView.loadTextImage(this, textRect);
            stickerView.invalidate();
            editingTextSticker = sticker;
        }
    }

    /**
     * Click handler that records the selected photo's path for the request-200 result branch;
     * selectedImage must be set first.
     */
    public void showEditImageOptions(View view) {

        editImagePath = selectedImage.getImagePath();

    }

    /**
     * The strip index picks from Filters.TYPES, the same array passed to loadFilters, so positions
     * line up with the names.
     */
    @Override
    public void onFilterSelected(int filterIndex) {

        selectedFilter = Filters.TYPES[filterIndex];
        applyFilterAsync();
    }

    /**
     * Shows the progress dialog and applies selectedFilter to the full-size base bitmap off the UI
     * thread, giving the result to the selected photo. It then dismisses the dialog and redraws on
     * the UI thread. Nothing changes when there is no base bitmap or no selected photo.
     */
    private void applyFilterAsync() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getString(R.string.applying_effects));
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {

                if (baseBitmap != null) {
                    // The source is reset on every run, so each filter replaces the previous one
                    // instead of stacking on it.
                    filterProcessor.setSourceBitmap(baseBitmap);
                    if (selectedImage != null) {
                        if (selectedImage instanceof StickerItem) {
                            selectedImage.setBitmap(filterProcessor.applyFilter(selectedFilter, "0"));
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressDialog.dismiss();
                stickerView.invalidate();
            }

        }.execute();
    }

    /**
     * Leaving the filter panel returns to the adjust menu.
     */
    public void onClickEffectDone(View view) {
        adjustMenuHolder.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.GONE);
    }

    /**
     * Installs the chosen brush on the view and copies its colour, alpha, size, softness and
     * density into brushProperties, which the next showBrushPicker passes to ColorPicker. The
     * object must be a DrawingSettings for the cast to succeed.
     */
    @Override
    public void onBrushSelected(Object drawingObject) {

        if (drawingObject != null) {
            stickerView.setDrawingObject(drawingObject);

            this.drawingObject = (DrawingSettings) drawingObject;

            int selectedColor = this.drawingObject.getColor();
            int alpha = this.drawingObject.getAlpha();

            int selectedSize = this.drawingObject.getSize();
            int selectedSoftness = this.drawingObject.getSoftness();
            int selectedDensity = this.drawingObject.getDensity();

            brushProperties = new ColorSettings();

            brushProperties.setColor(selectedColor);
            brushProperties.setAlpha(alpha);
            brushProperties.setSize(selectedSize);
            brushProperties.setSoftness(selectedSoftness);
            brushProperties.setDensity(selectedDensity);
        }
    }

    /**
     * Hides a view after hiding every descendant depth-first; showViewTree reverses this the same
     * way, so the texture tiles reappear with their panel.
     */
    private void hideViewTree(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int vgCount = vg.getChildCount();
            for (int i = 0; i < vgCount; i++) {
                View v = vg.getChildAt(i);
                hideViewTree(v);
            }
            view.setVisibility(View.GONE);
        } else
            view.setVisibility(View.GONE);

    }

    private void showViewTree(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int vgCount = vg.getChildCount();
            for (int i = 0; i < vgCount; i++) {
                View v = vg.getChildAt(i);
                showViewTree(v);
            }
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.VISIBLE);

    }

    /**
     * Loads the named SVG from the extracted template directory and scales its paths into a square
     * a third of the view's width. The sticker is then added on the UI thread.
     */
    private void addSvgSticker(final String stickerResource) {
        getResources().getIdentifier(stickerResource, "raw", getPackageName());

        File svgDir = TemplateDownloader.getExtractDir(this, "https://cdn3.example/textover/svgs.zip");

        SvgDocument svg = SvgLoader.load(this, svgDir + "/" + stickerResource + ".svg");
        List<SvgPath> paths = svg.getPaths();

        RectF vBox = new RectF(0, 0, svg.getWidth(), svg.getHeight());
        // setRectToRect with CENTER keeps the aspect ratio: a 200 by 100 SVG fitted into a 360 by
        // 360 port is scaled by 1.8 to 360 by 180, centred with a 90-pixel top offset.
        RectF vPort = new RectF(0, 0, stickerView.getWidth() / 3, stickerView.getWidth() / 3);

        Matrix m = new Matrix();
        m.setRectToRect(vBox, vPort, Matrix.ScaleToFit.CENTER);
        // The paths are transformed in place before they are handed to the UI thread.
        for (SvgPath path : paths) {
            path.getPath().transform(m);
        }
        // Called from StickerLoadTask's doInBackground: the sticker joins the view on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addStickerFromShapes(paths, (int) vPort.width(), (int) vPort.height());
            }
        });
    }

    /**
     * 48 dp at density 2.0 gives 96 px; any fraction is truncated.
     */
    public int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }

    /**
     * Builds an SvgSticker from the scaled paths with 48 dp edit and delete icons tinted with the
     * accent colour, a white 2-pixel border and no rotation. It is added selected at the centre of
     * the view, becomes the palette target and has its colours reset.
     */
    private void addStickerFromShapes(List<SvgPath> paths, int w, int h) {
        clearTextSelection();
        SvgSticker sticker = new SvgSticker(w, h, paths, getResources());

        int buttonSize = dpToPx(48f, getResources());

        Drawable editButton = null;
        Drawable deleteButton = null;

        // API 21 and later use one drawable pair, older versions another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editButton = ContextCompat.getDrawable(getBaseContext(),
                    R.drawable.ic_sticker_color_button);
            deleteButton = ContextCompat.getDrawable(getBaseContext(),
                    R.drawable.ic_sticker_delete_button);
        } else {
            editButton = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_edit_);
            deleteButton = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_delete_icon);
        }


        // MULTIPLY keeps each pixel's darkness while shifting it toward the accent colour.
        editButton.setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        deleteButton.setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        Bitmap editIcon = BitmapUtils.drawableToBitmap(editButton, buttonSize, buttonSize);
        Bitmap deleteIcon = BitmapUtils.drawableToBitmap(deleteButton, buttonSize, buttonSize);

        sticker.setDeleteIcon(deleteIcon);
        sticker.setEditIcon(editIcon);
        sticker.setSelected(true);
        sticker.setBorderColor(ContextCompat.getColor(getBaseContext(),
                R.color.white));
        sticker.setBorderWidth(2);
        sticker.setAngle(0.0F);

        stickerView.addImage(sticker);
        int[] location = new int[2];
        // Top-left corner that centres the sticker: in a 1080-wide view, a 360-wide sticker starts
        // at x 360.
        location[0] = stickerView.getWidth() / 2 - w / 2;
        location[1] = stickerView.getHeight() / 2 - h / 2;
        stickerView.loadSvgSticker(this, location);
        this.selectedSticker = sticker;
        resetStickerColors();
        stickerView.postInvalidate();
    }

    /**
     * New stickers start with primary-colour fill and stroke, stroke width 1 and angle 0.
     */
    private void resetStickerColors() {

        if (selectedSticker != null) {
            selectedSticker.setFillColor(ContextCompat.getColor(getBaseContext(),
                    R.color.colorPrimary));
            selectedSticker.setStrokeWidth(1);
            selectedSticker.setStrokeColor(ContextCompat.getColor(getBaseContext(),
                    R.color.colorPrimary));
            selectedSticker.setAngle(0.0F);
        }
    }

    /**
     * Converts the text-art item to a shape and adds it; null is ignored.
     */
    private void addTextArtSticker(TextArtItem textArtData) {
        if (textArtData != null) {
            stickerView.addImage(textArtData.toShape());
            stickerView.invalidate();
        }

    }


    @Override
    public void onColorItemSelected(TextArtItem textArtData) {
        addTextArtSticker(textArtData);
    }

    /**
     * Loads picked stickers in the background. Entries containing "http" are fetched as bitmaps
     * and published one at a time, and each becomes a TextSticker on the UI thread through
     * onProgressUpdate. Any other entry is treated as an SVG name and handled by addSvgSticker.
     * The task's own progress dialog shows until onPostExecute.
     */
    private class StickerLoadTask extends AsyncTask<Void, Bitmap, Void> {
        private ArrayList<String> imagePaths = null;
        private ProgressDialog progressDialog;

        public StickerLoadTask(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(GridCollageStickerActivity.this); //before the execution of background thread,shows a progressbar
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bitmap resultBitmap = null;
            for (int i = 0; i < imagePaths.size(); i++) {
                if (imagePaths.get(i).contains("http")) {
                    resultBitmap = ImageLoader.getInstance().loadImageSync(imagePaths.get(i));
                    // A null bitmap is still published; addLoadedBitmap skips it.
                    publishProgress(resultBitmap);
                } else {
                    addSvgSticker(imagePaths.get(i));
                }


            }
            return null;
        }

        /**
         * Runs on the UI thread through onProgressUpdate. It builds a TextSticker with a delete
         * icon but no edit icon, using the same placement rect as addImageFromPath.
         */
        protected void addLoadedBitmap(Bitmap... values) {
            super.onProgressUpdate(values);
            Bitmap bitmap = values[0];
            if (bitmap != null) {
                if (bitmap != null) {
                    TextSticker sticker = new TextSticker(bitmap, getResources());
                    sticker.setLocked(false);
                    sticker.setShowControls(true);

                    stickerView.addImage(sticker);
                    if (TextArtLibActivity.inputText != null && !TextArtLibActivity.inputText.getText().equals("")) {
                        sticker.setText(TextArtLibActivity.inputText.getText().toString());
                    }
                    int x = stickerView.getWidth() / 2;
                    int y = stickerView.getHeight() / 2;
                    RectF textRect = new RectF(x - (bitmap.getWidth() / 2), y - bitmap
                            .getHeight(), x + (bitmap.getWidth() / 2), y
                            + bitmap.getHeight());
                    sticker.setBorderColor(Color.parseColor("#ff6600"));
                    sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close));

                    stickerView.loadTextImage(GridCollageStickerActivity.this, textRect);
                    stickerView.invalidate();
                    editingTextSticker = sticker;


                }

            }
        }

        /**
         * Dismisses this task's own dialog, not the activity's shared one.
         */
        protected void onLoadFinished(Void values) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }

            stickerView.invalidate();
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            addLoadedBitmap(values);
        }

    }

    /**
     * Un-highlights every bottom-bar option; each handler calls this first and highlights its own
     * option again when its panel opens.
     */
    private void clearOptionSelection() {
        changeGridOption.setSelected(false);
        addTextOption.setSelected(false);
        freehandOption.setSelected(false);
        editOption.setSelected(false);
        stickerOption.setSelected(false);
        borderOption.setSelected(false);
        option3D.setSelected(false);
    }

    /**
     * Closes the panels. If the view holds anything, it ends freehand mode, clears selections and
     * captures the cropped bitmap while savingMode is on. ImageSaveTask writes the file, and
     * onSaved opens the share screen with its absolute path. An empty view shows a toast instead.
     */
    private void saveCollage() {
        freehandLayout.setVisibility(View.GONE);
        textureOptionView.setVisibility(View.GONE);
        gridOptionLayout.setVisibility(View.GONE);
        adjustMenuHolder.setVisibility(View.GONE);
        clearOptionSelection();
        if (stickerView.getImages().size() > 0) {
            stickerView.setFreHandDrawMode(false);
            stickerView.savingMode = true;
            stickerView.clearSelection();
            clearTextSelection();

            Bitmap croppedBitmap = getCroppedBitmap();
            // savingMode is on only during the synchronous capture; the file write that follows
            // uses the bitmap already captured.
            stickerView.savingMode = false;
            ImageSaveTask task = new ImageSaveTask(this, croppedBitmap, new ImageSaveTask.SaveCallback() {
                @Override
                public void onSaved(File file) {

                    Intent intent = new Intent(GridCollageStickerActivity.this, ShareActivity.class);
                    intent.putExtra("savedImagePath", file.getAbsolutePath());
                    startActivity(intent);
                }
            });
            task.execute();

        } else {
            Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();

        }
    }
}
