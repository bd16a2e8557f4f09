package com.tordemex.tablet.library.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.VideoListFragment;
import com.tordemex.tablet.library.fragments.VideoPlayFragment;

/**
 * Lists the videos of categories 0, 1 and 2 in list_fragment0. A tapped video plays beside the
 * list in list_fragment1 in two-pane layouts, and in place of the list in one-pane layouts, where
 * back returns to the list.
 */
public class VideoActivity extends AppCompatActivity implements VideoListFragment.OnVideoListener {

    private boolean twoPane;

    /**
     * The "category" argument of the list. 0 lists categories 0, 1 and 2 together.
     */
    protected int getListCategory() {
        return getIntent().getIntExtra("category", 0);
    }

    /**
     * Title shown while the list alone is on screen.
     */
    protected CharSequence getListTitle() {
        return getText(R.string.title_videos);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * data carries the stream address under "video" and the video's name under
     * Intent.EXTRA_TITLE, which becomes the activity title.
     */
    @Override
    public void onVideoSelected(Bundle data) {
        Fragment fragment = VideoPlayFragment.newInstance(data.getString("video"), twoPane);
        setTitle(data.getString(Intent.EXTRA_TITLE));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (twoPane) {
            if (getSupportFragmentManager().findFragmentById(R.id.list_fragment1) == null) {
                transaction.add(R.id.list_fragment1, fragment);
            } else {
                transaction.replace(R.id.list_fragment1, fragment);
            }
        } else {
            transaction.replace(R.id.list_fragment0, fragment);
            transaction.addToBackStack("detail");
        }
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_2fragments);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(null);

        // A recreated activity keeps the title of the video that was playing.
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getCharSequence("title"));
        } else {
            setTitle(getListTitle());
        }

        // twoPane depends only on whether the inflated layout contains list_fragment1.
        if (findViewById(R.id.list_fragment1) != null) twoPane = true;

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Back from a video in one-pane layouts shows the list again under its own title.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    setTitle(getListTitle());
                }
            }
        });

        // The list is created only when no restored fragment already sits in list_fragment0.
        if (fragmentManager.findFragmentById(R.id.list_fragment0) == null) {
            VideoListFragment fragment = VideoListFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("category", getListCategory());
            fragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.list_fragment0, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("title", getTitle());
    }
}
