package com.tordemex.tablet.library.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.FoodDetailFragment;
import com.tordemex.tablet.library.fragments.RecipeDetailFragment;
import com.tordemex.tablet.library.view.TextSelectionCallback;
import com.tordemex.tablet.library.fragments.SearchFragment;

/**
 * This activity hosts the SearchFragment.
 * In single pane mode a recipe opens the RecipeDetailActivity and a food detail replaces the search list.
 * In two pane mode the details are shown beside the search list.
 */
public class SearchActivity extends AppCompatActivity implements SearchFragment.OnSearchListener{
	// True if in landscape and split screen
	private boolean twoPane = false;
	
	/**
	 * Two pane: the recipe detail goes into search_detail_fragment. Single pane:
	 * RecipeDetailActivity is started instead, and the method returns before the commit because no
	 * transaction exists on that path.
	 */
	@Override
	public void onRecipeSelected(Bundle data){
		Fragment detFragment;
		
		// Created on both paths but used only in two pane. Passes true as the second argument,
		// unlike RecipeActivity.
		detFragment = RecipeDetailFragment.newInstance(data.getInt("ID"), true); // Called with the recipe db id
		
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction;
		
		if (twoPane) {
			if (fragManager.findFragmentById(R.id.search_detail_fragment)==null){
				fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
		        fragTransaction.add(R.id.search_detail_fragment,detFragment);
			}else{
				fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
	            fragTransaction.replace(R.id.search_detail_fragment,detFragment);
			}
		}else {
			Intent intent = new Intent(this, RecipeDetailActivity.class);
			intent.putExtra("recipeID", data.getInt("ID"));
			startActivity(intent);
			return;
		}
		
        fragTransaction.commit(); // Finishes the logic of adding the fragment in
	}
	
	/**
	 * Unlike recipes, a food detail stays in this activity in both modes.
	 */
	@Override
	public void onFoodSelected(Bundle data){
		Fragment detFragment;
		
		// Read with getLong, so a missing "childId" gives 0.
		detFragment = FoodDetailFragment.newInstance(null, null, data.getLong("childId"));

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction;

        if (twoPane) {// The detail Fragment, if it was added
			Fragment detailView = fragManager.findFragmentById(R.id.search_detail_fragment);

			fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
	        if (detailView==null){
		        fragTransaction.add(R.id.search_detail_fragment,detFragment);
	        }else{
	            fragTransaction.replace(R.id.search_detail_fragment,detFragment);
	        }
		} else {

            // Single pane: the food detail is placed in search_list_fragment, the list's own
            // container, under the name "detail".
            fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
			fragTransaction.add(R.id.search_list_fragment,detFragment);
			fragTransaction.addToBackStack("detail");
		}
		
        fragTransaction.commit(); // Finishes the logic of adding the fragment in
	}
	
	@Override
	public void onActionModeStarted(ActionMode mode) {
		final Menu menu = mode.getMenu();
		
		Log.d(RecipeActivity.class.getCanonicalName(), "Mode Title: "+mode.getTitle());
		
		// A detail text's selection keeps the items of its TextSelectionCallback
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
				for(Fragment f : getSupportFragmentManager().getFragments())
                {
                    // Every RecipeDetailFragment returned is asked, so with several present each
                    // selection starts its own activity. With none, the click is still reported as
                    // handled.
                    if(f instanceof RecipeDetailFragment)
                        ((RecipeDetailFragment)f).getSelectedText(new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							// Wikipedia
							Intent intent = new Intent(SearchActivity.this, WikipediaActivity.class);
							// All double quotes are removed from the selected text before it
							// becomes the search string.
							intent.putExtra("wikiSearchString", value.replace("\"", ""));
							startActivity(intent);
						}

		                });

                }
	            return true;
	        }
	    });
	    
	    MenuItem menuItem1 = menu.add(R.string.menu_websearch);
	    menuItem1.setEnabled(true).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
                // Start websearch 
				for(Fragment f : getSupportFragmentManager().getFragments())
                {
                    if(f instanceof RecipeDetailFragment)
                        ((RecipeDetailFragment)f).getSelectedText(new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							// Websearch
							Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
							intent.putExtra(SearchManager.QUERY, value.replace("\"", ""));
							startActivity(intent);
						}
		                });

                }
	            return true;
	        }
	    });

		super.onActionModeStarted(mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_fragments);
		
		// Find the Toolbar and set as action bar from backwards compatible
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setLogo(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // For activating the homebutton/back arrow
		
		// Check if view contains a search_detail_fragment => two fragment layout
		if (findViewById(R.id.search_detail_fragment)!=null)
			twoPane = true;
        
        boolean reqAlphabeticalResults = false;
        int AlphabeticalResultsType = 0;
		// Check if only the alphabetical list should be loaded
		Intent intent = getIntent();
		// These extras are the ones sent by RecipeActivity's A-Z menu item. Without
		// "onlyloadAlphabetical" the fragment gets false and type 0.
		if (intent!=null && getIntent().getBooleanExtra("onlyloadAlphabetical",false)) {
        	reqAlphabeticalResults = true;
        	AlphabeticalResultsType = getIntent().getIntExtra("AlphabeticalType",0);
        }
		
		Fragment listFrag;
		FragmentManager fragManager = getSupportFragmentManager();
		// Reused after recreation, so the search list is not added twice.
		listFrag = fragManager.findFragmentById(R.id.search_list_fragment);
		// Check if fragment already has been created/shown dont recreate on screen rotation etc.
		if (listFrag==null) {
			listFrag = SearchFragment.newInstance(reqAlphabeticalResults, AlphabeticalResultsType);
			// Create the fragment
			FragmentTransaction fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
			fragTransaction.add(R.id.search_list_fragment,listFrag);
			fragTransaction.commit(); // Finishes the logic of adding the fragment in
		}
	}
	
	/**
	 * Handles all footer based interactions.
	 * The close button removes the detail fragment if present.
	 */
	public void onFooterCloseClick(View v){
		FragmentTransaction fragTransaction;
		FragmentManager fm = getSupportFragmentManager();

		// Check if the detail fragment is added
        Fragment detailView = fm.findFragmentById(R.id.search_detail_fragment);
        // Only search_detail_fragment is checked. When it is empty, the click is ignored.
        if (detailView==null)
            return;

        fragTransaction = fm.beginTransaction();
        fragTransaction.remove(detailView);
        fragTransaction.commit();
	}

	// Delegates the onclick event to the fragment
	public void onFooterUserNoteClick(View v){
		// Precondition for these footer handlers: search_detail_fragment must hold a
		// RecipeDetailFragment. A food detail there does not satisfy this cast.
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.search_detail_fragment);

		fragInterface.onFooterUserNoteClick(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterFavoriteClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.search_detail_fragment);

		fragInterface.onFooterFavoriteClick(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterChangeFontClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.search_detail_fragment);

		fragInterface.onFooterChangeFontClick(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterChangeAmountClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.search_detail_fragment);

		fragInterface.onFooterChangeAmountClick(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterAddShoppinglistClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.search_detail_fragment);
		
		fragInterface.addToShoplist(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterShareClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.search_detail_fragment);

		fragInterface.onFooterShareClick(v);
	}
}
