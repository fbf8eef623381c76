/*
 * A one-shot chooser: onCreate only inflates the layout, and the first tap on any option button
 * ends the activity with its choice; leaving with back sets no result, so the caller gets
 * RESULT_CANCELED.
 */
package com.km.inapppurchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.textoverphotp.R;

/**
 * Offers the app's products and "restore". The choice goes back with RESULT_OK under
 * "purcaseType": the SKU (each button's tag), or "restore_click"; the caller buys or restores.
 */
public class InAppPurchaseOptionScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase_option);
    }

    /** android:onClick of the option buttons. */
    public void onClickOption(View view) {
        Intent result = new Intent();
        // The tag must be a String or null: a non-string tag throws ClassCastException here, and a
        // button without a tag sends a null extra.
        result.putExtra("purcaseType", (String) view.getTag());
        setResult(RESULT_OK, result);
        finish();
    }
}
