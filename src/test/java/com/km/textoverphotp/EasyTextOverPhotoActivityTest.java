/*
 * Robolectric tests of EasyTextOverPhotoActivity, the editor that loads a picture from the "url"
 * extra and places text images from AddTextActivity as TextSticker items on EasyTextOverPhotoView.
 * Before each test, setUp joins the storage roots, creates DCIM/Camera and starts the stub server.
 * The helper open waits for the picture, addText drives a whole AddTextActivity round trip by
 * hand, and touch and tap send raw events. The tests cover moving, saving and deleting a sticker,
 * a web background with its licence, and an outside GET_CONTENT caller that receives a
 * FileProvider uri.
 */
package com.km.textoverphotp;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.photo;
import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.stubserver.StubServer;
import com.km.alphabetpip.ShareActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.textoverphotp.features.flickr.PhotoLicenseActivity;
import com.km.textoverphotp.utility.TextSticker;
import com.km.textoverphotp.view.EasyTextOverPhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasyTextOverPhotoActivityTest {

    @Before
    public void setUp() throws Exception {
        DeviceStorage.useOneRoot();
        // The saved picture is expected in DCIM/Camera, so that folder must exist before any save.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // Started before each test, since one test loads its background from a web address.
        StubServer.start();
    }

    /** Opens the editor with the intent a caller sends and waits for the picture to load. */
    private static EasyTextOverPhotoActivity open(Intent intent) throws Exception {
        final EasyTextOverPhotoActivity editor = Robolectric.buildActivity(EasyTextOverPhotoActivity.class, intent).setup().get();
        final EasyTextOverPhotoView view = editor.findViewById(R.id.sticker);
        // A finishing editor also ends the wait, so a picture that fails to load lets the caller's
        // asserts report it instead of waiting for a bitmap.
        waitFor(() -> view.getBitmap() != null || editor.isFinishing());
        return editor;
    }

    /** Types the text in AddTextActivity, in its second style and colour; returns the text image's size. */
    private static BitmapFactory.Options addText(EasyTextOverPhotoActivity editor, String text) {
        editor.findViewById(R.id.imageview_add_text).performClick();
        // AddTextActivity is built from the very intent the editor started, so it sees exactly
        // what the editor sent.
        Intent request = shadowOf(editor).getNextStartedActivity();
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, request).setup().visible().get();
        ((EditText) addText.findViewById(R.id.edittext_content)).setText(text);
        // The effect toggle and a colour entry are set before done, so the returned text image
        // carries that style.
        addText.onEffectToggle(null);
        ((LinearLayout) addText.findViewById(R.id.linearLayout_color)).getChildAt(2).performClick();
        addText.onClickDone(null);
        Intent result = shadowOf(addText).getResultIntent();
        // Passes AddTextActivity's result code and intent to the editor's onActivityResult, as the
        // system would on return.
        shadowOf(editor).receiveResult(request, shadowOf(addText).getResultCode(), result);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile allocates no pixels; it only fills outWidth and
        // outHeight, which the delete tap uses.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getStringExtra("textimgurl"), size);
        return size;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void textIsAddedMovedSavedSharedAndDeleted() throws Exception {
        File photo = photo(Environment.DIRECTORY_DCIM, "photo.jpg", Color.BLUE);
        // As ImageSelectionActivity opens a photo
        EasyTextOverPhotoActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), EasyTextOverPhotoActivity.class)
                .putExtra("url", photo.getPath()).putExtra("iscut", false).putExtra("iscollage", false).putExtra("title", "Text Over Photo"));
        EasyTextOverPhotoView view = editor.findViewById(R.id.sticker);
        // A local photo carries no licence extra, so the licence icon is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.imgShowLicence).getVisibility());
        editor.findViewById(R.id.button_save).performClick();
        // Saving before any text is added is refused with msg_pls_add_sticker.
        assertEquals(editor.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());

        BitmapFactory.Options size = addText(editor, "Hello");
        TextSticker sticker = (TextSticker) view.getImages().get(0);
        // The centre is read before the drag; a drag by (30, 40) must shift the centre by exactly
        // that, within 0.01.
        float x = sticker.getCenterX(), y = sticker.getCenterY();
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 30, y + 40);
        touch(view, MotionEvent.ACTION_UP, x + 30, y + 40);
        assertEquals(x + 30, sticker.getCenterX(), 0.01);
        assertEquals(y + 40, sticker.getCenterY(), 0.01);

        editor.findViewById(R.id.button_save).performClick();
        // Saving finishes later, so the test waits until a next activity is queued; peek leaves
        // the intent for the get on the following line.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("savedImagePath"));
        // The parent folder shows that the image went to the DCIM/Camera folder made in setUp.
        assertEquals("Camera", saved.getParentFile().getName());
        assertTrue(saved.length() > 0);

        // Selects the sticker first, so the following corner tap lands on a selected sticker.
        tap(view, sticker.getCenterX(), sticker.getCenterY());
        assertTrue(sticker.isSelected());
        // The delete icon sits on the top right corner.
        tap(view, sticker.getCenterX() + size.outWidth / 2f, sticker.getCenterY() - size.outHeight / 2f);
        // Clicking the first entry of the dialog's list confirms the delete, after which the view
        // must hold no items.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertFalse(view.hasItems());
    }

    @Test
    public void aWebBackgroundOpensWithItsLicence() throws Exception {
        // As ImageSelectionActivity opens a picked background
        EasyTextOverPhotoActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), EasyTextOverPhotoActivity.class)
                .putExtra("url", "https://cdn3.appmaker.example/Backgrounds/meadow.png").putExtra("licence", "Meadow, CC BY 2.0")
                .putExtra("isFPQuotes", false).putExtra("isEmojiQuotes", false).putExtra("title", "Text on Background"));
        // A remote picture must load without the editor giving up, and the "licence" extra makes
        // the licence icon visible.
        assertFalse(editor.isFinishing());
        View licence = editor.findViewById(R.id.imgShowLicence);
        assertEquals(View.VISIBLE, licence.getVisibility());
        licence.performClick();
        Intent shown = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), shown.getComponent().getClassName());
        // The licence text is passed on under the key "license", spelled differently from the
        // incoming "licence" extra.
        assertEquals("Meadow, CC BY 2.0", shown.getStringExtra("license"));
    }

    @Test
    public void anotherAppGetsTheUriOfTheSavedImage() throws Exception {
        File photo = photo(Environment.DIRECTORY_DCIM, "other.jpg", Color.GREEN);
        Intent call = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        LauncherActivityForOtherApp launcher = Robolectric.buildActivity(LauncherActivityForOtherApp.class, call).setup().get();
        // A GET_CONTENT request for an image first sends the user to GalleryTabActivity to pick a
        // photo.
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GalleryTabActivity.class.getName(), pick.getComponent().getClassName());
        // The gallery answers with the chosen file under "path", after which the launcher starts
        // the editor with the next intent.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));

        Intent edit = shadowOf(launcher).getNextStartedActivity();
        final EasyTextOverPhotoActivity editor = open(edit);
        addText(editor, "For you");
        editor.findViewById(R.id.button_save).performClick();
        // In this flow, save finishes the editor with a result instead of starting ShareActivity.
        waitFor(editor::isFinishing);
        shadowOf(launcher).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        assertTrue(launcher.isFinishing());
        Uri uri = shadowOf(launcher).getResultIntent().getData();
        // The uri comes from the app's FileProvider authority; reading one byte shows the provider
        // can open the saved file, which relies on the single storage root set in setUp.
        assertEquals("com.km.textoverphotp.fileProvider", uri.getAuthority());
        InputStream in = launcher.getContentResolver().openInputStream(uri);
        assertTrue(in.read() >= 0);
        in.close();
    }
}
