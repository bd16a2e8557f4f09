/*
 * Phone detail screen with two modes, chosen by the launching intent. With a "meattype" extra it
 * lists the sectors of that meat type from RecipeRepository as fully expanded groups under a
 * poster image. With a "meatid" extra it shows one part's image, four caption texts and a list of
 * its sub-parts. Clicking an entry in either mode starts this same activity again in id mode, so
 * the user drills down through stacked instances. meatId keeps its -1 default in type mode, and
 * that value selects the branch.
 */
package com.tordemex.tablet.library.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.BundleGroup;
import com.tordemex.tablet.library.fragments.MeatPartDetailFragment;
import com.tordemex.tablet.library.fragments.SearchResultsAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MeatPartPhoneDetailActivity extends AppCompatActivity {

    /**
     * Set only when the intent carries "meattype"; the type branch needs it to build the resource
     * name.
     */
    private MeatPartDetailFragment.MeatType meatType;
    /**
     * -1 means "no part id". Any value of 0 or more switches onCreate to single-part mode.
     */
    private long meatId = -1;

    private void setTextViewText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
    }

    /**
     * Starts a new instance in id mode. The id is the adapter row id of the clicked entry, and it
     * becomes the next screen's meatid.
     */
    private void openDetail(long id, String filename, String mtitle) {
        Intent intent = new Intent(MeatPartPhoneDetailActivity.this, MeatPartPhoneDetailActivity.class);
        intent.putExtra("meatid", id);
        intent.putExtra("imageFileName", filename);
        intent.putExtra(Intent.EXTRA_TITLE, mtitle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meat_part_phone_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(null);
        ImageView imageView = findViewById(R.id.meatpart_gallery_image);
        if (getIntent() != null) {
            if (getIntent().hasExtra("meattype")) {
                // The enum arrives as a Serializable extra, so a cast is needed.
                meatType = (MeatPartDetailFragment.MeatType) getIntent().getSerializableExtra("meattype");
            } else {
                // A missing extra keeps -1, which leads to the type branch.
                meatId = getIntent().getLongExtra("meatid", -1);
                getIntent().getStringExtra("imageFileName");
            }
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }

        if (meatId >= 0) {
            // detail one meatpart.
            Cursor listCursor = RecipeRepository.getMeatSubParts(
                    getString(R.string.meatpart_list_column), (int) meatId)
                    ;
            ListView listView = findViewById(R.id.meatpart_detail_listview);
            if (listCursor.getCount() > 0) {
                String[] fromColumns = new String[]{"itemTitle"};
                int[] toViewIds = new int[]{R.id.one_line_list_title};
                // SimpleCursorAdapter needs an _id column in the cursor, and that column supplies
                // the id handed to onItemClick.
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                        R.layout.one_line_list_item, listCursor, fromColumns,
                        toViewIds, 0);
                listView.setAdapter(adapter);
                listView.setBackgroundResource(R.drawable.list_fragments_bg);
                listView.setCacheColorHint(0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int i, long id) {
                        // The cursor is moved to the clicked row before its columns are read.
                        // Without this, the row left by the last read would be used.
                        listCursor.moveToPosition(i);
                        int idx = listCursor.getColumnIndex("filename");

                        String _filename = listCursor.getString(idx);
                        openDetail(id, _filename, listCursor.getString(listCursor.getColumnIndex("itemTitle")));
                    }
                });
            }


            // Each of the four language strings selects a caption column. The values at positions
            // 1 to 4 of the row fill the caption views below.
            Cursor imageIdCursor = RecipeRepository.getMeatPart((int) meatId, getString(R.string.meatpart_image_lang1), getString(R.string.meatpart_image_lang2), getString(R.string.meatpart_image_lang3), getString(R.string.meatpart_image_lang4));
            if (imageIdCursor.getCount() > 0) {
                imageIdCursor.moveToFirst();

                final String filename = imageIdCursor.getString(imageIdCursor.getColumnIndex("filename"));
                if (!TextUtils.isEmpty(filename)) {
                    try {
                        // The filename from the row becomes an asset path of the form
                        // images_meat/<filename>.jpg.
                        InputStream in = getAssets().open("images_meat/" + filename + ".jpg");
                        Drawable image = Drawable.createFromStream(in, null);
                        in.close();
                        imageView.setImageDrawable(image);
                    } catch (IOException e) {
                        // image is not available, the layout must not be displayed.
                        findViewById(R.id.meatpart_detail_rl).setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    // The captions are filled even when the image failed to load, although the
                    // enclosing layout is hidden in that case.
                    setTextViewText(R.id.meatpart_gallery_text_1, imageIdCursor.getString(1));
                    setTextViewText(R.id.meatpart_gallery_text_2, imageIdCursor.getString(2));
                    setTextViewText(R.id.meatpart_gallery_text_3, imageIdCursor.getString(3));
                    setTextViewText(R.id.meatpart_gallery_text_4, imageIdCursor.getString(4));
                } else
                    findViewById(R.id.meatpart_detail_rl).setVisibility(View.GONE);

            } else
                findViewById(R.id.meatpart_detail_rl).setVisibility(View.GONE);
            // Only the image cursor is closed; the sub-part cursor stays open because the list
            // adapter keeps reading it.
            imageIdCursor.close();

        }

        else {
            // list the meat-part.
            String prefix = "meatpart_type_";
            // The resource name comes from the enum. VEAL gives "meatpart_type_veal", and that
            // string must exist: getIdentifier returns 0 for a missing name, and getString(0)
            // throws. The resolved title is also the category key for getMeatSectors.
            int idcattype = getResources().getIdentifier(prefix + meatType.name().toLowerCase(),
                    "string", getPackageName());
            String meatTypeTitle = getString(idcattype);
            // Sectors come back as groups, each holding Bundles for its children. The resolved
            // type title is the category key.
            final List<BundleGroup> groups = RecipeRepository.getMeatSectors(getString(R.string.meatpart_list_column), getString(idcattype));
            // A launch without a poster leaves -1 here, and the image view is not changed.
            int imageResId = getIntent().getIntExtra("imageRes", -1);
            if (imageResId != -1) imageView.setImageResource(imageResId);
            findViewById(R.id.meatpart_gallery_seperator1).setVisibility(View.INVISIBLE);
            findViewById(R.id.meatpart_gallery_seperator2).setVisibility(View.INVISIBLE);

            ExpandableListView listView = findViewById(R.id.meatpart_detail_explistview);
            listView.setVisibility(View.VISIBLE);
            // A null indicator removes the expand arrow; all groups are opened below anyway.
            listView.setGroupIndicator(null);
            SearchResultsAdapter adapter = new SearchResultsAdapter(groups, LayoutInflater.from(this));
            listView.setAdapter(adapter);
            for (int i = 0; i < groups.size(); ++i) listView.expandGroup(i);
            listView.setCacheColorHint(0);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Each child Bundle carries the "filename" and "itemTitle" keys that are
                    // forwarded to the next screen.
                    Bundle meatPart = groups.get(groupPosition).getBundles().get(childPosition);
                    String _filename = meatPart.getString("filename");
                    openDetail(id, _filename, meatPart.getString("itemTitle"));
                    return true;
                }
            });


        }
    }
}
