/*
 * Browses foods as nested lists, with a detail view and an alphabetical search entry. onCreate
 * puts a root FoodListFragment2 in list_fragment0 and sets twoPane if list_fragment1 exists. The
 * list calls back with a Bundle of "action", "parentId" and "childId": onLoadFood opens a deeper
 * list, and onFoodSelected opens a FoodDetailFragment. In two-pane layouts content fills
 * list_fragment1 or list_fragment2 through updateListVisibility. In single-pane layouts fragments
 * stack over list_fragment0 with back-stack entries. The A–Z menu item starts SearchActivity.
 */
package com.tordemex.tablet.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.FoodDetailFragment;
import com.tordemex.tablet.library.fragments.FoodListFragment2;

public class FoodActivity extends AppCompatActivity implements FoodListFragment2.OnFoodListener {

    /**
     * Fixed in onCreate from the presence of list_fragment1.
     */
    private boolean twoPane;

    /**
     * Besides setting visibility, hiding the second pane also removes its fragment. The next
     * parentId-0 selection then finds list_fragment2 empty and adds instead of replacing.
     */
    private void updateListVisibility(boolean v0, boolean v1) {
        FrameLayout frag1 = findViewById(R.id.list_fragment1);
        FrameLayout frag2 = findViewById(R.id.list_fragment2);

        frag1.setVisibility(v0 ? View.VISIBLE : View.INVISIBLE);
        frag2.setVisibility(v1 ? View.VISIBLE : View.INVISIBLE);

        Fragment fragment2 = getSupportFragmentManager().findFragmentById(R.id.list_fragment2);

        if (!v1 && fragment2 != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment2);
            transaction.commit();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onFoodSelected(Bundle data) {
        String action = data.getString("action");
        // getLong yields 0 when the key is missing, which selects the second-pane branch below.
        Long parentid = data.getLong("parentId");
        Long childid = data.getLong("childId");

        FoodDetailFragment fragment = FoodDetailFragment.newInstance(action, parentid, childid);

        if (twoPane) {
            FragmentTransaction transaction;
            // The first selection always goes into the empty first pane.
            if (getSupportFragmentManager().findFragmentById(R.id.list_fragment1) == null) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.list_fragment1, fragment);
            }
            else {
                // With the first pane filled, parentId 0 puts the detail into the second pane and
                // shows both panes. For example, parentId 7 replaces the first pane instead and
                // clears the second.
                if (parentid == 0) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager.findFragmentById(R.id.list_fragment2) == null) {
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.list_fragment2, fragment);
                    }
                    else {
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.list_fragment2, fragment);
                    }
                    transaction.commit();
                    updateListVisibility(true, true);
                    // Returning skips the shared code below, which would hide and remove the
                    // detail just added.
                    return;
                }
                else {
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.list_fragment1, fragment);
                }
            }
            transaction.commit();
            updateListVisibility(true, false);
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.list_fragment0, fragment);
            // Added over the list with a back-stack entry, so Back returns to the list.
            transaction.addToBackStack("detail");
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_3fragments);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(null);

        setTitle(R.string.title_food);

        if (findViewById(R.id.list_fragment1) != null) twoPane = true;

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment0 = fragmentManager.findFragmentById(R.id.list_fragment0);
        // The root list is added only on a fresh start, because after recreation the
        // FragmentManager restores it.
        if (fragment0 == null) {
            // Null arguments request the top level.
            FoodListFragment2 fragment = FoodListFragment2.newInstance(null, null, null);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.list_fragment0,fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.recipelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Starts SearchActivity in alphabetical-only mode. The type value 1 is passed through as
        // is.
        if (id == R.id.menu_recipe_az) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("onlyloadAlphabetical", true);
            searchIntent.putExtra("AlphabeticalType", 1);
            startActivity(searchIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so twoPane is already known, and it reapplies the visibility
        // constants saved below.
        if (twoPane) {
            FrameLayout frag1 = findViewById(R.id.list_fragment1);
            FrameLayout frag2 = findViewById(R.id.list_fragment2);

            frag1.setVisibility(savedInstanceState.getInt("fragment1"));
            frag2.setVisibility(savedInstanceState.getInt("fragment2"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (twoPane) {
            // Container visibility is kept by the activity, because the fragments do not store it.
            outState.putInt("fragment1", findViewById(R.id.list_fragment1).getVisibility());
            outState.putInt("fragment2", findViewById(R.id.list_fragment2).getVisibility());
        }
    }

    @Override
    public void onLoadFood(Bundle data) {
        String action = data.getString("action");
        Long parentid = data.getLong("parentId");
        Long childid = data.getLong("childId");

        // A deeper list replaces the first pane in two-pane mode.
        FoodListFragment2 fragment = FoodListFragment2.newInstance(action, parentid, childid);

        if (twoPane) {
            FragmentTransaction transaction;
            if (getSupportFragmentManager().findFragmentById(R.id.list_fragment1) == null) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.list_fragment1, fragment);
            }
            else {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.list_fragment1, fragment);
            }
            transaction.commit();
            // Hiding the second pane also removes its fragment, so an older detail does not remain
            // beside the new list.
            updateListVisibility(true, false);
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.list_fragment0, fragment);
            // In single-pane mode the list is stacked over the previous one, and Back returns to
            // it.
            transaction.addToBackStack("group");
            transaction.commit();
        }
    }
}
