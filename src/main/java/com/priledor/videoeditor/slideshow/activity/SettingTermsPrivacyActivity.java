/*
 * Shows the bundled terms-and-privacy HTML page from the app's assets in a WebView under a toolbar
 * with an up arrow. onCreate inflates the layout, keeps the context and calls initViews, which
 * picks the WebView cache mode from network state before loading the page. The back key steps back
 * through the WebView's history before closing, while the toolbar's home item closes at once.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.priledor.videoeditor.R;
import com.calretor.videoeditor.util.NetworkUtil;

@SuppressLint("JavascriptInterface")
public class SettingTermsPrivacyActivity extends BaseActivity {

    private Toolbar toolbar;

    private WebView webView;
    private Handler handler;

    private ProgressDialog progressDialog = null;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_terms_privacy_layout);
        this.context = this;
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_terms_privacy_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        handler = new Handler();
        webView = (WebView) findViewById(R.id.webview);

        // When connected, LOAD_NO_CACHE makes loads skip the WebView cache; offline,
        // LOAD_CACHE_ONLY serves only what the cache already holds.
        if (NetworkUtil.isNetworkConnected(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        webView.loadUrl("file:///android_asset/help/setting_terms_privacy.html");
    }

    @Override
    public void onBackPressed() {
        // Back first pops the WebView's own history, so pages reached through links inside the
        // page are undone one at a time before the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
