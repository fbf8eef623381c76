/*
 * Shows a saved image and lets the user share it. onCreate reads the file path from the launching
 * intent, keeps it in savedFile and shows a bitmap loaded against the screen's pixel size.
 * onClickShare later turns that same file into a content URI and offers it to other apps through a
 * chooser.
 */
package com.km.alphabetpip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.textoverphotp.R;

import java.io.File;

/**
 * Shown after an editor saves: the saved image (extra "savedImagePath") and a button that shares
 * it with other apps.
 */
public class ShareActivity extends AppCompatActivity {

    private File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        savedFile = new File(getIntent().getStringExtra("savedImagePath"));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ImageView imageView = findViewById(R.id.image_saved);
        imageView.setImageBitmap(BitmapLoader.loadScaledBitmap(this, savedFile.getPath(), dm.widthPixels, dm.heightPixels));
    }

    public void onClickShare(View view) {
        // The authority must match a FileProvider the app registers, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", savedFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this read grant the receiving app could not open the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_label)));
    }
}
