package com.km.textoverphotp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

/**
 * Lets another app add text to an image. It picks an image (request 12), edits it in
 * the editor (request 103), then returns the editor's data uri as RESULT_OK. A non-OK result
 * at either step finishes this activity.
 */
public class LauncherActivityForOtherApp extends Activity {

    private boolean launchedFromOtherApp;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchedFromOtherApp = true;
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.add_text_on_bg));
        // A re-created screen waits for the result of the gallery it opened before.
        if (savedInstanceState == null) {
            startActivityForResult(intent, 12);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            try {
                if (requestCode == 12) {
                    if (data != null) {
                        String imagepath = data.getStringExtra("path");
                        // Marks the editor as started from outside the app.
                        if(launchedFromOtherApp){
                        Intent intent = new Intent(LauncherActivityForOtherApp.this, EasyTextOverPhotoActivity.class);

                        intent.putExtra("url",imagepath);
                        intent.putExtra("isIntentFromOtherApp", true);
                        startActivityForResult(intent,103);
                        }
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else if (requestCode == 103) {
                    if (data != null) {
                        Intent returnIntent = new Intent();
                        // The caller receives only the editor's data uri; extras are not copied.
                        returnIntent.setData(data.getData());
                        returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            finish();

        }

    }


}
