/*
 * Shows videos from a cursor in a RecyclerView with category section headers and dividers, and
 * hands a tapped video's data to the host activity through OnVideoListener. onCreateView loads the
 * cursor according to the "category" argument. The adapter, the header callbacks and onItemClick
 * all share that cursor, and each moves it to its position before reading. onDestroyView closes
 * it.
 */
package com.tordemex.tablet.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.CursorListAdapter2;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.view.SectionHeaderDecoration;

public class VideoListFragment extends Fragment implements CursorListAdapter2.OnItemClickListener {

	/**
	 * This cursor is shared by the adapter, the section decoration and onItemClick, and it stays
	 * valid until onDestroyView.
	 */
	private Cursor cursor;

	private OnVideoListener listener;
	
	public static VideoListFragment newInstance(){
		VideoListFragment fragment = new VideoListFragment();
		// With empty arguments, getInt("category") yields 0, so this fragment loads categories 0,
		// 1 and 2.
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	private SectionHeaderDecoration.SectionCallback createHeaderCallbacks(final Cursor cursor) {
		return new SectionHeaderDecoration.SectionCallback() {
			@Override
			public boolean isSection(int position) {
				// The first item always starts a section
				if(position == 0) {
					return true;
				}

				// First item of a new category
				cursor.moveToPosition(position);
				int category = cursor.getInt(cursor.getColumnIndex("ZCATEGORY"));
				cursor.moveToPrevious();
				int categoryNext = cursor.getInt(cursor.getColumnIndex("ZCATEGORY"));
				cursor.moveToPosition(position);

				return (category != categoryNext) ? true : false;
			}

			@Override
			public CharSequence getSectionHeader(int position) {
				cursor.moveToPosition(position);
				// The header text is read from the "category" column of the section's first row.
				return cursor.getString(cursor.getColumnIndex("category"));
			}
		};
	}

	@Override
	public void onItemClick(int position) {
		cursor.moveToPosition(position);
		
		Bundle data = new Bundle();
		// Column 3 holds the video string passed under "video", and the title comes from the
		// "itemTitle" column.
		data.putString("video", cursor.getString(3));
		data.putString(Intent.EXTRA_TITLE, cursor.getString(cursor.getColumnIndex("itemTitle")));
		listener.onVideoSelected(data);
	}
	
	public interface OnVideoListener{
		void onVideoSelected(Bundle data);
	}

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
        try {
        	listener = (OnVideoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+ " must implement OnVideoListener");
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	final RecyclerView view = (RecyclerView) inflater.inflate(R.layout.recyclerview_layout, container, false);
		
		// Category 0 stands for the combined list of categories 0 to 2.
		if(getArguments().getInt("category") == 0){
			cursor = RecipeRepository.getVideosByCategories(new int[]{0, 1, 2});
		}
		// Any other category, such as a tutorial's, loads only its own videos.
		else{
			cursor = RecipeRepository.getVideosByCategories(new int[]{getArguments().getInt("category")});
		}
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    	view.setLayoutManager(layoutManager);
    	
		view.addItemDecoration(new SectionHeaderDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height), false, createHeaderCallbacks(cursor)));
        view.addItemDecoration(new DividerItemDecoration(getContext(),layoutManager.getOrientation()));
		view.setAdapter(new CursorListAdapter2(getLayoutInflater(), cursor, R.layout.one_line_list_item, this));
		
    	return view;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cursor.close();
	}
}
