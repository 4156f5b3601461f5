/*
 * Starts the terms-and-privacy settings screen under Robolectric and checks three things. The web
 * view loads the page bundled in the app's assets, and its cache mode is set to skip the cache.
 * The asset that the URL names can be opened and contains the word "Privacy".
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.priledor.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingTermsPrivacyActivityTest {

    @Test
    public void theBundledPageIsShownFreshWhenOnline() throws Exception {
        SettingTermsPrivacyActivity activity = Robolectric.buildActivity(SettingTermsPrivacyActivity.class)
                .setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webview);
        // Robolectric's web view renders nothing, so its shadow keeps the last URL passed to
        // loadUrl, and that is what gets checked.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/help/setting_terms_privacy.html", url);
        // With LOAD_NO_CACHE the page is read anew each time instead of coming from the web view's
        // cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, page.getSettings().getCacheMode());
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The "\\A" delimiter matches only at the start of input, so the Scanner returns the
            // whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Privacy"));
        }
    }
}
