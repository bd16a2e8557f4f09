/*
 * Shows a searchable expandable list of recipes and/or foods, each group backed by a database
 * cursor. onCreate reads the mode from the arguments. onCreateView builds the list and runs
 * updateSearch("") once, and every later query change calls updateSearch again, which queries
 * RecipeRepository, installs a new SearchListAdapter and closes the previous cursors. In
 * alphabetical mode a single group appears, chosen by listType (0 recipes, 1 foods); otherwise
 * group 0 holds recipes and group 1 foods. Child clicks are routed by the same mode and group
 * rules to selectRecipe or selectFood, which report to the hosting activity through
 * OnSearchListener.
 */
package com.tordemex.tablet.library.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends Fragment {
	
	private ExpandableListView listView;
	/**
	 * In alphabetical mode this picks the single group that is queried, labelled and clicked: 0
	 * for recipes, 1 for foods; the combined mode ignores it.
	 */
	private int listType;
	/**
	 * These hold the cursors of the adapter now shown, so that the next updateSearch or
	 * onDestroyView can close them.
	 */
	Cursor recipeCursor;
	Cursor foodCursor;
	
	// true: alphabetical search for either dishes or foods, false: combined search for dishes and foods
	private boolean alphabetical;
	

	/**
	 * Caches the child row's views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ItemViewHolder{
		public TextView indexView;
		public TextView titleView;
        public ImageView lockView;
	}


	class SeparatorViewHolder{
		public TextView text;
	}

	
	/*
	 * List Adapter
	 */
	class SearchListAdapter extends BaseExpandableListAdapter {

		/**
		 * Holds one cursor per group, in the order updateSearch added them; a group position
		 * indexes this list directly.
		 */
		private List<Cursor> cursors;
		private Context context;

		public SearchListAdapter(Context context, List<Cursor> cursors){
			this.cursors = cursors;
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Moves the group's cursor to the child row and returns the group position together
			// with column 0 under "pk".
			cursors.get(groupPosition).moveToPosition(childPosition);
			Map<String,Integer> data = new HashMap<>();
			data.put("groupPosition",groupPosition);
			data.put("pk", cursors.get(groupPosition).getInt(0));
			return data;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			cursors.get(groupPosition).moveToPosition(childPosition);
			// Column 0 is the row id; ExpandableListView passes it to onChildClick, which uses it
			// as the recipe or food id.
			return cursors.get(groupPosition).getLong(0);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Each group has one shared cursor, so it must be positioned on this child before any
			// column is read below.
			cursors.get(groupPosition).moveToPosition(childPosition);

			ItemViewHolder holder;

			if(convertView == null) {
				final LayoutInflater li= LayoutInflater.from(this.context);

				convertView = li.inflate(R.layout.two_line_list_item, parent, false);

				holder = new ItemViewHolder();
				holder.indexView = (TextView) convertView.findViewById(R.id.chapter_list_item_index);
				holder.titleView = (TextView) convertView.findViewById(R.id.chapter_list_item_title);
                holder.lockView = (ImageView) convertView.findViewById(R.id.item_lock);

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}


			holder.titleView.setText(cursors.get(groupPosition).getString(1));
            // The lock is reset to GONE first because a recycled row may still show it from
            // another item.
            holder.lockView.setVisibility(View.GONE);
            // The lock shows only when a ZLOCK column exists at an index above 0 and its value
            // exceeds the purchase version flag. For example, ZLOCK 2 with flag 1 shows it, and a
            // missing column gives -1 and hides it.
            int column = cursors.get(groupPosition).getColumnIndex("ZLOCK");
            if(column>0 && cursors.get(groupPosition).getInt(column)>PurchaseManager.getVersionFlag(getContext())){
                holder.lockView.setVisibility(View.VISIBLE);
            }
			// The index label follows the header rules, except that combined-mode recipes use
			// search_recipe_list rather than search_recipe_list_title.
			if(alphabetical){
				if(listType == 0){
					holder.indexView.setText(R.string.search_recipe_list_title);
				}
				else if(listType == 1){
					holder.indexView.setText(R.string.search_food_list);
				}
			}
			else{
				if(groupPosition == 0){
					holder.indexView.setText(R.string.search_recipe_list);
				}
				else{
					holder.indexView.setText(R.string.search_food_list);
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An empty query result gives a group header with no children.
			return cursors.get(groupPosition).getCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cursors.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return cursors.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			SeparatorViewHolder holder;

			if(convertView == null) {
				final LayoutInflater li= LayoutInflater.from(this.context);

				convertView = li.inflate(R.layout.search_list_seperator, parent, false);

				holder = new SeparatorViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.search_list_seperator_text);
				convertView.setTag(holder);

			} else {
				holder = (SeparatorViewHolder) convertView.getTag();
			}

			if(alphabetical){
				if(listType == 0){
					holder.text.setText(R.string.search_recipe_list_title);
				}
				else if(listType == 1){
					holder.text.setText(R.string.search_food_list);
				}
			}
			else{
				if(groupPosition == 0){
					holder.text.setText(R.string.search_recipe_list_title);
				}
				else{
					holder.text.setText(R.string.search_food_list);
				}
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are not declared stable, because every query builds a new adapter over new
			// cursors.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	private void updateSearch(String query){

		List<Cursor> cursors = new ArrayList<>();
		// The cursors of the list shown so far, closed once the new adapter has replaced it
		Cursor oldRecipeCursor = recipeCursor;
		Cursor oldFoodCursor = foodCursor;
		// Combined mode queries both tables, and alphabetical mode queries only the one listType
		// names. Only the recipe search also receives the version flag.
		if(!alphabetical || listType == 0){

			recipeCursor = RecipeRepository.searchRecipes(query,PurchaseManager.getVersionFlag(getContext()));
			cursors.add(recipeCursor);
		}
		if(!alphabetical || listType == 1){

			foodCursor = RecipeRepository.searchFoodsByName(query);
			cursors.add(foodCursor);
		}
		listView.setAdapter(new SearchListAdapter(getActivity(), cursors));
		if (oldRecipeCursor != null) oldRecipeCursor.close();
		if (oldFoodCursor != null) oldFoodCursor.close();

		// Groups are expanded so results show without tapping a header: one group in alphabetical
		// mode, two in combined mode.
		if(alphabetical){
			listView.expandGroup(0);
		}
		else{
			listView.expandGroup(0);
			listView.expandGroup(1);
		}
	}
	
	
	/*
	 * Creates a new default Fragment
	 * A boolean needs to be passed determining if a an alphabetical list has to be displayed, otherwise the search will
	 * lead to a food and chapter list
	 */
	public static SearchFragment newInstance(boolean alphabeticalList, int type){
		SearchFragment sf = new SearchFragment();
		
		// The keys "alphabeticallyList" and "type" must match the ones onCreate reads back.
		Bundle args = new Bundle();
		args.putBoolean("alphabeticallyList", alphabeticalList);
		args.putInt("type", type);
		sf.setArguments(args);
		
		return sf;
	}
	
	/**
	 * The hosting activity implements this. Recipes arrive as an int under "ID" and foods as a
	 * long under "childId".
	 */
	public interface OnSearchListener{
		void onRecipeSelected(Bundle recipeData);
		void onFoodSelected(Bundle foodData);

	}
	
	private OnSearchListener listener;

	public SearchFragment() {
	}
	
	private void selectFood(long childId){
		Bundle data = new Bundle();
		data.putLong("childId", childId);
		listener.onFoodSelected(data);
	}
	private void selectRecipe(int id) {
        // A recipe whose lock level exceeds the version flag opens the free-version dialog and is
        // not reported. This is the same comparison that shows the lock icon.
        if(RecipeRepository.getRecipe(id).getLockLevel()>PurchaseManager.getVersionFlag(getContext())){
            PurchaseManager.showFreeVersionDialog(getContext());
            return;
        }

        Bundle data = new Bundle();
        data.putInt("ID",id);
		listener.onRecipeSelected(data);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
	
	/* Check if parent activity implemented all required interfaces */
    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
        try {
        	listener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            // Failing early here means a host without the interface breaks at attach time rather
            // than on the first click.
            throw new ClassCastException(context.toString()+ " must implement OnSearchListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Load the Bundle argument data
    	if(getArguments() != null){
    		// Without arguments, alphabetical stays false and listType 0, which gives the combined
    		// search.
    		alphabetical = getArguments().getBoolean("alphabeticallyList",false);
    		listType = getArguments().getInt("type");
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	final View view = inflater.inflate(R.layout.search_layout, null);
	    	
	    	listView = (ExpandableListView) view.findViewById(R.id.search_recipe_list);
	    	listView.setCacheColorHint(0);
	    	listView.setBackgroundColor(Color.WHITE);
	    	listView.setGroupIndicator(null);
			// The list is filled once with an empty query before the user types anything.
			updateSearch("");
	    	listView.invalidate();
	    	
	    	final SearchView searchView = (SearchView) view.findViewById(R.id.search_string_input);
	    	// Every text passed to onQueryTextChange rebuilds the adapter. onQueryTextSubmit does nothing.
	    	searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String query) {
					updateSearch(query);
					return false;
				}
			});
	    	// In combined mode the search field opens expanded and focused; alphabetical mode
	    	// leaves it iconified.
	    	if(!alphabetical){
		    	searchView.setIconified(false);
		    	searchView.setIconifiedByDefault(false);
		    	searchView.requestFocus();
	    	}
	    	
	    	listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// Hide soft keyboard
					 InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					 inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
					
					// The id here is the column-0 value from getChildId; recipe ids are narrowed
					// to int.
					if(alphabetical){
						if(listType == 0){
							selectRecipe((int) id);
						}
						else if(listType == 1){
							selectFood(id);
						}
					}
					else{
						if(groupPosition == 0){
							selectRecipe((int) id);
						}
						else{
							selectFood(id);
						}
					}
					
					return false;
				}
	    		
	    	});
    	
	    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard.
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
		});

        return view;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The search runs again when the view is made again
		if (recipeCursor != null) recipeCursor.close();
		if (foodCursor != null) foodCursor.close();
	}

}
