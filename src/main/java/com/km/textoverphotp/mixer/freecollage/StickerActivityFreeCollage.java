/*
 * Runs a free-form collage editor: a StickerViewFreeCollage canvas with a tiled texture
 * background, onto which gallery photos, rendered text images, bitmap and SVG stickers and
 * freehand strokes are layered. The bottom option buttons go through onClick, which opens child
 * screens with request codes. onActivityResult matches those codes and either inserts stickers
 * directly or hands work to StickerLoadTask and CollageBuildTask. The canvas reports touches back
 * through the StickerListener callbacks, which keep one text or SVG item selected and open edit,
 * delete or effects dialogs. Fields such as pendingTextSticker, selectedObject, currentImagePath
 * and mSelectedSticker carry state from a launch to its result, and saving renders the canvas and
 * passes the bitmap to ImageSaveTask.
 */
package com.km.textoverphotp.mixer.freecollage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.km.alphabetpip.ShareActivity;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.drawonphotolib.settings.ColorSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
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
import com.km.textartlib.customviews.TextArtItem;
import com.km.textartlib.customviews.ColorItemManager;
import com.km.textartlib.customviews.ColorPaletteBuilder;
import com.km.textartlib.customviews.ColorPaletteSeekBar;
import com.km.textartlib.customviews.ColorPalettes;
import com.km.textartlib.customviews.ColorPickListener;
import com.km.textoverphotp.MainActivity;
import com.km.textoverphotp.R;
import com.km.textoverphotp.mixer.AppPaths;
import com.km.textoverphotp.mixer.EffectsActivity;
import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.textoverphotp.mixer.freecollage.model.CollageItem;
import com.km.textoverphotp.mixer.freecollage.model.ImageSticker;
import com.km.animatetextutil.bitmap.ColorPrefs;
import com.km.textoverphotp.utility.BitmapUtils;
import com.km.textoverphotp.utility.ImageSaveTask;
import com.km.textoverphotp.utility.TextSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the canvas's StickerListener, so the view calls back here on touch, tap, long press and
 * press. It also acts as a ColorItemListener, registered with ColorItemManager in onCreate and
 * unregistered in onDestroy.
 */
public class StickerActivityFreeCollage extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener, BrushStyleListener, ColorItemManager.ColorItemListener, StickerViewFreeCollage.StickerListener {
    /**
     * Built from AppPaths.SAVE_DIR in onCreate. It is used only to make sure that directory
     * exists.
     */
    private static File cacheDir;
    /**
     * Added to the JSON record posted to the server on both purchase success and purchase failure.
     * It is never assigned in this class.
     */
    public static int launchNumber;
    /******* Variables ********/
    public ColorPicker colorPicker;
    private Context context;
    /**
     * Replaced on every gallery result (request 100) and then read by CollageBuildTask on its
     * background thread.
     */
    ArrayList<String> imagePaths;
    /**
     * Output path handed to EffectsActivity as "savepath". The request 200 result reloads the
     * edited image from here and then sets it back to null.
     */
    String currentImagePath;
    private StickerViewFreeCollage stickerView;
    private ProgressDialog savingDialog;
    private ProgressDialog loadingDialog = null;
    private RelativeLayout colorLayout, parentLayout;
    private View colorView, topBar, colorsPanel;
    /**
     * Width and height of the default display, used as the size of every texture bitmap.
     */
    private Point screenSize;
    /**
     * Holds a drawable resource id taken from AppPaths.TEXTURE_IDS, not a position in that array.
     * It is passed to the text art screen as EXTRA_TEXTURE.
     */
    private int textureIndex;
    private LinearLayout brushSizeLayout;
    private SeekBar brushSeekBar;
    /**
     * Brush size pushed to the canvas; the seek bar listener never lets it drop below 10.
     */
    private int brushSize;
    /**
     * Chooses which saved color preference onCreate reads. The color button sets it to false.
     */
    private boolean useSecondColor;
    private View texturePanel;
    /**
     * The item last passed to onStickerPress. The request 200 result finds the matching
     * ImageSticker in the canvas with equals().
     */
    private Object selectedObject;
    private LinearLayout textureContainer;
    /**
     * Request code for re-editing an existing text sticker in TextArtLibActivity; its result
     * replaces that sticker.
     */
    private final int textRequestCode = 103;
    private String titleKey;
    private com.android.vending.billing.IInAppBillingService billingService;
    /**
     * Text sticker being re-edited. On the text result it is removed from the canvas before the
     * new image is added, so the edit replaces the sticker instead of duplicating it.
     */
    private TextSticker pendingTextSticker;
    private DrawingSettings drawingObject;
    /**
     * Rebuilt from the chosen brush in onBrushSelected and passed to every new ColorPicker. It
     * stays null until a brush is selected.
     */
    private ColorSettings paintSettings;
    /**
     * The SVG sticker that the color palette recolors. It is set when an SVG sticker is touched,
     * tapped or newly added.
     */
    private SvgSticker mSelectedSticker;
    private int brushColor;
    private int brushAlpha;
    private int brushSoftness;
    private LinearLayout textOptionLayout;
    private LinearLayout drawOptionLayout;
    private LinearLayout textureOptionLayout;
    private LinearLayout stickerOptionLayout;
    private LinearLayout imageOptionLayout;
    private AppCompatImageView addTextIcon;
    private AppCompatImageView drawIcon;
    private AppCompatImageView textureIcon;
    private AppCompatImageView stickerIcon;
    private AppCompatImageView imageIcon;
    private TextView addTextLabel;
    private TextView drawLabel;
    private TextView textureLabel;
    private TextView stickerLabel;
    private TextView imageLabel;
    private int brushStyle;
    private int brushDensity;
    /**
     * Result code for AddTextActivityNew; onActivityResult returns at once for it.
     */
    private final int addTextRequestCode = 1100;
    /**
     * Result code for the SVG art selection screen; its result is loaded by StickerLoadTask.
     */
    private final int stickerRequestCode = 1001;
    /**
     * Last text sticker added. clearSelection sets it back to null.
     */
    private TextSticker lastTextSticker;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_free_collage);

        context = this;

        // Paired with the unregister call in onDestroy.
        ColorItemManager.getInstance().register(this);

        // Must run before clearOptionSelection, which uses the option layouts that initViews looks
        // up.
        initViews();

        clearOptionSelection();

        savingDialog = new ProgressDialog(context);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        // Hides the soft keyboard if any view already has focus when the screen opens.
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Binds to the in-app billing service. billingConnection fills billingService
        // asynchronously, so it can still be null when a purchase result arrives. The binding is
        // released in onDestroy.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        Intent intent = getIntent();
        if (intent != null) {
            titleKey = intent.getStringExtra("titleKey");
        }
        // Creates the save directory and any missing parents on first run; mkdirs does nothing if
        // they already exist.
        cacheDir = new File(AppPaths.SAVE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();

        }

        stickerView = (StickerViewFreeCollage) findViewById(R.id.sticker);
        // Sets the brush only after the first layout pass, when the canvas has its real size. The
        // listener removes itself first, so this runs exactly once.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Default brush: opaque red, size 15 and softness 15. The alpha taken from
                // Color.RED is 255.
                BrushSettings settings = new BrushSettings();
                settings.setColor(Color.RED);
                settings.setSize(15.0F);
                settings.setSoftness(15.0F);
                settings.setStyle(BrushStyles.DEFAULT_STYLE);
                settings.setAlpha(Color.alpha(Color.RED));
                stickerView.setDrawingObject(settings);
                stickerView.invalidate();
            }
        });
        stickerView.setOnTapListener(this);
        stickerView.setOnTouchListener(this);
        // useSecondColor still holds its default false at this point, so the else branch runs and
        // the draw color comes from "color_1", defaulting to white.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (useSecondColor) {
            sp.getInt("color_2", Color.WHITE);
        } else {
            stickerView.setDrawColor(sp.getInt("color_1", Color.WHITE));
        }
        brushSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // Seek bar range is 0 to 50 and it starts at 10, the same as the minimum brush size.
        brushSeekBar.setMax(50);
        brushSeekBar.setProgress(10);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps small values: progress 3 gives a brush size of 10, while progress 25
                // stays 25.
                int localsize = progress;
                if (progress < 10) {
                    localsize = 10;
                }
                brushSize = localsize;
                stickerView.setBrushSize(brushSize);
            }
        });


        texturePanel = findViewById(R.id.teture_option);
        textureContainer = (LinearLayout) findViewById(R.id.containerTexturesFreeForm);
        // Thumbnails are added while the panel is still in the layout; the panel is then hidden
        // until the texture option is chosen.
        populateTextureCategories();
        texturePanel.setVisibility(View.GONE);

        topBar = findViewById(R.id.layouttopBarFreeHand);
        brushSizeLayout = (LinearLayout) findViewById(R.id.seekbar_layout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = getScreenSize(display);
        // The starting background is a random texture. pickRandom returns a resource id from the
        // array, not an index.
        textureIndex = pickRandom(AppPaths.TEXTURE_IDS);
        // createTexture returns null when the allocation runs out of memory; the canvas background
        // is then left unchanged.
        Bitmap texture = createTexture(textureIndex);
        if (texture != null) {
            stickerView.setBackgroundBitmap(texture);
            stickerView.invalidate();
        }
        // Created once here and shown and dismissed by CollageBuildTask on each gallery import.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.creating_collage));

        if (com.ads.core.AdHelper.isAdReady(getApplication())) {
            com.ads.core.AdHelper.showAd();
        }
    }

    /**
     * Returns one element of the array chosen uniformly at random. An empty array makes
     * Random.nextInt(0) throw IllegalArgumentException.
     */
    public static int pickRandom(int[] list) {
        int rnd = new Random().nextInt(list.length);
        return list[rnd];
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (stickerView.hasSelection()) {
                    hideBars();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (stickerView.hasSelection()) {
                    showBars();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                break;
        }

        return false;
    }

    private void showBars() {
        // On API 12 and above the bars are animated back to translationY 0, their layout position.
        // Older versions only toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            topBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            findViewById(R.id.layoutBottomBar).animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        } else {
            topBar.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
        }
    }

    private void hideBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Moves each bar down by three times its own height, so a 56 px bar travels 168 px and
            // ends off screen.
            topBar.animate().translationY(topBar.getHeight() * 3).setInterpolator(new AccelerateInterpolator(2));
            findViewById(R.id.layoutBottomBar).animate().translationY(findViewById(R.id.layoutBottomBar).getHeight() * 3).setInterpolator(new AccelerateInterpolator(2));
        } else {
            topBar.setVisibility(View.GONE);
            findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
        }
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case stickerRequestCode: {
                        // The sticker screen returns either a path list under "StickerpathList" or
                        // a single "url". Both are loaded by StickerLoadTask on the thread pool
                        // executor instead of the default serial one.
                        ArrayList<String> stickerpaths = data.getStringArrayListExtra("StickerpathList");
                        if (stickerpaths != null) {
                            new StickerLoadTask(stickerpaths).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            String path = data.getStringExtra("url");
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(path);
                            new StickerLoadTask(paths).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }
                    break;
                    // Text added through AddTextActivityNew is not handled here; this case returns
                    // before anything else runs.
                    case addTextRequestCode:
                        return;
                    case textRequestCode: {
                        if (resultCode == RESULT_OK) {
                            if (data != null) {
                                // The text art screen returns a rendered image file under
                                // "textimgurl". addImageSticker decodes it as a local file because
                                // isUrl is true.
                                String path = data.getStringExtra("textimgurl");
                                if (path != null) {
                                    if (pendingTextSticker != null)
                                        stickerView.removeSticker(pendingTextSticker);
                                    addImageSticker(path, true);
                                    pendingTextSticker = null;
                                }
                            }
                        }
                    }
                    break;
                    // Purchase result: the purchase JSON is parsed and productId read before the
                    // purchase flag is saved. A malformed record therefore only logs a
                    // JSONException. On success the record is posted with RESULT SUCCESS,
                    // MainActivity is started and this screen finishes.
                    case 2001:
                        try {
                            Log.v("km", "Second Purchase result :" + data);
                            if (data != null) {
                                int purchaseResponseCode = data.getIntExtra("RESPONSE_CODE", 0);
                                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                                data.getStringExtra("INAPP_DATA_SIGNATURE");
                                try {

                                    JSONObject jo = new JSONObject(purchaseData);
                                    String sku = jo.getString("productId");
                                    BillingHelper.saveInAppPurchaseFlag(getApplicationContext(), true);
                                    jo.put("RESULT", "SUCCESS");
                                    jo.put("RESPONSE_CODE", purchaseResponseCode);
                                    jo.put("launchNumber", launchNumber);
                                    new BillingHelper.ServerPostTask(jo).execute();
                                    startActivity(new Intent(StickerActivityFreeCollage.this, MainActivity.class));
                                    finish();
                                    Log.v("km", "Success in purcahsing :" + sku);
                                } catch (JSONException e) {
                                    Log.v("km", "Error finishing purchase", e);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Purchase options result, read under the key "purcaseType" exactly as
                    // spelled. With no value it falls back to the weekly subscription id.
                    // "restore_click" restores purchases; any other value is treated as a product
                    // id to buy.
                    case 104:
                        try {
                            if (data != null) {
                                String openNextScreen = data.getStringExtra("purcaseType");
                                if (openNextScreen == null) {
                                    openNextScreen = "textoverphoto.subscription.weekly01";
                                }
                                if (openNextScreen.equals("restore_click")) {
                                    BillingHelper.restorePurchases(billingService, this);
                                } else {

                                    BillingHelper.startPurchase(billingService, this, openNextScreen);
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Gallery result: imagePaths is replaced and CollageBuildTask turns each path
                    // into an ImageSticker. The image option is deselected whether or not any
                    // paths came back.
                    case 100: {
                        this.imagePaths = new ArrayList<>();

                        if (resultCode == RESULT_OK) {
                            if (data != null) {
                                this.imagePaths = data.getStringArrayListExtra("arrayImage");
                                if (this.imagePaths != null) {
                                    CollageBuildTask collageBuildTask = new CollageBuildTask();
                                    collageBuildTask.execute();
                                }
                            }
                        }
                        imageOptionLayout.setSelected(false);
                    }
                    break;
                    // Effects result: "bitmapchanged" counts as true when the bundle is missing.
                    // Either way the file at currentImagePath is reloaded and swapped into the
                    // ImageSticker equal to selectedObject.
                    case 200: {
                        boolean bitmapChanged = true;
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                bitmapChanged = bundle.getBoolean("bitmapchanged");
                            }
                        }
                        if (!bitmapChanged) {
                            Log.w("Test", "User did not modify the image, but just clicked on 'Done' button");
                        }
                        // Loaded with 300 by 300 bounds. The loop then stops at the first canvas
                        // item equal to selectedObject.
                        Bitmap bmap = BitmapLoader.loadScaledBitmap(this, currentImagePath, 300, 300);
                        //now add this to the sticker
                        for (Object object : stickerView.getImages()) {
                            if (object.equals(selectedObject)) {
                                ((ImageSticker) object).setBitmap(bmap);
                                ((ImageSticker) object).setImagePath(currentImagePath);
                                ((ImageSticker) object).setSelected(true);
                                break;
                            }
                        }
                        stickerView.invalidate();
                        currentImagePath = null;
                    }
                    break;
                }
            } else {
                // Failed purchase: a record with RESULT FAIL and the response code from the extras
                // is posted. Any error while building it, including missing extras, is caught by
                // the Throwable handler.
                if (requestCode == 2001) {
                    try {
                        Log.v("km", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                        JSONObject jo = new JSONObject();
                        jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                        jo.put("RESULT", "FAIL");
                        jo.put("launchNumber", launchNumber);
                        new BillingHelper.ServerPostTask(jo).execute();
                    } catch (Throwable e) {
                        Log.v("km", "Error finishing purchase", e);
                    }

                } else
                    setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isUrl true means text is a local file path decoded with BitmapFactory. false means a URI
     * loaded synchronously through Universal Image Loader. If decoding gives null, nothing is
     * added. When isUrl is true the sticker keeps the shared input text and gets an edit icon, so
     * a tap can reopen the text editor.
     */
    private void addImageSticker(String text, boolean isUrl) {
        Bitmap bitmap = null;
        if (isUrl) {
            bitmap = BitmapFactory.decodeFile(text);
        } else {
            bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(text);
        }

        if (bitmap != null) {
            TextSticker sticker;
            sticker = new TextSticker(bitmap, getResources());
            sticker.setLocked(false);
            sticker.setShowControls(true);
            if (isUrl) {
                sticker.setEditText(TextArtLibActivity.inputText);
            }

            stickerView.addSticker(sticker);

            // Copies the current text from the shared TextArtLibActivity input onto the sticker.
            if (TextArtLibActivity.inputText != null && !TextArtLibActivity.inputText.getText().equals("")) {
                sticker.setText(TextArtLibActivity.inputText.getText().toString());
            }

            // Box around the canvas centre. For a 1080x1920 view and a 400x200 bitmap: px 540, py
            // 960, giving left 340, top 760, right 740, bottom 1160.
            int px = stickerView.getWidth() / 2;
            int py = stickerView.getHeight() / 2;

            RectF bounds = new RectF(px - (bitmap.getWidth() / 2), py - bitmap.getHeight(), px + bitmap.getWidth()
                    / 2, py + bitmap.getHeight());

            sticker.setBorderColor(Color.parseColor("#ff6600"));
            if (isUrl) {
                sticker.setEditIcon(BitmapFactory.decodeResource(getResources(), R.drawable.edit));
            }
            sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close));
            // The sticker is added first, then addItemAt is called with the computed bounds.
            stickerView.addItemAt(this, bounds, true);
            stickerView.invalidate();
            lastTextSticker = sticker;
        }
    }

    /**
     * Deselects only text and SVG stickers; ImageStickers keep their selection state. The canvas
     * is invalidated for each item that changes.
     */
    public void clearSelection() {
        for (int i = 0; i < stickerView.getImages().size(); i++) {
            if (stickerView.getImages().get(i) instanceof TextSticker) {
                ((TextSticker) stickerView.getImages().get(i)).setSelected(false);
                stickerView.invalidate();
            } else if (stickerView.getImages().get(i) instanceof SvgSticker) {
                ((SvgSticker) stickerView.getImages().get(i)).setSelected(false);
                stickerView.invalidate();
            }
        }
        lastTextSticker = null;
    }

    /******* Click Listener Methods ********/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewAddText:
                clearOptionSelection();
                colorsPanel.setVisibility(View.GONE);
                textOptionLayout.setSelected(true);
                topBar.setVisibility(View.GONE);
                texturePanel.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(false);
                stickerView.setFreeHandDrawMode(false);
                // AddTextActivityNew takes its background from a static field, so the current
                // canvas rendering is stored there before the activity is started.
                AddTextActivityNew.backgroundBitmap = getCollageBitmap();
                startActivityForResult(new Intent(StickerActivityFreeCollage.this, AddTextActivityNew.class), addTextRequestCode);
                break;
            case R.id.imageViewBack:
                finish();
                break;
            // Enters drawing mode and toggles the brush size slider between VISIBLE and INVISIBLE.
            case R.id.imageViewBrushSize:
                stickerView.setFreeHandDrawMode(true);
                if (brushSizeLayout.isShown()) {
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                } else {
                    brushSizeLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the color picker for the brush and always switches back to the first color.
            case R.id.imageViewColorbtn:
                stickerView.setFreeHandDrawMode(true);
                brushSizeLayout.setVisibility(View.INVISIBLE);
                useSecondColor = false;
                showColorPicker();
                break;
            // Leaves drawing mode and hides the draw tools, deselecting the draw option.
            case R.id.imageViewDoneClick:
                drawOptionLayout.setSelected(false);
                stickerView.setFreeHandDrawMode(false);
                brushSizeLayout.setVisibility(View.INVISIBLE);
                if (topBar.isShown()) {
                    topBar.setVisibility(View.GONE);
                }
                break;
            case R.id.imageViewRedoClick:
                stickerView.setFreeHandDrawMode(true);
                stickerView.redo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            // Shows the draw toolbar with a slide-in animation, enters freehand mode and opens the
            // color picker straight away.
            case R.id.imageViewDrawFreehand:
                clearOptionSelection();
                colorsPanel.setVisibility(View.GONE);
                drawOptionLayout.setSelected(true);
                texturePanel.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bottom));
                stickerView.setFreeHandDrawMode(true);
                showColorPicker();
                break;
            case R.id.imageViewUndoClick:
                stickerView.setFreeHandDrawMode(true);
                stickerView.undo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewTexture:
                clearOptionSelection();
                colorsPanel.setVisibility(View.GONE);
                textureOptionLayout.setSelected(true);
                stickerView.setFreeHandDrawMode(false);
                topBar.setVisibility(View.GONE);
                texturePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bottom));
                texturePanel.setVisibility(View.VISIBLE);
                break;
            case R.id.imageViewSticker:
                clearOptionSelection();
                colorsPanel.setVisibility(View.GONE);
                stickerOptionLayout.setSelected(true);
                stickerView.setFreeHandDrawMode(false);
                texturePanel.clearAnimation();
                texturePanel.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
                // Premium or rewarded users go to the SVG art screen (result 1001). Everyone else
                // goes to the purchase options screen (result 104), whose result can start a
                // purchase or a restore.
                if (BillingHelper.isPremiumOrRewarded(getBaseContext())) {
                    Intent intent1 = new Intent(this, SvgArtSelectionScreen.class);
                    intent1.putExtra("back_button", R.drawable.sticker_selector_back);
                    intent1.putExtra("done_button", R.drawable.selector_done_btn_gallery);
                    intent1.putExtra("top_bar", R.drawable.bg_top_bar);

                    startActivityForResult(intent1, stickerRequestCode);
                } else {

                    startActivityForResult(new Intent(this, InAppPurchaseOptionScreen.class), 104);
                }


                break;
            case R.id.imageViewOpenImage:
                colorsPanel.setVisibility(View.GONE);
                texturePanel.setVisibility(View.GONE);//Close texture panel if open
                clearOptionSelection();
                // Counts only ImageStickers. The gallery opens while fewer than 15 are on the
                // canvas. The count is taken before picking, so with 14 present a pick of up to 10
                // is still allowed.
                int count = 0;
                for (int i = 0; i < stickerView.getImages().size(); i++) {
                    if (stickerView.getImages().get(i) instanceof ImageSticker) {
                        count++;
                    }
                }
                if (count < 15) {
                    clearOptionSelection();
                    imageOptionLayout.setSelected(true);
                    Intent galeryIntent = new Intent().setClass(this, GalleryMultiSelectionActivity.class);
                    galeryIntent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.min_n_max_10));
                    galeryIntent.putExtra(GalleryConstants.KEY_DONE_ICON, R.drawable.ic_done);
                    galeryIntent.putExtra(GalleryConstants.KEY_MULTI_SELECT, true);
                    galeryIntent.putExtra(GalleryConstants.KEY_MIN_SELECTION, 1);
                    galeryIntent.putExtra(GalleryConstants.KEY_MAX_SELECTION, 10);
                    startActivityForResult(galeryIntent, 100);
                } else {
                    Toast.makeText(context, getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit), Toast.LENGTH_SHORT).show();
                }
                break;
            // Plays the slide-down animation and hides the panel only in onAnimationEnd, so the
            // panel stays visible while it moves out.
            case R.id.imageViewTextureDone:
                if (texturePanel.isShown()) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            texturePanel.setVisibility(View.GONE);
                        }
                    });
                    texturePanel.startAnimation(animation);
                    textOptionLayout.setSelected(false);
                    stickerView.setFreeHandDrawMode(false);
                }
                break;

            // Saving is gated by canSave. Text and SVG selections are cleared and the saving flag
            // is raised only while getCollageBitmap renders, then lowered again. On success the
            // callback opens ShareActivity with the saved file's absolute path.
            case R.id.imageViewSave:
                clearOptionSelection();
                topBar.setVisibility(View.GONE);
                texturePanel.setVisibility(View.GONE);
                if (stickerView.canSave()) {
                    stickerView.setFreeHandDrawMode(false);
                    stickerView.saving = true;
                    clearSelection();
                    Bitmap collageBitmap = getCollageBitmap();
                    stickerView.saving = false;
                    if (collageBitmap != null) {
                        new ImageSaveTask(this, collageBitmap, new ImageSaveTask.SaveCallback() {

                            @Override
                            public void onSaved(File file) {
                                Intent in1 = new Intent(StickerActivityFreeCollage.this, ShareActivity.class);
                                in1.putExtra("savedImagePath", file.getAbsolutePath());
                                startActivity(in1);
                            }
                        }).execute();
                    } else {
                        Toast.makeText(this, R.string.unable_to_save_collage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds a new picker on every call, seeded with the color saved in ColorPrefs and the current
     * paintSettings. Each color chosen is saved back to ColorPrefs. The else branch is where
     * colorLayout is first looked up.
     */
    public void showColorPicker() {
        colorPicker = new ColorPicker(this, ColorPrefs.getSavedColor(this), true,
                new ColorPicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(ColorPicker colorPicker,
                                                int color) {
                        ColorPrefs.saveColor(StickerActivityFreeCollage.this, color);
                    }

                    @Override
                    public void onDismissed(ColorPicker colorPicker) {
                    }
                }, this, paintSettings);

        if (colorPicker.isShowing()) {
            colorLayout.removeView(colorView);
            colorPicker.hide();
        } else {
            colorView = colorPicker.getView();
            colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);

            colorLayout.setClickable(true);
            colorLayout.addView(colorView);

            colorPicker.show();
        }
    }

    /**
     * Used both for the add-text background and for saving.
     */
    private Bitmap getCollageBitmap() {
        return stickerView.getTextureBitmap();
    }

    /**
     * Adds one thumbnail per TEXTURE_IDS entry. Each thumbnail's view id is 1000 plus its index,
     * so a click recovers the index: id 1003 gives index 3 and the texture TEXTURE_IDS[3].
     */
    private void populateTextureCategories() {
        int size = AppPaths.TEXTURE_IDS.length;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < size; i++) {
            RelativeLayout rlayout = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category, null);
            rlayout.setId(1000 + i);
            rlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int opt = v.getId() - 1000;
                    opt = AppPaths.TEXTURE_IDS[opt];
                    textureIndex = opt;
                    Bitmap texture = createTexture(opt);
                    if (texture != null) {
                        stickerView.setBackgroundBitmap(texture);
                        stickerView.invalidate();
                    }
                }
            });
            ((ImageView) rlayout.findViewById(R.id.imageViewCategoryIcon)).setBackgroundResource(AppPaths.TEXTURE_IDS[i]);
            textureContainer.addView(rlayout);
        }
    }

    /**
     * Tiles the drawable over a screen-sized ARGB_8888 bitmap, which is 4 bytes per pixel;
     * 1080x1920 is 8,294,400 bytes. The resource must be a bitmap drawable, or the cast throws
     * ClassCastException. On OutOfMemoryError a toast is shown and null is returned.
     */
    protected Bitmap createTexture(int res) {
        // Requests a garbage collection before the large allocation; the runtime is free to ignore
        // it.
        System.gc();
        final int width = screenSize.x;
        final int height = screenSize.y;
        final Rect rect = new Rect(0, 0, width, height);
        final Resources resources = getResources();
        final BitmapDrawable tiledBmp = (BitmapDrawable) resources
                .getDrawable(res);
        tiledBmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap bitmapTexture = null;
        try {
            bitmapTexture = Bitmap.createBitmap(rect.width(), rect.height(),
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ex) {
            Toast.makeText(context, getString(R.string.msg_while_texture_change), Toast.LENGTH_SHORT).show();
            return null;
        }
        final Canvas tiledCanvas = new Canvas(bitmapTexture);
        tiledBmp.setBounds(rect);
        tiledBmp.draw(tiledCanvas);
        return bitmapTexture;
    }


    @Override
    public void onStickerTouch(Object stickerDrawable, CollageItem.ActionCallback dropCallback) {
        if (stickerDrawable != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerDrawable == stickerView.getImages().get(i)) {
                    if (stickerDrawable instanceof TextSticker && !((TextSticker) stickerDrawable).isSelected()) {
                        ((TextSticker) stickerDrawable).setSelected(true);
                        stickerView.invalidate();
                    } else if (stickerDrawable instanceof SvgSticker && !((SvgSticker) stickerDrawable).isSelected()) {
                        mSelectedSticker = (SvgSticker) stickerDrawable;
                        ((SvgSticker) stickerDrawable).setSelected(true);
                        stickerView.invalidate();
                    }
                } else if (stickerView.getImages().get(i) instanceof TextSticker) {
                    ((TextSticker) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                } else if (stickerView.getImages().get(i) instanceof SvgSticker) {
                    ((SvgSticker) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof TextSticker) {
                    ((TextSticker) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                } else if (stickerView.getImages().get(i) instanceof SvgSticker) {
                    (((SvgSticker) stickerView.getImages().get(i))).setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onStickerLongPress(final Object stickerDrawable, boolean removeAble) {
        if (removeAble) {
            if (stickerDrawable instanceof TextSticker && !((TextSticker) stickerDrawable).isSelected()) {
                return;
            } else if (stickerDrawable instanceof SvgSticker && !((SvgSticker) stickerDrawable).isSelected()) {
                return;
            }
            String[] items = {"Delete"};
            if (stickerDrawable != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            stickerView.removeSticker(stickerDrawable);
                            stickerView.invalidate();
                            if (colorsPanel.isShown()) {
                                colorsPanel.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    @Override
    public void onStickerTap(Object stickerDrawable, boolean tap) {
        if (tap && (stickerDrawable instanceof TextSticker)) {
            if (!((TextSticker) stickerDrawable).isSelected()) {
                return;
            }
            pendingTextSticker = (TextSticker) stickerDrawable;
            Intent editintent = new Intent(this, TextArtLibActivity.class);
            editintent.putExtra(TextArtExtras.EXTRA_ENABLE_TEXT_EDIT, false);
            editintent.putExtra(TextArtExtras.EXTRA_UPPER_TAB_BG, R.drawable.text_art_lib_upper_tab);
            editintent.putExtra(TextArtExtras.EXTRA_SUB_TAB_BG, R.drawable.text_art_lib_sub_tab_selected_background);
            editintent.putExtra(TextArtExtras.EXTRA_SHOW_FONT_PANEL, true);
            editintent.putExtra(TextArtExtras.EXTRA_SHOW_ALIGNMENT, false);
            editintent.putExtra(TextArtExtras.EXTRA_BOTTOM_ICONS_BG, R.drawable.text_art_lib_bg_bottomicons);
            editintent.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BG, R.drawable.text_art_lib_bg_fontsize_txtart);
            editintent.putExtra(TextArtExtras.EXTRA_TICK_ICON, R.drawable.text_art_lib_ic_tickmark);
            editintent.putExtra(TextArtExtras.EXTRA_INPUT_FIELD_BG, R.drawable.text_art_lib_inputtextfield);
            editintent.putExtra(TextArtExtras.EXTRA_LIST_NORMAL_BG, R.drawable.text_art_lib_listview_normal);
            editintent.putExtra(TextArtExtras.EXTRA_LIST_SELECTED_BG, R.drawable.text_art_lib_listview_selected);
            editintent.putExtra(TextArtExtras.EXTRA_THUMB_BG, R.drawable.text_art_lib_thumb);
            editintent.putExtra(TextArtExtras.EXTRA_PROGRESS_DRAWABLE, R.drawable.progress);
            editintent.putExtra(TextArtExtras.EXTRA_TEXTURE, textureIndex);
            TextArtLibActivity.inputText = pendingTextSticker.getEditText();
            startActivityForResult(editintent, textRequestCode);
            return;
        }

        if (stickerDrawable instanceof SvgSticker) {
            if (((SvgSticker) stickerDrawable).isSelected()) {
                mSelectedSticker = (SvgSticker) stickerDrawable;
                clearOptionSelection();
                textOptionLayout.setSelected(true);
                topBar.setVisibility(View.GONE);
                texturePanel.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(false);
                stickerView.setFreeHandDrawMode(false);
                if (colorsPanel.isShown()) {
                    colorsPanel.setVisibility(View.GONE);
                } else {
                    colorsPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStickerPress(Object selectedObject, CollageItem.ActionCallback cropCallback) {

        this.selectedObject = selectedObject;
        if (this.selectedObject != null && this.selectedObject instanceof ImageSticker) {

            showImageDialog(this.selectedObject, cropCallback);

        }

    }

    /**
     * The dialog cannot be cancelled, so it closes only through its three buttons. Delete removes
     * the sticker. The effects button builds a new path from AppPaths.SAVE_PREFIX, the current
     * time in milliseconds and ".jpeg", then opens EffectsActivity for result 200.
     */
    private void showImageDialog(final Object selectedObject, final CollageItem.ActionCallback cropCallback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog1);
        ImageView imageViewDelete = (ImageView) dialog.findViewById(R.id.imageViewDeletePhoto);
        ImageView imageViewCrop = (ImageView) dialog.findViewById(R.id.imageViewFilterPhoto);
        ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        imageViewDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerView.removeSticker(selectedObject);
                dialog.dismiss();
            }
        });

        imageViewCrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StickerActivityFreeCollage.this.selectedObject = selectedObject;

                File sd = new File(AppPaths.SAVE_PREFIX + System.currentTimeMillis() + ".jpeg");
                currentImagePath = sd.getAbsolutePath();


                String filepath = ((ImageSticker) selectedObject).getImagePath();
                Intent effectsIntent = new Intent();
                effectsIntent.putExtra("inputpath", filepath);
                effectsIntent.putExtra("savepath", currentImagePath);
                effectsIntent.setClass(StickerActivityFreeCollage.this, EffectsActivity.class);
                startActivityForResult(effectsIntent, 200);
                dialog.dismiss();
            }
        });
        imageViewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    @Override
    public void onBackPressed() {

        stickerView.setFreeHandDrawMode(false);

        clearOptionSelection();
        if (colorPicker != null && colorPicker.isShowing()) {
            colorLayout.setClickable(false);
            colorLayout.removeView(colorView);
            colorPicker.hide();
        } else if (topBar.isShown()) {
            topBar.setVisibility(View.GONE);
            topBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));
        } else if (colorsPanel.isShown()) {
            colorsPanel.setVisibility(View.GONE);
        } else if (texturePanel.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    texturePanel.setVisibility(View.GONE);
                }
            });
            texturePanel.startAnimation(animation);
        } else {
            //finish activity here
            if (com.ads.core.AdHelper.isAdReady(getApplication())) {
                com.ads.core.AdHelper.showAd();
            }
            deleteRecursive(new File(AppPaths.TEMP_DIR));
            stickerView.clear();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();

            System.gc();
            finish();
        }

    }

    /**
     * Deletes depth-first: a directory's children go before the directory itself, because
     * File.delete cannot remove a non-empty directory.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    public void onBrushSelected(Object brush) {
        if (brush != null) {
            stickerView.setDrawingObject(brush);
            drawingObject = (DrawingSettings) brush;
            brushColor = drawingObject.getColor();
            brushAlpha = drawingObject.getAlpha();
            brushSoftness = drawingObject.getSoftness();
            brushStyle = drawingObject.getStyle();
            brushDensity = drawingObject.getDensity();
            paintSettings = new ColorSettings();
            paintSettings.setColor(brushColor);
            paintSettings.setAlpha(brushAlpha);
            paintSettings.setSoftness(brushSoftness);
            paintSettings.setStyle(brushStyle);
            paintSettings.setDensity(brushDensity);
        }

        colorLayout.setClickable(false);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();

        clearOptionSelection();
    }

    @Override
    public void onDestroy() {
        unbindService(billingConnection);
        ColorItemManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Converts density-independent pixels to pixels, truncated to int. 48 dp at density 3.0 gives
     * 144 px.
     */
    public int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Called from StickerLoadTask's background thread. It loads the named .svg from the extracted
     * template directory and scales its paths in place into a square one third of the view width,
     * centred. For a 200x100 SVG in a 900 px wide view, the box is 300x300, the scale is 1.5 and
     * the drawing is 300x150, offset 75 px down.
     */
    private void addSvgSticker(String text) {
        getResources().getIdentifier(text, "raw", getPackageName());
        String filePath = TemplateDownloader.getExtractDir(this, "https://cdn.example/files/svgs.zip") + "/" + text + ".svg";

        SvgDocument svg = SvgLoader.load(this, filePath);
        List<SvgPath> paths = svg.getPaths();

        RectF boundsSrc = new RectF();
        RectF boundsDst = new RectF();

        boundsSrc.set(0, 0, svg.getWidth(), svg.getHeight());
        // Both sides use the view width, so the target box is always square.
        boundsDst.set(0, 0, stickerView.getWidth() / 3, stickerView.getWidth() / 3);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(boundsSrc, boundsDst, Matrix.ScaleToFit.CENTER);

        for (SvgPath path : paths) {
            path.getPath().transform(matrix);
        }
        // Adding to the canvas changes the view, so that step is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addSticker(paths, (int) boundsDst.width(), (int) boundsDst.height());
            }
        });
    }

    /**
     * Deselects other text and SVG stickers, then builds the SVG sticker with 48 dp edit and
     * delete icons tinted with the accent color using MULTIPLY. It places the sticker with its box
     * centred: a 300x300 box in a 900x1600 view goes at (300, 650). It then becomes the palette
     * target and gets the default styling.
     */
    private void addSticker(List<SvgPath> paths, int sourcewidth, int sourceheight) {
        clearSelection();
        SvgSticker sticker = new SvgSticker(sourcewidth, sourceheight, paths, getResources());
        int iconSize = dpToPx(48, getResources());
        Drawable deleteIcon, editIcon;

        // Lollipop and newer use the sticker button drawables; older versions use the plain edit
        // and delete icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editIcon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_sticker_color_button);
            deleteIcon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_sticker_delete_button);
        } else {
            editIcon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_edit_);
            deleteIcon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_delete_icon);
        }
        editIcon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        deleteIcon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        Bitmap editBitmap = BitmapUtils.drawableToBitmap(editIcon, iconSize, iconSize);
        Bitmap deleteBitmap = BitmapUtils.drawableToBitmap(deleteIcon, iconSize, iconSize);
        sticker.setDeleteIcon(deleteBitmap);
        sticker.setEditIcon(editBitmap);
        sticker.setSelected(true);
        sticker.setBorderColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        sticker.setBorderWidth(2);
        sticker.setAngle(0f);
        stickerView.addSticker(sticker);

        int[] coords = {stickerView.getWidth() / 2 - sourcewidth / 2, stickerView.getHeight() / 2 - sourceheight / 2};
        stickerView.placeItem(this, coords);

        mSelectedSticker = sticker;
        styleSelectedSticker();
    }

    /**
     * Resets the palette target to the primary color for fill and stroke, a stroke width of 1 and
     * no rotation. It does nothing when no SVG sticker is targeted.
     */
    private void styleSelectedSticker() {
        if (mSelectedSticker != null) {
            mSelectedSticker.setFillColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
            mSelectedSticker.setStrokeWidth(1);
            mSelectedSticker.setStrokeColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
            mSelectedSticker.setAngle(0f);
        }
    }

    /**
     * Converts the chosen item into a shape sticker and adds it to the canvas; the text option
     * highlight is cleared even when the item is null.
     */
    private void applyColorItem(TextArtItem item) {
        textOptionLayout.setSelected(false);
        if (item != null) {
            stickerView.addSticker(item.toShape());
            stickerView.invalidate();
        }
    }

    @Override
    public void onColorItemSelected(TextArtItem item) {
        applyColorItem(item);
    }

//================Methods for Layout============================

    private void clearOptionSelection() {
        textOptionLayout.setSelected(false);
        drawOptionLayout.setSelected(false);
        textureOptionLayout.setSelected(false);
        stickerOptionLayout.setSelected(false);
        imageOptionLayout.setSelected(false);
    }

    /**
     * colorsPanel is looked up before initColorSlider, whose palette callback builds items inside
     * it. On Lollipop and newer, four option icons and labels get selector tint lists; the sticker
     * option's icon and label do not.
     */
    private void initViews() {
        colorsPanel = findViewById(R.id.view_colors);
        initColorSlider();
        textOptionLayout = (LinearLayout) findViewById(R.id.ll_text);
        drawOptionLayout = (LinearLayout) findViewById(R.id.ll_draw);
        textureOptionLayout = (LinearLayout) findViewById(R.id.ll_texture);
        stickerOptionLayout = (LinearLayout) findViewById(R.id.ll_sticker);
        imageOptionLayout = (LinearLayout) findViewById(R.id.ll_image);

        addTextIcon = (AppCompatImageView) findViewById(R.id.imageViewAddText);
        drawIcon = (AppCompatImageView) findViewById(R.id.imageViewDrawFreehand);
        textureIcon = (AppCompatImageView) findViewById(R.id.imageViewTexture);
        stickerIcon = (AppCompatImageView) findViewById(R.id.imageViewSticker);
        imageIcon = (AppCompatImageView) findViewById(R.id.imageViewOpenImage);

        addTextLabel = (TextView) findViewById(R.id.textViewAddText);
        drawLabel = (TextView) findViewById(R.id.textViewDrawFreehand);
        textureLabel = (TextView) findViewById(R.id.textViewTexture);
        stickerLabel = (TextView) findViewById(R.id.textViewSticker);
        imageLabel = (TextView) findViewById(R.id.textViewOpenImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addTextIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.selector_collage_option_icon));
            drawIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.selector_collage_option_icon));
            textureIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.selector_collage_option_icon));
            imageIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.selector_collage_option_icon));
            addTextLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_collage_option_text));
            drawLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_collage_option_text));
            textureLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_collage_option_text));
            imageLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_collage_option_text));
        }
    }

    /**
     * Each slider change derives a palette from the slider color and rebuilds the item row in the
     * colors panel. Picking an item sets both fill and stroke of the target SVG sticker and posts
     * a redraw.
     */
    private void initColorSlider() {
        ColorPaletteSeekBar colorPaletteSeekBar = (ColorPaletteSeekBar) findViewById(R.id.colorSlider);
        colorPaletteSeekBar.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChanged(int progress, int pointsCount, int color) {
                int[] colors = ColorPalettes.getPalette(color);
                ColorPaletteBuilder.build(StickerActivityFreeCollage.this, (LinearLayout) colorsPanel.findViewById(R.id.layout_items), new ColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        mSelectedSticker.setFillColor(color);
                        mSelectedSticker.setStrokeColor(color);
                        stickerView.postInvalidate();
                    }

                    @Override
                    public void onColorCodePicked(String label) {

                    }
                }, colors);
            }
        });
    }

    /**
     * Keeps billingService in step with the binding: set when connected and cleared if the service
     * disconnects.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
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
     * Loads the chosen stickers in the background. A path containing "http" is downloaded
     * synchronously and published to the UI thread, where it becomes a bitmap sticker. Any other
     * string is treated as an SVG name for addSvgSticker. The progress dialog opened in
     * onPreExecute is closed in onPostExecute.
     */
    private class StickerLoadTask extends AsyncTask<Void, Bitmap, Void> {
        private ArrayList<String> imagePaths;
        private ProgressDialog progressDialog;

        public StickerLoadTask(ArrayList<String> paths) {
            imagePaths = paths;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(StickerActivityFreeCollage.this);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadStickerFiles(voids);
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            addBitmapSticker(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishLoading(aVoid);
        }

        protected Void loadStickerFiles(Void... voids) {
            for (int i = 0; i < imagePaths.size(); i++) {
                // This is a substring check, so any path containing "http" anywhere is loaded as a
                // remote image.
                if (imagePaths.get(i).contains("http")) {
                    Bitmap bitmap1 = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePaths.get(i));
                    publishProgress(bitmap1);
                } else {
                    addSvgSticker(imagePaths.get(i));
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread through publishProgress. It matches addImageSticker's local-file
         * path, but adds no edit icon and sets no edit text, so these stickers cannot be reopened
         * in the text editor.
         */
        protected void addBitmapSticker(Bitmap... values) {
            Bitmap bitmap = values[0];
            if (bitmap != null) {
                TextSticker sticker;

                if (bitmap != null) {
                    sticker = new TextSticker(bitmap, getResources());
                    sticker.setLocked(false);
                    sticker.setShowControls(true);
                    stickerView.addSticker(sticker);
                    if (TextArtLibActivity.inputText != null && !TextArtLibActivity.inputText.getText().equals("")) {
                        sticker.setText(TextArtLibActivity.inputText.getText().toString());
                    }

                    int px = stickerView.getWidth() / 2;
                    int py = stickerView.getHeight() / 2;

                    // Same centred box as in addImageSticker: with a 1080x1920 view and a 400x200
                    // bitmap it spans from (340, 760) to (740, 1160).
                    RectF bounds = new RectF(px - (bitmap.getWidth() / 2), py - bitmap.getHeight(), px + bitmap.getWidth()
                            / 2, py + bitmap.getHeight());

                    sticker.setBorderColor(Color.parseColor("#ff6600"));
                    sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close));
                    stickerView.addItemAt(StickerActivityFreeCollage.this, bounds, true);
                    stickerView.invalidate();
                    lastTextSticker = sticker;
                }
            }
            super.onProgressUpdate(values);
        }

        /**
         * Closes the dialog and redraws once more after all published stickers have been added.
         */
        protected void finishLoading(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            stickerView.invalidate();
            super.onPostExecute(aVoid);
        }

    }

    /*******
     * AsyncTask Class to build collage
     ********/
    class CollageBuildTask extends AsyncTask<Void, Bitmap, Integer> {

        /**
         * Reads the canvas size off the main thread, which is why the lint warning is suppressed.
         * It returns 0 only when an exception is caught, which leads to the failure toast; a null
         * path list still returns 1.
         */
        @SuppressLint("WrongThread")
        @Override
        protected Integer doInBackground(Void... voids) {
            if (imagePaths != null) {
                try {
                    Resources resources = getResources();
                    Bitmap bitmap1 = null;
                    int added = 0;
                    for (int i = 0; i < imagePaths.size(); i++) {

                        if ((i) < imagePaths.size()) {
                            // Each photo is requested at the canvas's current width and height.
                            bitmap1 = BitmapLoader.loadBitmap(context, stickerView.getWidth(), stickerView.getHeight(), true, null, imagePaths.get(i));
                        } else {
                            bitmap1 = null;
                        }
                        // The first path that fails to decode ends the loop, so later paths in the
                        // same pick are skipped. Stickers already posted to the UI thread stay on
                        // the canvas.
                        if (bitmap1 == null) {
                            added = 0;
                            int count = 0;
                            for (int j = 0; j < stickerView.getImages().size(); j++) {
                                if (stickerView.getImages().get(j) instanceof ImageSticker) {
                                    count++;
                                }
                            }
                            // multiplied by zero, so no existing image is removed
                            int howmAnytoRemove = count * 0;
                            for (int j = 0; j < stickerView.getImages().size(); j++) {
                                if (stickerView.getImages().get(j) instanceof ImageSticker) {
                                    if (added < howmAnytoRemove) {
                                        stickerView.selectImage((ImageSticker) stickerView.getImages().get(j));
                                        stickerView.removeSticker(stickerView.getImages().get(j));
                                        added++;
                                    }
                                }
                            }
                            System.gc();
                            break;
                        }
                        if (bitmap1 != null) {
                            // The sticker is fully set up on the background thread and only then
                            // posted, so it is added to the canvas on the UI thread.
                            ImageSticker imageSticker = new ImageSticker(bitmap1, resources);
                            imageSticker.setImagePath(imagePaths.get(i));
                            imageSticker.setLocked(false);
                            imageSticker.setSelected(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stickerView.addSticker(imageSticker);
                                    // Called with null bounds, unlike the bitmap and text paths,
                                    // which pass a centred box.
                                    stickerView.addItemAt(getBaseContext(), null, true);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog created in onCreate; onPostExecute dismisses it before
            // reporting the result.
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.intValue() == 0) {
                Toast.makeText(StickerActivityFreeCollage.this, R.string.unable_to_create_collage, Toast.LENGTH_SHORT).show();
            } else {
                Log.v("test", "onPostExecute");
                System.gc();
                stickerView.invalidate();
            }
        }
    }

}
