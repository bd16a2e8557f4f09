/*
 * Shows a list of dietetics topics and opens a selected topic's "url" in a WebViewFragment. The
 * list calls onDieteticsSelected. In two-pane layouts the page goes into list_fragment1, which is
 * then made visible. In single-pane layouts the page slides in over the list with a back-stack
 * entry. The visibility of the detail pane is saved and restored across recreation.
 */
package com.tordemex.tablet.library.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.fragments.WebViewFragment;
import com.tordemex.tablet.library.fragments.DieteticsFragment;

public class DieteticsActivity extends AppCompatActivity implements DieteticsFragment.OnDieteticsListener {

    /**
     * True when the layout contains list_fragment1; set in onCreate.
     */
    private boolean twoPane;

    private void setDetailVisibility(boolean b) {
        // Uses INVISIBLE rather than GONE, so the pane keeps its space while empty.
        findViewById(R.id.list_fragment1).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDieteticsSelected(Bundle data) {
        String url = data.getString("url");

        Fragment w = WebViewFragment.newInstance(url);

        if (twoPane) {
            FragmentTransaction transaction;
            // The first page is added, and later ones replace it, so the pane never holds more
            // than one web view.
            if (getSupportFragmentManager().findFragmentById(R.id.list_fragment1) == null) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.list_fragment1, w);
            } else {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.list_fragment1, w);
            }
            transaction.commit();
            setDetailVisibility(true);
        }
        else {
            // Transitions are configured only in single-pane mode, where the page is pushed over
            // the list.
            w.setAllowEnterTransitionOverlap(true);
            w.setAllowReturnTransitionOverlap(true);
            w.setEnterTransition(new Slide(Gravity.LEFT));
            w.setEnterTransition(new Slide(Gravity.RIGHT));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.list_fragment0, w);
            // Back pops this entry and uncovers the list kept underneath by add.
            transaction.addToBackStack("detail");
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_2fragments);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(null);

        setTitle(R.string.title_dietetics);

        if (findViewById(R.id.list_fragment1) != null) twoPane = true;

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment0 = fragmentManager.findFragmentById(R.id.list_fragment0);
        // The root list is created only on a fresh start. After recreation the FragmentManager has
        // already restored it.
        if (fragment0 == null) {
            DieteticsFragment fragment = DieteticsFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.list_fragment0,fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        View view = findViewById(R.id.list_fragment1);
        // This checks for the container rather than twoPane, so single-pane layouts skip it. A
        // missing key gives getInt 0, which equals View.VISIBLE.
        if (view != null) view.setVisibility(savedInstanceState.getInt("fragment1"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only in two-pane mode, where the container exists.
        if (twoPane) outState.putInt("fragment1", findViewById(R.id.list_fragment1).getVisibility());
    }

}
