package com.tordemex.tablet.library.activities;

import com.tordemex.pauliuniversal.R;

/**
 * Lists the tutorial videos of one tutorial tile and plays them like VideoActivity. The "category"
 * extra is 0 (sous-vide), 1 (bromatology) or 2 (avantgarde); the rows that VideoDatabaseHelper
 * inserts for them have ZORDERID 3, 4 and 5.
 */
public class TutorialActivity extends VideoActivity {

    private static final int[] TITLES = {R.string.title_tutorials_sous_vide,
            R.string.title_tutorials_bromatology, R.string.title_tutorials_avantgarde};

    @Override
    protected int getListCategory() {
        return getIntent().getIntExtra("category", 0) + 3;
    }

    @Override
    protected CharSequence getListTitle() {
        return getText(TITLES[getIntent().getIntExtra("category", 0)]);
    }
}
