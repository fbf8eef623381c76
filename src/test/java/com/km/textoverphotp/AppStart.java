/*
 * Follows the app's chain of start-up screens. It resolves the launcher activity through the
 * package manager. Then, at most five times, it builds the current screen from the intent that
 * started it, lets the main looper run six seconds of posted work and saves the window as a PNG.
 * It then moves on to whatever activity that screen started. The walk stops early when a screen
 * starts nothing or sends an intent without a component.
 */
package com.km.textoverphotp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches the manifest's launcher activity with the app's Application
 * class and the stub server, lets it go on as a user's launch does, resolving each start as a device does, and saves each screen it shows under target/screens.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // With checkActivities on, a start whose intent matches no manifest activity fails here
        // instead of being silently recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        String name = info.activityInfo.name;
        // asSubclass throws if the resolved class is not an Activity.
        Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Makes the launch intent explicit, so the first screen gets the same intent a launcher
        // would send.
        launch.setClassName(info.activityInfo.packageName, name);
        for (int n = 1; screen != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            // Files are named n-SimpleName.png, so the number keeps screens in start order in a
            // directory listing.
            save(activity, new File(dir, n + "-" + screen.getSimpleName() + ".png"));
            launch = shadowOf(activity).getNextStartedActivity();
            // Cleared first, so the loop ends unless the next intent names a component; an
            // implicit intent stops the walk.
            screen = null;
            if (launch != null && launch.getComponent() != null) {
                screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Requires a laid-out window of non-zero size, which visible() and the w360dp-h640dp
        // qualifier provide.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }
}
