/*
 * Renders a word as a row of per-letter image resources, scales that strip into a StickerView as
 * its texture, and lets the user layer bitmap stickers, SVG stickers, text images, freehand
 * strokes and a background color on top before saving and sharing. Setup runs from onCreate, and
 * initDrawing delays the first text render until the view has been laid out and has a size.
 * Results from the sticker, purchase and text screens come back through onActivityResult, and
 * sticker files are loaded off the UI thread by StickerLoadTask. StickerView gesture callbacks
 * keep selectedSticker up to date, and the color slider and palette row recolor that sticker.
 */
package com.km.peopletext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.ads.core.AdHelper;
import com.android.vending.billing.IInAppBillingService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.alphabetpip.ShareActivity;
import com.km.alphabetpip.view.TouchHandler.TouchTracker;
import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BitmapScaler;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.settings.ColorSettings;
import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.svgstickers.SvgArtSelectionScreen;
import com.km.svgstickers.svg.SvgDocument;
import com.km.svgstickers.svg.SvgLoader;
import com.km.svgstickers.svg.SvgPath;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.AddTextActivityLandscape;
import com.km.textartlib.customviews.ColorPaletteBuilder;
import com.km.textartlib.customviews.ColorPaletteSeekBar;
import com.km.textartlib.customviews.ColorPalettes;
import com.km.textartlib.customviews.ColorPickListener;
import com.km.textartlib.customviews.ColorItemManager;
import com.km.textartlib.customviews.TextArtItem;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.BitmapUtils;
import com.km.textoverphotp.utility.ImageSaveTask;
import com.km.textoverphotp.utility.TextSticker;
import com.km.textoverphotp.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own buttons, brush choices, sticker gestures, background color
 * changes and color-item events, so most UI callbacks end up in this class.
 */
public class PeopleTextScreen extends AppCompatActivity implements View.OnClickListener, BrushStyleListener,
        StickerView.OnTapListener, BackgroundColorListener, ColorItemManager.ColorItemListener  {


    /**
     * Sent with every purchase result posted to the server; this class only reads it.
     */
    private static int launchNumber;
    private ImageView addStickersButton;
    private EditText nameInput;
    private LinearLayout editorLayout;
    private int selectionIndex = -1;
    private StickerView stickerView;
    private LinearLayout shapeContainer;
    private HorizontalScrollView colorScroll;
    private RelativeLayout parentLayout;

    /**
     * The SVG sticker that palette colors apply to; it is set on tap, on toggle and whenever a new
     * SVG sticker is added.
     */
    private SvgSticker selectedSticker;
    /**
     * Stays null until billingConnection's onServiceConnected runs, and goes back to null on
     * disconnect; BillingHelper receives whatever value it holds at that moment.
     */
    private IInAppBillingService billingService;
    private View colorsView;

    private View freeHandLayout;
    private static final int SHARE_IMAGES_REQUEST_CODE = 102;
    private static final int PURCHASE_REQUEST_CODE = 104;
    private static final int ADD_STICKER_REQUEST_CODE = 1001;
    private static final int SECOND_PURCHASE_REQUEST_CODE = 2001;
    /**
     * Rebuilt from the chosen brush in onBrushSelected and passed to each new ColorPicker; it is
     * null until a brush is first chosen.
     */
    private ColorSettings brushSettings;
    private DrawingSettings drawingObject;
    /**
     * Assigned only when openBrushPanel shows the picker, and read only on paths that follow from
     * that.
     */
    private RelativeLayout colorLayer;
    /**
     * Replaced with a new picker each time openBrushPanel runs.
     */
    public ColorPicker drawOnImageTool;
    private View overlayView;
    private View bottomBar;
    /**
     * Copies of the last DrawingSettings chosen, used to build brushSettings.
     */
    private int brushColor, brushAlpha, brushSize, brushDensity, brushSoftness;

    private ImageView addTextButton, drawOnImageButton;

    /**
     * Declared final with a constant initializer, so it is a compile-time constant and can serve
     * as a case label in onActivityResult.
     */
    private final int textRequestCode = 1100;
    /**
     * Recycled and cleared in onDestroy if it is set.
     */
    Bitmap cachedBitmap;
    /**
     * Built once in onCreate and shown by every TextRenderTask while it renders.
     */
    ProgressDialog progressDialog;

    static {
        // Runs once when the class loads, before any instance exists, so compat code can inflate
        // vector drawable resources anywhere on this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_text_screen);

        colorsView = findViewById(R.id.view_colors);
        // Must run after colorsView is found, because the slider callback builds its shade row
        // inside colorsView.
        setupColorSlider();
        addStickersButton = (ImageView) findViewById(R.id.tv_addStickers);
        nameInput = (EditText) findViewById(R.id.editText_name);
        editorLayout = (LinearLayout) findViewById(R.id.layout_editor);
        shapeContainer = (LinearLayout) findViewById(R.id.containershape);
        // The colors_sticker integer array supplies the swatches that ColorSwatchBuilder lays into
        // shapeContainer.
        int[] shapes = getResources().getIntArray(R.array.colors_sticker);
        colorScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_color);
        ColorSwatchBuilder.build(this, shapeContainer, this, shapes);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);

        addStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns freehand drawing off before leaving for another screen.
                stickerView.setFreHandDrawMode(false);
                // Premium or rewarded users go to the SVG art picker, which receives custom icon
                // resources and returns under ADD_STICKER_REQUEST_CODE. Everyone else goes to the
                // purchase options screen, whose answer comes back as PURCHASE_REQUEST_CODE.
                if (BillingHelper.isPremiumOrRewarded(getBaseContext())) {
                    Intent in = new Intent(PeopleTextScreen.this, SvgArtSelectionScreen.class);
                    in.putExtra("back_button", R.drawable.ic_back);
                    in.putExtra("done_button", R.drawable.ic_done);
                    in.putExtra("top_bar", R.drawable.bg_top_bar);
                    startActivityForResult(in, ADD_STICKER_REQUEST_CODE);
                } else {
                    Intent in = new Intent(getBaseContext(), InAppPurchaseOptionScreen.class);
                    startActivityForResult(in, PURCHASE_REQUEST_CODE);
                }
            }
        });


        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.str_plswait));
        progressDialog.setMessage(getString(R.string.msg_preparing_text));
        // Not cancelable, so the user cannot dismiss it while a render is still running.
        progressDialog.setCancelable(false);

        // Must come after parentLayout is found, because initDrawing attaches its layout listener
        // to parentLayout.
        initDrawing();
        // Binds the Play billing service by explicit package. The binder arrives later through
        // billingConnection.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        // Shows an ad on entry only when one is already loaded.
        if (AdHelper.isAdReady(getApplication())) {
            AdHelper.showAd();
        }
    }

    /**
     * Each move of the slider rebuilds the row of shades in colorsView for the new color. Picking
     * a shade sets both the fill and the stroke of selectedSticker, and postInvalidate then
     * schedules a redraw.
     */
    private void setupColorSlider() {
        ColorPaletteSeekBar colorSlider = (ColorPaletteSeekBar) findViewById(R.id.colorSlider);
        colorSlider.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int progress, int pointsCount, int color) {
                // Shades of the new color
                int[] colorSet = ColorPalettes.getPalette(color);
                ColorPaletteBuilder.build(
                        PeopleTextScreen.this,
                        (LinearLayout) colorsView.findViewById(R.id.layout_items),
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


                        },
                        colorSet
                );
            }
        });
    }

    /**
     * Upper-cases the input because getLetterResourceId maps only capital letters; "hi" becomes
     * "HI", while lowercase letters would map to 0 and draw as blank slots. Empty input shows a
     * toast instead of starting a render.
     */
    public void onDone(View view) {
        text = nameInput.getText().toString().toUpperCase();
        editorLayout.setVisibility(View.GONE);
        if (!text.isEmpty())
            new TextRenderTask().execute();
        else
            Toast.makeText(this, getString(R.string.msg_writesomething), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the editor without touching text, so the last rendered word stays.
     */
    public void onCancel(View view) {
        editorLayout.setVisibility(View.GONE);
    }

    /**
     * Save captures the current texture and hands it to ImageSaveTask; its callback opens
     * ShareActivity with the saved file's absolute path. Home finishes the activity. The method
     * returns false in every case, even after handling an item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            stickerView.setFreHandDrawMode(false);
            Bitmap captureB = captureBitmap();
            ImageSaveTask saveTask = new ImageSaveTask(PeopleTextScreen.this, captureB, new ImageSaveTask.SaveCallback() {
                @Override
                public void onSaved(File f) {
                    Intent shareIntent = new Intent(PeopleTextScreen.this, ShareActivity.class);
                    String path = f.getAbsolutePath();
                    shareIntent.putExtra("savedImagePath", path);
                    startActivity(shareIntent);
                }
            });
            saveTask.execute();


        } else if (id == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Gets the size of the display, in pixels.
     */
    @SuppressWarnings("deprecation")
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
     * Finds the StickerView, schedules the first render, sets up the drawing defaults and wires
     * the add-text and draw buttons.
     */
    private void initDrawing() {
        stickerView = (StickerView) findViewById(R.id.drawView);

        ViewTreeObserver vto = parentLayout.getViewTreeObserver();
        // stickerView has no width or height until layout, and TextRenderTask scales its result to
        // those sizes, so the first render waits for the first global layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the render and brush setup run only once, not on every
                // later layout pass.
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                String name = getIntent().getStringExtra("name");
                // A "name" extra replaces the default word; without one, "Love" is rendered as
                // "LOVE".
                text = (name != null ? name : text).toUpperCase();
                new TextRenderTask().execute();

                // The default brush is opaque red (Color.RED has alpha 255) with size 15 and
                // softness 15, used until onBrushSelected replaces it.
                BrushSettings brushSettings = new BrushSettings();
                brushSettings.setColor(Color.RED);
                brushSettings.setSize(15f);
                brushSettings.setSoftness(15f);
                brushSettings.setStyle(BrushStyles.DEFAULT_STYLE);
                brushSettings.setAlpha(Color.alpha(Color.RED));
                stickerView.setDrawingObject(brushSettings);
                stickerView.invalidate();
            }
        });


        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // The returned size is not used here.
        getDisplaySize(display);


        stickerView.setFreHandDrawMode(false);

        stickerView.setOnTapListener(this);
        // Brush size comes from DrawPreferences, which onDestroy resets to 0.
        stickerView.setBrushSize(DrawPreferences.getBrushSize(this));
        stickerView.setDrawColor(Color.parseColor("#FFFFFF"));


        addTextButton = (ImageView) findViewById(R.id.tv_addtext);
        drawOnImageButton = (ImageView) findViewById(R.id.tv_drawonimage);

        addTextButton.setOnClickListener(this);
        drawOnImageButton.setOnClickListener(this);
        freeHandLayout = findViewById(R.id.layoutFreeHandDraw);
        bottomBar = findViewById(R.id.bottombar);
        // Registers with the shared ColorItemManager so chosen items arrive in
        // onColorItemSelected.
        ColorItemManager.getInstance().register(PeopleTextScreen.this);


    }


    /**
     * Guarded because stickerView is assigned only in initDrawing.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (stickerView != null)
            stickerView.setBGColor(color);
    }

    /**
     * A press first closes the brush picker if there is one, removing its overlay only when it is
     * showing. In the same press it closes one of the editor, the colors panel or the freehand
     * panel, in that order. Only when none of them is visible does it show a ready ad and leave.
     * If the picker and the freehand panel are both open, one press closes both.
     */
    @Override
    public void onBackPressed() {
        if (drawOnImageTool != null && drawOnImageTool.isShowing()) {
            colorLayer.removeView(overlayView);
            drawOnImageTool.hide();
            colorLayer.setClickable(false);
        } else if (drawOnImageTool != null)
            drawOnImageTool.hide();
        if (editorLayout.isShown())
            editorLayout.setVisibility(View.GONE);
        else if (colorsView.isShown())
            colorsView.setVisibility(View.GONE);
        else if (freeHandLayout.isShown()) {
            stickerView.setFreHandDrawMode(false);
            freeHandLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (AdHelper.isAdReady(getApplication())) {
                AdHelper.showAd();

            }
            super.onBackPressed();
        }
    }


    /**
     * Only OK results that carry data reach the switch. A failed or cancelled second purchase is
     * still reported to the server, and any other non-OK result marks this activity's own result
     * as cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case PURCHASE_REQUEST_CODE:
                    if (data != null) {

                        // A missing purchase type falls back to a fixed subscription product id.
                        // The value "restore_click" restores earlier purchases instead of starting
                        // a new one.
                        String purcasetype = data.getStringExtra("purcaseType");

                        if (purcasetype == null)
                            purcasetype = "textoverphoto.subscription.weekly01";
                        if (purcasetype.equals("restore_click")) {
                            BillingHelper.restorePurchases(billingService, this);
                        } else {
                            BillingHelper.startPurchase(billingService, this, purcasetype);
                        }
                    }
                    break;

                case SHARE_IMAGES_REQUEST_CODE: {
                    String filepath = data.getStringExtra("path");
                    if (filepath != null)
                        addImageFromPath(filepath);
                }
                break;
                // Adds the image file named by the "textimgurl" extra as a bitmap sticker.
                case textRequestCode: {
                    String textImagePath = data.getStringExtra("textimgurl");
                    if (textImagePath != null)
                        addImageFromPath(textImagePath);

                }
                break;

                // Prefers the "StickerpathList" list and otherwise wraps the single "url" extra in
                // a list. The thread-pool executor lets the load run alongside the serial
                // AsyncTask queue that TextRenderTask uses.
                case ADD_STICKER_REQUEST_CODE: {
                    ArrayList<String> stickerList = data.getStringArrayListExtra("StickerpathList");
                    if (stickerList != null)
                        new StickerLoadTask(stickerList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else {
                        ArrayList<String> singleSticker = new ArrayList<>();
                        singleSticker.add(data.getStringExtra("url"));
                        new StickerLoadTask(singleSticker).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;

                // Parses INAPP_PURCHASE_DATA, saves the purchased flag, and posts the JSON with
                // RESULT SUCCESS, the response code and launchNumber. It then restarts
                // MainActivity and finishes this screen. A JSON error is only logged, and in that
                // case the flag is not saved.
                case SECOND_PURCHASE_REQUEST_CODE:

                    Log.v("km", "Second Purchase result :" + data);
                    if (data != null) {

                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");


                        try {
                            JSONObject jo = new JSONObject(purchaseData);

                            String productId = jo.getString("productId");
                            BillingHelper.saveInAppPurchaseFlag(getApplicationContext(), true);
                            jo.put("RESULT", "SUCCESS");
                            jo.put("RESPONSE_CODE", responseCode);
                            jo.put("launchNumber", launchNumber);
                            BillingHelper.ServerPostTask serverPostTask = new BillingHelper.ServerPostTask(jo);
                            serverPostTask.execute();
                            startActivity(new Intent(PeopleTextScreen.this, MainActivity.class));
                            finish();

                            Log.v("km", "Success in purcahsing :" + productId);


                        } catch (JSONException je) {
                            Log.v("km", "Error finishing purchase", je);
                        }
                    }
                    break;
            }
        } else {
            // Posts a FAIL record with the response code. The Throwable catch also covers missing
            // data or missing extras, which would otherwise crash here.
            if (requestCode == SECOND_PURCHASE_REQUEST_CODE) {
                try {
                    Log.v("km", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                    JSONObject jo = new JSONObject();

                    jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                    jo.put("RESULT", "FAIL");
                    jo.put("launchNumber", launchNumber);
                    BillingHelper.ServerPostTask serverPostTask = new BillingHelper.ServerPostTask(jo);
                    serverPostTask.execute();
                } catch (Throwable e) {
                    Log.v("km", "Error finishing purchase", e);

                }
            } else {
                setResult(RESULT_CANCELED);
            }
        }
    }

    /**
     * Asks BitmapLoader for a bitmap sized against a quarter of the view's width and height, then
     * adds it as a TextSticker. The sticker is centered horizontally and placed a third of the way
     * down: in a 1200x900 view, a 300x225 bitmap lands at x = 600 - 150 = 450 and y = 300 - 75 =
     * 225. A null bitmap adds nothing.
     */
    private void addImageFromPath(String path) {
        Bitmap mBitmap = BitmapLoader.loadBitmap(PeopleTextScreen.this, stickerView.getWidth() / (4), stickerView.getHeight() / (4), true, null, path);
        if (mBitmap != null) {
            TextSticker mStickerDrawable = new TextSticker(mBitmap, getResources());
            stickerView.addImage(mStickerDrawable);
            int x = stickerView.getWidth() / (2) - (mBitmap.getWidth() / 2);
            int y = stickerView.getHeight() / (3) - (mBitmap.getHeight() / 3);
            int position[] = new int[]{x, y};
            stickerView.placeImage(PeopleTextScreen.this, true, position);
            stickerView.invalidate();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Undo and redo switch freehand mode on first so the operation applies to the drawing.
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                break;
            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                break;
            case R.id.tv_bgcolors:
                // The colors panel is hidden so only the background picker dialog is in front.
                showBackgroundColorPicker();
                colorsView.setVisibility(View.GONE);
                break;
            case R.id.tv_addtext: {
                colorScroll.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                // Hands the current texture to AddTextActivityLandscape through its static field
                // before launching it, so that screen can show it behind the text.
                AddTextActivityLandscape.backgroundBitmap = captureBitmap();
                Intent textIntent = new Intent(this, AddTextActivityLandscape.class);
                startActivity(textIntent);
                break;
            }
            // Swaps the bottom bar for the freehand tools and opens the brush picker straight
            // away.
            case R.id.tv_drawonimage: {
                colorScroll.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(true);
                bottomBar.setVisibility(View.GONE);
                freeHandLayout.setVisibility(View.VISIBLE);
                colorScroll.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(true);

                openBrushPanel();
                break;
            }
            // Leaves freehand mode and restores the bottom bar.
            case R.id.imageViewDoneClick:
                bottomBar.setVisibility(View.VISIBLE);
                colorsView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                if (freeHandLayout.isShown())
                    freeHandLayout.setVisibility(View.GONE);
                break;
            // Reopens the brush picker in freehand mode. As the last case, it needs no break.
            case R.id.imageViewColorbtn:
                stickerView.setFreHandDrawMode(true);
                openBrushPanel();
        }
    }

    /**
     * Both save paths and the add-text flow use this texture.
     */
    private Bitmap captureBitmap() {
        return stickerView.getTextureBitmap();
    }

    /**
     * Keeps billingService in step with the service's connection state.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService =
                    IInAppBillingService.Stub.asInterface(service);
        }
    };


    /**
     * Resets the saved picker color and brush size to 0 so the next session starts from defaults.
     * unbindService pairs with the bindService call in onCreate. The StickerView is released
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        DrawPreferences.savePickerColor(this, 0);
        DrawPreferences.saveBrushSize(this, 0);
        unbindService(billingConnection);

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        stickerView.release();


        super.onDestroy();
    }

    /**
     * For a non-null tap it walks every image: the tapped one is selected if it is not already,
     * and every other Text or SVG sticker is deselected. A tapped SvgSticker also becomes
     * selectedSticker. With images [T1, S1, T2], tapping S1 deselects T1 and T2 and selects S1. A
     * null view, a tap on empty space, deselects them all.
     */
    @Override
    public void onStickerTapped(Object view, TouchTracker currentMotion) {

        if (view != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (view == stickerView.getImages().get(i)) {
                    if (view instanceof TextSticker) {
                        TextSticker s = (TextSticker) view;
                        if (!s.isSelected()) {
                            s.setSelected(true);
                            stickerView.invalidate();
                            // Skips the SvgSticker check for the item that was just handled as a
                            // TextSticker.
                            continue;
                        }
                    }
                    if (view instanceof SvgSticker) {
                        SvgSticker s = (SvgSticker) view;
                        if (!s.isSelected()) {
                            selectedSticker = s;
                            s.setSelected(true);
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
            for (int j = 0; j < stickerView.getImages().size(); j++) {
                if (stickerView.getImages().get(j) instanceof TextSticker) {

                    ((TextSticker) stickerView.getImages().get(j)).setSelected(false);
                    stickerView.invalidate();
                } else if (stickerView.getImages().get(j) instanceof SvgSticker) {
                    ((SvgSticker) stickerView.getImages().get(j)).setSelected(false);
                    stickerView.invalidate();
                }


            }
        }
    }

    /**
     * Acts only on a real long press of an already selected sticker. It offers a one-item Delete
     * menu.
     */
    @Override
    public void onStickerLongPress(final Object view, boolean longPress) {
        if (longPress) {
            if (view instanceof TextSticker) {
                TextSticker s = (TextSticker) view;
                if (!s.isSelected()) {
                    return;
                }
            }
            if (view instanceof SvgSticker) {
                SvgSticker s = (SvgSticker) view;
                if (!s.isSelected()) {
                    return;
                }

            }

            final String[] items = {"Delete"};
            if (view != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PeopleTextScreen.this);
                alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {

                            stickerView.removeImage(view);
                            stickerView.invalidate();
                            // The colors panel is hidden because it may have been editing the
                            // sticker that was just removed.
                            if(colorsView.isShown()){
                                colorsView.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                alertDialog.create().show();
            }
        }

    }

    /**
     * Tapping a selected SVG sticker makes it the palette target and flips the colors panel
     * between shown and hidden.
     */
    @Override
    public void onStickerToggled(Object view, boolean toggle) {
        if (view instanceof SvgSticker) {
            SvgSticker s = (SvgSticker) view;
            if (s.isSelected()) {
                selectedSticker = s;
                if(colorsView.isShown())
                    colorsView.setVisibility(View.GONE);
                else
                    colorsView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Asks for confirmation before removing the sticker. The dialog cannot be dismissed by tapping
     * outside it, so the user must choose Yes or No.
     */
    @Override
    public void onStickerDoubleTap(final Object view, TouchTracker currentMotion) {
        Log.v("tab", "onDoubleTapListener");
        if (view != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PeopleTextScreen.this, R.style.AlertDialogCustom));
            alertDialog.setTitle(R.string.delete_sticker_dialog_title);
            alertDialog.setMessage(R.string.delete_dilog_confirm_msg).setCancelable(false)
                    .setPositiveButton(R.string.dialog_yes_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            stickerView.removeImage(view);
                            stickerView.invalidate();

                        }
                    })
                    .setNegativeButton(R.string.dialog_no_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialog.create().show();
        }
    }

    /**
     * Builds a new picker each time, seeded with the last saved color and the brush settings from
     * onBrushSelected. If that picker is showing, its overlay is removed and it is hidden.
     * Otherwise its view is added to the colorRelative layer, it is shown, and the layer is made
     * clickable; choosing a color or dismissing the picker clears that again.
     */
    public void openBrushPanel() {
        drawOnImageTool = new ColorPicker(PeopleTextScreen.this, DrawPreferences.getPickerColor(PeopleTextScreen.this), true, new ColorPicker.OnColorSelectedListener() {

            @Override
            public void onColorSelected(ColorPicker picker, int color) {
                // Saving the color here lets the next openBrushPanel start from it.
                DrawPreferences.savePickerColor(PeopleTextScreen.this, color);
                colorLayer.setClickable(false);
            }

            @Override
            public void onDismissed(ColorPicker picker) {
                colorLayer.setClickable(false);

            }


        }, PeopleTextScreen.this, brushSettings);


        if (drawOnImageTool.isShowing()) {
            colorLayer.removeView(overlayView);
            drawOnImageTool.hide();
        } else {
            overlayView = drawOnImageTool.getView();
            colorLayer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorLayer.addView(overlayView);
            drawOnImageTool.show();
            colorLayer.setClickable(true);
        }


    }


    /**
     * Gives the chosen brush to stickerView and copies its color, alpha, size, density and
     * softness into a new ColorSettings, so the next picker opens with this brush.
     */
    @Override
    public void onBrushSelected(Object chosenDrawable) {
        if (chosenDrawable != null) {
            stickerView.setDrawingObject(chosenDrawable);

            drawingObject = (DrawingSettings) chosenDrawable;
            brushColor = drawingObject.getColor();
            brushAlpha = drawingObject.getAlpha();
            brushSize = drawingObject.getSize();
            brushDensity = drawingObject.getDensity();
            brushSoftness = drawingObject.getSoftness();

            brushSettings = new ColorSettings();
            brushSettings.setColor(brushColor);
            brushSettings.setAlpha(brushAlpha);
            brushSettings.setSize(brushSize);
            brushSettings.setDensity(brushDensity);
            brushSettings.setSoftness(brushSoftness);


        }


    }


    /**
     * Default word, written on the UI thread by onDone and the first layout and read by the render
     * thread; renderTextBitmap may pad it in place.
     */
    private String text = "Love";
    /**
     * Runs on TextRenderTask's worker thread. Words shorter than 3 characters get a space on each
     * side, so "HI" becomes " HI ", and the padded text is stored back. The bitmap is
     * LetterSize.width times the length wide and LetterSize.height tall, giving 4 slots for " HI
     * ". Each glyph is drawn at the slot's left edge. Characters without a resource leave their
     * slot blank, because left advances for every character either way.
     */
    private Bitmap renderTextBitmap() {
        if (text.length() < 3) {
            text = " " + text + " ";
        }
        Bitmap b1 = Bitmap.createBitmap(LetterSize.width * text.length(), LetterSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b1);
        int left = 0;
        for (int i = 0; i < text.length(); i++) {
            int id = getLetterResourceId(text.substring(i, i + 1));
            Log.v("test", "id " + id);
            if (id != 0) {
                Bitmap b2 = null;
                b2 = BitmapFactory.decodeResource(getResources(), id);
                if (b2 != null) {
                    Log.v("test", b2.getWidth() + " " + b2.getHeight());

                    canvas.drawBitmap(b2, left, 0.0f, null);
                }
            }
            left += LetterSize.width;
        }
        return b1;
    }


    /**
     * Maps a single uppercase letter, a space or one of a few symbols to its glyph drawable.
     * Anything else, including digits and lowercase, returns 0, which renderTextBitmap treats as
     * blank.
     */
    private int getLetterResourceId(String letter) {

        switch (letter) {

            case "A":

                return R.drawable.aa;

            case "B":

                return R.drawable.bb;

            case "C":

                return R.drawable.cc;

            case "D":

                return R.drawable.dd;

            case "E":

                return R.drawable.ee;

            case "F":

                return R.drawable.ff;

            case "G":

                return R.drawable.gg;

            case "H":

                return R.drawable.hh;

            case "I":

                return R.drawable.ii;

            case "J":

                return R.drawable.jj;

            case "K":

                return R.drawable.kk;

            case "L":

                return R.drawable.ll;

            case "M":

                return R.drawable.mm;

            case "N":

                return R.drawable.nn;

            case "O":

                return R.drawable.oo;

            case "P":

                return R.drawable.pp;

            case "Q":

                return R.drawable.qq;

            case "R":

                return R.drawable.rr;

            case "S":

                return R.drawable.ss;

            case "T":

                return R.drawable.tt;

            case "U":

                return R.drawable.uu;

            case "V":

                return R.drawable.vv;

            case "W":

                return R.drawable.ww;

            case "X":

                return R.drawable.xx;

            case "Y":

                return R.drawable.yy;

            case "Z":

                return R.drawable.zz;

            case " ":

                return R.drawable.space;

            case "?":

                return R.drawable.questionmark;

            case "%":

                return R.drawable.mod;

            case "=":

                return R.drawable.equal;

            case "+":

                return R.drawable.plus;

            case "&":

                return R.drawable.and;
            case "(":

                return R.drawable.open;
            case ")":

                return R.drawable.close_c;

            case "!":

                return R.drawable.ec;

            case "$":

                return R.drawable.doller;

            default:

                return 0;

        }

    }


    /**
     * Opens a color dialog starting at backgroundColor. OK stores the chosen color and applies it
     * to stickerView; Cancel changes nothing.
     */
    public void showBackgroundColorPicker() {

        final ColorPickerDialog colorDialog = new ColorPickerDialog(this, backgroundColor);
        colorDialog.setTitle(getString(R.string.msg_pick_color));

        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int color = colorDialog.getColor();
                if (stickerView != null) {
                    backgroundColor = color;
                    stickerView.setBGColor(color);
                }


            }
        });
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        colorDialog.show();
    }

    /**
     * Only this dialog's OK button updates this field. Colors that arrive through
     * setBackgroundColor do not, so the dialog reopens at the last color chosen in it.
     */
    private int backgroundColor = Color.WHITE;

    /**
     * Renders the text bitmap in a background thread while a progress dialog is shown.
     */
    private class TextRenderTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return renderInBackground(params);
        }


        @Override
        protected void onPostExecute(Object p) {
            onTextRendered((Bitmap) p);

        }

        protected Bitmap renderInBackground(Object[] params) {
            return renderTextBitmap();
        }

        protected void onTextRendered(Bitmap r) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Scales the strip with FIT into the current stickerView size, which is why the first
            // render waits for layout.
            stickerView.setTextureBitmap(BitmapScaler.scale(r, stickerView.getWidth(), stickerView.getHeight(), BitmapScaler.ScaleMode.FIT));
            stickerView.invalidate();
            super.onPostExecute(r);
        }


    }

    /**
     * StickerLoadTask: loads the chosen stickers in a background thread
     */
    private class StickerLoadTask extends AsyncTask {

        private ArrayList<String> stickerPaths;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadStickers(params);
        }

        @Override
        protected void onPostExecute(Object p) {
            onStickersLoaded((Void) p);

        }

        @Override
        protected void onProgressUpdate(Object[] p) {

            addLoadedBitmap((Bitmap[]) p);
        }

        public StickerLoadTask(ArrayList<String> paths) {
            stickerPaths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadStickers(Object[] params) {
            for (int i = 0; i < stickerPaths.size(); i++) {
                if (stickerPaths.get(i).contains("http"))
                    publishProgress(new Bitmap[]{ImageLoader.getInstance().loadImageSync(stickerPaths.get(i))});
                else
                    addSvgSticker(stickerPaths.get(i));
            }
            return null;

        }

        /**
         * Runs on the UI thread for each downloaded bitmap and skips a failed, null load. The
         * sticker is placed like addImageFromPath: centered horizontally and a third of the way
         * down.
         */
        protected void addLoadedBitmap(Bitmap[] r) {

            Bitmap result = r[0];
            if (result != null) {

                if (result != null) {
                    TextSticker mStickerDrawable = new TextSticker(result, getResources());
                    stickerView.addImage(mStickerDrawable);
                    int x = stickerView.getWidth() / (2) - (result.getWidth() / 2);
                    int y = stickerView.getHeight() / (3) - (result.getHeight() / 3);
                    int position[] = new int[]{x, y};
                    stickerView.placeImage(PeopleTextScreen.this, true, position);
                }
            }

            super.onProgressUpdate(r);

        }

        protected void onStickersLoaded(Void r) {
            stickerView.invalidate();
            super.onPostExecute(r);
        }


    }

    /**
     * Runs on StickerLoadTask's worker thread and loads the named SVG from the template extract
     * folder. It maps the SVG's bounds into a square a third of the view's width on a side (both
     * sides use the width), keeping aspect ratio. For a 200x100 SVG in a 900-wide view the square
     * is 300x300, the scale is 1.5, and the paths fill 300x150, centered vertically. The sticker
     * object is then built on the UI thread.
     */
    private void addSvgSticker(String name) {

        int drawableId = getResources().getIdentifier(name, "raw", getPackageName());
        File extractFolder = TemplateDownloader.getExtractDir(PeopleTextScreen.this, "https://cdn.example/textover/svgs.zip");
        SvgDocument svg = SvgLoader.load(PeopleTextScreen.this, extractFolder+"/"+name+".svg");
        List<SvgPath> paths = svg.getPaths();
        RectF src = new RectF(0f, 0f, svg.getWidth(), svg.getHeight());
        RectF dst = new RectF(0f, 0f, stickerView.getWidth() / 3, stickerView.getWidth() / 3);
        Matrix m = new Matrix();
        m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        for (SvgPath path : paths) {
            path.getPath().transform(m);
        }
        // The sticker box takes the square's size, not the scaled content's size, so it is always
        // square.
        int w = (int) dst.width();
        int h = (int) dst.height();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addStickerObject(paths, w, h);
            }
        });

    }

    /**
     * Truncates toward zero; 48dp at density 2.0 gives 96 pixels.
     */
    public int dpToPx(float dp, Resources r) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * @param list : List of Svg sub path
     * @param w=   Width of the Bitmap
     * @param h=   Height of the bitmap
     *             Generate new sticker for the list of path provided
     *             add it to the sticker view
     */
    private void addStickerObject(List<SvgPath> list, int w, int h) {

        SvgSticker sticker = new SvgSticker(w, h, list, PeopleTextScreen.this.getResources());
        int buttonSize = dpToPx(48f,getResources());
        //Set Vector drawables
        Drawable editDrawable =null,deleteDrawable=null;
        // Lollipop and later use one pair of button icons and older versions another. Both are
        // tinted with the accent color using MULTIPLY and rasterized to 48dp squares.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            editDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_sticker_color_button);
            deleteDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_sticker_delete_button);
        }else{
            editDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_edit_);
            deleteDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_delete_icon);
        }
        editDrawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        deleteDrawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        Bitmap editBitmap = BitmapUtils.drawableToBitmap(editDrawable,buttonSize,buttonSize);
        Bitmap deleteBitmap = BitmapUtils.drawableToBitmap(deleteDrawable,buttonSize,buttonSize);
        sticker.setDeleteIcon(deleteBitmap);

        sticker.setEditIcon(editBitmap);
        // The new sticker starts selected with a 2-pixel white border and no rotation; other
        // stickers are not deselected here.
        sticker.setSelected(true);
        sticker.setBorderColor(ContextCompat.getColor(getBaseContext(), R.color.white));

        sticker.setBorderWidth(2);
        sticker.setAngle(0f);
        stickerView.addImage(sticker);
        //Set position at center
        int x = stickerView.getWidth() / (2) - (w / 2);
        int y = stickerView.getHeight() / (2) - (h / 2);
        int position[] = new int[]{x, y};
        stickerView.placeImage(PeopleTextScreen.this, position);
        // The new sticker becomes the palette target and gets the primary-color highlight.
        selectedSticker = sticker;
        highlightSelectedSticker();
    }

    /**
     * Fills and strokes selectedSticker with the primary color at stroke width 1 and resets its
     * angle; does nothing when no sticker is selected.
     */
    private void highlightSelectedSticker() {
        if (selectedSticker != null) {
            selectedSticker.setFillColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
            selectedSticker.setStrokeWidth(1);
            selectedSticker.setStrokeColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
            selectedSticker.setAngle(0.0f);

        }

    }



    /**
     * Called through the ColorItemManager registration made in initDrawing; it adds the item's
     * shape as a new layer.
     */
    @Override
    public void onColorItemSelected(TextArtItem chosenDrawable) {

        addDrawableLayer(chosenDrawable);
    }


    private void addDrawableLayer(TextArtItem drawable) {
        if (drawable != null) {
            stickerView.addImage(drawable.toShape());
            stickerView.invalidate();

        }

    }

    /**
     * Same flow as the menu's save, except that nothing happens when the captured texture is null.
     */
    public void onSaveClick(View view){

        stickerView.setFreHandDrawMode(false);
        Bitmap captureB = captureBitmap();
        if (captureB != null) {
            ImageSaveTask saveTask = new ImageSaveTask(PeopleTextScreen.this, captureB, new ImageSaveTask.SaveCallback() {
                @Override
                public void onSaved(File f) {
                    Intent shareIntent = new Intent(PeopleTextScreen.this, ShareActivity.class);
                    String path = f.getAbsolutePath();
                    shareIntent.putExtra("savedImagePath", path);
                    startActivity(shareIntent);
                }
            });
            saveTask.execute();
        }

    }

    /**
     * Sends the layout's back button through onBackPressed, so it closes panels in the same order.
     */
    public void onBackPressClick(View v){
        onBackPressed();
    }
}
