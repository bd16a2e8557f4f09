/*
 * Inflates the meat-part overview layout with no parent. It shows the veal, lamb and pig
 * containers when AppConfig reports no full version and makes them INVISIBLE when it does.
 */
package com.tordemex.tablet.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.AppConfig;

public class MeatPartOverviewFragment extends Fragment {
	public static MeatPartOverviewFragment newInstance() {
		return new MeatPartOverviewFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.meatpart_overview, null);

		int visibility;
		if (!AppConfig.getInstance(getContext()).isFullVersion()) {
			visibility = View.VISIBLE;
		}
		else {
			// INVISIBLE keeps the containers' space in the layout, unlike GONE, so the rest of the
			// overview does not shift.
			visibility = View.INVISIBLE;
		}
		rootView.findViewById(R.id.meatpart_overview_veal_container)
				.setVisibility(visibility);
		rootView.findViewById(R.id.meatpart_overview_lamb_container)
				.setVisibility(visibility);
		rootView.findViewById(R.id.meatpart_overview_pig_container)
				.setVisibility(visibility);
		return rootView;
	}
}
