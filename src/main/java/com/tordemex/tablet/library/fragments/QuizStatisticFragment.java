/*
 * Shows how many quiz questions are known, per category and overall, as progress bars with
 * percentages to one decimal. onCreateView reads two cursors from RecipeRepository, one of known
 * counts and one of total counts, each row holding a category number in column 0 and a count in
 * column 1. Rows are matched by category, and both cursors are closed before the method returns.
 */
package com.tordemex.tablet.library.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.RecipeRepository;

public class QuizStatisticFragment extends Fragment {
    private Cursor knownCounts;
    private Cursor totalCounts;
    private View statView;
    /**
     * Rounds to one decimal: 7 of 9 gives 777.7…, rounded to 778, then 77.8. With both counts 0
     * the division gives NaN and Math.round turns it into 0, so the result is 0.0.
     */
    private double computePercent(int known, int total) {
        return Math.round(((double) known / total) * 1000) / 10.0;
    }
    /**
     * Maps categories 1 to 5 to their bars; any other number gives null, and findPercentView maps
     * the same way.
     */
    private ProgressBar findBar(int cat) {
        switch (cat) {
            case 1: return statView.findViewById(R.id.quiz_stat_operating_bar);
            case 2: return statView.findViewById(R.id.quiz_stat_range_bar);
            case 3: return statView.findViewById(R.id.quiz_stat_nutrition_bar);
            case 4: return statView.findViewById(R.id.quiz_stat_cooking_bar);
            case 5: return statView.findViewById(R.id.quiz_stat_food_bar);
            default: return null;
        }
    }
    private TextView findPercentView(int cat) {
        switch (cat) {
            case 1: return statView.findViewById(R.id.quiz_stat_operating_percent);
            case 2: return statView.findViewById(R.id.quiz_stat_range_percent);
            case 3: return statView.findViewById(R.id.quiz_stat_nutrition_percent);
            case 4: return statView.findViewById(R.id.quiz_stat_cooking_percent);
            case 5: return statView.findViewById(R.id.quiz_stat_food_percent);
            default: return null;
        }
    }
    public static QuizStatisticFragment newInstance() {

        QuizStatisticFragment f = new QuizStatisticFragment();

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        statView = inflater.inflate(R.layout.quiz_statistic, null);
        knownCounts = RecipeRepository.getKnownCountsCursor();
        totalCounts = RecipeRepository.getTotalCountsCursor();
        // With no known question at all, both cursors are closed and no view is shown, only a
        // toast.
        if (knownCounts.getCount() < 1) {
            Toast.makeText(getActivity(), R.string.no_question_known, Toast.LENGTH_LONG).show();
            knownCounts.close();
            totalCounts.close();
            return null;
        }
        ProgressBar pg = statView.findViewById(R.id.quiz_stat_operating_bar);
        totalCounts.moveToFirst();
        int allQuestions = 0;
        int allKnown = 0;
        while (!totalCounts.isAfterLast()) {
            int cat = totalCounts.getInt(0);
            // Categories 0 and below count toward neither any bar nor the overall total.
            if(cat> 0) {
                knownCounts.moveToFirst();
                // The known cursor is scanned from its start for every total row, so the two
                // cursors need not share an order; a category with no known row keeps its bar and
                // text as the layout left them but still adds to the overall total.
                while (!knownCounts.isAfterLast()) {
                    int knownCat = knownCounts.getInt(0);
                    if (knownCat != cat) {
                        knownCounts.moveToNext();
                        continue;
                    }
                    ProgressBar pgBar = findBar(cat);
                    int numQuestions = totalCounts.getInt(1);
                    int numKnown = knownCounts.getInt(1);
                    allKnown += numKnown;
                    double pc = computePercent(numKnown, numQuestions);
                    pgBar.setMax(1000); //1000 -> 0.0 bis 100.0
                    // Progress is counted in tenths of a percent: 77.8 becomes 778 of 1000.
                    pgBar.setProgress((int) Math.round(pc * 10));
                    TextView pcText = findPercentView(cat);
                    pcText.setText(pc + "%");
                    break;
                }
                allQuestions += totalCounts.getInt(1);
            }
            totalCounts.moveToNext();
        }
        ProgressBar allBar = statView.findViewById(R.id.quiz_stat_all_bar);
        // Divides the summed known count by the summed totals, so a large category weighs more
        // than it would in a plain average of the bar values.
        double pc = computePercent(allKnown, allQuestions);
        allBar.setMax(1000);
        allBar.setProgress((int) Math.round(pc * 10));
        TextView pcText = statView.findViewById(R.id.quiz_stat_all_percent);
        pcText.setText(pc + "%");
        knownCounts.close();
        totalCounts.close();


        return statView;
    }
}
