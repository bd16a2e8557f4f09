/*
 * Shows the favorites list in list_fragment0. In two-pane layouts, selecting a favorite shows a
 * FavoriteDetailFragment in list_fragment1 and keeps the selection Bundle in pendingState. The
 * expand click later passes that Bundle to showDetail, which opens a full RecipeDetailFragment in
 * detail_fragment. In single-pane layouts a selection starts RecipeDetailActivity instead. The
 * onFooter… click handlers forward to the RecipeDetailFragment in detail_fragment. Pane visibility
 * and pendingState are saved and restored across recreation.
 */
package com.tordemex.tablet.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.FavoriteDetailFragment;
import com.tordemex.tablet.library.fragments.FavoriteListFragment;
import com.tordemex.tablet.library.fragments.RecipeDetailFragment;

public class FavoritesActivity extends AppCompatActivity implements FavoriteListFragment.OnFavoriteListener {

    /**
     * The last selection Bundle, whose "ID" is read by showDetail. It is null until a favorite is
     * selected or state is restored, so onExpandClick needs a prior selection.
     */
    private Bundle pendingState;
    /**
     * Set in onCreate when list_fragment1 exists.
     */
    private boolean twoPane;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Opens the full recipe for data's int "ID" in detail_fragment and makes that container
     * visible first.
     */
    public void showDetail(Bundle data) {
        RecipeDetailFragment fragment = RecipeDetailFragment.newInstance(data.getInt("ID"), false);

        // show fragment.
        FrameLayout frag2 = findViewById(R.id.detail_fragment);
        frag2.setVisibility(View.VISIBLE);

        FragmentTransaction transaction;
        FragmentManager fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentById(R.id.detail_fragment) == null) {
            transaction.add(R.id.detail_fragment, fragment);
        }
        else {
            // When a recipe is already shown, its back-stack entry is popped before the replace.
            // Repeated expands then leave a single detail entry, so one Back press closes the
            // recipe.
            fragmentManager.popBackStack();
            transaction.replace(R.id.detail_fragment, fragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onFavoriteSelected(Bundle data) {

        if (twoPane) {
            // In two-pane mode the summary goes into list_fragment1, while the full recipe waits
            // for the expand click.
            FavoriteDetailFragment fragment = FavoriteDetailFragment.newInstance(data.getInt("ID"));

            pendingState = data;

            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment groupFragment = fragmentManager.findFragmentById(R.id.list_fragment1);
            Fragment recipeFragment = fragmentManager.findFragmentById(R.id.detail_fragment);

            FragmentTransaction transaction;
            transaction = fragmentManager.beginTransaction();

            // An open full recipe is removed in the same transaction, and the back press pops the
            // entry that showDetail pushed. A new favorite therefore starts from its summary.
            if (recipeFragment != null && recipeFragment.isAdded()) {
                transaction.remove(recipeFragment);
                onBackPressed();
            }

            if (groupFragment == null) {
                transaction.add(R.id.list_fragment1, fragment);
            } else {
                transaction.replace(R.id.list_fragment1, fragment);
            }
            transaction.commit();

            // show fragment.
            FrameLayout frag1 = findViewById(R.id.list_fragment1);
            frag1.setVisibility(View.VISIBLE);

        }
        else {
            // In single-pane mode the whole recipe opens in its own activity, keyed by "recipeID".
            Intent recipeIntent = new Intent(this, RecipeDetailActivity.class);
            recipeIntent.putExtra("recipeID", data.getInt("ID"));
            startActivity(recipeIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_2fragments);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(null);

        setTitle(R.string.title_favorites);

        if (findViewById(R.id.list_fragment1) != null) twoPane = true;

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment0 = fragmentManager.findFragmentById(R.id.list_fragment0);
        // The root list is created only on a fresh start, because recreation restores it.
        if (fragment0 == null) {
            FavoriteListFragment fragment = FavoriteListFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.list_fragment0,fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (twoPane) {
            FrameLayout frag1 = findViewById(R.id.list_fragment1);
            frag1.setVisibility(savedInstanceState.getInt("frag1visible"));

            FrameLayout frag2 = findViewById(R.id.detail_fragment);
            frag2.setVisibility(savedInstanceState.getInt("frag2visible"));

            // Bringing back the selection keeps the expand click working after recreation.
            pendingState = savedInstanceState.getBundle("bundleData");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (twoPane) {
            FrameLayout frag1 = findViewById(R.id.list_fragment1);
            outState.putInt("frag1visible", frag1.getVisibility());

            FrameLayout frag2 = findViewById(R.id.detail_fragment);
            outState.putInt("frag2visible", frag2.getVisibility());

            // pendingState may still be null here, and putBundle stores that as is.
            outState.putBundle("bundleData",pendingState);
        }
    }


    /**
     * Click handler with the View-callback signature. It reuses the Bundle from the last
     * onFavoriteSelected or restore.
     */
    public void onExpandClick(View view) {
        showDetail(pendingState);
    }


    public void onFooterChangeAmountClick(View view) {
        // Each footer handler casts the fragment in detail_fragment, so each one requires a
        // RecipeDetailFragment to be shown there.
        RecipeDetailFragment f = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        f.onFooterChangeAmountClick(view);
    }


    public void onFooterChangeFontClick(View view) {
        RecipeDetailFragment f = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        f.onFooterChangeFontClick(view);
    }


    public void onFooterAddShoppinglistClick(View view) {
        RecipeDetailFragment f = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        f.addToShoplist(view);
    }


    public void onFooterCloseClick(View view) {
        RecipeDetailFragment f = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        f.onFooterCloseClick(view);
    }


    public void onFooterShareClick(View view) {
        RecipeDetailFragment f = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        f.onFooterShareClick(view);
    }


    public void onFooterUserNoteClick(View view) {
        RecipeDetailFragment f = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        f.onFooterUserNoteClick(view);
    }


    /**
     * Rebuilds the favorites list with a fresh instance, removes the summary in list_fragment1 and
     * hides that pane, then passes the click to the recipe fragment. The removal requires
     * list_fragment1 to hold a fragment.
     */
    public void onFooterFavoriteClick(View view) {
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FavoriteListFragment fragment = FavoriteListFragment.newInstance();
            FragmentTransaction transaction;
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.list_fragment0, fragment);
            transaction.commit();

            transaction = fragmentManager.beginTransaction();
            transaction.remove(fragmentManager.findFragmentById(R.id.list_fragment1));
            transaction.commit();

            FrameLayout frag1 = findViewById(R.id.list_fragment1);
            frag1.setVisibility(View.INVISIBLE);
        }

        // detail_fragment is untouched by the transactions above, so the recipe fragment is still
        // found here.
        RecipeDetailFragment f = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        f.onFooterFavoriteClick(view);
    }


}
