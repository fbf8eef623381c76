/*
 * Shows a privacy policy built from the privacy_html string resource, with a toolbar whose up
 * arrow acts as back. The back path, whether from the arrow or the device key, goes through
 * onBackPressed, which first shows an ad when AdHelper reports one ready.
 */
package com.km.textoverphotp;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.ads.core.AdHelper;

public class DexatiPrivacyPolicy extends AppCompatActivity {

    private TextView privacyText;

    static {
        // allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dexati_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);


        privacyText = (TextView) findViewById(R.id.txt_privacy);
        // The HTML markup in the string resource is converted to styled text for the TextView.
        Spanned result = Html.fromHtml(getString(R.string.privacy_html));
        privacyText.setText(result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only if ready, and the screen closes either way.
        if (AdHelper.isAdReady(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }
}
