/*
 * Loads the image of the intent's data, scaled to the screen, and gives it to the CropImageView
 * with the requested ratio. The view keeps the frame while the user drags it. Done takes the crop
 * from the view into the static CropResult, then ends the screen. If the image can't be loaded,
 * the screen ends at once with a message.
 */
package com.km.cropperlibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.textoverphotp.R;

/**
 * Crops the image of the intent's data Uri (a file), at the ratio "extra_cropper_ratio"
 * ("width:height") when given. Done leaves the crop in CropResult.croppedImage and returns
 * RESULT_OK.
 */
public class CropperLibMainActivity extends AppCompatActivity implements View.OnClickListener {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        // The colour and icon extras are optional; each falls back to the app's own resource when
        // it is absent.
        findViewById(R.id.layout_top_bar).setBackgroundColor(getIntent().getIntExtra("top bar background",
                getResources().getColor(R.color.colorPrimary)));
        ImageView backView = (ImageView) findViewById(R.id.imageview_back);
        backView.setImageResource(getIntent().getIntExtra("icon for back button", R.drawable.ic_back));
        backView.setOnClickListener(this);
        findViewById(R.id.textview_done).setOnClickListener(this);
        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scaled to the screen size, so a large photo does not have to be held at full resolution.
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, getIntent().getData().getPath(), metrics.widthPixels,
                metrics.heightPixels);
        // Finishing without setResult leaves the default RESULT_CANCELED, so the caller sees no
        // crop.
        if (bitmap == null) {
            Toast.makeText(this, R.string.msg_crop_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        float ratio = 0;
        String ratioText = getIntent().getStringExtra("extra_cropper_ratio");
        if (ratioText != null) {
            String[] sides = ratioText.split(":");
            // For example, "3:4" gives 0.75 and "16:9" about 1.78; with no extra the ratio stays
            // 0, a free shape.
            ratio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
        }
        cropImageView.setImage(bitmap, ratio);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_done:
                // Stored before setResult and finish, so the bitmap is already in place when the
                // caller handles RESULT_OK.
                CropResult.croppedImage = cropImageView.getCroppedImage();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.imageview_back:
                // Back ends the screen without a result, which leaves RESULT_CANCELED.
                finish();
                break;
        }
    }
}
