/*
 * Tests the meme template picker and its hand-off to the generator. waitFor and generatorIntent
 * are shared with other test classes: waitFor polls a condition while idling the main looper, and
 * generatorIntent rebuilds the intent MainActivity makes from the picker's result. The picker
 * either lists templates from the stub server's index, returns a template built from a gallery
 * photo at once, or shows a failure message when there is no network. Native graphics mode lets
 * the generator's bitmap be read pixel by pixel.
 */
package com.km.textoverphotp.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.example.stubserver.StubServer;
import com.km.memecreator.utils.Template;
import com.km.textoverphotp.R;
import com.km.textoverphotp.memegenerator.MemeGeneratorScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeCreatorActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /**
     * Polls at most 100 times with 100 ms sleeps, about 10 seconds, checking before each sleep; it
     * returns quietly on timeout, so the caller's next assertion is what fails. Idling the main
     * looper after each sleep delivers results posted by background work.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The intent with which MainActivity's result 229 opens the generator. */
    public static Intent generatorIntent(Intent result) {
        // Copies only the template and the base URL; the template is read as Serializable and put
        // back the same way.
        return new Intent(RuntimeEnvironment.getApplication(), MemeGeneratorScreen.class)
                .putExtra("template", (Template) result.getSerializableExtra("template"))
                .putExtra("baseUrl", result.getStringExtra("baseUrl"));
    }

    @Test
    public void aTemplatePickedFromTheServerIndexOpensInTheGenerator() throws Exception {
        // As MainActivity opens it, with no extras
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MemeCreatorActivity.class);
        Activity picker = Robolectric.buildActivity(MemeCreatorActivity.class, start).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gridview_templates);
        waitFor(() -> grid.getAdapter() != null);
        // The stub index holds three templates.
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds the cell for position 1 so its name can be read without a layout pass.
        TextView name = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.textview_template_name);
        assertEquals("Orange panel", name.getText().toString());
        grid.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Server templates come back with the folder they were listed in as baseUrl.
        assertEquals("https://cdn3.appmaker.example/MemeTemplates/", result.getStringExtra("baseUrl"));
        final StickerViewMeme meme = Robolectric.buildActivity(MemeGeneratorScreen.class, generatorIntent(result))
                .setup().get().findViewById(R.id.meme_editor);
        // The orange template, taller than wide, is loaded from the server into the middle of the view.
        waitFor(() -> meme.getFinalBitmap().getPixel(meme.getWidth() / 2, meme.getHeight() / 2) != 0);
        // The centre pixel is read again after the wait, because waitFor itself never fails.
        int pixel = meme.getFinalBitmap().getPixel(meme.getWidth() / 2, meme.getHeight() / 2);
        // The thresholds accept an orange with some colour drift: strong red, medium green, little
        // blue.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) > 100 && Color.blue(pixel) < 50);
    }

    @Test
    public void makesTheTemplateFromThePhotoPickedInTheGallery() {
        // As MainActivity opens it after the gallery's result 401
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MemeCreatorActivity.class)
                .putExtra("imageUrl", "/sdcard/DCIM/Camera/cat.jpg");
        Activity picker = Robolectric.buildActivity(MemeCreatorActivity.class, start).setup().get();
        // With an imageUrl extra the picker sets its result during setup, without listing
        // templates.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // A local photo comes back with an empty baseUrl and the photo's path as the template
        // image.
        assertEquals("", result.getStringExtra("baseUrl"));
        assertEquals("/sdcard/DCIM/Camera/cat.jpg", ((Template) result.getSerializableExtra("template")).getTemplateImagePath());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void saysSoAndReturnsNothingWithoutANetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Removing the active network makes the picker fail to list templates.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity picker = Robolectric.buildActivity(MemeCreatorActivity.class,
                new Intent(context, MemeCreatorActivity.class)).setup().get();
        final TextView message = (TextView) picker.findViewById(R.id.textview_msg);
        // Waits until the message view has any text, then checks it is the templates-failed
        // string.
        waitFor(() -> message.length() > 0);
        assertEquals(context.getString(R.string.meme_msg_templates_failed), message.getText().toString());
        // No result intent is set, so the caller gets nothing back.
        assertNull(shadowOf(picker).getResultIntent());
    }
}
