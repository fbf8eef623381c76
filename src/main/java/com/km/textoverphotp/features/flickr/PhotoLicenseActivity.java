/*
 * Displays the "license" extra in a single TextView; when the extra is missing, getStringExtra
 * returns null and the view shows no text.
 */
package com.km.textoverphotp.features.flickr;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.textoverphotp.R;

/**
 * Shows the licence of a web photo, given as the extra "license".
 */
public class PhotoLicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_license);
        TextView licenseView = findViewById(R.id.text_license);
        licenseView.setText(getIntent().getStringExtra("license"));
    }
}
