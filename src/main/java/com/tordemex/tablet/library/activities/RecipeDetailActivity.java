package com.tordemex.tablet.library.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.RecipeDetailFragment;
import com.tordemex.tablet.library.view.TextSelectionCallback;

/**
 * This activity hosts the RecipeDetailFragment.
 * 1 Fragment is in the activity for the user.
 */
public class RecipeDetailActivity extends AppCompatActivity{
	/**
	 * Public and assigned in onCreate after setContentView, so both stay null until then.
	 */
	public FloatingActionButton fab;
	public BottomAppBar bottomBar;
	
	// Sets the app bar with the return button on top, so that the user can return to upper level
	@Override
	public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recipedetail);
		
		// Find the Toolbar and set as action bar from backwards compatible
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		bottomBar = findViewById(R.id.bar);

		fab =findViewById(R.id.recipe_fab);
		toolbar.setLogo(null); // Remove the logo
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // For activating homebutton
		
		// Stays -1 when the intent carries no "recipeID", and the fragment is created with that
		// value.
		int recipeID=-1;
			// Get the intent that started this activity to get the recipeID
			Intent i = getIntent();
		
			if (i!=null) {
				if (i.hasExtra("recipeID")) {
					// Assign the id to the passed value from the sent intent
					recipeID = i.getIntExtra("recipeID", -1);
				}
			}
		
		Fragment listFrag;
		FragmentManager fragManager = getSupportFragmentManager();
		// The detail fragment lives in list_fragment0, the same container the action mode entries
		// look it up in.
		listFrag = fragManager.findFragmentById(R.id.list_fragment0);
		// Check if fragment already has been created/shown dont recreate on screen rotation etc.
		if (listFrag==null) {
			// Passes false as the second argument, unlike SearchActivity, which passes true.
			listFrag = RecipeDetailFragment.newInstance(recipeID, false);
			// Create the fragment
			FragmentTransaction fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
			fragTransaction.add(R.id.list_fragment0,listFrag);
			fragTransaction.commit(); // Finishes the logic of adding the fragment in
		}
	}
	
	@Override
	public void onActionModeStarted(ActionMode mode) {
		final Menu menu = mode.getMenu();
		
		Log.d(RecipeActivity.class.getCanonicalName(), "Mode Title: "+mode.getTitle());
		
		// The preparation text's selection keeps the items of its TextSelectionCallback
		if (menu.findItem(TextSelectionCallback.ITEM_WEBSEARCH) != null) {
			super.onActionModeStarted(mode);
			return;
		}
		// Delete all actionmodeelements and replace them with the search entries
		menu.clear();
	    MenuItem menuItem = menu.add(R.string.menu_wikipedia);
	    menuItem.setEnabled(true).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
				// Start wikipedia search
				RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.list_fragment0);

				// Without a RecipeDetailFragment in list_fragment0, the click does nothing but is
				// still reported as handled.
				if (fragInterface != null)
					fragInterface.getSelectedText(new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							// Wikipedia
							Intent intent = new Intent(RecipeDetailActivity.this, WikipediaActivity.class);
							// All double quotes are removed from the selected text before it
							// becomes the search string.
							intent.putExtra("wikiSearchString", value.replace("\"", ""));
							startActivity(intent);
						}

					});
	            return true;
	        }
	    });
	    
	    MenuItem menuItem1 = menu.add(R.string.menu_websearch);
	    menuItem1.setEnabled(true).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
                // Start websearch 
                RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.list_fragment0);

                if (fragInterface != null)
                    fragInterface.getSelectedText(new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							// Websearch
							Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
							intent.putExtra(SearchManager.QUERY, value.replace("\"", ""));
							startActivity(intent);
						}
	                });
	            return true;
	        }
	    });

		super.onActionModeStarted(mode);
	}
}
