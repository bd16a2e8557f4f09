/*
 * Shows one food entry: its title, its asset image and its detail text, all read from the first
 * row of a single RecipeRepository query keyed by the parent and child ids that newInstance puts
 * in the arguments. onCreate copies those ids into fields before onCreateView runs the query. The
 * zoom button opens ImageActivity with the same asset path. Selecting text in the detail view
 * shows a TextSelectionCallback menu, whose item clicks come back to onActionItemClicked for a web
 * search or a Wikipedia lookup.
 */
package com.tordemex.tablet.library.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.ImageActivity;
import com.tordemex.tablet.library.activities.WikipediaActivity;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.view.TextSelectionCallback;

import java.io.IOException;
import java.io.InputStream;

public class FoodDetailFragment extends Fragment implements TextSelectionCallback.SelectionCallbackListener {

	/**
	 * Copied from the arguments in onCreate; -1 stands for an id that was null when newInstance
	 * was called.
	 */
	private Long parentId;
	private Long childId;
	/**
	 * Assigned in onCreateView; onActionItemClicked reads its selection, so the menu only works
	 * once the view exists.
	 */
	private TextView detailText;

	/**
	 * A Bundle long cannot be null, so a null id is stored as -1; for example newInstance("x", 5L,
	 * null) stores parentId 5 and childId -1.
	 */
	public static FoodDetailFragment newInstance(String action, Long parent, Long child) {
		Log.d("FoodDetailFragment", "FoodDetailFragment: newInstance");
		FoodDetailFragment fragment = new FoodDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putLong("parentId", parent != null ? parent : -1);
		bundle.putLong("childId", child != null ? child : -1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		String selectedText;
		Intent intent;

		// A selection made backwards has its start after its end.
		int start = Math.min(detailText.getSelectionStart(), detailText.getSelectionEnd());
		int end = Math.max(detailText.getSelectionStart(), detailText.getSelectionEnd());
		// Both branches cut the same substring; for a selection from 3 to 8 the query is the five
		// characters at 3..7.
		if (item.getItemId() == TextSelectionCallback.ITEM_WEBSEARCH) {
			selectedText = detailText.getText().subSequence(start, end).toString();
			// The query goes to whatever app handles ACTION_WEB_SEARCH rather than to an activity
			// of this app.
			intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, selectedText);
			startActivity(intent);
			// Ends the selection menu once the search has been started.
			mode.finish();
			return true;
		} else if (item.getItemId() == TextSelectionCallback.ITEM_WIKIPEDIA) {
			selectedText = detailText.getText().subSequence(start, end).toString();
			intent = new Intent(getActivity(), WikipediaActivity.class);
			intent.putExtra("wikiSearchString", selectedText);
			startActivity(intent);
			mode.finish();
			return true;
		}
		return false;
	}

	public FoodDetailFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("FoodDetailFragment", "FoodDetailFragment: onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("FoodDetailFragment", "FoodDetailFragment: onCreate");
		Bundle args = getArguments();
		if (args != null) {
			args.getString("action", null);
			// getLong gives 0 if the key is absent, but newInstance always writes both keys.
			parentId = args.getLong("parentId");
			childId = args.getLong("childId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("FoodDetailFragment", "FoodDetailFragment: onCreateView");
		View rootView = inflater.inflate(R.layout.fooddetail_layout, null);

		Log.d("FoodDetailFragment", "This ID is given: " + parentId);
		// Only the first row is used; columns are looked up by name rather than by position.
		Cursor cursor = RecipeRepository.getFoodsByGroup(parentId, childId);
		cursor.moveToFirst();
		int titleColumnIdx = cursor.getColumnIndex("itemTitle");
		int filenameColumnIdx = cursor.getColumnIndex("filename");
		int additionalTextIdx = cursor.getColumnIndex("additionalText");

		TextView title = (TextView) rootView.findViewById(R.id.fooddetail_title);
		title.setText(cursor.getString(titleColumnIdx));
		InputStream image;

		// asset path of the image
		final String imagePath = "images_food/" + cursor.getString(filenameColumnIdx) + ".jpg";

		// If the asset cannot be opened, the error is only printed and the image view keeps its
		// layout default, while the zoom button still gets the path.
		try {
			image = getActivity().getAssets().open(imagePath);
			Drawable d = Drawable.createFromStream(image, null);
			image.close();
			((ImageView) rootView.findViewById(R.id.fooddetail_image)).setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageButton imageEnlarge = (ImageButton) rootView.findViewById(R.id.fooddetail_btn_imagezoom);
		imageEnlarge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(imagePath)) {
					// ImageActivity receives the relative asset path, e.g. "images_food/apple.jpg"
					// when the filename column holds "apple".
					Intent intent = new Intent(getActivity(), ImageActivity.class);
					intent.putExtra("imageFullPath", imagePath);
					startActivity(intent);
				}
			}
		});

		detailText = ((TextView) rootView.findViewById(R.id.fooddetail_text));
		detailText.setText(cursor.getString(additionalTextIdx));
		// Closed only after the last column has been read into the views.
		cursor.close();
		detailText.setClickable(true);
		// Passing this fragment as listener routes the selection menu clicks to
		// onActionItemClicked.
		detailText.setCustomSelectionActionModeCallback(new TextSelectionCallback(false, this));

		return rootView;
	}
}
