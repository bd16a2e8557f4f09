/*
 * Shows the main grid of tiles and opens a screen or URL for whichever tile is tapped. buildTiles
 * puts together the fixed tiles, adds the quiz tile only for one language, and then appends
 * repository tiles filtered by language. TileAdapter binds that list, and its view holder chooses
 * what to launch based on the kind of tile. onStart registers two local broadcast receivers that
 * both call refreshView, which toggles the full-version button and rebuilds the tiles; onStop
 * unregisters them. onCreate also prepares the video database and enqueues a one-time device
 * registration work request.
 */
package com.tordemex.tablet.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.bumptech.glide.Glide;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.CookingMethodActivity;
import com.tordemex.tablet.library.activities.DieteticsActivity;
import com.tordemex.tablet.library.activities.FavoritesActivity;
import com.tordemex.tablet.library.activities.FoodActivity;
import com.tordemex.tablet.library.activities.ImpressumActivity;
import com.tordemex.tablet.library.activities.MeatPartActivity;
import com.tordemex.tablet.library.activities.PDFViewActivity;
import com.tordemex.tablet.library.activities.QuizActivity;
import com.tordemex.tablet.library.activities.RecipeActivity;
import com.tordemex.tablet.library.activities.SearchActivity;
import com.tordemex.tablet.library.activities.ShoppingListActivity;
import com.tordemex.tablet.library.activities.TutorialActivity;
import com.tordemex.tablet.library.activities.VideoActivity;
import com.tordemex.tablet.library.activities.WebViewActivity;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.DeviceRegistrationWorker;
import com.tordemex.tablet.library.data.EnvironmentConfig;
import com.tordemex.tablet.library.data.PageTile;
import com.tordemex.tablet.library.data.PageTileRepository;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PauliTabletActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate before the first buildTiles call. While it is null, buildTiles returns
     * only the fixed tiles, and onStart and onStop skip the page-tile receiver.
     */
    private PageTileRepository dataStore;

    /**
     * Builds a new list on every call, and the order of the adds is the grid order. Each tile that
     * carries a category builds its JSONObject in its own try block, so a JSONException drops only
     * that tile and the rest are still added. Example: with lang_string "de" and no repository
     * tiles the list holds 12 tiles; with any other language it holds 11. The capacity of 10 is
     * only an initial size.
     */
    protected ArrayList<Tile> buildTiles() {
        ArrayList<Tile> tiles = new ArrayList<>(10);
        JSONObject extras;
        try {
            extras = new JSONObject();
            // The click handler reads this value back with getInt and passes it to
            // TutorialActivity as the "category" extra. Categories 0, 1 and 2 pick the three
            // tutorial sections.
            extras.put("category", 0);
            tiles.add(new Tile(getString(R.string.title_tutorials_sous_vide), R.drawable.main_tabmenu_button_tutorials_sous_vide, TutorialActivity.class, extras));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            extras = new JSONObject();
            extras.put("category", 1);
            tiles.add(new Tile(getString(R.string.title_tutorials_bromatology), R.drawable.main_tabmenu_button_tutorials_bromatology, TutorialActivity.class, extras));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            extras = new JSONObject();
            extras.put("category", 2);
            tiles.add(new Tile(getString(R.string.title_tutorials_avantgarde), R.drawable.main_tabmenu_button_tutorials_avantgarde, TutorialActivity.class, extras));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tiles.add(new Tile(R.string.title_favorites, R.drawable.main_tabmenu_button_favoriten, FavoritesActivity.class));
        // The title is a resource string joined to a fixed suffix, so this uses the String
        // constructor rather than the resource-id one.
        tiles.add(new Tile(getString(R.string.title_recipe) + " A-Z", R.drawable.main_tabmenu_button_rezepte, RecipeActivity.class));
        tiles.add(new Tile(getString(R.string.title_food) + " A-Z", R.drawable.main_tabmenu_button_lebensmittel_links, FoodActivity.class));
        tiles.add(new Tile(R.string.title_cookingmethod, R.drawable.main_tabmenu_button_garmethoden, CookingMethodActivity.class));
        tiles.add(new Tile(R.string.title_dietetics, R.drawable.main_tabmenu_button_ernaehrungslehre, DieteticsActivity.class));

        try {
            extras = new JSONObject();
            extras.put("category", 0);
            // Uses the same "category" key as the tutorial tiles; VideoActivity receives it
            // through the video branch of the click handler.
            tiles.add(new Tile(getString(R.string.title_videos), R.drawable.main_tabmenu_button_videos, VideoActivity.class, extras));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tiles.add(new Tile(R.string.title_meatpart, R.drawable.main_tabmenu_button_zerlegung, MeatPartActivity.class));
        // The comparison ignores case, so a resource value of "DE" also adds the quiz tile.
        if (getString(R.string.lang_string).equalsIgnoreCase("de")) {
            tiles.add(new Tile(R.string.title_questions, R.drawable.main_tabmenu_button_fragen, QuizActivity.class));
        }

        tiles.add(new Tile(R.string.title_shoppinglist, R.drawable.main_tabmenu_button_shoppinglist, ShoppingListActivity.class));
        // Repository tiles always come after all fixed tiles.
        if (dataStore != null) {
            Log.e("APP", "Lade Kacheln");
            String lang = getString(R.string.lang_string);
            ArrayList<PageTile> dynTiles = dataStore.getTiles();
            Iterator<PageTile> iterator = dynTiles.iterator();

            // Skip tiles restricted to other languages
            while (true) {
                PageTile item;
                // The inner do-while skips every tile whose langs list is non-empty and lacks
                // lang. It returns the finished list from inside once the iterator runs out, which
                // is the only way the outer loop ends. Example: with lang "en", a tile with langs
                // ["de"] is skipped, while tiles with [] or ["en","de"] are added.
                do {
                    if (!iterator.hasNext()) {
                        return tiles;
                    }

                    item = iterator.next();
                } while (item.langs.size() > 0 && !item.langs.contains(lang));

                tiles.add(new Tile(item));
            }
        } else {
            return tiles;
        }
    }


    /**
     * Called from onStart and from both broadcast receivers. The button lookup is null-checked
     * because the layout may not contain that view.
     */
    protected void refreshView() {
        Log.e("PauliTabletActivity", "updateView");
        View fullVersionButton = this.findViewById(R.id.main_buyfullversion);
        if (AppConfig.getInstance(this).isFullVersion()) {
            Log.e("PauliTabletActivity", "IS full version");
            if (fullVersionButton != null) {
                fullVersionButton.setVisibility(View.GONE);
            }
        } else {
            Log.e("PauliTabletActivity", "IS NOT full version");
            if (fullVersionButton != null) {
                fullVersionButton.setVisibility(View.VISIBLE);
            }
        }

        // adapter is null only before onCreate assigns it. Replacing the whole list picks up
        // full-version and repository changes in a single redraw.
        if (this.adapter != null) {
            this.adapter.setTiles(this.buildTiles());
        }

    }

    public void onClick(View view) {
        // Handles only the buy-full-version button, which opens the same info screen as the
        // toolbar navigation icon.
        if (view.getId() == R.id.main_buyfullversion) {
            Intent infoActivity = new Intent(view.getContext(), ImpressumActivity.class);
            this.startActivity(infoActivity);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dataStore must exist before buildTiles runs below, otherwise the first grid would lack
        // repository tiles.
        if (this.dataStore == null) {
            this.dataStore = new PageTileRepository(this);
        }

        this.setContentView(R.layout.main_table);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        Drawable navigationIcon = ContextCompat.getDrawable(this, R.drawable.icon_info);
        toolbar.setNavigationIcon(navigationIcon);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent infoActivity = new Intent(v.getContext(), ImpressumActivity.class);
                PauliTabletActivity.this.startActivity(infoActivity);
            }
        });
        // getSupportActionBar returns this toolbar only after setSupportActionBar, so this call
        // has to come after it.
        this.getSupportActionBar().setLogo(null);
        RecyclerView recyclerView = this.findViewById(R.id.main_recyclerview);
        // The assignment inside the call stores the adapter so that refreshView can replace its
        // tiles later.
        recyclerView.setAdapter(this.adapter = new PauliTabletActivity.TileAdapter(this.buildTiles()));
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, this.getResources().getInteger(R.integer.main_column_count)));

        // A failed database preparation is only logged, and the screen opens anyway.
        try {
            VideoDatabaseHelper.prepareDatabase();
        } catch (IOException e) {
            Log.d("PauliTabletActivity", "Couldn't copy the Database");
        }

        // Runs on every onCreate, including when the activity is recreated, so each creation
        // enqueues another one-time registration request.
        Data.Builder builder = new Data.Builder();
        builder.putString("ACTION", "DeviceRegistrationWorker.ACTION_UPDATE");
        Data InputData = builder.build();
        WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DeviceRegistrationWorker.class);
        requestBuilder.setInputData(InputData);
        WorkRequest request = requestBuilder.build();
        WorkManager.getInstance(this).enqueue(request);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_menu_search) {
            Intent searchActivity = new Intent(this, SearchActivity.class);
            this.startActivity(searchActivity);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Registration here is paired with unregistration in onStop under the same dataStore check.
     * The refreshView call picks up config or tile changes that arrived while the activity was
     * stopped and no receiver was listening.
     */
    protected void onStart() {
        super.onStart();
        if (this.dataStore != null) {
            IntentFilter filter = new IntentFilter("com.tordemex.tablet.broadcast.PAGE_TILES_CHANGED");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.pageTilesReceiver, filter);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(this.configReceiver, new IntentFilter("com.tordemex.tablet.broadcast.APP_CONFIG_CHANGED"));
        this.refreshView();
    }

    protected void onStop() {
        super.onStop();
        if (this.dataStore != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pageTilesReceiver);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.configReceiver);
    }

    private TileAdapter adapter;
    /**
     * Both receivers do the same full refresh. They are fields so that onStop can unregister the
     * exact instances that onStart registered.
     */
    private BroadcastReceiver pageTilesReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            PauliTabletActivity.this.refreshView();
        }
    };
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            PauliTabletActivity.this.refreshView();
        }
    };

    /**
     * Holds a reference to the given list rather than a copy. setTiles swaps the list and redraws
     * every item.
     */
    public class TileAdapter extends RecyclerView.Adapter<PauliTabletActivity.TileAdapter.TileViewHolder> {
        private ArrayList<Tile> tiles;

        public TileAdapter(ArrayList<Tile> tiles) {
            this.tiles = tiles;
        }

        public void setTiles(ArrayList<Tile> tiles) {
            this.tiles = tiles;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return tiles.size();
        }

        @Override
        public void onBindViewHolder(PauliTabletActivity.TileAdapter.TileViewHolder holder, int position) {
            Tile item = tiles.get(position);
            holder.imageView.setImageResource(0);
            holder.titleView.setText("");

            // An iconRes of 0 marks a tile without a bundled drawable, which is how repository
            // tiles are built. Such tiles load their image from a URL instead.
            if (item.getIconRes() == 0) {
                String url = item.getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(PauliTabletActivity.this).load(url).into(holder.imageView);
                }
            } else {
                holder.imageView.setImageResource(tiles.get(position).iconRes);
            }

            holder.titleView.setText(tiles.get(position).title);
        }

        @Override
        public PauliTabletActivity.TileAdapter.TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item, parent, false);
            return new PauliTabletActivity.TileAdapter.TileViewHolder(view);
        }

        public class TileViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView imageView;

            public TileViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The tile is looked up at click time, so after setTiles the click uses
                        // the current list rather than the one the holder was created with.
                        Tile tile = TileAdapter.this.tiles.get(TileViewHolder.this.getAdapterPosition());
                        if (tile.dataItem != null) {
                            // Repository tiles are matched by key before type, so the "lehrbuch"
                            // tile opens the PDF screen whatever its type is. Types other than
                            // "link" and "page" do nothing.
                            if ("lehrbuch".equals(tile.dataItem.key)) {
                                Intent intent = new Intent(PauliTabletActivity.this, PDFViewActivity.class);
                                // This PDF URL is a setting; it is not taken from the tile data.
                                intent.putExtra("url", EnvironmentConfig.getInstance(PauliTabletActivity.this).getLehrbuchUrl());
                                PauliTabletActivity.this.startActivity(intent);
                            } else if ("link".equals(tile.dataItem.type)) {
                                String url = tile.dataItem.url;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // The intent is started only if some activity can handle it, which
                                // avoids ActivityNotFoundException when no app can open the URL.
                                if (intent.resolveActivity(PauliTabletActivity.this.getPackageManager()) != null) {
                                    PauliTabletActivity.this.startActivity(intent);
                                }
                            } else if ("page".equals(tile.dataItem.type)) {
                                Intent intent = new Intent(PauliTabletActivity.this, WebViewActivity.class);
                                intent.putExtra("EXTRA_INITIAl_URL", tile.dataItem.url);
                                intent.putExtra("EXTRA_TITLE", tile.dataItem.title);
                                if (intent.resolveActivity(PauliTabletActivity.this.getPackageManager()) != null) {
                                    PauliTabletActivity.this.startActivity(intent);
                                }
                            }
                        } else {
                            Intent intent;
                            // A tile with no dataItem and no activity class falls back to a "link"
                            // value in its extras. If that value is empty, the tap is ignored.
                            if (tile.activityClass == null) {
                                String url = tile.extras.optString("link");
                                if (TextUtils.isEmpty(url)) {
                                    return;
                                }

                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                if (intent.resolveActivity(PauliTabletActivity.this.getPackageManager()) != null) {
                                    PauliTabletActivity.this.startActivity(intent);
                                }

                                return;
                            }

                            // With no favorites, a dialog is shown and nothing is started. With at
                            // least one favorite, control falls through to the plain start below.
                            if (tile.activityClass.equals(FavoritesActivity.class)) {
                                List favorites = RecipeRepository.getFavoriteRecipes();
                                if (favorites.size() < 1) {
                                    Builder alertBuilder = new Builder(itemView.getContext());
                                    alertBuilder.setMessage(R.string.no_favorite_yet);
                                    // Because the dialog is not cancelable, only the OK button
                                    // closes it. The button's listener is empty, so that press
                                    // simply dismisses the dialog.
                                    alertBuilder.setCancelable(false);
                                    alertBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    AlertDialog alertDialog = alertBuilder.create();
                                    alertDialog.show();
                                    return;
                                }
                            } else {
                                // Video and tutorial tiles pass their category as an int extra. If
                                // the extras are null, the extra is omitted. If the key is
                                // missing, getInt throws, which is logged, and the activity still
                                // starts without the extra.
                                if (tile.activityClass.equals(VideoActivity.class)) {
                                    intent = new Intent(v.getContext(), tile.activityClass);

                                    try {
                                        JSONObject extras = tile.getExtras();
                                        if (extras != null) {
                                            intent.putExtra("category", extras.getInt("category"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    PauliTabletActivity.this.startActivity(intent);
                                    return;
                                }

                                if (tile.activityClass.equals(TutorialActivity.class)) {
                                    intent = new Intent(v.getContext(), tile.activityClass);

                                    try {
                                        JSONObject extras = tile.getExtras();
                                        if (extras != null) {
                                            intent.putExtra("category", extras.getInt("category"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    PauliTabletActivity.this.startActivity(intent);
                                    return;
                                }
                            }

                            // Every other activity tile, including favorites when the list is
                            // non-empty, is started with no extras.
                            intent = new Intent(v.getContext(), tile.activityClass);
                            PauliTabletActivity.this.startActivity(intent);
                        }

                    }
                });
                // The views are looked up once per holder and reused on every bind.
                this.titleView = itemView.findViewById(R.id.main_item_text);
                this.imageView = itemView.findViewById(R.id.main_item_image);
            }
        }
    }

    /**
     * Holds one grid entry. A fixed tile carries a title, a drawable and an activity class, plus
     * optional extras. A repository tile carries its PageTile with icon 0 and no class.
     */
    public class Tile {
        private String title;
        private int iconRes;
        private JSONObject extras;
        private PageTile dataItem;
        private Class activityClass;

        public Tile(int titleResId, int imageRes, Class activityClass) {
            // Inner class of the activity, so it can resolve the string resource through the
            // enclosing instance.
            this(PauliTabletActivity.this.getString(titleResId), imageRes, activityClass, null);
        }

        public Tile(PageTile item) {
            this(item.title, 0, null, null);
            this.dataItem = item;
        }

        public Tile(String title, int imageRes, Class activityClass) {
            this(title, imageRes, activityClass, null);
        }

        public Tile(String title, int imageRes, Class activityClass, JSONObject extras) {
            this.title = title;
            this.iconRes = imageRes;
            this.activityClass = activityClass;
            this.extras = extras;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        /**
         * Returns the repository item's image, or else the "image" value from the extras, or ""
         * when there are no extras. onBindViewHolder only calls this when iconRes is 0.
         */
        public String getImageUrl() {
            if (this.dataItem != null) {
                return this.dataItem.image;
            } else {
                return this.extras != null ? this.extras.optString("image") : "";
            }
        }

        public JSONObject getExtras() {
            return this.extras;
        }
    }

}
