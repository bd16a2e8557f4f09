/*
 * Feeds an ExpandableListView with search results. Each BundleGroup is a header row showing its
 * name, and its Bundles are child rows showing their "itemTitle". A child id comes from the
 * bundle's "_id", a group id is just its position, and every child is selectable.
 */
package com.tordemex.tablet.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.model2.BundleGroup;

import java.util.List;

public class SearchResultsAdapter extends BaseExpandableListAdapter {
	
	/**
	 * The list passed to the constructor is kept and read on every call.
	 */
	private List<BundleGroup> groups;
	private LayoutInflater inflater;
	
	public SearchResultsAdapter(List<BundleGroup> groups, LayoutInflater inflater) {
		this.groups = groups;
		this.inflater = inflater;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getBundles().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Bundle bundle = groups.get(groupPosition).getBundles().get(childPosition);
		// Bundle.getInt gives 0 when "_id" is absent.
		return bundle.getInt("_id");
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Bundle bundle = groups.get(groupPosition).getBundles().get(childPosition);
	    
	    RowHolder holder;
	    // A new row stores its holder as a tag, so a recycled row skips findViewById.
	    if(convertView == null){
	    	convertView = inflater.inflate(R.layout.one_line_list_item, parent, false);
	        holder = new RowHolder();

	        holder.titleView = (TextView) convertView.findViewById(R.id.one_line_list_title);
	        convertView.setTag(holder);
	    } else {
	      holder = (RowHolder) convertView.getTag();
	    }
	    
	    holder.titleView.setText(bundle.getString("itemTitle"));
	    
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the group's getBundleCount, while getChild reads from getBundles.
		return groups.get(groupPosition).getBundleCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled header is reused, but its text view is looked up on each call.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.search_list_seperator, parent, false);
		}
		
		((TextView)convertView.findViewById(R.id.search_list_seperator_text)).setText(groups.get(groupPosition).getName());
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row accepts clicks.
		return true;
	}
	
    private static class RowHolder {
        public TextView titleView;
      }

}
