/*
 * Two paths lead to the same result. With an "imageUrl" extra the activity skips its UI and
 * returns a template made from that file at once; otherwise it sets up the toolbar and starts
 * LoadTemplatesTask. The task shows a loading dialog, fetches and parses the index in the
 * background, then on the UI thread builds a Template list and a grid over it. A tap ends the
 * activity through returnTemplate, the single place that sets the result.
 */
package com.km.textoverphotp.memecreator;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.memecreator.utils.Template;
import com.km.textoverphotp.R;
import com.km.textoverphotp.features.network.ServiceHandler;
import com.km.textoverphotp.features.util.LoadingDialog;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks the template of a meme: one of the templates of the server's meme index, shown with an
 * image and a name each, or, when opened with "imageUrl", the user's photo at that path. Returns
 * RESULT_OK with "template" (a Template) and "baseUrl", the prefix of the template's image path.
 */
public class MemeCreatorActivity extends AppCompatActivity {

    private static final String INDEX_URL = "https://cdn3.appmaker.example/MemeTemplates/index.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        if (imageUrl != null) {
            // The file name becomes the template's name and the path its image path; baseUrl is
            // empty so that the caller's baseUrl + path gives the path unchanged. Returning before
            // setContentView means no layout is ever shown.
            returnTemplate(new Template(new File(imageUrl).getName(), imageUrl), "");
            return;
        }
        setContentView(R.layout.activity_meme_creator);
        setSupportActionBar((Toolbar) findViewById(R.id.actionbar));
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        new LoadTemplatesTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnTemplate(Template template, String baseUrl) {
        // Passing Template as an extra compiles only because it is Serializable or Parcelable.
        setResult(RESULT_OK, new Intent().putExtra("template", template).putExtra("baseUrl", baseUrl));
        finish();
    }

    /**
     * Fetches the meme index ("base" and "templates", each with "image" and "name") and lists its
     * templates; a tapped one is returned.
     */
    private class LoadTemplatesTask extends AsyncTask<Void, Void, JSONObject> {

        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            // Created on the UI thread; LoadingDialog shows itself, and onPostExecute dismisses
            // it.
            loadingDialog = new LoadingDialog(MemeCreatorActivity.this);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // Without a network no request is made and null is returned at once, which leads
                // to the failure message.
                if (NetworkChecker.isConnected(MemeCreatorActivity.this)) {
                    // The response must be a JSON object; anything else throws and ends as null.
                    return new JSONObject(new ServiceHandler().makeServiceCall(INDEX_URL, 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject index) {
            // Dismissed first, so the dialog goes away on every outcome, failure included.
            loadingDialog.dismiss();
            // A failed fetch (null) and an index without a "templates" array end in the same
            // message.
            JSONArray entries = index == null ? null : index.optJSONArray("templates");
            if (entries == null) {
                ((TextView) findViewById(R.id.textview_msg)).setText(R.string.meme_msg_templates_failed);
                return;
            }
            // optString gives "" when "base" is missing, so the image paths are then used as they
            // are.
            final String base = index.optString("base");
            final ArrayList<Template> templates = new ArrayList<Template>();
            for (int i = 0; i < entries.length(); i++) {
                // Each entry's "name" and "image" become the Template's name and image path; a
                // missing key gives an empty string.
                templates.add(new Template(entries.optJSONObject(i).optString("name"), entries.optJSONObject(i).optString("image")));
            }
            GridView grid = (GridView) findViewById(R.id.gridview_templates);
            grid.setAdapter(new ArrayAdapter<Template>(MemeCreatorActivity.this, R.layout.item_meme_template, templates) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.item_meme_template, parent, false);
                    }
                    // The image URL is base + image path: base "t/" and image "cat.jpg" load
                    // "t/cat.jpg".
                    ImageLoader.getInstance().displayImage(base + getItem(position).getTemplateImagePath(),
                            (ImageView) convertView.findViewById(R.id.imageview_template));
                    ((TextView) convertView.findViewById(R.id.textview_template_name)).setText(getItem(position).getName());
                    return convertView;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The same base goes back with the template, so the caller can rebuild the
                    // full image URL as baseUrl + image path.
                    returnTemplate(templates.get(position), base);
                }
            });
        }
    }
}
