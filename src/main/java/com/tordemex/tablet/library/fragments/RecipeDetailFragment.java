package com.tordemex.tablet.library.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.AnnotationActivity;
import com.tordemex.tablet.library.activities.RecipeDetailActivity;
import com.tordemex.tablet.library.activities.WikipediaActivity;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model.ShoplistViewModel;
import com.tordemex.tablet.library.data.model.ShoppingItem;
import com.tordemex.tablet.library.data.model2.Recipe;
import com.tordemex.tablet.library.data.model2.SyncRecord;
import com.tordemex.tablet.library.view.FooterBarView;
import com.tordemex.tablet.library.view.TextSelectionCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Crete a Recipe detail layout
 *
 */
public class RecipeDetailFragment extends Fragment implements AnnotationActivity.AnnotationClickListener, TextSelectionCallback.SelectionCallbackListener {
    // Recipe
    private Recipe recipe;
    private int fontSize;
    private boolean bordersOn;
    // Annotations
    private ArrayList<SyncRecord> annotations;
    // WebView
    private WebView webView;
    // Text view for preparation steps
    private TextView preparationView;
    // view modifiers
    private float servingScale = 1.0f;      // scale factor for serving
    private int pendingFontSize;            // font size last chosen in the font dialog
    // The page to print, kept until its print job has started
    private WebView printView;

    // Footer bar
    private FooterBarView footerBar;

    /**
     * Loads the information from the arguments bundle
     */
    private void loadArguments() {
        // Runs only while recipe is null, so the second call from the view setup does nothing once
        // the first has loaded the recipe. bordersOn and annotations are only set on that first
        // pass.
        if ((recipe == null) && (getArguments() != null)) {
            Bundle bundle = getArguments();
            int recipeID = bundle.getInt("ID");
            bordersOn = bundle.getBoolean("bordersOn");
            recipe = RecipeRepository.getRecipe(recipeID);
            annotations = RecipeRepository.getAnnotations(recipeID);
        }
    }

    /**
     * Print the recipe
     */
    private void printRecipe() {
        // Use the PrintManager
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        // Setup the web view
        String theRecipeText = readAsset("recipe_share_style_template.html");
        // Built from the share template with the current scale and font size, so the printout
        // matches the screen.
        theRecipeText = recipe.buildCompactHtml(theRecipeText, servingScale, fontSize);
        // A separate WebView is used, so printing does not replace the ingredient table shown on
        // screen.
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // The print job starts once the page has loaded; started before, the printout can be blank.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
                printView = null;
            }
        });
        printView = webView;
        // Load the data into the WebView and print it
        webView.loadDataWithBaseURL(null, theRecipeText, "text/html", "utf-8", null);
    }

    /**
     * Update contents of text view
     * - set text (with styles)
     * - set style for selection text view
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updatePreparationText() {
        // Rebuilt from scratch on every call from the current servingScale, fontSize and
        // annotations. This fragment is passed in as the annotation click listener.
        preparationView.setText(recipe.buildSpannable(servingScale, fontSize, annotations, this));
        preparationView.setTextIsSelectable(true);
        preparationView.setLineSpacing(0, 1.25f);
        // This fragment is the SelectionCallbackListener, so picks from the selection menu arrive
        // in handleSelectionAction.
        preparationView.setCustomSelectionActionModeCallback(new TextSelectionCallback(true, this));
        // setTextIsSelectable installs its own movement method and clickable state, so
        // LinkMovementMethod and setClickable must come after it, or taps on the annotation spans
        // are not delivered.
        preparationView.setMovementMethod(LinkMovementMethod.getInstance());
        preparationView.setClickable(true);
    }

    /**
     * Loads the ingredient table of the recipe into the webview.
     */
    private void loadRecipeTemplate() {
        // Fill the template with the recipe data
        String theRecipeText = readAsset("template_part1.html");
        theRecipeText = recipe.buildTableHtml(theRecipeText, servingScale, fontSize);
        // Let the correct data into the WebView
        webView.loadDataWithBaseURL(null, theRecipeText, "text/html", "utf-8", null);
        webView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Check if the quota for mail is reached.
     * @return false if quota is reached
     */
    private boolean checkMailQuota() {
        // Restrict number of mails that can be sent
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long currentTime = Calendar.getInstance().getTime().getTime();
        long lastMailSendTime = preferences.getLong("lastMailSendReset", Long.MIN_VALUE);
        // If the stamp exists but the count does not, the Integer.MAX_VALUE default counts as over
        // the limit, so sending stays blocked until the week is over.
        int mailsSend = preferences.getInt("numberOfMailsSent", Integer.MAX_VALUE);
        boolean retValue = true;
        // A missing stamp reads as Long.MIN_VALUE and falls to the else branch, which starts a new
        // window with a count of 0. With a stored stamp, the count is only reset once it has
        // reached five and 604,800,000 ms (seven days) have passed since that stamp. Below five,
        // the stamp is not renewed.
        if( lastMailSendTime > 0 ) {
            // lastMailSendReset was read successfully, update mailsSend
            if (mailsSend >= 5) {
                // Check if now is one week later (times are in milliseconds)
                if ((currentTime - lastMailSendTime) >= 60L * 60 * 24 * 7 * 1000) {
                    // Reset mail send count, update timestamp
                    mailsSend = 0;
                    editor.putLong("lastMailSendReset", currentTime);
                }
                else {
                    // Set retValue to false
                    retValue = false;
                }
            }
        }
        else {
            mailsSend = 0;
            editor.putLong("lastMailSendReset", currentTime);
        }
        // The count is written back in every branch, so the key exists after the first check. The
        // increment for a sent mail happens in the request code 1 branch further down, not here.
        editor.putInt("numberOfMailsSent", mailsSend);
        // commit() writes synchronously, so the stored values are in place before the mail intent
        // is built.
        editor.commit();
        // Example: stamp on day 0 and five mails sent by day 2. A check on day 3 returns false and
        // leaves both values as they are. A check on day 7 writes a count of 0 and a new stamp,
        // and returns true.
        return retValue;
    }

    /**
     * Create an instance with the given recipe
     * @param recipeID Recipe ID to show when the fragment is created
     * @param bordersOn hide the side borders of the tablet layout (the search screen's detail)
     * @return the fragment's instance
     */
    public static RecipeDetailFragment newInstance(int recipeID, boolean bordersOn) {
        RecipeDetailFragment fragment = new RecipeDetailFragment();
        Bundle bundle = new Bundle();
        // The keys "ID" and "bordersOn" must match those read in loadArguments.
        bundle.putInt("ID", recipeID);
        bundle.putBoolean("bordersOn", bordersOn);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Read a text asset
     *
     * @param assetFileName Name of the asset to read
     * @return Content as string
     * @note If an asset cannot be found an empty string will be returned
     */
    private String readAsset(String assetFileName) {
        try {
            InputStream inputStream = getActivity().getAssets().open(assetFileName);
            // The whole asset is read in one call sized by available(). Any IOException yields an
            // empty string, which the build methods then receive as their template.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (IOException e) {
            return "";
        }
    }
    //------------------------------------------------------------------------------------------
    /**
     * Share the recipe by E-Mail
     */
    private void shareByMail() {
        if (checkMailQuota()) {
            // Build subject string formatted with recipe name
            String mailSubject = String.format(getString(R.string.recipe_share_mail_subject), recipe.getTitle());
            // Send an intent for ACTION_SENDTO (mailto:)
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            // ACTION_SENDTO with "mailto:" limits the choice to mail apps.
            intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            // Body is sent as styled text (EXTRA_TEXT) and as HTML text (EXTRA_HTML_TEXT)
            String htmlRecipeText = readAsset("recipe_share_simple_template.html");
            htmlRecipeText = recipe.buildCompactHtml(htmlRecipeText, servingScale, fontSize);
            // fromHtml with flags is available from API 24 on
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
                // FROM_HTML_MODE_LEGACY needs API 24; older versions use the single-argument form.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlRecipeText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlRecipeText));
            }
            // The body goes out twice: as styled text for clients that ignore HTML, and as raw
            // HTML.
            intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlRecipeText);
            // Show a message if no application can receive the intent
            try {
                // Request code 1 is matched when the result comes back, to count the mail.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.recipe_share_mail_title)), 1);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getString(R.string.recipe_share_mail_no_client), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Show dialog saying the mail limit is reached
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            // Set the dialog characteristics
            builder.setTitle(R.string.recipe_share_mail_limit_reached_title);
            builder.setMessage(R.string.recipe_share_mail_limit_reached);
            builder.setCancelable(true);
            // Add "OK" Button
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                }
            });
            // Get the AlertDialog from create()
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // Share recipe (mail, print)
    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String mailOption = getString(R.string.recipe_share_option_mail);
        String printOption = getString(R.string.recipe_share_option_print);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
        arrayAdapter.add(mailOption);
        arrayAdapter.add(printOption);
        builder.setNegativeButton(getString(R.string.dialog_abort), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // Items are matched by their displayed text, so the mail and print labels must
                // differ.
                if (strName.equals(mailOption)) {
                    shareByMail();
                } else if (strName.equals(printOption) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    // Printing only happens from API 21 on; on older versions the print entry does
                    // nothing.
                    printRecipe();
                }
            }
        });
        builder.show();
    }

    /**
     * Get the string of the selected text
     * @param callback to return the text to
     */
    public void getSelectedText(ValueCallback<String> callback) {
        // evaluateJavascript hands back a JSON-encoded value, so the selected text arrives wrapped
        // in quotes.
        webView.evaluateJavascript("(function(){return window.getSelection().toString()})()", callback);
    }

    /**
     * Adds the ingredients of the recipe to the shopping list
     */
    public void addToShoplist(View v) {
        ShoplistViewModel shoplistViewModel = ViewModelProviders.of(this).get(ShoplistViewModel.class);
        for(Recipe.Ingredient ingredient : recipe.getIngredients()) {
            ShoppingItem item = new ShoppingItem();
            item.setUnitName(ingredient.unit);
            // The scaled amount is truncated to an int: 3 at scale 0.5 gives 1.5 and is stored as
            // 1, while 250 at scale 1.5 gives 375.
            item.setAmount((int)(ingredient.amount*servingScale));
            item.setName(ingredient.name);
            item.setState(0);
            shoplistViewModel.insertOrUpdate(item);
        }
        Snackbar.make(getView(), R.string.recipe_added_to_shoplist, Snackbar.LENGTH_LONG).show();
    }

    //------------------------------------------------------------------------------------------
    // Annotations
    //------------------------------------------------------------------------------------------

    /**
     * Shows an active annotation
     *
     * @param annotation that was tapped
     */
    @Override
    public void accept(SyncRecord annotation) {
        Intent intent = new Intent(getContext(), AnnotationActivity.class);
        intent.putExtra("annotationExtra", annotation);
        // Request code for the annotation activity
        startActivityForResult(intent, 5641);
    }

    //------------------------------------------------------------------------------------------
    // Overrides
    //------------------------------------------------------------------------------------------
    /**
     * Handles results of the mail share and the annotation activity
     * @param requestCode request code
     * @param resultCode result code
     * @param data data send
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( requestCode == 1 ) {
            // Results come from recipe share
            // Increment mail send count
            SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int mailsSend = preferences.getInt("numberOfMailsSent", Integer.MAX_VALUE);
            // The count rises for any result code, so a share the user backs out of still counts
            // toward the limit of five checked in checkMailQuota.
            editor.putInt("numberOfMailsSent", ++mailsSend);
            editor.commit();
        }
        // 5641 is used both for tapped annotations and for new ones from the selection menu.
        // Either way the annotations are read again by recipe id and the spannable is rebuilt.
        if (requestCode == 5641) {
            // Refresh annotations and update text
            annotations = RecipeRepository.getAnnotations(recipe.getId());
            updatePreparationText();
        }
    }

    /**
     * Handle selection in selection context menu.
     * Implement selection callback interface for interaction.
     * @param mode the active action mode
     * @param item the selected menu item
     * @return always true
     */
    @Override
    public boolean handleSelectionAction(ActionMode mode, MenuItem item) {
        // Only Annotate, Web search and Wikipedia (the TextSelectionCallback ids) are acted on. Any other
        // id returns true and leaves the action mode open.
        // A selection made backwards has its start after its end.
        int start = Math.min(preparationView.getSelectionStart(), preparationView.getSelectionEnd());
        int end = Math.max(preparationView.getSelectionStart(), preparationView.getSelectionEnd());
        if( item.getItemId() == TextSelectionCallback.ITEM_ANNOTATE) {
            // Create an annotation and show dialog
            Intent intent = new Intent(getContext(), AnnotationActivity.class);
            // The annotation covers the selection as start plus length: selecting characters 10 to
            // 25 stores start 10 and length 15, tied to this recipe's id.
            intent.putExtra("annotationExtra", new SyncRecord(start, end - start, recipe.getId()));
            startActivityForResult(intent, 5641);
        }
        else if( item.getItemId() == TextSelectionCallback.ITEM_WEBSEARCH ) {
            // Web search
            String toFind = preparationView.getText().subSequence(start, end).toString();
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, toFind);
            startActivity(intent);
        }
        else if( item.getItemId() == TextSelectionCallback.ITEM_WIKIPEDIA ) {
            // web Wikipedia search
            String toFind = preparationView.getText().subSequence(start, end).toString();
            Intent intent = new Intent(getActivity(), WikipediaActivity.class);
            intent.putExtra("wikiSearchString", toFind);
            startActivity(intent);
        }
        else {
            // Unknown item, leave the action mode open
            return true;
        }
        // The action picked from the menu bar have been handled, finish the action mode
        mode.finish();
        return true;
    }

    /**
     * Called when fragment is created.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font size set after this is not kept across recreation, so every new instance starts
        // at 18, the middle of the font dialog's 12 to 30 range.
        loadArguments();
        // Default font size
        fontSize = 18;
    }

    /**
     * Define menu resource to use
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recipe_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load information from arguments
        loadArguments();
        View view = inflater.inflate(R.layout.recipe_detail, null );
        // Only the left border view is checked for presence; the right one is then used without a
        // check, so the layout must hold both or neither.
        if( bordersOn == true && ( view.findViewById(R.id.recipe_detail_border_left) != null )) {
            view.findViewById(R.id.recipe_detail_border_left).setVisibility(View.GONE);
            view.findViewById(R.id.recipe_detail_border_right).setVisibility(View.GONE);
        }
        // Setup footer bar
        footerBar = view.findViewById(R.id.recipe_detail_footerbar);
        // The footer bar may be absent from the inflated layout; its favourite state is only set
        // where it exists.
        if(footerBar != null) {
            footerBar.setFavoriteState(recipe.isFavorite());
        }
        webView = view.findViewById(R.id.recipe_detail_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            webView.startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    Log.d("RecipeDetailFrag", "yyyy onCreateActionMode");
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    Log.d("RecipeDetailFrag", "yyyy onPrepareActionMode");
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    Log.d("RecipeDetailFrag", "yyyy onActionItemClicked");
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            }, ActionMode.TYPE_FLOATING);
        }

        // Connect actions to the buttons
        if (getActivity() instanceof RecipeDetailActivity) {
            // Access FAB and bottom app bar of the RecipeDetailActivity
            RecipeDetailActivity rdActivity = (RecipeDetailActivity)getActivity();
            rdActivity.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFooterFavoriteClick(v);
                }
            });
            // The FAB's activated state mirrors recipe.isFavorite() when the view is created.
            if( recipe.isFavorite() ) {
                rdActivity.fab.setActivated(true);
            }
            else {
                rdActivity.fab.setActivated(false);
            }
            BottomAppBar bar = rdActivity.bottomBar;
            // Inflate a menu to be displayed in the toolbar
            bar.replaceMenu(R.menu.recipe_detail_menu);
            // Set a Listener for the Bottom App bar navigation menu item
            bar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Bottom bar items go through onOptionsItemSelected below, the same switch used for menu items.
                    // Its result is ignored and the click counts as handled.
                    onOptionsItemSelected(item);
                    return true;
                }
            });
            setHasOptionsMenu(false);
        }
        else {
            setHasOptionsMenu(true);
        }
        // Add recipe to the webview
        loadRecipeTemplate();
        // Push preparation text to text view
        final TextView tv1 = (TextView) view.findViewById(R.id.recipe_detail_content);
        preparationView = (TextView) view.findViewById(R.id.recipe_detail_preparation);
        preparationView.setMovementMethod(LinkMovementMethod.getInstance());
        preparationView.setClickable(true);
        if( preparationView != null ) {
            updatePreparationText();
        }
        return view;
    }

    // Footer menu options
    // Methods for Footer Events
    public void onFooterChangeAmountClick(View view) {
        // Show a dialog to select the quantity
        final int numberOfItems = 999;
        // 999 entries: 1 to 999 people for "Pers" recipes, otherwise 0.5 to 499.5 units in steps
        // of one half.
        final int DIALOGBASE = 1;
        CharSequence[] quantities = new CharSequence[numberOfItems];
        // Index 0 is the preselected fallback when the current amount matches no entry.
        int index = DIALOGBASE - 1;
        if( recipe.getUnit().equals("Pers")) {
            for (int i = 0; i < numberOfItems; i++) {
                int currentQuantity = i + DIALOGBASE;
                quantities[i] = getResources().getQuantityString(R.plurals.recipe_description_count_people, currentQuantity, currentQuantity);
                // Exact comparison works because entries are whole numbers. With base 4 and scale
                // 1.5, the 6-person entry (i = 5) is preselected.
                if (currentQuantity == (servingScale*recipe.getBaseQuantity())) {
                    index = i;
                }
            }
        }
        else {
            // Quantities in halves
            for (int i = 0; i < numberOfItems; i++) {
                // Entry i stands for (i + 1) / 2 units: i = 0 is 0.5, i = 3 is 2.0, i = 998 is
                // 499.5. Halves are exact in binary, so the equality check below can match.
                double currentQuantity = i*0.5f + 1*0.5;
                quantities[i] = String.format("%2.1f %s", currentQuantity, recipe.getUnit());
                if (currentQuantity == (servingScale*recipe.getBaseQuantity())) {
                    index = i;
                }
            }
        }
        // Restored if the dialog is aborted
        final float oldScale = servingScale;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.amount_change_title);
        builder.setSingleChoiceItems(quantities, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 'which' contains the index position of the selected item
                float newQuantity;
                if( recipe.getUnit().equals("Pers")) {
                    // Must invert the list construction above: which maps back to which + 1
                    // people, or (which + 1) / 2 units. The scale is set as soon as an item is
                    // tapped; a base of 4 and a pick of 6 gives servingScale 1.5.
                    newQuantity = which + DIALOGBASE;
                }
                else {
                    newQuantity = which*0.5f + DIALOGBASE*0.5f;
                }
                // Reverse update
                servingScale = newQuantity / recipe.getBaseQuantity();
            }
        });
        builder.setCancelable(false);
        // OK only reloads the ingredient table; servingScale was already set by the last tap in
        // the list.
        builder.setPositiveButton(R.string.amount_change_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User picked OK
                loadRecipeTemplate();
                // Changes are made in the dialog box
            }
        });
        builder.setNegativeButton(R.string.amount_change_abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                servingScale = oldScale;
                dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Enable fast scrolling for the long list
        if( dialog.getListView() != null ) {
            dialog.getListView().setFastScrollEnabled(true);
        }
        dialog.show();
    }

    // From ActionBar, from BottomAppBar FAB
    public void onFooterFavoriteClick(final View v) {
        if (v instanceof FloatingActionButton) {
            // Set to the negation before toggleFavorite runs, so the FAB shows the state the
            // recipe has after the toggle.
            v.setActivated(!recipe.isFavorite());    // needed for FAB
        }
        recipe.toggleFavorite();
        // The tablet's footer button shows the new state
        if (footerBar != null) footerBar.setFavoriteState(recipe.isFavorite());
    }

    // Change font size dialog
    // Only set font size required
    public void onFooterChangeFontClick(View view) {
        // Build the widget
        LinearLayout layout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(20, 5, 20, 5);    //int left, int top, int right, int bottom
        final SeekBar seekBar = new SeekBar(getActivity());
        // Define range (font sizes 12 to 30)
        seekBar.setMax(18);   // Seekbar does not accept negative values
        // The bar runs 0 to 18 and maps to sizes 12 to 30 by adding 12, so size 18 is progress 6.
        seekBar.setProgress(fontSize-12);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply live. Both the table and the preparation text are redrawn
                // on every step, so the dialog works as a preview.
                if (fromUser) {
                    // Update text
                    fontSize = progress + 12;
                    pendingFontSize = progress + 12;
                    loadRecipeTemplate();
                    updatePreparationText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(seekBar, layoutParams);
        // Restored if the dialog is aborted after a drag
        final int oldFontSize = fontSize;

        // Show dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(R.string.font_change_title);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.font_change_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Assign font size
                fontSize = seekBar.getProgress() + 12;
                pendingFontSize = seekBar.getProgress() + 12;
                // The table was already refreshed while dragging, so only the preparation text is
                // rebuilt here.
                updatePreparationText();
            }
        });
        builder.setNeutralButton(R.string.font_change_reset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Reset font size
                fontSize = 18;
                // Reset returns to the default of 18, the same value set when the fragment is
                // created.
                pendingFontSize = 18;
                loadRecipeTemplate();
                updatePreparationText();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.font_change_abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                fontSize = oldFontSize;
                loadRecipeTemplate();
                updatePreparationText();
                dialog.cancel();
            }
        });
        // Get the AlertDialog from create()
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Add User Note to the view
    public void onFooterUserNoteClick(View view) {
        // Build the edit widget
        LinearLayout layout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(10, 5, 10, 5);    //int left, int top, int right, int bottom
        final EditText editField = new EditText(getActivity());
        editField.setLines(5);
        editField.setGravity(Gravity.LEFT | Gravity.TOP);
        editField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The dialog starts with the current note so it can be edited rather than retyped.
        editField.setText(recipe.getUserNote());
        layout.addView(editField, layoutParams);

        // Show dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setView(layout);

        builder.setTitle(R.string.user_note_title);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.user_note_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Set User Note
                recipe.setUserNote(editField.getText().toString());
                // The note is saved on OK only, then the preparation text is rebuilt.
                updatePreparationText();
            }
        });
        builder.setNegativeButton(R.string.user_note_abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        // Get the AlertDialog from create()
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onFooterShareClick(View view) {
        Log.d("YOUR ACTIVITY", String.format("value1 = hello"));
        showShareDialog();
    }

    public void onFooterCloseClick(View view) {
        getActivity().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Action for changing ingredient amount
            case R.id.recipedetail_menu_amount:
                // User chose the "Change Ingredient Amount"
                onFooterChangeAmountClick(item.getActionView());
                break;
            case R.id.recipedetail_menu_textsize:
                // Change text size
                onFooterChangeFontClick(item.getActionView());
                break;
            case R.id.recipedetail_menu_note:
                // Add personal note to the recipe
                onFooterUserNoteClick(item.getActionView());
                break;
            case R.id.recipedetail_menu_share:
                // Share recipe
                onFooterShareClick(item.getActionView());
                break;
            case R.id.recipedetail_menu_addto_shoplist:
                // Add recipe to shoplist
                addToShoplist(item.getActionView());
                break;
            default:
                break;
        }
        // The superclass is always called, even for handled items, and its result is returned.
        return super.onOptionsItemSelected(item);  // call superclass
    }
}
