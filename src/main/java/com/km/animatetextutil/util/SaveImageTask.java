/*
 * Saves a bitmap as a PNG file off the main thread and then reports the outcome on it.
 * onPreExecute creates a LoadingDialog, doInBackground runs saveBitmap, which may first crop away
 * empty borders, writes the file into the folder picked by getSaveDirectory and asks the media
 * scanner to index it. The background step leaves its outcome in the saved and savedFile fields,
 * which onPostExecute reads afterwards to dismiss the dialog, call the callback and show either an
 * ad or a toast. A failed or skipped save shows only the failure toast.
 */
package com.km.animatetextutil.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.ads.core.AdHelper;
import com.km.textoverphotp.features.util.LoadingDialog;
import com.km.textoverphotp.R;
import com.km.textoverphotp.util.CustomProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The <code>SaveImageTask</code> class is an <code>AsyncTask</code> subclass
 * that saves a <code>Bitmap</code> as a PNG image and registers it in the media store.
 */
public class SaveImageTask extends AsyncTask<Void, Void, Void> {
    private Activity activity;
    private Bitmap bitmap;
    /**
     * Set before writing starts, so it names the target file even when compression fails; the
     * callback only receives it after a successful save.
     */
    private File savedFile;
    private Boolean trimTransparent;
    private SaveCallback callback;
    private LoadingDialog progressDialog;
    /**
     * Stays false when the bitmap is null, so a null bitmap ends in the failure toast.
     */
    private boolean saved;

    public SaveImageTask(Activity activity, Bitmap bitmap, boolean trimTransparent, SaveCallback callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.trimTransparent = trimTransparent;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }

    private Void saveInBackground(Void... toSave) {
        if (bitmap != null) {
            saved = saveBitmap(trimTransparent);
        }

        return null;
    }

    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        super.onPreExecute();
    }

    /**
     * On success the callback runs first; the "saved" toast appears only when no ad is ready to
     * show.
     */
    protected void onResult(Void result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (saved) {
            if (callback != null) {
                callback.onSaved(savedFile);
            }
            if (AdHelper.isAdReady(activity.getApplication())) {
                AdHelper.showAd();
            } else {
                Toast.makeText(activity, R.string.msg_saved, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(activity, R.string.msg_savefailed, Toast.LENGTH_SHORT)
                    .show();
        }
        super.onPostExecute(result);
    }

    /**
     * Simple callback for when a bitmap has been saved
     */
    public interface SaveCallback {
        void onSaved(File file);
    }


    /**
     * The pattern yields fourteen digits, year down to seconds, followed by ".png", so two calls
     * within the same second return the same name.
     */
    public static String generateFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date());
        return date + ".png";
    } // generateFileName()

    private boolean saveBitmap(Boolean trimtrans) {


        File saveDirectory = getSaveDirectory();
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }

        // The app name followed by the current time in milliseconds, so saves made in different
        // milliseconds get different names.
        String fileName = activity.getString(R.string.app_name) + System.currentTimeMillis() + ".png";

        boolean success = false;
        if (trimtrans) {
            // The crop replaces the bitmap field, so the cropped copy is the one compressed below.
            bitmap = cropToContent(bitmap);
        }
        String path = Environment.getExternalStorageDirectory().toString() + activity.getString(R.string.image_path);
        path = path + generateFileName();

        // Encode the bitmap as a PNG image.
        savedFile = new File(saveDirectory, fileName);
        try (FileOutputStream out = new FileOutputStream(savedFile)) {

            // PNG is lossless, so Android ignores the quality value of 90; success is whatever
            // compress reports.
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();

            // Scanning the file into MediaStore makes the saved image appear in the gallery.
            MediaScannerConnection.scanFile(activity, new String[]{savedFile.getPath()}, null, null);
            // Observers of the content URI that CustomProvider builds for the file are told that
            // it changed.
            Uri uri = CustomProvider.getContentUri(savedFile);
            activity.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            // Any exception, including failing to open the output file, makes the save count as
            // failed.
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Crops all empty space around a {@code Bitmap}.
     *
     * @param bitmap {@code Bitmap} to crop.
     * @return Cropped {@code Bitmap}.
     */
    private static Bitmap cropToContent(Bitmap bitmap) {
        // The first bounds start past the last index and the last bounds at 0, so the first
        // content pixel found narrows them to its position.
        int firstX = bitmap.getWidth(), firstY = bitmap.getHeight();
        int lastX = 0, lastY = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only a pixel whose ARGB value is exactly 0 counts as empty; any other value,
                // even with alpha 0, counts as content.
                if (bitmap.getPixel(x, y) != 0) {
                    if (firstY > y) {
                        firstY = y;
                    }
                    if (lastY < y) {
                        lastY = y;
                    }

                    if (firstX > x) {
                        firstX = x;
                    }
                    if (lastX < x) {
                        lastX = x;
                    }
                }
            }
        }

        // For example, content in columns 10 to 19 gives firstX 10, lastX 19 and newWidth 10.
        int newWidth = lastX - firstX + 1;
        int newHeight = lastY - firstY + 1;

        // A bitmap with no content leaves firstX at the width and lastX at 0, so newWidth is not
        // positive, and the bitmap is returned uncropped.
        if (newWidth > 0 && newHeight > 0) {
            bitmap = Bitmap.createBitmap(bitmap, firstX, firstY, newWidth, newHeight);
        }

        return bitmap;
    }

    /**
     * Picks the save folder: DCIM/Camera if it exists; otherwise the DCIM subfolder holding the
     * most entries; otherwise the public Pictures folder.
     */
    public static File getSaveDirectory() {
        File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File returnFolder = null;

        File cameraFolder = new File(sdcard, "Camera");
        if (cameraFolder.exists() && cameraFolder.isDirectory()) {
            return cameraFolder;
        }

        // listFiles returns null when DCIM is missing or cannot be listed, which skips the search
        // and falls through to Pictures.
        File[] folders = sdcard.listFiles();

        // Otherwise pick the DCIM folder holding the most files, skipping thumbnails and Facebook.
        if (folders != null && folders.length > 0) {
            int maxFiles = 0;
            for (File folder : folders) {
                // The count must strictly exceed the best so far, so a folder with no entries is
                // never chosen and on a tie the earlier folder wins.
                if (folder.isDirectory() && folder.listFiles() != null && folder.listFiles().length > maxFiles) {
                    if (!folder.getName().equalsIgnoreCase(".thumbnails")) {
                        if (!folder.getName().equalsIgnoreCase("Facebook")) {
                            {
                                maxFiles = folder.listFiles().length;
                                returnFolder = folder;
                            }
                        }
                    }
                }
            }
        }

        if (returnFolder != null) {
            return returnFolder;
        }

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }
} // SaveImageTask class
