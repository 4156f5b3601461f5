/*
 * Tests the launch screen. It asks for storage permissions; once they are granted it waits five
 * seconds, opens MainActivity and finishes. A refusal shows a toast and finishes. Pausing before
 * the timer fires finishes without opening the home screen. An ACTION_PICK launch sets the static
 * pickMode and closes at once. tearDown clears pickMode, because a static value would otherwise
 * carry into later tests.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.priledor.videoeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // pickMode is static, so it would stay set for every later test in the same class loader.
        SplashActivity.pickMode = false;
    }

    /** The splash as the launcher starts it. */
    private SplashActivity launch(Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so the permission
        // request and the timer happen inside this call.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The permissions the splash asked for (the system's request screen it opened is taken off). */
    private static String[] asked(SplashActivity splash) {
        // Taking the system's request screen off the started-activity queue lets later checks of
        // the next started activity see only what the splash itself opens.
        shadowOf(splash).getNextStartedActivity();
        // The array keeps the order of the request, and the first test expects the write
        // permission first.
        return shadowOf(splash).getLastRequestedPermission().requestedPermissions;
    }

    private void grantStorage() {
        // Granting these on the application shadow makes permission checks for them return
        // granted, so a splash built afterwards does not ask again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void firstLaunchAsksForStorageAndOpensTheHomeScreenFiveSecondsAfterTheUserAllows() throws Exception {
        SplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String[] asked = asked(splash);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Android asks the user only for what the manifest declares; the store and downloads need the network
        List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(Arrays.asList(asked)));
        assertTrue(declared.contains(Manifest.permission.INTERNET));

        grantStorage();
        // Request code 1 with both permissions granted, matching the two names that were asked.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        // Nothing has started after 4900 ms and MainActivity has started after 5000 ms, so the
        // timer fires in that last 100 ms window.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        // peekNextStartedActivity leaves the queue as it is, so the getNextStartedActivity call
        // below still finds the intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusalOrLeavingBeforeTheTimerClosesTheSplashWithoutTheHomeScreen() {
        SplashActivity refused = launch(new Intent());
        // Refusing only the write permission is enough for the toast and for closing.
        refused.onRequestPermissionsResult(1, asked(refused),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast(app.getString(R.string.user_refuse_permission_write_storage_tip)));
        assertTrue(refused.isFinishing());

        grantStorage();
        // Storage is already granted, so this splash goes straight to its timer. Pausing it before
        // 5 s means that after 6 s it has finished and started nothing.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().pause().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(left.isFinishing());
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void aPickLaunchSetsPickModeAndClosesAtOnceAfterTheFirstSplashButNotALaterLaunch() {
        grantStorage();
        SplashActivity first = launch(new Intent());
        // This launch comes while the first splash's timer is still pending.
        SplashActivity pick = launch(new Intent(Intent.ACTION_PICK));
        assertTrue(SplashActivity.pickMode);
        assertTrue(pick.isFinishing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // only the first splash goes on to the home screen
        assertEquals(MainActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(pick).getNextStartedActivity());

        // a later launch from the home screen, in the same process, opens the home screen again
        SplashActivity later = launch(new Intent());
        assertFalse(later.isFinishing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
