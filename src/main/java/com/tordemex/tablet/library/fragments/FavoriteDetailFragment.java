/*
 * Shows one recipe as HTML. onCreate loads the recipe named by the ID argument, and onCreateView
 * fills a template asset with it and renders it in a WebView. The font size is fixed at 18.
 */
package com.tordemex.tablet.library.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.Recipe;

import java.io.IOException;
import java.io.InputStream;

public class FavoriteDetailFragment extends Fragment {
    private int fontSize;
    private WebView webView;
    private Recipe favorite;

    /**
     * Needs both favorite and webView to be set, so it is called only from onCreateView. If the
     * template asset can't be read, loadAsset returns an empty string.
     */
    private void renderRecipe() {
        String template = loadAsset("recipe_template.html");
        String htmlString = favorite.buildHtml(template, 1.0f, fontSize);
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        webView.setBackgroundColor(Color.WHITE);
    }

    public static FavoriteDetailFragment newInstance(int id) {
        FavoriteDetailFragment fragment = new FavoriteDetailFragment();
        Bundle args = new Bundle();
        args.putInt("ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    private String loadAsset(String assetName) {
        try {
            InputStream is = getActivity().getAssets().open(assetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        favorite = RecipeRepository.getRecipe(Integer.valueOf(getArguments().getInt("ID")));
        fontSize = 18;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.favorite_detail, null);
        webView = (WebView)fragmentView.findViewById(R.id.favorite_detail_webview);
        renderRecipe();
        return fragmentView;
    }
}
