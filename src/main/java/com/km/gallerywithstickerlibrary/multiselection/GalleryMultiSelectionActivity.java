/*
 * Collects several gallery photos. AlbumLoader reports each tap to onImageSelected, which appends
 * the path to selectedImages and a thumbnail to selectedLayout, so the list and the tray keep the
 * same order. A tap on a thumbnail removes the list entry at that view's index, which relies on
 * the two staying in step. showCount refreshes the counter after every change, and Done checks the
 * minimum before returning the list.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.textoverphotp.R;
import com.km.textoverphotp.features.gallery.AlbumLoader;
import com.km.textoverphotp.features.gallery.OnImageSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picks between the caller's minimum and maximum number of photos from the device gallery. A
 * tapped photo joins the tray below the grid, and a tap on the tray takes it out again. Done
 * returns RESULT_OK with "arrayImage", the file paths in the order picked.
 */
public class GalleryMultiSelectionActivity extends AppCompatActivity implements View.OnClickListener, OnImageSelectedListener {

    /**
     * Entry i is the path of child i in selectedLayout. Duplicates are allowed, so tapping the
     * same photo twice adds it twice.
     */
    private final ArrayList<String> selectedImages = new ArrayList<String>();
    private int minSelection;
    private int maxSelection;
    private LinearLayout selectedLayout;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_multi_selection);
        Intent intent = getIntent();
        minSelection = intent.getIntExtra(GalleryConstants.KEY_MIN_SELECTION, 1);
        maxSelection = intent.getIntExtra(GalleryConstants.KEY_MAX_SELECTION, 10);
        ((TextView) findViewById(R.id.textview_title)).setText(intent.getStringExtra(GalleryConstants.KEY_TITLE));
        ImageView doneView = (ImageView) findViewById(R.id.imageview_done);
        doneView.setImageResource(intent.getIntExtra(GalleryConstants.KEY_DONE_ICON, R.drawable.ic_done));
        doneView.setOnClickListener(this);
        findViewById(R.id.imageview_back).setOnClickListener(this);
        selectedLayout = (LinearLayout) findViewById(R.id.layout_selected);
        countText = (TextView) findViewById(R.id.textview_count);
        if (new AlbumLoader(this, (LinearLayout) findViewById(R.id.layoutGalleryPhoto), this).getAlbumCount() == 0) {
            Toast.makeText(this, R.string.msg_no_album_found, Toast.LENGTH_LONG).show();
        }
        showCount();
    }

    @Override
    public void onImageSelected(String path, String licence) {
        // The cap is checked before adding, so the list never exceeds maxSelection; with a maximum
        // of 3, the fourth tap only shows a toast.
        if (selectedImages.size() >= maxSelection) {
            Toast.makeText(this, getString(R.string.msg_max_selection, maxSelection), Toast.LENGTH_SHORT).show();
            return;
        }
        selectedImages.add(path);
        ImageView photoView = (ImageView) getLayoutInflater().inflate(R.layout.item_selected_photo, selectedLayout, false);
        ImageLoader.getInstance().displayImage("file://" + path, photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is looked up at tap time because earlier removals shift positions;
                // after thumbnail 0 is removed, the old thumbnail 1 becomes 0.
                selectedImages.remove(selectedLayout.indexOfChild(view));
                selectedLayout.removeView(view);
                showCount();
            }
        });
        selectedLayout.addView(photoView);
        showCount();
    }

    private void showCount() {
        // The format string receives the count, the minimum and the maximum, in that order.
        countText.setText(getString(R.string.msg_selected_count, selectedImages.size(), minSelection, maxSelection));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_done:
                if (selectedImages.size() < minSelection) {
                    Toast.makeText(this, getString(R.string.msg_min_selection, minSelection), Toast.LENGTH_SHORT).show();
                } else {
                    // Passes the list itself, in the order the photos were tapped.
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", selectedImages));
                    finish();
                }
                break;
            case R.id.imageview_back:
                finish();
                break;
        }
    }
}
