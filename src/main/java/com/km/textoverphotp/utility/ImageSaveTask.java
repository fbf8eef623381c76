/*
 * Saves a bitmap as a JPEG in the background, optionally trimmed to its non-transparent area, and
 * reports the outcome on the UI thread. A constructor stores the bitmap and its size, onPreExecute
 * builds a loading dialog, doInBackground trims and writes through saveBitmap, and onPostExecute
 * dismisses the dialog, hands the file to the callback and shows an ad or a toast. The folder
 * comes from getSaveDirectory. When the app is not purchased and the tier preference is "tier1",
 * an unmarked copy also goes to a dot-prefixed folder and the gallery file gets a small watermark.
 */
package com.km.textoverphotp.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ads.core.AdHelper;
import com.km.inapppurchase.BillingHelper;
import com.km.textoverphotp.R;
import com.km.textoverphotp.features.util.LoadingDialog;
import com.km.textoverphotp.util.CustomProvider;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaveTask extends AsyncTask<Void,Void,Void> {

    /**
     * Built once at class load from the external storage root; the leading dot in the last folder
     * name hides it from ordinary file listings.
     */
    public static final String hiddenDirectoryPath = Environment.getExternalStorageDirectory().toString()+File.separator+"photostudio"+File.separator+"TextOverPhotos"+File.separator+".ViewCreation";

    /**
     * Written in doInBackground and read in onPostExecute; it stays false when the bitmap was
     * missing, so the failure toast is shown.
     */
    private boolean saved;
    private LoadingDialog progressDialog;
    private Activity activity;
    private int imageWidth;
    private int imageHeight;
    private Bitmap bitmap;
    private boolean trimTransparent;

    public interface SaveCallback {
        void onSaved(File file);
    }

    private ImageSaveTask.SaveCallback listener;


    /**
     * A null bitmap leaves width and height at zero, which makes doInBackground skip the save.
     * This form has no callback and no trimming.
     */
    public ImageSaveTask(Activity activity, Bitmap bitmap){
        this.activity = activity;
        if(bitmap!=null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            this.bitmap = bitmap;
        }
    }

    public ImageSaveTask(Activity activity, Bitmap bitmap, ImageSaveTask.SaveCallback listener){
        this.activity = activity;
        this.listener = listener;
        if(bitmap!=null) {
            this.bitmap = bitmap;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
    }


    public ImageSaveTask(Activity activity, Bitmap bitmap, boolean trimTransparent, ImageSaveTask.SaveCallback listener){
        this.activity = activity;
        this.listener = listener;
        this.trimTransparent = trimTransparent;
        if(bitmap!=null) {
            this.bitmap = bitmap;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Zero size or a null bitmap skips trimming and saving entirely.
        if(imageWidth!=0 && imageHeight!=0 && bitmap!=null){
            if(trimTransparent)
            bitmap = cropToContent(bitmap);
            saved = saveBitmap(bitmap);
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        if(progressDialog!=null) progressDialog.dismiss();
        if(saved){
            // The callback runs only on success, before the ad or the saved toast.
            if(listener!=null) listener.onSaved(savedFile);
            if(AdHelper.isAdReady(activity.getApplication())){
                AdHelper.showAd();
            }else{
                Toast.makeText(activity, R.string.photo_saved_to_gallery, Toast.LENGTH_SHORT).show();
            }
        }
        else Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
        super.onPostExecute(aVoid);
    }

    /**
     * Set by saveBitmap before any write, so it is non-null even when saving failed; the callback
     * only sees it when saved is true.
     */
    private File savedFile;

    private boolean saveBitmap(Bitmap bitmap) {
        File folder = getSaveDirectory();
        if(!folder.exists()) folder.mkdirs();
        // The name is the app name plus the current time in milliseconds, so two saves in the same
        // millisecond get the same name.
        String collageName = activity.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";
        savedFile = new File(folder, collageName);
        // Writes the unmarked copy at quality 90 to the dot-prefixed folder; its exceptions are
        // swallowed so a failure here does not stop the gallery save below.
        try {
            if(!BillingHelper.isPurchased(activity)){
                if(AppPrefs.getTier(activity).equals("tier1")) {
                    File hiddenDir = new File(hiddenDirectoryPath);
                    if(!hiddenDir.exists()) hiddenDir.mkdirs();
                    File hiddenFile = new File(hiddenDir, collageName);
                    FileOutputStream out = new FileOutputStream(hiddenFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception e) {
        }
        // Stays the input bitmap unless the same purchase and tier test selects the watermarked
        // copy.
        Bitmap finalBitmap = bitmap;
        try {
            if(!BillingHelper.isPurchased(activity)){
                if(AppPrefs.getTier(activity).equals("tier1")) {
                    finalBitmap = addSmallWatermark(activity,bitmap);
                }
            }
            try (FileOutputStream out = new FileOutputStream(savedFile)) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            FileProvider.getUriForFile(activity,  activity.getPackageName() + ".fileProvider",  savedFile);
            // Scanning the file into MediaStore makes the saved image appear in the gallery.
            MediaScannerConnection.scanFile(activity, new String[]{savedFile.getPath()}, null, null);
            // Any exception from watermarking, writing or notifying lands in the catch below and
            // makes the save report failure.
            Uri uri = CustomProvider.getContentUri(savedFile);
            activity.getContentResolver().notifyChange(uri, null);
            return true;
        } catch (Exception e) {
            Log.v("KM", "Error saving collage", e);
            return false;
        }
    }

    /**
     * Prefers DCIM/Camera. Otherwise picks the DCIM subfolder with the most entries, skipping
     * ".thumbnails" and one other named folder; the strict comparison keeps the first folder in
     * listing order on a tie, and folders with no entries are never picked. With no candidate it
     * falls back to the public Pictures folder.
     */
    public File getSaveDirectory(){
        String folderName = Environment.DIRECTORY_DCIM;
        File dcimFolder = Environment.getExternalStoragePublicDirectory(folderName);
        File cameraDirectory = new File(dcimFolder,"Camera");
        if (cameraDirectory.exists() && cameraDirectory.isDirectory()) {
            return cameraDirectory;
        }
        File[] children = dcimFolder.listFiles();
        int maxItems = 0;
        File mediaFolder = null;
        if(children!=null && children.length >0) {
            for (File child : children) {
                if (child.isDirectory() && child.listFiles() != null && child.listFiles().length > maxItems && !child.getName().equalsIgnoreCase(".thumbnails") && !child.getName().equalsIgnoreCase("Facebook")) {
                    maxItems = child.listFiles().length;
                    mediaFolder = child;
                }
            }
        }
        if(mediaFolder!=null) return mediaFolder;
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    }


    /**
     * Bounding box of all non-transparent pixels, found with one getPixel call per pixel. If every
     * pixel is transparent, top stays h and bottom stays 0, so height is not positive and the
     * original bitmap is returned.
     */
    private Bitmap cropToContent(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int top = h, bottom = 0, left = w, right = 0;

        for (int x = 0; x < bitmap.getWidth(); ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (top > y) top = y;
                    if (bottom < y) bottom = y;
                    if (left > x) left = x;
                    if (right < x) right = x;
                }
            }
        }
        // Example: opaque pixels only in columns 3 to 5 and rows 2 to 4 give left 3, right 5, top
        // 2, bottom 4, so width and height are 3 and the crop starts at (3, 2).
        int width = right - left + 1;
        int height = bottom - top + 1;
        if (width > 0 && height > 0)
            bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
            // This return runs whether or not the crop happened.
            return bitmap;
    }

    /**
     * Copies the source into a new ARGB_8888 bitmap and draws the logo at one eighth of the source
     * width, keeping the logo's aspect. Example: an 800 by 600 source and a 200 by 100 logo give
     * ratio 0.5, a 100 by 50 box, placed at (695, 542), so it ends 5 pixels from the right and 8
     * from the bottom.
     */
    public static Bitmap addSmallWatermark(Context context, Bitmap source){
        Bitmap watermarkDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo_new);

        Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        if(source!=null){
            canvas.drawBitmap(source, 0, 0, null);
        }
        float ratio = (float)watermarkDrawable.getHeight()/(float)watermarkDrawable.getWidth();

        // Integer division happens before the float conversion, so an 803 wide source also gives
        // 100.
        float scaledwidth = (source.getWidth() / 8);
        RectF rect = new RectF(0,0,scaledwidth, scaledwidth*ratio);
        rect.offsetTo(7*source.getWidth()/8 - 5, source.getHeight() - rect.height() - 8);
        if(watermarkDrawable!=null){
            canvas.drawBitmap(watermarkDrawable,null,rect,null);
        }
        if(watermarkDrawable!=null)watermarkDrawable.recycle();
        return resultBitmap;
    }

    /**
     * Same as addSmallWatermark but the logo is one fifth of the width and placed by its own
     * width. Example: 800 by 600 source, ratio 0.5, box 160 by 80 placed at (635, 512).
     */
    public static Bitmap addWatermark(Context context, Bitmap source){
        Bitmap watermarkDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo_new);
        Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        if(source!=null){
            canvas.drawBitmap(source, 0, 0, null);
        }
        float ratio = (float)watermarkDrawable.getHeight()/(float)watermarkDrawable.getWidth();
        float scaledwidth = (source.getWidth() / 5);
        RectF rect = new RectF(0,0,scaledwidth, scaledwidth*ratio);
        rect.offsetTo(source.getWidth() - rect.width() - 5, source.getHeight() - rect.height() - 8);
        if(watermarkDrawable!=null){
            canvas.drawBitmap(watermarkDrawable,null,rect,null);
        }
        if(watermarkDrawable!=null)watermarkDrawable.recycle();
        return resultBitmap;
    }

}
