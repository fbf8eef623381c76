/*
 * Lets the user put text stickers over a background photo and save the result as one image. The
 * photo path or web address comes in the intent extras; loadPhoto decodes it off the UI thread,
 * shrinking and rotating local files to fit the screen, and hands it to EasyTextOverPhotoView.
 * Text is made in AddTextActivity, whose result file becomes a TextSticker on the view. Selection
 * is kept by the sticker flags and the selectedSticker field. Saving hands the view's rendered
 * bitmap to ImageSaveTask, whose onSaved callback either returns a content Uri to a calling app or
 * opens the share screen.
 */
package com.km.textoverphotp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.ads.core.AdHelper;
import com.km.alphabetpip.ShareActivity;
import com.km.textoverphotp.features.flickr.PhotoLicenseActivity;
import com.km.alphabetpip.view.TouchHandler.TouchTracker;
import com.km.textoverphotp.utility.TextSticker;
import com.km.textoverphotp.utility.ImageSaveTask;
import com.km.textoverphotp.view.EasyTextOverPhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EasyTextOverPhotoActivity extends AppCompatActivity
        implements OnClickListener, EasyTextOverPhotoView.ActionListener, ImageSaveTask.SaveCallback {

    private EasyTextOverPhotoView stickerView;
    private TextSticker selectedSticker;
    private TextSticker pendingSticker;
    private final int editRequestCode = 103;
    private String url;
    private boolean cutMode;
    private ImageView licenceImage;
    private String licence;
    /**
     * Set by decodeSampledBitmap from the EXIF orientation. It is reset to 0 on every decode, so
     * it only describes the last local file loaded.
     */
    private int rotationAngle;

    static {
        // Lets AppCompat inflate vector drawables from resources on platform versions without
        // native vector support; it runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_easy_text_over_photo);
        setupButtons();

        stickerView = (EasyTextOverPhotoView)findViewById(R.id.sticker);
        stickerView.setOnActionListener(this);
        licenceImage = (ImageView)findViewById(R.id.imgShowLicence);

        // Without extras no photo is loaded and the view keeps no source bitmap. The licence icon
        // is shown only when a licence string was passed.
        Bundle bundle=getIntent().getExtras();
        if (bundle != null) {
            url =  bundle.getString("url");
            cutMode = bundle.getBoolean("iscut");
            bundle.getBoolean("iscollage");
            licence = bundle.getString("licence");
            if(licence != null){
                licenceImage.setVisibility(View.VISIBLE);
            }else {
                licenceImage.setVisibility(View.GONE);
            }
            loadPhoto(url);
        }
        // An ad is shown only if the helper reports one ready, here and again on back press.
        if (AdHelper.isAdReady(getApplication())){
            AdHelper.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isAdReady(getApplication())){
            AdHelper.showAd();
        }
        super.onBackPressed();
    }


    /**
     * The progress dialog is created in onPreExecute and dismissed in showBitmap, both on the UI
     * thread. The decode itself runs in doInBackground.
     */
    private void loadPhoto(String url) {

        AsyncTask<String, Void, Bitmap> decodeTask = new AsyncTask<String, Void, Bitmap>() {
            ProgressDialog dialog;

            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    // Any exception thrown while decoding becomes a null result, which makes
                    // showBitmap show a toast and close the activity. A background from the web
                    // comes through the image loader.
                    if (params[0].startsWith("http")) {
                        return ImageLoader.getInstance().loadImageSync(params[0]);
                    }
                    return decodeSampledBitmap(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(EasyTextOverPhotoActivity.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Loading...");
                dialog.show();
            }

            // A null bitmap means loading failed, so the user sees a toast and the activity closes
            // rather than showing an empty editor.
            protected void showBitmap(Bitmap bitmap) {
                dialog.dismiss();
                if (bitmap != null) {
                    stickerView.setSourceBitmap(bitmap);
                    stickerView.invalidate();
                } else {
                    Toast.makeText(EasyTextOverPhotoActivity.this, R.string.unable_to_load_photo, Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        };
        decodeTask.execute(url);
    }

    /**
     * Decodes the file twice. The first pass reads only its size to choose a power-of-two sample
     * size, and the second pass decodes at that size. The result is then turned upright by the
     * EXIF angle. A null decode ends in a null result, either returned directly or through the
     * exception caught in doInBackground.
     */
    private Bitmap decodeSampledBitmap(String filepath)
            throws IOException {
        final Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        File imgFile = new File(filepath);

        // Decode just the bounds (width & height)
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        try (FileInputStream boundsStream = new FileInputStream(imgFile)) {
            BitmapFactory.decodeStream(boundsStream, null,
                    boundsOptions);
        }
        // If the EXIF data can't be read, the IOException is ignored and the angle stays 0, so the
        // image is shown as stored.
        rotationAngle=0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

            Log.v("KM", "Angle =" +rotationAngle);
        } catch (IOException ex) {
        }
        // Find the correct scale value. It should be the power of 2.
        int sampleSize = 1;
        // The shorter screen side is the target. Example: on a 1080x1920 screen an image of
        // 4000x3000 halves once to 2000x1500 (sample 2). It stops there because 2000/2 = 1000 is
        // below 1080.
        if (height < width) {
            width = height;
        }
        int inWidth = boundsOptions.outWidth;
        int inHeight = boundsOptions.outHeight;
        while (true) {
            // The loop stops as soon as either halved side would drop below the target, so both
            // decoded sides stay at least the target size when the source is larger than it.
            if (inWidth / 2 < width || inHeight / 2 < width)
                break;
            inWidth /= 2;
            inHeight /= 2;
            sampleSize *= 2;
        }

        // Decode again with inSampleSize
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (FileInputStream decodingStream = new FileInputStream(imgFile)) {
            bitmap = BitmapFactory.decodeStream(decodingStream, null, decodingOptions);
        }

        // Rotation makes a new bitmap, and the unrotated one is recycled to free its memory at
        // once.
        if (rotationAngle != 0) {
            Matrix mat = new Matrix();
            mat.postRotate(rotationAngle);
            Bitmap correctBmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), mat, true);
            bitmap.recycle();
            bitmap = correctBmp;
        }

        return bitmap;

    }
    /**
     * Deselects every TextSticker in the view and forgets the selected sticker. Items of other
     * types are left untouched.
     */
    public void clearSelection() {
        for (int i = 0; i < stickerView.getImages().size(); i++) {
            if (stickerView.getImages().get(i) instanceof TextSticker) {
                ((TextSticker) stickerView.getImages().get(i))
                        .setSelected(false);
                stickerView.invalidate();
            }
        }
        selectedSticker = null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Opens the licence screen only when a licence string came with the intent.
            case R.id.imgShowLicence:
                if(licence != null){
                    Intent licenceIntent = new Intent(EasyTextOverPhotoActivity.this,PhotoLicenseActivity.class);
                    licenceIntent.putExtra("license",licence);
                    startActivity(licenceIntent);
                }
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decodes the rendered text image and adds it as an unlocked, movable sticker with controls,
     * an orange border and a close icon. If the file can't be decoded, nothing is added.
     */
    private void addStickerFromFile(String filename) {

        Bitmap bitmap = BitmapFactory.decodeFile(filename);

        if (bitmap != null) {
            TextSticker sticker = new TextSticker(bitmap, getResources());
            sticker.setLocked(false);
            sticker.setShowControls(true);
            stickerView.addItem(sticker);
            // The box is centred horizontally and spans twice the bitmap's height around the
            // view's middle. Example: a 1080x1920 view and a 400x100 bitmap give left 340, top
            // 860, right 740, bottom 1060.
            int pl = stickerView.getWidth() / 2 - (bitmap.getWidth() / 2);
            int pt = stickerView.getHeight() / 2 - (bitmap.getHeight());
            int pr = stickerView.getWidth() / 2 + (bitmap.getWidth() / 2);
            int pb = stickerView.getHeight() / 2 + (bitmap.getHeight());
            RectF dstSticker = new RectF(pl, pt, pr, pb);
            sticker.setBorderColor(Color.parseColor("#ff6600"));
            Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.close);
            sticker.setDeleteIcon(deleteIcon);
            // applyToLastItem places the sticker just added above, so addItem must come first.
            stickerView.applyToLastItem(this, dstSticker);
            stickerView.invalidate();
            selectedSticker = sticker;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (null != data) {
                String textimgurl = data.getStringExtra("textimgurl");
                // PICK_REQUEST comes from openAddText and adds a new sticker. For editRequestCode
                // the pending sticker, if any, is removed first so the new text image replaces it.
                if (EasyTextOverPhotoActivity.PICK_REQUEST == requestCode) {
                    if (textimgurl != null) {
                        addStickerFromFile(textimgurl);
                    }
                } else if (requestCode == editRequestCode) {

                    if (resultCode == RESULT_OK) {
                        if (null != data) {
                            if (data.getStringExtra("textimgurl") != null) {
                                if (pendingSticker != null) {
                                    stickerView.removeItem(pendingSticker);
                                }
                                addStickerFromFile(textimgurl);
                                pendingSticker = null;
                            }
                        }
                    }
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Deselects every TextSticker and then selects the touched one, so at most one stays selected.
     * A null item, a touch on empty space, just clears the selection. The selectedSticker field is
     * not changed here.
     */
    @Override
    public void onTouchMiss(Object item, TouchTracker event) {
        if (null != item) {

            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof TextSticker) {
                    ((TextSticker) stickerView.getImages().get(i))
                            .setSelected(false);
                    stickerView.invalidate();
                }
            }

            if (item instanceof TextSticker) {
                TextSticker sticker = (TextSticker) item;
                if (!sticker.isSelected()) {
                    sticker.setSelected(true);
                    stickerView.invalidate();
                }
            }
        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof TextSticker) {
                    ((TextSticker) stickerView.getImages().get(i))
                            .setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }




    @Override
    public void onItemDelete(Object item, boolean snaped) {
        // The delete menu appears only for a snapped tap on a sticker that is already selected. It
        // holds one choice, so index 0 means Delete.
        if (snaped) {
            if (((TextSticker) item).isSelected()) {
                CharSequence[] items = {"Delete"};

                if (item != null) {

                    AlertDialog.Builder ImageDialog = new AlertDialog.Builder(this);

                    ImageDialog.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                stickerView
                                        .removeItem(item);
                                stickerView.invalidate();
                            }
                        }
                    });
                    AlertDialog alert = ImageDialog.create();
                    alert.show();
                }
            }
        }
    }

    @Override
    public void onItemEdit(Object item, boolean snaped) {

    }

    public void openAddText() {

        Intent intent = new Intent(this, AddTextActivity.class);
        startActivityForResult(intent, PICK_REQUEST);

    }

    /**
     * The gallery button's listener does nothing. The add-text, back and save buttons open
     * AddTextActivity, close the screen and start saving.
     */
    private void setupButtons() {

        ImageView galleryPhoto = (ImageView) findViewById(R.id.imageview_gallery_photo);
        galleryPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView addTextView = (ImageView) findViewById(R.id.imageview_add_text);
        addTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddText();
            }
        });
        ImageView imageViewBack = (ImageView) findViewById(R.id.imageview_back);
        imageViewBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonSave = (Button) findViewById(R.id.button_save);
        buttonSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();

            }
        });
    }


    private void saveImage() {

        // With no items there is nothing to save, so only a toast is shown.
        if (stickerView.hasItems()) {

            // Selection is cleared first so the texture bitmap is taken with no sticker selected.
            clearSelection();
            new ImageSaveTask(this, stickerView.getTextureBitmap(), this)
                    .execute();
        } else {
            Toast.makeText(this, getString(R.string.msg_pls_add_sticker),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Started for another app, the editor returns the saved image's Uri; otherwise it opens the
     * share screen.
     */
    @Override
    public void onSaved(File file) {
        // The Uri authority is the package name plus ".fileProvider". The read-permission flag
        // lets the calling app open the file through the returned Uri.
        if (getIntent().getBooleanExtra("isIntentFromOtherApp", false)) {
            Intent result = new Intent();
            result.setData(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file));
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, result);
            finish();
        } else {
            Intent shareIntent = new Intent(this, ShareActivity.class);
            shareIntent.putExtra("savedImagePath", file.getPath());
            startActivity(shareIntent);
        }
    }

    /**
     * Request code for AddTextActivity started from openAddText. onActivityResult reads its
     * "textimgurl" extra.
     */
    private final static int PICK_REQUEST = 1001;

}
