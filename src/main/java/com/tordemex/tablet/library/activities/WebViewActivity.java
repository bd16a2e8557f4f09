/*
 * Loads a single address into an in-app WebView under the app toolbar. The up arrow finishes the
 * activity instead of going back through the page's history.
 */
package com.tordemex.tablet.library.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordemex.pauliuniversal.R;

/**
 * Shows the page given as "EXTRA_INITIAl_URL" in a WebView, titled by "EXTRA_TITLE". Links and
 * redirects stay inside the view.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen even after the user has followed links inside the page.
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(null);

        setTitle(getIntent().getStringExtra("EXTRA_TITLE"));

        WebView webView = findViewById(R.id.webview);
        // Set before loadUrl, so the first redirect of the initial page already stays inside the
        // view. JavaScript keeps the WebView default of off here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("EXTRA_INITIAl_URL"));
    }
}
