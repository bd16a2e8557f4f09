/*
 * Loads the URL passed to newInstance into a WebView, carrying it in the fragment arguments so it
 * is still available when the fragment is recreated.
 */
package com.tordemex.tablet.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;

public class WebViewFragment extends Fragment {
    private String url;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, url stays null.
            url = args.getString("url", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.webview_layout, null);
        WebView webview = (WebView) fragmentView.findViewById(R.id.webview);
        // The URL is loaded each time the view is created, so a recreated view starts again from
        // the top of the page.
        webview.loadUrl(url);
        return fragmentView;
    }
}
