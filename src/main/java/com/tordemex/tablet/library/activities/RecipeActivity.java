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
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.Section;
import com.tordemex.tablet.library.fragments.ChapterListFragment;
import com.tordemex.tablet.library.fragments.RecipeDetailFragment;
import com.tordemex.tablet.library.view.TextSelectionCallback;

/**
 * This activity hosts the ChapterListFragment and the RecipeDetailFragment.
 * In single pane mode a chapter or recipe selection starts a new activity.
 * In multi pane mode the chapter levels and the recipe details are shown side by side.
 */
public class RecipeActivity extends AppCompatActivity implements ChapterListFragment.OnRecipeListener{
	// True if in landscape and split screen
	private boolean twoPane = false;
	
	// The chapter level of the first list fragment
	private int chapterLevel;
	
	// Sets the app bar with the return button on top, so that the user can return to upper level
	@Override
	public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
	
	/**
	 * Two pane: the detail is shown in recipe_detail_fragment. Single pane: RecipeDetailActivity
	 * is started with the "recipeID" extra, which it reads with a default of -1.
	 */
	@Override
	public void onRecipeSelected(Bundle data){
		Fragment detFragment;
		// Multi pane layout?
		if (twoPane) {
			detFragment = RecipeDetailFragment.newInstance(data.getInt("ID"), false); // Called with the recipe db id
			
			// Reveal the detail header view
			findViewById(R.id.recipe_detail_fragment).setVisibility(View.VISIBLE);
			
			// The container was made visible above. Its visibility is saved and restored across
			// recreation by onSaveInstanceState and onRestoreInstanceState.
			FragmentTransaction fragTransaction; 
			FragmentManager fragManager = getSupportFragmentManager();

			fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
			// Check if fragment already has been created/shown dont recreate on screen rotation etc.
			if (fragManager.findFragmentById(R.id.recipe_detail_fragment)==null)
	            fragTransaction.add(R.id.recipe_detail_fragment,detFragment);
			else {
				fragManager.popBackStack();
				fragTransaction.replace(R.id.recipe_detail_fragment, detFragment);
			}
			fragTransaction.addToBackStack(null);
			fragTransaction.commit(); // Finishes the logic of adding the fragment in
			
		}else {
			// Start a detail activity
			Intent intent = new Intent(this, RecipeDetailActivity.class);
			intent.putExtra("recipeID", data.getInt("ID"));
			startActivity(intent);
		}
	}
	
	/**
	 * Two pane routing by level = fragId + 1. Level 1 goes to list_fragment1 and clears levels 2
	 * and 3. Level 2 goes to list_fragment2 and clears level 3. Any other level (0, or 3 and
	 * deeper) goes to list_fragment3. For example, fragId 1 gives level 2.
	 */
	@Override
	public void onChapterSelected(Bundle data){
		ChapterListFragment chapterFrag;
		
		// Multi pane layout?
		if (twoPane) {
			FragmentTransaction fragTransaction; 
			FragmentManager fragManager = getSupportFragmentManager();
			// Check if fragment already has been created/shown dont recreate on screen rotation etc.
			Fragment list1Frag = fragManager.findFragmentById(R.id.list_fragment1);
			Fragment list2Frag = fragManager.findFragmentById(R.id.list_fragment2);
			Fragment list3Frag = fragManager.findFragmentById(R.id.list_fragment3);
			// The detail Fragment, if it was added
			Fragment detailView = fragManager.findFragmentById(R.id.recipe_detail_fragment);

			// Set the chapterlevel before the fragment
			int level = data.getInt("fragId")+1;
			// The "CHAPTER" value is cast to Section, so senders must put a Section under that
			// key.
			chapterFrag = ChapterListFragment.newInstance((Section)data.getSerializable("CHAPTER"), level);
			fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity

			// Check if the details are visible then close them
			if (detailView!=null && detailView.isAdded()){
	            fragTransaction.remove(detailView);
				// The removal of the detail is only queued in this transaction, while
				// onBackPressed runs right away, before the commit at the end of the method.
				onBackPressed();
	        }

			// Order matters: both level 1 tests come first, and the last else is reached only for
			// level 2 with list_fragment2 already filled.
			if (level==1 && list1Frag==null) 	// Level 1 fragment clicked
				fragTransaction.add(R.id.list_fragment1,chapterFrag); // First call/creation of list fragment 1
			else if (level==1) {				// If a list 1 clicked but already shown
				fragTransaction.replace(R.id.list_fragment1,chapterFrag);
				// Remove the deeper levels
				if (list2Frag!=null) fragTransaction.remove(list2Frag);
				if (list3Frag!=null) fragTransaction.remove(list3Frag);
			}
			else if (level==2 && list2Frag==null) {
				fragTransaction.add(R.id.list_fragment2,chapterFrag);
            }
			else if (level!=2) {
				// Listfragment3 cannot be shown twice so if it is replace something!
				if (list3Frag==null)
					fragTransaction.add(R.id.list_fragment3,chapterFrag);
				else fragTransaction.replace(R.id.list_fragment3,chapterFrag);
            }
			else { // Replace fragment2 and delete fragment 3
				// Reached only for level 2 when list_fragment2 already holds a fragment.
				fragTransaction.replace(R.id.list_fragment2,chapterFrag);
				if (list3Frag!=null) fragTransaction.remove(list3Frag);
			}
			fragTransaction.commit(); // Finishes the logic of adding/removing the fragments
			 
		}else {
			// Start a new activity with the next sublevel
			Intent intent = new Intent(this, RecipeActivity.class);
			// Single pane: each deeper chapter opens a new RecipeActivity, which reads the chapter
			// back from "chapterID" in onCreate.
			intent.putExtra("chapterID", (Section)data.getSerializable("CHAPTER"));
			startActivity(intent);
		}
	}
	
	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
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
                RecipeDetailFragment fragInterface = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

                // Only the fragment in recipe_detail_fragment is asked. Without one, the click
                // does nothing but is still reported as handled.
                if (fragInterface != null)
                    fragInterface.getSelectedText(new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						Log.v("RecipeActivity", "Wikipedia:"+value);
						// Wikipedia
                        Intent intent = new Intent(RecipeActivity.this, WikipediaActivity.class);
                        // Every double quote is removed from the selected text, including quotes
                        // inside it. A value of "salt" with its quotes becomes salt.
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
                RecipeDetailFragment fragInterface = (RecipeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

                if (fragInterface != null)
                    fragInterface.getSelectedText(new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							// Websearch
							Log.v("RecipeActivity", "Websearch:"+value);
							Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
							intent.putExtra(SearchManager.QUERY, value.replace("\"", ""));
							startActivity(intent);
						}
	                });
	            return true;
	        }
	    });

		// super is called only after the menu was rebuilt, with the same mode.
		super.onActionModeStarted(mode);
	}

	@Override
	public void onBackPressed() {
		// Call the super. Using the backbutton normally
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Section chapter;
		// Stays -1 when no "recipeID" extra is given and is then passed to RecipeDetailFragment as
		// is.
		int recipeID=-1;
		
		super.onCreate(savedInstanceState);
		
		// The first list fragment always starts at level 0. onChapterSelected derives the deeper
		// levels from the fragment's id.
		chapterLevel = 0;

		setContentView(R.layout.recipe_3fragments);
		
		// Find the Toolbar and set as action bar from backwards compatible
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(null); // Remove the logo
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // For activating homebutton
		
		// Default chapter
		chapter = RecipeRepository.EMPTY_ITEM;
		
		// Check if view contains list_fragment1 => multi fragment layout
		if (findViewById(R.id.list_fragment1)!=null)
			twoPane = true;
		else {
			// Get the intent that started this activity to get the chapterID
			Intent i = getIntent();
		
			// Only single pane reads the intent, and "chapterID" wins over "recipeID" if both are
			// present. In two pane, or with neither extra, list_fragment0 starts from
			// RecipeRepository.EMPTY_ITEM.
			if (i!=null) {
				if (i.hasExtra("chapterID")) {
					// Assign the id to the passed value from the sent intent
					chapter = (Section)i.getSerializableExtra("chapterID");
				}else if (i.hasExtra("recipeID")) {
					// Assign the id to the passed value from the sent intent
					recipeID = i.getIntExtra("recipeID", -1);
					
					// No chapter, the recipe is shown directly
					chapter = null;
				}
			}
		}
		
		Fragment listFrag;
		FragmentManager fragManager = getSupportFragmentManager();
		listFrag = fragManager.findFragmentById(R.id.list_fragment0);
		// Check if fragment already has been created/shown dont recreate on screen rotation etc.
		if (listFrag==null) {
			// chapter is null only when the intent carried "recipeID" without "chapterID". In that
			// case list_fragment0 holds a RecipeDetailFragment instead of a chapter list.
			if (chapter!=null){
				listFrag = ChapterListFragment.newInstance(chapter, chapterLevel);
			}else{
				listFrag = RecipeDetailFragment.newInstance(recipeID, false);
			}
			// Create the fragment
			FragmentTransaction fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
			fragTransaction.add(R.id.list_fragment0,listFrag);
			fragTransaction.commit(); // Finishes the logic of adding the fragment in
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		
		// Key and value come from onSaveInstanceState. A single pane saves no value, so a missing
		// key keeps the container hidden, as the layout has it.
		if (twoPane) findViewById(R.id.recipe_detail_fragment).setVisibility(savedInstanceState.getInt("detFragment", View.GONE));
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// make sure to call the super method so that the states of our views are saved
		super.onSaveInstanceState(savedInstanceState);
		
		if (twoPane) savedInstanceState.putInt("detFragment", findViewById(R.id.recipe_detail_fragment).getVisibility());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recipelist, menu);
		return true;
	}
	
	/**
	 * Handles all footer based interactions.
	 * Both portrait and tablet trigger the same events.
	 */
	// Delegates the onclick event to the fragment
	public void onFooterCloseClick(View v){
		// Precondition for all footer handlers: recipe_detail_fragment must hold a
		// RecipeDetailFragment.
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

		fragInterface.onFooterCloseClick(v);
	}
	// Delegates the onclick event to the fragment
	public void onFooterUserNoteClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

		fragInterface.onFooterUserNoteClick(v);
	}
	// Delegates the onclick event to the fragment
	public void onFooterFavoriteClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

		fragInterface.onFooterFavoriteClick(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterChangeFontClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

		fragInterface.onFooterChangeFontClick(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterChangeAmountClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

		fragInterface.onFooterChangeAmountClick(v);
	}
	
	// Delegates the onclick event to the fragment
	public void onFooterAddShoppinglistClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);
		
		fragInterface.addToShoplist(v);
	}
	
	public void onFooterShareClick(View v){
		RecipeDetailFragment fragInterface = (RecipeDetailFragment)getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment);

		fragInterface.onFooterShareClick(v);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_recipe_az) {
			// Open the search activity with the alphabetical list
			Intent intent = new Intent(this, SearchActivity.class);
			// SearchActivity loads only the alphabetical list when this flag is true. Type 0 is
			// also its fallback when the extra is missing.
			intent.putExtra("onlyloadAlphabetical", true);
			intent.putExtra("AlphabeticalType",0);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
