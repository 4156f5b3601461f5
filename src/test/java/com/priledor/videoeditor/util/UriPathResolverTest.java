/*
 * Checks that UriPathResolver.isPathBlocked refuses paths in the app's private data directory,
 * even when spelled through .., and lets a shared-storage path pass.
 */
package com.priledor.videoeditor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UriPathResolverTest {

    @Test
    public void pathsIntoTheAppsPrivateDataAreBlockedEvenThroughDotDot() {
        Context context = RuntimeEnvironment.getApplication();
        String dataDir = context.getApplicationInfo().dataDir;

        assertTrue(UriPathResolver.isPathBlocked(context, dataDir + "/shared_prefs/x.xml", false));
        // Climbs out with .. and back in by the data directory's own name, so it names the same
        // folder as dataDir.
        assertTrue(UriPathResolver.isPathBlocked(context, dataDir + "/../" + new File(dataDir).getName() + "/databases/a.db", false));
        assertFalse(UriPathResolver.isPathBlocked(context, "/sdcard/DCIM/clip.mp4", false));
    }
}
