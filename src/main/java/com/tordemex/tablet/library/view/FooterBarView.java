package com.tordemex.tablet.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tordemex.pauliuniversal.R;

/**
 * Footer bar of the tablet recipe detail pane. Its buttons (in the layout) call the host
 * activity's onFooter...Click methods, which hand the click to the RecipeDetailFragment.
 */
public class FooterBarView extends LinearLayout {

    public FooterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows whether the recipe is a favourite: the favourite button is drawn activated.
     */
    public void setFavoriteState(boolean favorite) {
        this.findViewById(R.id.footer_favorite).setActivated(favorite);
    }
}
