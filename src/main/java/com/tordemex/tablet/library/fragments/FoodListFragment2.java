/*
 * Lists food in two levels. With no action the list shows food groups; with an action it shows the
 * foods of parentId. Clicking a group counts its foods: with fewer than two the host gets
 * onFoodSelected with the group id as parentId, otherwise onLoadFood with action "LoadFood". Rows
 * whose ZLOCK value exceeds the PurchaseManager version flag open the free-version dialog instead.
 * The host activity must implement OnFoodListener, which onAttach checks; the cursor is opened in
 * onActivityCreated and closed in onDestroyView.
 */
package com.tordemex.tablet.library.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.ChapterCursorAdapter;
import com.tordemex.tablet.library.data.CursorListAdapter;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;

public class FoodListFragment2 extends ListFragment {
	/**
	 * The host activity, cast in onAttach; every click result goes to it.
	 */
	private OnFoodListener listener;
	private BaseAdapter adapter;
	/**
	 * null selects the group level; any non-null value selects the food level for parentId.
	 */
	private String action;
	private Long parentId;
	private Long childId;
	/**
	 * Backs the adapter, so a list position is also a cursor position in onListItemClick.
	 */
	private Cursor cursor;

	// Container Activity must implement this interface
	public interface OnFoodListener {
		/**
		 * Gets parentId when a small group was clicked, or childId when a food was clicked.
		 */
		public void onFoodSelected(Bundle args);

		/**
		 * Gets parentId plus action "LoadFood", the same keys newInstance and onCreate read.
		 */
		public void onLoadFood(Bundle args);
	}

	/**
	 * A null id is stored as -1 because a Bundle long cannot hold null.
	 */
	public static FoodListFragment2 newInstance(String action, Long parentId, Long childId) {
		FoodListFragment2 fragment = new FoodListFragment2();
		// Supply parameters as an argument.
		Bundle args = new Bundle();
		args.putString("action", action);
		args.putLong("parentId", parentId != null ? parentId : -1);
		args.putLong("childId", childId != null ? childId : -1);
		fragment.setArguments(args);
		return fragment;
	}

	public FoodListFragment2() {
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putString("action", action);
		// Saved so that onCreate can restore the same mode and ids after the fragment is recreated.
		outState.putLong("parentId", parentId);
		outState.putLong("childId", childId);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Bundle bundle = new Bundle();
		cursor.moveToPosition(position);
		// getColumnIndex returns -1 when the cursor has no ZLOCK column, which skips the lock
		// check.
		int colIdx = cursor.getColumnIndex("ZLOCK");
		if (colIdx >= 0) {
			// For example ZLOCK 2 with a version flag of 1 shows the dialog and the click goes no
			// further.
			if (cursor.getInt(colIdx) > PurchaseManager.getVersionFlag(v.getContext())) {
				PurchaseManager.showFreeVersionDialog(v.getContext());
				return;
			}
		}
		if (action == null) {
			// Counts the foods of the clicked group, using the row id as the group id.
			Cursor c = RecipeRepository.getFoodsByGroup(id, null);

			bundle.putLong("parentId", id);

			int size = c.getCount();
			c.close();
			// A group with one food goes straight to selection with only parentId; a group with
			// three foods asks the host to load the food list.
			if (size < 2) {
				listener.onFoodSelected(bundle);
			} else {
				bundle.putString("action", "LoadFood");
				listener.onLoadFood(bundle);
			}
		} else {
			// At the food level only the clicked row id is passed, as childId; parentId is not
			// added to this bundle.
			bundle.putLong("childId", id);
			listener.onFoodSelected(bundle);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action decides both the query and the adapter; ChapterCursorAdapter is handed the
		// "indexNo" column name.
		if (action == null) {
			cursor = RecipeRepository.getFoodGroups();
			adapter = new CursorListAdapter(getContext(), cursor);
		} else {
			cursor = RecipeRepository.getFoodsByGroup(parentId, null);
			adapter = new ChapterCursorAdapter(getContext(), cursor, "indexNo");
		}
		setListAdapter(adapter);

		getListView().setBackgroundResource(R.drawable.list_fragments_bg);
		// A cache color hint of 0 is transparent, so the background drawable stays visible while
		// scrolling.
		getListView().setCacheColorHint(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list's cursor is made again with the view
		cursor.close();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails here with a message naming the activity.
			listener = (OnFoodListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFoodListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Arguments are read first; a saved state below overrides them.
			action = args.getString("action", null);
			parentId = args.getLong("parentId");
			childId = args.getLong("childId");
		}

		// After recreation the values saved in onSaveInstanceState win over the original
		// arguments.
		if (savedInstanceState != null) {
			action = savedInstanceState.getString("action", null);
			parentId = savedInstanceState.getLong("parentId");
			childId = savedInstanceState.getLong("childId");
		}
	}

}
