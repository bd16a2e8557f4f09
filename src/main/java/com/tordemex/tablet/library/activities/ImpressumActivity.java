/*
 * Shows a set of info pages in a ViewPager2, one page for each item of a bottom navigation menu,
 * in menu order. The menu is the single source for both the page count and each page's content.
 * Tapping a menu item moves the pager to that item's index. Swiping the pager checks the matching
 * menu item, and selectedMenuItem remembers the checked item so it can be unchecked on the next
 * change. Pages are local HTML assets in a language folder, an intro video, a purchase screen or a
 * license screen, chosen by menu item id.
 */
package com.tordemex.tablet.library.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.CorporateLicenseFragment;
import com.tordemex.tablet.library.fragments.InAppBuyFragment;
import com.tordemex.tablet.library.fragments.VideoPlayFragment;
import com.tordemex.tablet.library.fragments.WebViewFragment2;

/**
 * Bottom navigation connected with a ViewPager2.
 */
public class ImpressumActivity extends AppCompatActivity {
	/**
	 * Assigned in onCreate before the adapter is built; the adapter and the listener read its menu
	 * on every call, so they must not run before then.
	 */
	private BottomNavigationView navigationView;


	/**
	 * Null until the first onPageSelected call; after that it always holds the item checked last.
	 */
	private MenuItem selectedMenuItem;

	private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
			// The pager addresses pages by position, so the menu item id is turned into its index
			// first.
			viewPager.setCurrentItem(findMenuItemPosition(menuItem.getItemId()));
			return true;
		}
	};

	/**
	 * Linear search over the menu; an id that is not in the menu yields 0, which shows the first
	 * page.
	 */
	private int findMenuItemPosition(int menuItemId) {
		for (int i = 0; i < navigationView.getMenu().size(); i++) {
			if (navigationView.getMenu().getItem(i).getItemId() == menuItemId) {
				return i;
			}
		}
		return 0;
	}

	public class ImpressumPagerAdapter extends FragmentStateAdapter {
		public ImpressumPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@NonNull
		@Override
		public Fragment createFragment(int i) {
			// The language folder name comes from the lang_string resource, and each HTML page
			// name is appended to it below.
			String url = "file:///android_asset/html/Info/" + getString(R.string.lang_string);
			Fragment fragment = null;
			// The page at position i is chosen by the id of the menu item at index i, so
			// reordering the menu reorders the pages.
			switch (navigationView.getMenu().getItem(i).getItemId()) {
				case R.id.info_books_software:
					fragment = WebViewFragment2.newInstance(url + "/buecher_and_software.htm");
					break;
				case R.id.info_impressum:
					fragment = WebViewFragment2.newInstance(url + "/impressum.htm");
					break;
				case R.id.info_intro:
					fragment = VideoPlayFragment.newInstance(getString(R.string.intro_videoid), true, false);
					break;
				case R.id.info_iap:
					fragment = new InAppBuyFragment();
					break;
				case R.id.info_license:
					fragment = CorporateLicenseFragment.newInstance();
					break;
			}
			return fragment;
		}

		@Override
		public int getItemCount() {
			// The page count follows the menu size, which keeps every valid position a valid menu
			// index.
			return navigationView.getMenu().size();
		}
	}

	private ImpressumPagerAdapter pagerAdapter;
	private ViewPager2 viewPager;

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impressum);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Non-null here because the toolbar was installed as the action bar on the line above.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(null);

		navigationView = findViewById(R.id.impressum_navigation);
		navigationView.setOnNavigationItemSelectedListener(navigationListener);

		pagerAdapter = new ImpressumPagerAdapter(this);
		viewPager = findViewById(R.id.impressum_fragmentcontainer);
		viewPager.setAdapter(pagerAdapter);
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// On the first call nothing has been recorded yet, so item 0 is unchecked. For
				// example, a swipe to page 2 unchecks item 0, checks item 2 and records item 2.
				MenuItem item = selectedMenuItem != null ? selectedMenuItem : navigationView.getMenu().getItem(0);
				item.setChecked(false);
				navigationView.getMenu().getItem(position).setChecked(true);
				selectedMenuItem = navigationView.getMenu().getItem(position);
			}
		});
	}
}
