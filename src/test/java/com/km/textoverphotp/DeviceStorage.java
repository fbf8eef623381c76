/*
 * A single static helper, called before an activity is built, that sets both the external storage
 * root and the public directories to the absolute folder target/sdcard.
 */
package com.km.textoverphotp;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Robolectric keeps the public folders (DCIM, Pictures) apart from the external storage root that
 * the FileProvider's external-path maps; on a device they sit under it. This puts both on one
 * fixed root, so the FileProvider, which keeps its roots for the whole run, can serve saved files.
 */
public class DeviceStorage {

    public static void useOneRoot() {
        File sdcard = new File("target/sdcard").getAbsoluteFile();
        // mkdirs creates the folder on the first call and does nothing on later calls, so tests in
        // one run share it.
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
    }
}
