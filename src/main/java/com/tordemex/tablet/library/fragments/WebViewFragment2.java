/*
 * Shows one web page in a WebView. The URL is passed through newInstance arguments, read in
 * onCreate and loaded in onCreateView.
 */
package com.tordemex.tablet.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;

public class WebViewFragment2 extends Fragment {

	private String url;

	public static WebViewFragment2 newInstance(String url){
		WebViewFragment2 fragment = new WebViewFragment2();
		
		Bundle data = new Bundle();
		data.putString("url", url);
		fragment.setArguments(data);
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null){
			// Without arguments, url stays null and is still handed to loadUrl.
			url = getArguments().getString("url");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_layout, container, false);

		WebView webView = (WebView) view.findViewById(R.id.webview);
		// Forces full width whatever the layout XML sets.
		webView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		webView.loadUrl(url);
		// The single-column layout algorithm is set right after loadUrl is called.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		return view;
	}
}
