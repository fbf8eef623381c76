/*
 * Shows a meme template image with top and bottom caption text and lets the user save the result
 * and pass it to a share screen. onCreate reads the template and base URL from the launching
 * intent, and initViews wires the views; once the editor has been laid out, loadTemplate builds
 * the image path and loadImage hands it either to ImageLoader or to LoadBitmapTask. Both loaders
 * show the shared progress dialog while working and dismiss it when done, and a failed load closes
 * the screen. Each edit in either text box pushes both captions to the editor, and the save action
 * writes the editor's final bitmap to a file before opening the share screen.
 */
package com.km.textoverphotp.memegenerator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.alphabetpip.ShareActivity;
import com.km.memecreator.utils.Template;
import com.km.textoverphotp.R;
import com.km.textoverphotp.memecreator.StickerViewMeme;
import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.textoverphotp.utility.ImageSaveTask;

import java.io.File;

/**
 * Meme Generator screen displays a preview of Meme with top and bottom
 * captions, edit boxes to edit the texts and a save action that opens
 * the share screen.
 */
public class MemeGeneratorScreen extends AppCompatActivity {
	/**
	 * Draws the template image with both captions and renders the combined bitmap that shareMeme
	 * saves.
	 */
	private StickerViewMeme memeEditor;
	private EditText topTextEdit, bottomTextEdit;
	private String baseUrl;
	private Template template;
	private ProgressDialog progressDialog;
	private LoadBitmapTask imageLoadTask;

	/**
	 * Hold the latest text of both edit boxes; each watcher refreshes both before updating the
	 * editor.
	 */
	private String topText;
	private String bottomText;

	static {
		// Enables AppCompat support for vector drawables referenced from resources; it sits in a
		// static block so it is set before any instance inflates its layout.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meme_generator_screen);
		// Both extras are read before initViews, so they are already set when the layout callback
		// later calls loadTemplate.
		template = (Template) getIntent().getSerializableExtra("template");
		baseUrl = getIntent().getStringExtra("baseUrl");
		initViews();
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		memeEditor = (StickerViewMeme) findViewById(R.id.meme_editor);
		topTextEdit = (EditText) findViewById(R.id.edittext_top_text);
		bottomTextEdit = (EditText) findViewById(R.id.edittext_bottom_text);
		// Loading waits for the first layout pass so the editor has its final size before the
		// image is set; the listener removes itself at once so later layout passes do not reload
		// the template.
		memeEditor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				memeEditor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				loadTemplate();
			}
		});
		topTextEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both texts are read again here, not just the changed one, so the editor always
				// receives the current pair whichever box changed.
				topText = topTextEdit.getText().toString();
				bottomText = bottomTextEdit.getText().toString();
				memeEditor.setMemeText(topText, bottomText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bottomTextEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same update as the top box's watcher, so an edit in either box leaves the editor
				// in the same state.
				topText = topTextEdit.getText().toString();
				bottomText = bottomTextEdit.getText().toString();
				memeEditor.setMemeText(topText, bottomText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The dialog is built after the layout listener is registered; that callback runs on a
		// later layout pass, so the dialog exists by the time either loader shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading_image));
	}

	private void loadTemplate() {
		topTextEdit.setHint(R.string.hint_meme_top_text);
		bottomTextEdit.setHint(R.string.hint_meme_bottom_text);
		// The resulting path decides the loader in loadImage: a remote path goes through ImageLoader,
		// anything else is decoded locally.
		loadImage(baseUrl + template.getTemplateImagePath());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items still fall through to the superclass, whose result is returned.
		switch (item.getItemId()) {
			case R.id.action_save:
				shareMeme();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareMeme() {
		// Saving runs through ImageSaveTask; the share screen opens only from its onSaved callback
		// and receives the saved file's absolute path under the savedImagePath extra.
		new ImageSaveTask(MemeGeneratorScreen.this, memeEditor.getFinalBitmap(), true, new ImageSaveTask.SaveCallback() {
			@Override
			public void onSaved(File imageSavePath) {
				Intent shareIntent = new Intent(MemeGeneratorScreen.this, ShareActivity.class);
				shareIntent.putExtra("savedImagePath", imageSavePath.getAbsolutePath());
				startActivity(shareIntent);

			}
		}).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_meme_creator, menu);
		// The shared menu resource also holds a licence item, which this screen hides.
		menu.findItem(R.id.imgShowLicence).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	private void loadImage(String path) {
		// Any path containing "http" anywhere, which includes "https", goes to ImageLoader. Every
		// other path is decoded by LoadBitmapTask.
		if (path.contains("http")) {
			ImageLoader.getInstance().loadImage(path, new ImageLoadListener());
		} else {
			imageLoadTask = new LoadBitmapTask();
			imageLoadTask.execute(path);

		}
	}

	@Override
	public void onBackPressed() {
		// Cancelling a still-pending local decode makes AsyncTask skip onPostExecute, so
		// showBitmap does not touch the editor or call finish after the user has left.
		if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
			imageLoadTask.cancel(true);
		}
		super.onBackPressed();
	}

	private class LoadBitmapTask extends AsyncTask<String, Bitmap, Bitmap> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeImage(params);
		}

		protected Bitmap decodeImage(String... params) {
			// The decode is bounded by the display's pixel width and height, for example 1080 by
			// 1920 on such a screen; params holds the single path passed by loadImage.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			return BitmapLoader.loadBitmap(getBaseContext(), dm.widthPixels, dm.heightPixels, true, null, params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		protected void showBitmap(Bitmap bitmap) {
			// A null bitmap means the decode failed, and the screen closes rather than showing an
			// empty editor; the dialog is dismissed in both cases.
			if (bitmap != null)
				memeEditor.setMemeImage(bitmap, false);
			else
				finish();
			progressDialog.dismiss();
			super.onPostExecute(bitmap);
		}

	}

	private class ImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

		/**
		 * This overload only shows the spinner. The Bitmap overload below sets the image, and onLoadingCancelled
		 * only dismisses the spinner.
		 */
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressDialog.show();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			Log.e("rkt", failReason.getCause().getStackTrace().toString());
			progressDialog.dismiss();
			// A failed remote load closes the screen, the same outcome as a null local decode.
			finish();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

			progressDialog.dismiss();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			memeEditor.setMemeImage(loadedImage, false);
			progressDialog.dismiss();
		}
	}
}
