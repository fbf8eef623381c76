/*
 * Lets the user apply one colour effect at a time to an image given by path and writes the result
 * to a given path. onCreate creates the cache and output directories, reads the inputpath and
 * savepath extras, loads the image at half the screen size into EffectsView and builds a row of
 * effect buttons from the AppPaths icon and name arrays. Tapping a button runs EffectTask, which
 * applies the chosen effect off the main thread and puts the result into the view. For the done
 * button, onClick saves whatever the view holds as a JPEG and reports the outcome as the activity
 * result.
 */
package com.km.textoverphotp.mixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.km.textoverphotp.R;
import com.km.animatetextutil.bitmap.BitmapLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EffectsActivity extends Activity implements View.OnClickListener {
	// variables
	private EffectsView stickerView;
	/**
	 * Static, so it is shared by every instance; onCreate reassigns it and creates the folder if
	 * it does not exist.
	 */
	private static File cacheDir;
	private String inputPath, savePath;
	private Bitmap sourceBitmap;
	private RelativeLayout categoryLayout;
	private LinearLayout categoryContainer;

	private Point screenSize;
	/**
	 * Created in onCreate before any EffectTask can start, since tasks start only from clicks,
	 * which are handled after onCreate returns.
	 */
	ProgressDialog progressDialog = null;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_effects);
		cacheDir = new File(AppPaths.cacheDirPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File outputDirectory = new File(AppPaths.outputDirPath);
		if (!outputDirectory.exists()) {
			outputDirectory.mkdirs();
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			inputPath = extras.getString("inputpath");
			savePath = extras.getString("savepath");
			// With extras present but no inputpath there is nothing to edit, so the activity ends
			// as cancelled before touching any view.
			if (inputPath == null) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
		}
		stickerView = (EffectsView) findViewById(R.id.sticker);
		categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
		categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenSize = getScreenSize(display);

		// The image is requested at half the screen size in each dimension, for example 540 by 960
		// for a 1080 by 1920 screen; every effect later starts from this bitmap.
		sourceBitmap = BitmapLoader.loadScaledBitmap(getBaseContext(), inputPath, (screenSize.x / 2), (screenSize.y / 2));
		stickerView.setBitmap(sourceBitmap);
		stickerView.invalidate();
		Log.e("Sticker", "onCreate");
		populateCategories();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.please_wait));
		progressDialog.setMessage(getString(R.string.applying_effects));
		// An ad is shown on entry, and again on back, only when AdHelper reports one ready.
		if (com.ads.core.AdHelper.isAdReady(getApplication())) {
			com.ads.core.AdHelper.showAd();

		}

	}

	@Override
	public void onBackPressed() {
		if (com.ads.core.AdHelper.isAdReady(getApplication())) {
			com.ads.core.AdHelper.showAd();

		}

		super.onBackPressed();
	}

	/**
	 * Obtain the screen size and returns the object
	 *
	 * @param display
	 * @return: device screen of the display
	 */
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getScreenSize(Display display) {
		Point outSize = new Point();
		try {
			// try to get display screen size from new API
			display.getSize(outSize);
		} catch (NoSuchMethodError e) {
			// Reached only on platforms without Display.getSize, where the older width and height
			// getters are used instead.
			outSize.x = display.getWidth();
			outSize.y = display.getHeight();
		}
		return outSize;
	}

	private void populateCategories() {
		categoryLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		for (int idx = 0; idx < AppPaths.effectIcons.length; idx++) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_effect_item, null);
			// Each button's id is 1000 plus its index, so the click handler recovers the index by
			// subtracting 1000; for example the third button gets 1002 and reads effectIcons[2].
			layout.setId(1000 + idx);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Effects are chosen by icon resource rather than by position, mapping to the
					// codes 1 to 5 that applyEffect understands; an icon with no case only shows a
					// toast.
					switch (AppPaths.effectIcons[v.getId() - 1000]) {
						case R.drawable.selector_effect_sepia:
							new EffectTask().execute(1);
							break;
						case R.drawable.selector_effect_blackwhite:
							new EffectTask().execute(2);
							break;
						case R.drawable.selector_effect_blue:
							new EffectTask().execute(3);
							break;
						case R.drawable.selector_effect_green:
							new EffectTask().execute(4);
							break;
						case R.drawable.selector_effect_red:
							new EffectTask().execute(5);
							break;
						default:
							Toast.makeText(getBaseContext(), R.string.effect_not, Toast.LENGTH_SHORT).show();
							break;
					}
				}
			});
			TextView txtViewCategoryName = (TextView) layout.findViewById(R.id.textView_cat_name);
			ImageView imgViewCategoryIcon = (ImageView) layout.findViewById(R.id.imageViewCategoryIcon);
			txtViewCategoryName.setText(AppPaths.effectNames[idx]);
			imgViewCategoryIcon.setImageResource(AppPaths.effectIcons[idx]);

			categoryContainer.addView(layout);
		}
	}

	private boolean saveBitmap(Bitmap bmp) {
		boolean saved = false;
		// Uri.fromFile builds a file URI from savePath, and the content resolver opens it for
		// writing.
		Uri outUri = Uri.fromFile(new File(savePath));
		if (outUri != null) {

			OutputStream out = null;
			try {
				out = getContentResolver().openOutputStream(outUri);
				if (out != null) {
					// JPEG at quality 100; saved is true only if compress reports success, and
					// stays false if no stream was opened or an IOException occurred.
					saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}

			} catch (IOException e) {
				Log.e("KM", "Cannot open file: " + outUri, e);
			} finally {
				try {
					out.close();
				} catch (Exception e) {

				}
			}
		}
		return saved;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageButtonActivityEffectsDone) {
			// The result is RESULT_OK only when the bitmap was written; either way the activity
			// finishes.
			setResult(saveBitmap(stickerView.getBitmap()) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			finish();
		}
	}

	class EffectTask extends AsyncTask<Integer, Bitmap, Bitmap> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(Integer... effIdx) {
			return applyEffect(effIdx);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			displayResult(result);
		}

		protected Bitmap applyEffect(Integer... effIdx) {
			Bitmap bitmap = null;
			int effect = effIdx[0];
			// Code 0 means no effect; returning null makes displayResult keep the current image.
			if (effect == 0) {
				return null;// none
			}
			if (sourceBitmap == null) {
				return null;
			}
			// Every effect starts from the original sourceBitmap, not from what the view shows, so
			// choosing red after sepia gives plain red rather than both.
			bitmap = sourceBitmap;

			switch (effect) {
				case 1:// sepia
					try {
						bitmap = ImageEffects.applySepia(sourceBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
					break;
				case 2:// black and white
					try {
						bitmap = ImageEffects.applyBlackWhite(sourceBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}

					break;
				case 3:// blue
					try {
						bitmap = ImageEffects.applyBlue(sourceBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
					break;
				case 4:// green
					try {
						bitmap = ImageEffects.applyGreen(sourceBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
					break;
				case 5:// red
					try {
						bitmap = ImageEffects.applyRed(sourceBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
					break;
			}
			// A code outside 1 to 5 matches no case and returns sourceBitmap unchanged.
			return bitmap;
		}

		protected void displayResult(Bitmap bitmap) {
			// The dialog is dismissed on every outcome; the view changes only for a non-null
			// result.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (bitmap != null) {
				stickerView.setBitmap(bitmap);
				stickerView.invalidate();
			}
		}
	}
}
