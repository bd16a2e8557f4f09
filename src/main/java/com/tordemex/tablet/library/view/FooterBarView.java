package com.tordemex.tablet.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.tordemex.pauliuniversal.R;

/**
 * Footer bar of the recipe detail pane. Its buttons call the host activity's onFooter...Click
 * methods (android:onClick in recipe_footer_bar), which hand the click to the RecipeDetailFragment.
 */
public class FooterBarView extends LinearLayout {
    // Favourite button, checked while the recipe is a favourite; a click toggles it
    private CheckBox favoriteButton;

    public FooterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        inflate(context, R.layout.recipe_footer_bar, this);
        this.favoriteButton = this.findViewById(R.id.recipe_footer_favorite);
    }

    /**
     * Shows whether the recipe is a favourite.
     */
    public void setFavoriteState(boolean favorite) {
        this.favoriteButton.setChecked(favorite);
    }
}
