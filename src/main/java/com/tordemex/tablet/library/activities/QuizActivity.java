package com.tordemex.tablet.library.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.transition.TransitionManager;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.Section;
import com.tordemex.tablet.library.fragments.QuizCardFragment;
import com.tordemex.tablet.library.fragments.QuizCategoryFragment;
import com.tordemex.tablet.library.fragments.QuizStatisticFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity hosts the QuizCategoryFragment.
 * In single pane mode the chosen quiz card or statistic fragment replaces the category list.
 * In two pane mode the quiz card or statistic fragment is shown beside the category list.
 */
public class QuizActivity extends AppCompatActivity implements QuizCategoryFragment.QuizListener{
	// True if in landscape and split screen
	private boolean twoPane = false;
	
	/**
	 * Built lazily by getCategories and kept for the activity's lifetime. Every call returns this
	 * same list instance.
	 */
	private ArrayList<Section> categories;

	/**
	 * Assigned only in two pane mode, so it may be read only on the twoPane path of showFragment.
	 */
	private ConstraintLayout quizLayout;

	// True if the statistic fragment was shown last
	private boolean statisticShown;


	// Shows the quiz card or statistic fragment in master_detail in twoPane
	private void showFragment(Fragment frag){
		FragmentTransaction fragTransaction; 
		FragmentManager fragManager = getSupportFragmentManager();

		fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
		// Two pane: the category list stays and the new fragment goes into quiz_card_fragment. The
		// first branch below runs while that container is still empty, the second once it holds a
		// fragment.
		if (twoPane) {
			ConstraintSet set = new ConstraintSet();
			set.clone(quizLayout); //sets the layout to be part of the constraintset
			// Apply animations to any changes
			TransitionManager.beginDelayedTransition(quizLayout);

			// Sets alignment for the 2 fragment columns
			set.connect(R.id.quiz_cat_fragment, ConstraintSet.END, R.id.quiz_card_fragment, ConstraintSet.START, 20);
			// The connect call above joins the sides END and START
			// with a 20 pixel margin. This places the end of the category column against the start
			// of the card column.
			set.applyTo(quizLayout); //sets the layout with the new constraints

			if (fragManager.findFragmentById(R.id.quiz_card_fragment)==null) {
				fragTransaction.add(R.id.quiz_card_fragment,frag);
			} else {
				fragTransaction.replace(R.id.quiz_card_fragment, frag);
			}
		}else {
			// Single pane: the new fragment goes into the category container itself under the name
			// "detail", as SearchActivity does for food details.
			fragTransaction.replace(R.id.quiz_cat_fragment, frag);
			fragTransaction.addToBackStack("detail");
		}
		fragTransaction.commit(); // Finishes the logic of adding the fragment in
	}
	
	// Sets the statistics on start again by reset and removes fragment
	protected void resetQuiz(){
		// Reset the quizstat count in the Repository
		RecipeRepository.resetQuizStatistics();
		// statisticShown is true only after onQuizFinished and false again after openQuiz. So only the
		// statistic fragment is removed here, and quiz cards that are showing stay after a reset.
		if (statisticShown){
			// Remove the statistic fragment that was shown
			FragmentTransaction fragTransaction;
			FragmentManager fragManager = getSupportFragmentManager();

			fragTransaction = fragManager.beginTransaction(); // To add/remove a fragment to an activity
			// Looks only in quiz_card_fragment, the container that exists in the two pane layout.
			if (twoPane) {
				fragTransaction.remove(fragManager.findFragmentById(R.id.quiz_card_fragment)); // Remove the last fragment
			} else {
				// On a phone the cards and the statistic replaced the category list under "detail":
				// popping them shows the list again.
				fragManager.popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			
			fragTransaction.commit(); // Finishes the logic of removing the fragment
			statisticShown = false;
		}
	}

	/**
	 * Implemented listener to display the quiz statistic
	 * @param b data sent by the category fragment
	 */
	@Override
	public void onQuizFinished(Bundle b) {
		QuizStatisticFragment quizEval;
		quizEval = QuizStatisticFragment.newInstance();
		
		// Set before showFragment, so a reset issued while the statistic is visible also removes
		// it.
		statisticShown = true;
		
		// Add/replaces the fragment in the activity
		showFragment(quizEval);
	}
	
	/**
	 * Precondition: the fragment in the looked-up container must be a QuizCardFragment. The cast
	 * and the delegation below assume this.
	 */
	public void onBookmarkClick(View v){
		QuizCardFragment fragInterface;
		// In twopane mode the cardfragment is in its own container, else it replaced the category fragment
		if(twoPane) fragInterface = (QuizCardFragment)getSupportFragmentManager().findFragmentById(R.id.quiz_card_fragment);
		else fragInterface = (QuizCardFragment)getSupportFragmentManager().findFragmentById(R.id.quiz_cat_fragment);
				
		fragInterface.onBookmarkClick(v);
	}

	/**
	 * The layout decides the mode: two pane exactly when it contains the quiz_card_fragment
	 * container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_fragments);
		
		// Find the Toolbar and set as action bar from backwards compatible
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(null); // Remove the logo
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // For activating homebutton
		
		Fragment listFrag;
		
		// Check if view contains a quiz_card_fragment => two fragment layout
		if (findViewById(R.id.quiz_card_fragment)!=null){
			twoPane = true;
			quizLayout = findViewById(R.id.quiz_constraintlayout);
		}
		
		FragmentManager fragManager = getSupportFragmentManager();
		// After a recreation the restored category fragment is found here and reused, so the list
		// is added only on first creation.
		listFrag = fragManager.findFragmentById(R.id.quiz_cat_fragment);
		// Check if fragment already has been created/shown dont recreate on screen rotation etc.
		if (listFrag==null) {
			listFrag = QuizCategoryFragment.newInstance();
			// Create the fragment
			FragmentTransaction fragTransaction = fragManager.beginTransaction(); // To add a fragment to an activity
			fragTransaction.add(R.id.quiz_cat_fragment, listFrag);
			fragTransaction.commit(); // Finishes the logic of adding the fragment in
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// make sure to call the super method so that the states of our views are saved
		super.onSaveInstanceState(savedInstanceState);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.quiz, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.quiz_menu_reset) {
			// Create a dialog to ask if you want to reset the info
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.quiz_stat_reset);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Only the "yes" button resets. The statistics in the repository are
	            	   // cleared even when no statistic fragment is shown.
	            	   resetQuiz();
	               }
	           });
	           builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
			// Create the object and show it
	        AlertDialog dialog = builder.create();
	        dialog.show();
	        return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Implementation of the listener
	 * Opens the quiz cards of the chosen category
	 */
	@Override
	public void openQuiz(Bundle data){
		// A newly opened quiz shows no statistic, so a later reset must not remove the card
		// fragment.
		statisticShown = false;
		
		// Create cardFragment into the detail view
		QuizCardFragment quizCard = QuizCardFragment.newInstance(data.getInt("desiredCategory"));

		// getInt returns 0 when "desiredCategory" is missing, which is the id of the first entry
		// built in getCategories.
		showFragment(quizCard);
	}

	/**
	 * Implementation of the listener
	 * Building up the categories for the quiz
	 */
	@Override
	public List<Section> getCategories(){
		// Initializing the list of categories once
		if (categories == null) {
			categories = new ArrayList<>();
		}

		// Filled whenever empty: id 0 first, then the repository's categories, then ids 6, 7 and
		// 8. With 5 repository categories the list holds 9 entries.
		if (categories.size()==0) {
			// Create the constants for the categories not already in the DB
			categories.add(new Section(Integer.valueOf(0),
					getText(R.string.all_question).toString()));

			// Add the quiz categories from the repository
			categories.addAll(RecipeRepository.getQuizCategories());

			// These three entries are always appended after the repository categories, so their
			// positions shift with the number the repository returns.
			categories.add(new Section(Integer.valueOf(6),
					getText(R.string.not_yet_known).toString()));

			// Leaflet
			categories.add(new Section(Integer.valueOf(7), getText(R.string.leaflet).toString()));

			// Statistic
			categories.add(new Section(Integer.valueOf(8), getText(R.string.statistic).toString()));
		}

		// Returning these constants to be displayed
		return categories;
	}
}
