/*
 * Entry screen for browsing meat parts, starting with an overview fragment in a single container.
 * A click on a meat type opens its detail. On tablets the detail is a fragment that replaces the
 * overview and goes on the back stack. On phones the detail opens as MeatPartPhoneDetailActivity,
 * with the type, a poster drawable and a title passed as extras. Veal, lamb and pig first check
 * for the full version and show the purchase dialog when it is missing. The onAClick to onLClick
 * handlers pass the clicked view on to the detail fragment currently in the container.
 */
package com.tordemex.tablet.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.fragments.MeatPartDetailFragment;
import com.tordemex.tablet.library.fragments.MeatPartOverviewFragment;

public class MeatPartActivity extends AppCompatActivity {

    /**
     * Returns true when the app is not the full version, after showing the dialog, so callers can
     * return at once.
     */
    private boolean showPurchaseDialogIfLocked() {
        if (!AppConfig.getInstance(this).isFullVersion()) {
            PurchaseManager.showFreeVersionDialog(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meatpart);
        // add the overview fragment only on first creation
        if (getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment) == null) {
            // After recreation the fragment manager restores the fragment already in the
            // container, so adding it again would stack a second one.
            MeatPartOverviewFragment frag = MeatPartOverviewFragment.newInstance();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.meatpart_detail_fragment, frag);
            trans.commit();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        // setSupportActionBar above makes this non-null.
        actionbar.setDisplayHomeAsUpEnabled(true);

        toolbar.setLogo(null);
        setTitle(R.string.title_meatpart);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onVealClick(View view) {
        if (showPurchaseDialogIfLocked()) return;
        // The istablet boolean resource chooses between the in-place fragment and the separate
        // phone activity.
        if (getResources().getBoolean(R.bool.istablet)) {
            MeatPartDetailFragment frag = MeatPartDetailFragment.newInstance(MeatPartDetailFragment.MeatType.VEAL);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            // Replace swaps out the overview. The "detail" back stack entry lets Back bring the
            // overview back instead of closing the activity.
            trans.replace(R.id.meatpart_detail_fragment, frag);
            trans.addToBackStack("detail");
            trans.commit();
        } else {
            // The drawable and the localized type name become the poster image and the title of
            // the phone detail screen.
            startDetailActivity(MeatPartDetailFragment.MeatType.VEAL, R.drawable.kalb_poster, getString(R.string.meatpart_type_veal));
        }
    }

    public void onLambClick(View view) {
        if (showPurchaseDialogIfLocked()) return;
        if (getResources().getBoolean(R.bool.istablet)) {
            MeatPartDetailFragment frag = MeatPartDetailFragment.newInstance(MeatPartDetailFragment.MeatType.LAMB);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.meatpart_detail_fragment, frag);
            trans.addToBackStack("detail");
            trans.commit();
        } else {
            startDetailActivity(MeatPartDetailFragment.MeatType.LAMB, R.drawable.lamm_poster, getString(R.string.meatpart_type_lamb));
        }
    }

    /**
     * Unlike the other three types, this handler has no full-version check, so the cow detail
     * opens in either version.
     */
    public void onCowClick(View view) {
        if (getResources().getBoolean(R.bool.istablet)) {
            MeatPartDetailFragment frag = MeatPartDetailFragment.newInstance(MeatPartDetailFragment.MeatType.COW);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.meatpart_detail_fragment, frag);
            trans.addToBackStack("detail");
            trans.commit();
        } else {
            startDetailActivity(MeatPartDetailFragment.MeatType.COW, R.drawable.rind_poster, getString(R.string.meatpart_type_cow));
        }
    }

    public void onPigClick(View view) {
        if (showPurchaseDialogIfLocked()) return;
        if (getResources().getBoolean(R.bool.istablet)) {
            MeatPartDetailFragment frag = MeatPartDetailFragment.newInstance(MeatPartDetailFragment.MeatType.PIG);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.meatpart_detail_fragment, frag);
            trans.addToBackStack("detail");
            trans.commit();
        } else {
            startDetailActivity(MeatPartDetailFragment.MeatType.PIG, R.drawable.schwein_poster, getString(R.string.meatpart_type_pig));
        }
    }

    public void onAClick(View view) {
        // Precondition: the container must hold a MeatPartDetailFragment, as it does after a type
        // click on a tablet. The handlers for B through L follow the same rule.
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onAClick(view);
    }

    public void onBClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onBClick(view);
    }

    public void onCClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onCClick(view);
    }

    public void onDClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onDClick(view);
    }

    public void onEClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onEClick(view);
    }

    public void onFClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onFClick(view);
    }

    public void onGClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onGClick(view);
    }

    public void onHClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onHClick(view);
    }

    public void onIClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onIClick(view);
    }

    public void onJClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onJClick(view);
    }

    public void onKClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onKClick(view);
    }

    public void onLClick(View view) {
        MeatPartDetailFragment fragment = (MeatPartDetailFragment) getSupportFragmentManager().findFragmentById(R.id.meatpart_detail_fragment);
        fragment.onLClick(view);
    }

    @Override
    public void onBackPressed() {
        // The fragment manager pops the "detail" entry first if there is one; with an empty back
        // stack the activity finishes.
        super.onBackPressed();
    }

    /**
     * MeatPartPhoneDetailActivity reads the keys "meattype", "imageRes" and EXTRA_TITLE. The enum
     * type travels as a Serializable extra.
     */
    private void startDetailActivity(MeatPartDetailFragment.MeatType type, int imageId, String title) {
        Intent intent = new Intent(MeatPartActivity.this, MeatPartPhoneDetailActivity.class);
        intent.putExtra("meattype", type);
        intent.putExtra("imageRes", imageId);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        startActivity(intent);
    }
}
