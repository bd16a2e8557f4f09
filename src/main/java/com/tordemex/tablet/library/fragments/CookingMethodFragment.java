/*
 * Shows one cooking method as a page in a WebView. It looks up the method row for the parent and
 * child ids given to newInstance and loads the matching language-specific HTML asset. It points
 * the asset's image placeholder at the bundled JPEG, then renders the result. The ids travel in
 * the fragment arguments and are read back in onCreate before onCreateView uses them.
 */
package com.tordemex.tablet.library.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.RecipeRepository;

import java.io.IOException;
import java.io.InputStream;

public class CookingMethodFragment extends Fragment {

    private Long parentId;
    private Long childId;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static CookingMethodFragment newInstance(String action, Long parentId, Long childId) {
        CookingMethodFragment fragment = new CookingMethodFragment();
        Bundle args = new Bundle();
        // A null id is stored as -1, because a Bundle can't hold a null long.
        args.putLong("parentId", ((parentId != null) ? parentId : -1));
        args.putLong("childId", ((childId != null) ? childId : -1));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sizes the buffer by available() and reads once. On any IOException it returns an empty
     * string, so a missing asset gives a blank page instead of an exception.
     */
    private String loadAsset(String assetName) {
        try {
            InputStream is = getActivity().getAssets().open(assetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
            // Android.
            return new String(buffer);
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 for an absent key, so these fields are never null once arguments
            // exist.
            parentId = args.getLong("parentId");
            childId = args.getLong("childId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Cursor cursor = RecipeRepository.getCookingMethods(parentId, childId);
        // Only the first row is used. Column 3 is the base name shared by the page and its image:
        // a value x loads html/Cookmethods/<lang>/x.htm and images_cookingmethods/x.jpg.
        cursor.moveToFirst();
        String htmlSource = loadAsset("html/Cookmethods/"+ getText(R.string.lang_string) +"/"+cursor.getString(3)+".htm");
        htmlSource = htmlSource.replace("@@@FILEPATH@@@", "file:///android_asset/images_cookingmethods/"+cursor.getString(3)+".jpg");
        cursor.close();
        if (htmlSource.contains("@@@FILEPATH@@@")) Log.d("CookingMethodDetailFragment", "Der Path ist nicht wirklich ersetzt!");
        View fragmentView = inflater.inflate(R.layout.webview_layout, null);
        WebView webview = (WebView) fragmentView.findViewById(R.id.webview);
        webview.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
        return fragmentView;
    }

}
