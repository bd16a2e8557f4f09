/*
 * Browses cooking methods as nested lists with a detail view. onCreate puts a root
 * FoodListFragment in list_fragment0 and sets twoPane if the layout also has list_fragment1. The
 * list calls back with a Bundle of "action", "parentId" and "childId": onFoodCategorySelected
 * opens another list, and onFoodSelected opens a CookingMethodFragment. In two-pane layouts this
 * content fills list_fragment1 or list_fragment2, and updateListVisibility shows or hides those
 * containers. Their visibility is saved and restored across recreation. In single-pane layouts
 * each new fragment is stacked over list_fragment0 with a back-stack entry.
 */
package com.tordemex.tablet.library.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.CookingMethodFragment;
import com.tordemex.tablet.library.fragments.FoodListFragment;

public class CookingMethodActivity extends AppCompatActivity implements FoodListFragment.OnFoodListener {

    /**
     * Fixed in onCreate. It decides whether the callbacks fill side panes or stack fragments.
     */
    private boolean twoPane;

    /**
     * v0 controls list_fragment1 and v1 controls list_fragment2. INVISIBLE keeps each container's
     * space in the layout. It is only called when twoPane is set, because both containers must
     * exist.
     */
    private void updateListVisibility(boolean v0, boolean v1) {
        FrameLayout frag1 = findViewById(R.id.list_fragment1);
        FrameLayout frag2 = findViewById(R.id.list_fragment2);

        frag1.setVisibility(v0 ? View.VISIBLE : View.INVISIBLE);
        frag2.setVisibility(v1 ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onFoodSelected(Bundle data) {
        String action = data.getString("action");
        // getLong returns 0 for a missing key, so an absent parentId is treated like a parentId of
        // 0 below.
        Long parentid = data.getLong("parentId");
        Long childid = data.getLong("childId");

        CookingMethodFragment fragment = CookingMethodFragment.newInstance(action, parentid, childid);

        if (twoPane) {
            FragmentTransaction transaction;
            // The first selection fills the empty first pane and hides the second.
            if (getSupportFragmentManager().findFragmentById(R.id.list_fragment1) == null) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.list_fragment1, fragment);
            }
            else {
                // With the first pane already filled, parentId 0 sends the method into the second
                // pane and shows both panes. Any other value, for example 5, replaces the first
                // pane and hides the second.
                if (parentid == 0) {
                    if (getSupportFragmentManager().findFragmentById(R.id.list_fragment2) == null) {
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.list_fragment2, fragment);
                    }
                    else {
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.list_fragment2, fragment);
                    }
                    transaction.commit();
                    updateListVisibility(true,true);
                    // Returning here skips the shared commit and the visibility call at the end,
                    // which would hide the pane just filled.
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
            // The fragment is added on top rather than replacing the list. The back-stack entry
            // lets Back pop it and reveal the list underneath.
            transaction.addToBackStack("detail");
            transaction.commit();
        }
    }

    @Override
    public void onFoodCategorySelected(Bundle data) {
        String action = data.getString("action");
        Long parentid = data.getLong("parentId");
        Long childid = data.getLong("childId");

        // A category opens a deeper list in the same slot that a selected method would use.
        FoodListFragment fragment = FoodListFragment.newInstance(action, parentid, childid);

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
            // The second pane is only made invisible. Any fragment in it stays attached.
            updateListVisibility(true, false);
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.list_fragment0, fragment);
            transaction.addToBackStack("group");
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

        setTitle(R.string.title_cookingmethod);

        // list_fragment1 exists only in the two-pane variant of list_3fragments.
        if (findViewById(R.id.list_fragment1) != null) twoPane = true;

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment0 = fragmentManager.findFragmentById(R.id.list_fragment0);
        // After recreation the FragmentManager restores the root list itself. Adding only when the
        // slot is empty prevents a second root list from being stacked.
        if (fragment0 == null) {
            // Null action and ids request the top level of the list.
            FoodListFragment fragment = FoodListFragment.newInstance(null, null, null);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.list_fragment0,fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so twoPane already reflects the current layout.
        if (twoPane) {
            FrameLayout frag1 = findViewById(R.id.list_fragment1);
            FrameLayout frag2 = findViewById(R.id.list_fragment2);

            // These are the raw View visibility constants written by onSaveInstanceState, because
            // container visibility is not part of the fragments' own state.
            frag1.setVisibility(savedInstanceState.getInt("fragment1"));
            frag2.setVisibility(savedInstanceState.getInt("fragment2"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (twoPane) {
            outState.putInt("fragment1", findViewById(R.id.list_fragment1).getVisibility());
            outState.putInt("fragment2", findViewById(R.id.list_fragment2).getVisibility());
        }
    }
}
