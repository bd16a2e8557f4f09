/*
 * Lists the quiz categories from the host activity, as a three-column picture grid on tablets or a
 * plain list on phones, and turns a tap on a row into a request to the activity. A tap records the
 * selected row, redraws it and the row selected before, and on a tablet collapses the grid into a
 * single highlighted list. The row position decides what is sent: positions 0, 6 and 7 are sent as
 * themselves after a leaflet check for 7, 8 ends the quiz, and any other row sends its section id
 * through openQuiz.
 */
package com.tordemex.tablet.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.Section;

import java.util.ArrayList;
import java.util.List;

public class QuizCategoryFragment extends Fragment {
    private RecyclerView categoryList;
    private RecyclerView.LayoutManager layoutManager;
    private CategoryAdapter adapter;
    private QuizCategoryFragment.QuizListener listener;
    private boolean tablet;
    private View rootView;
    private TextView titleView;
    /**
     * Contract the host activity must implement; both quiz fragments cast their context to it in
     * onAttach. openQuiz gets a bundle holding desiredCategory under the key QuizCardFragment
     * reads, and both fragments call onQuizFinished with null.
     */
    public interface QuizListener {
        void openQuiz(Bundle bundle);
        List<Section> getCategories();
        void onQuizFinished(Bundle bundle);
    }
    /**
     * -1 means no row has been tapped yet; the click listener sets it and onBindViewHolder
     * highlights that row in the tablet list.
     */
    int selectedIndex = -1; // global im Fragment/Adapter Kontext
    /**
     * Its body runs only on a tablet while getSpanCount() is above 1. getItemViewType uses the same test to
     * choose grid (0) or list (1) views, so the two must stay in step.
     */
    private void applyTabletLayout() {
        if(tablet && ((GridLayoutManager) layoutManager).getSpanCount() > 1) {
            ((GridLayoutManager) layoutManager).setSpanCount(1);
            rootView.setBackgroundColor(Color.WHITE);
            // The span is 1 afterwards, so the test above fails on later taps and the divider and
            // title are added only once.
            categoryList.addItemDecoration(new DividerItemDecoration(categoryList.getContext(), DividerItemDecoration.VERTICAL));
            titleView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaced in onCreateView by the activity's list, the same list handed to the adapter; the
     * click listener reads section ids from it.
     */
    List<Section> categories = new ArrayList<>();
    class CategoryAdapter extends RecyclerView.Adapter<QuizCategoryFragment.CategoryHolder> {
        private List<Section> categories;
        public CategoryAdapter(Context context, List<Section> categories) {
            this.categories = categories;
        }
        @Override
        public int getItemCount() {
            return categories.size();
        }
        @Override
        public long getItemId(int position) { return categories.get(position).getId(); }
        @Override
        public int getItemViewType(int position) {
            // Ignores position, so all rows have the same type at any moment; onCreateViewHolder
            // depends on this when it passes viewType in as a position.
            return (tablet && ((GridLayoutManager) layoutManager).getSpanCount() > 1) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull QuizCategoryFragment.CategoryHolder holder, int position) {
            holder.nameView.setText(categories.get(position).getTitle().toUpperCase());
            if(getItemViewType(position) == 0) {  //grid view
                // In the grid, positions 6 and up, which include the special rows 6, 7 and 8, get
                // a primary background with a white label and primary-coloured text.
                if(position > 5) {
                    holder.itemView.setBackgroundResource(R.color.colorPrimary);
                    holder.nameView.setBackgroundColor(Color.WHITE);
                    holder.nameView.setTextColor(ContextCompat.getColor(QuizCategoryFragment.this.getContext(),R.color.colorPrimary));
                }
                // The picture is found by name from the position, e.g. position 3 uses drawable
                // quiz_3; getIdentifier returns 0 when no such drawable exists.
                holder.setImageRes(
                        getResources().getIdentifier("quiz_"+position,
                                "drawable",QuizCategoryFragment.this.getContext().getPackageName()));
            }else if(tablet){ //list view, tablet
                if(selectedIndex == position) { //nur auf tablet -> auf smartphone AUS
                    holder.itemView.setBackgroundResource(R.color.colorPrimary);
                    holder.nameView.setTextColor(Color.WHITE);
                }else {
                    holder.itemView.setBackgroundResource(android.R.drawable.list_selector_background);
                    holder.nameView.setTextColor(Color.BLACK);
                }
            }
        }
        @NonNull
        @Override
        public QuizCategoryFragment.CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Since getItemViewType ignores its argument, this yields the current layout: grid
            // rows use quiz_category_grid with an image, list rows quiz_category_list without one.
            return (getItemViewType(viewType) == 0) ? new QuizCategoryFragment.ImageCategoryHolder(getLayoutInflater().inflate(R.layout.quiz_category_grid, parent, false)) :
                    new QuizCategoryFragment.TextCategoryHolder(getLayoutInflater().inflate(R.layout.quiz_category_list, parent, false));
        }
    }
    abstract class CategoryHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;

        /**
         * Shared by both holder kinds. Selection, redraw and the tablet layout change happen
         * before the switch, so they take effect even when the leaflet check or quit returns
         * early.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle bundle = new Bundle();
                int position = getAdapterPosition(); // aktuelle Position im Adapter
                int prevIndex = selectedIndex;
                selectedIndex = position;
                adapter.notifyItemChanged(prevIndex); // vorherige aktualisieren
                adapter.notifyItemChanged(selectedIndex); // aktuelle aktualisieren
                applyTabletLayout();
                switch(position){
                    case 0: //quiz ALL
                        bundle.putInt("desiredCategory", position);
                        break;
                    case 6:
                        bundle.putInt("desiredCategory", position);
                        break;
                    case 7: //leaflets
                        // Same query QuizCardFragment runs for value 7; with no matching question
                        // a toast is shown and openQuiz is not called.
                        if(RecipeRepository.getQuizQuestions(null, null, 1, PurchaseManager.getVersionFlag(QuizCategoryFragment.this.getContext())).size() < 1){
                            Toast.makeText(QuizCategoryFragment.this.getActivity(), R.string.question_noleaflets, Toast.LENGTH_LONG).show();
                            return;
                        }
                        bundle.putInt("desiredCategory", position);
                        break;
                    case 8: //quit
                        // Quit sends no bundle and opens no quiz.
                        listener.onQuizFinished(null);
                        return;
                    default:
                        // Ordinary rows send the section id, not the position, so it reaches
                        // QuizCardFragment's default case as a category filter.
                        bundle.putInt("desiredCategory", categories.get(position).getId());
                        break;
                }
                listener.openQuiz(bundle);
            }
        };

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Text holders set imageView to null, so for them this does nothing.
         */
        public void setImageRes(int id)
        {
            if(imageView != null)
                imageView.setImageResource(id);
        }
    }
    class ImageCategoryHolder extends CategoryHolder {
        public ImageCategoryHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.quiz_cat_name);
            imageView = itemView.findViewById(R.id.quiz_cat_image);

            itemView.setOnClickListener(clickListener);
        }
    }
    class TextCategoryHolder extends CategoryHolder {
        public TextCategoryHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.quiz_cat_name);
            imageView = null;

            itemView.setOnClickListener(clickListener);
        }
    }
    public static QuizCategoryFragment newInstance() {

        QuizCategoryFragment f = new QuizCategoryFragment();

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        // Listener aus Activity holen
        try {
            // Uses the Activity overload of onAttach; a host without QuizListener fails here with
            // a ClassCastException.
            listener = (QuizCategoryFragment.QuizListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnQuizListener");
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Categories are fetched from the activity each time the view is made, so onAttach must
        // already have set listener.
        categories = listener.getCategories();

        rootView = inflater.inflate(R.layout.quiz_cat_fragment, null);
        categoryList = rootView.findViewById(R.id.quiz_categories);
        titleView = rootView.findViewById(R.id.quiz_category_title);

        // The istablet resource picks a 3-column grid on tablets, or on phones a list with white
        // background and dividers, the same look applyTabletLayout gives tablets after the first
        // tap.
        tablet = getResources().getBoolean(R.bool.istablet);
        if(tablet) {
            layoutManager = new GridLayoutManager(getContext(), 3);
        }else{
            layoutManager = new LinearLayoutManager( getContext() );
            rootView.setBackgroundColor(Color.WHITE);
            categoryList.addItemDecoration(new DividerItemDecoration(categoryList.getContext(), DividerItemDecoration.VERTICAL));
        }
        categoryList.setLayoutManager(layoutManager);

        adapter = new QuizCategoryFragment.CategoryAdapter(getActivity(), categories);
        categoryList.setAdapter(adapter);

        return rootView;
    }
}
