package com.tordemex.tablet.library.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordemex.pauliuniversal.R;

/**
 * Shows the Wikipedia search for the "wikiSearchString" extra, in the app's language.
 */
public class WikipediaActivity extends AppCompatActivity {

    // Sets the app bar with the return button on top, so that the user can return to upper level
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_wikipedia);

        // e.g. https://de.wikipedia.org/w/index.php?search=Salz
        Uri url = new Uri.Builder()
                .scheme("https")
                .authority(getString(R.string.lang_string) + ".wikipedia.org")
                .path("w/index.php")
                .appendQueryParameter("search", getIntent().getStringExtra("wikiSearchString"))
                .build();

        WebView webView = findViewById(R.id.webview);
        // Links stay in this WebView instead of opening the browser
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url.toString());
    }
}
