/*
 * Runs a flash-card quiz over a question list loaded once in onCreate, using the category number
 * that newInstance stores in the arguments. Each question is drawn on the question card. The
 * get-answer button fills the answer card and fades the question card away. The known and
 * not-known buttons store the result through RecipeRepository and slide on to the next question.
 * currentIndex, the two cards and rootView are shared by every step, so onCreateView must have run
 * before any click handler, and passing the last question ends the quiz through the host's
 * onQuizFinished.
 */
package com.tordemex.tablet.library.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class QuizCardFragment extends Fragment {
    private Gallery questionImages;
    private Gallery answerImages;
    /**
     * Position in questions of the card on screen; set to 0 in onCreateView and only moved forward
     * by nextQuestion, so after the last card it equals questions.size().
     */
    private int currentIndex;
    /**
     * Loaded once in onCreate and never reloaded; known and bookmark changes are made on these
     * objects and then written back one by one.
     */
    private List<DeviceInfo> questions;
    /**
     * The host activity, cast in onAttach; here it is only told that the quiz is over.
     */
    private QuizCategoryFragment.QuizListener listener;
    private View rootView;
    private CardView questionCard;
    private CardView answerCard;
    private boolean showingQuestion = true;

    /**
     * Fades the question card from opaque to transparent over 300 ms, uncovering the answer card
     * that lies beneath it; when the fade ends the answer card is raised above the question card
     * in its parent.
     */
    private void animateFlip(float startRotation, float endRotation) {
        float centerX = questionCard.getWidth() / 2;
        float centerY = questionCard.getHeight() / 2;

        ObjectAnimator questionAnim = ObjectAnimator.ofFloat(questionCard, "alpha", 1f, 0f);
        ObjectAnimator answerAnim = ObjectAnimator.ofFloat(answerCard, "alpha", 0f, 1f);

        questionCard.setCameraDistance(8000);
        answerCard.setCameraDistance(8000);

        // Rückseite vorbereiten
        answerCard.setVisibility(View.VISIBLE);
        // The answer card must be visible and opaque before the fade starts, or the fading
        // question card would uncover an empty area.
        answerCard.setAlpha(1f);

        questionAnim.setDuration(300);
        questionAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                answerCard.bringToFront();
            }
        });

        // Animation starten
        questionAnim.start();
    }

    /**
     * onCreate reads this value through getArguments without a check, so the fragment must be
     * created through this method.
     */
    public static QuizCardFragment newInstance(int desiredCategory) {
        QuizCardFragment f = new QuizCardFragment();
        Bundle args = new Bundle();
        args.putInt("desiredCategory", desiredCategory);
        f.setArguments(args);
        return f;
    }

    private void showKnownButtons() {
        ((Button)rootView.findViewById(R.id.question_getAnswer)).setVisibility(View.GONE);
        ((Button)rootView.findViewById(R.id.question_known)).setVisibility(View.VISIBLE);
        ((Button)rootView.findViewById(R.id.question_notknown)).setVisibility(View.VISIBLE);
    }
    /**
     * Fills the question card for currentIndex. Requires a non-empty list and an index in range.
     * onCreateView calls this with index 0, and only for a list that is not empty.
     */
    private void showQuestion(){
        // Puts back the single get-answer button in place of the known/not-known pair left by the
        // previous answer.
        showGetAnswerButton();
        ((TextView)rootView.findViewById(R.id.question_subtitle)).setText(getString(R.string.quiz_subtitle_category, questions.get(currentIndex).getCategoryName()));
        // The gallery is shown only when the question has images; false asks RecipeRepository for
        // question images of this id, while onGetAnswerClick asks with true for answer images.
        if(questions.get(currentIndex).getQuestionImageCount() > 0) {
            questionImages.setAdapter(new ImageAdapter(getActivity(), RecipeRepository.getQuizImages(false, questions.get(currentIndex).getId())));
            questionImages.setVisibility(View.VISIBLE);
        }else{
            questionImages.setVisibility(View.GONE);
        }

        if(questions.get(currentIndex).isBookmarked())
            ((ImageView)rootView.findViewById(R.id.question_favorite)).setImageResource(R.drawable.cardbookmarkselected);
        else
            ((ImageView)rootView.findViewById(R.id.question_favorite)).setImageResource(R.drawable.cardbookmark);

        ((TextView)rootView.findViewById(R.id.question_text)).setText(questions.get(currentIndex).getQuestionText());

        // The question_hint resource is used as a format string that receives the question's hint
        // text.
        String hint = String.format(getResources().getText(R.string.question_hint).toString(), questions.get(currentIndex).getHint());
        ((TextView)rootView.findViewById(R.id.question_hint)).setText(hint);

        // One-based counter: currentIndex 2 in a list of 10 passes 3 and 10 to the
        // nb_questiontitle format.
        String html = String.format(getResources().getText(R.string.nb_questiontitle).toString(), currentIndex+1, questions.size());
        ((TextView)rootView.findViewById(R.id.question_title)).setText(html);

        showGetAnswerButton();
    }
    private void showGetAnswerButton(){
        ((Button)rootView.findViewById(R.id.question_getAnswer)).setVisibility(View.VISIBLE);
        ((Button)rootView.findViewById(R.id.question_known)).setVisibility(View.GONE);
        ((Button)rootView.findViewById(R.id.question_notknown)).setVisibility(View.GONE);
    }
    /**
     * On the last card the index moves past the end, a toast is shown and onQuizFinished gets
     * null; nothing is redrawn and the index stays out of range.
     */
    private void nextQuestion(){
        ++currentIndex;
        if(currentIndex >= questions.size()){
            Toast.makeText(getActivity(), R.string.all_questions_done, Toast.LENGTH_LONG).show();
            listener.onQuizFinished(null);
            return;
        }
        showQuestion();
        // The refilled question card, restored to full opacity after the earlier fade, stays under
        // the answer card until the slide moves the answer card away.
        answerCard.bringToFront();
        questionCard.setVisibility(View.VISIBLE);
        questionCard.setAlpha(1);

        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide the question card goes back on top and the answer card is hidden
                // until the next get-answer click.
                questionCard.setAlpha(1f);
                questionCard.bringToFront();
                answerCard.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        answerCard.startAnimation(slide);

        questionCard.requestFocus();

        showingQuestion = true;
    }

    /**
     * The known state is written through RecipeRepository before nextQuestion, so it is stored
     * even when this was the last card.
     */
    public void onKnownClick(View view) {
        questions.get(currentIndex).setKnown(true);
        RecipeRepository.updateQuizQuestion(questions.get(currentIndex));
        nextQuestion();
    }
    /**
     * Same as onKnownClick with known set to false; a not-known answer is stored too, not skipped.
     */
    public void onNotKnownClick(View view) {
        questions.get(currentIndex).setKnown(false);
        RecipeRepository.updateQuizQuestion(questions.get(currentIndex));
        nextQuestion();
    }

    /**
     * Supplies a gallery with one image per name, each read from the app assets as
     * images_food/<name>.jpg.
     */
    class ImageAdapter extends BaseAdapter {
        private Context context;
        List<String> imageNames;
        public ImageAdapter(Context context, List<String> imageNames) {
            this.context = context;
            this.imageNames = imageNames;
        }

        @Override
        public int getCount() { return imageNames.size(); }

        @Override
        public Object getItem(int position) { return imageNames.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call makes a fresh view and reads the asset again.
            ImageView img = new ImageView(context);
            try {
                InputStream in = context.getAssets().open("images_food/" + imageNames.get(position) + ".jpg");
                Drawable d = Drawable.createFromStream(
                        in, null
                );
                in.close();
                img.setImageDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
            }
            img.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));
            // CENTER_INSIDE shrinks larger images to fit the whole cell without cropping and keeps
            // smaller ones at their size.
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return img;
        }
    }

    /**
     * Fills the answer card with the same subtitle, bookmark icon, hint and counter as
     * showQuestion, plus the answer text and answer images, then fades over to it and swaps in the
     * known/not-known buttons.
     */
    public void onGetAnswerClick(View view) {
        ((TextView)rootView.findViewById(R.id.answer_subtitle)).setText(getString(R.string.quiz_subtitle_category, questions.get(currentIndex).getCategoryName()));
        ((TextView)rootView.findViewById(R.id.answer_text)).setText(questions.get(currentIndex).getAnswerText());
        if(questions.get(currentIndex).getAnswerImageCount() > 0) {
            answerImages.setAdapter(new ImageAdapter(getActivity(), RecipeRepository.getQuizImages(true, questions.get(currentIndex).getId())));
            answerImages.setVisibility(View.VISIBLE);
        }else{
            answerImages.setVisibility(View.GONE);
        }
        if(questions.get(currentIndex).isBookmarked())
            ((ImageView)rootView.findViewById(R.id.answer_favorite)).setImageResource(R.drawable.cardbookmarkselected);
        else
            ((ImageView)rootView.findViewById(R.id.answer_favorite)).setImageResource(R.drawable.cardbookmark);

        String hint = String.format(getResources().getText(R.string.question_hint).toString(), questions.get(currentIndex).getHint());
        ((TextView)rootView.findViewById(R.id.answer_hint)).setText(hint);

        String html = String.format(getResources().getText(R.string.nb_questiontitle).toString(), currentIndex+1, questions.size());
        ((TextView)rootView.findViewById(R.id.answer_title)).setText(html);

        // The answer card is filled first because animateFlip makes it visible at once when the
        // fade starts.
        animateFlip(0f, 90f);

        showingQuestion = !showingQuestion;

        // Buttons anpassen
        showKnownButtons();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // A host that does not implement QuizListener fails here with a ClassCastException naming
        // the context.
        super.onAttach(context);

        try {
            // Activity muss das Listener-Interface implementieren
            listener = (QuizCategoryFragment.QuizListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnQuizListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The values 0, 6 and 7 match the positions the category list sends for its special rows,
        // and each picks its own filter combination; any other value is passed on as a category
        // id, and the purchase version flag goes with every query.
        final int desiredCategory = getArguments().getInt("desiredCategory");
        final int flag = PurchaseManager.getVersionFlag(getContext());
        switch(desiredCategory){
            case 0: //quiz ALL
                questions = RecipeRepository.getQuizQuestions(null, null, null, flag);
                break;
            case 6:
                questions = RecipeRepository.getQuizQuestions(null, 0, null, flag);
                break;
            case 7: //leaflets
                questions = RecipeRepository.getQuizQuestions(null, null, 1, flag);
                break;
            default: //category
                questions = RecipeRepository.getQuizQuestions(desiredCategory, null, null, flag);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout attributes from XML are not
        // applied.
        rootView = inflater.inflate(R.layout.question_card, null);

        questionImages = (Gallery) rootView.findViewById(R.id.question_images);
        answerImages = (Gallery) rootView.findViewById(R.id.answer_images);

        questionCard = rootView.findViewById(R.id.questioninclude);
        answerCard = rootView.findViewById(R.id.answerinclude);
        // Only the question card is on screen until the get-answer button is pressed.
        answerCard.setVisibility(View.GONE);

        // Button aus questionCard holen
        Button getAnswerButton = questionCard.findViewById(R.id.question_getAnswer);
        // Button aus answerCard holen
        Button knownButton = answerCard.findViewById(R.id.question_known);
        Button notKnownButton = answerCard.findViewById(R.id.question_notknown);

        getAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetAnswerClick(view);
            }
        });
        knownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onKnownClick(view);
            }
        });
        notKnownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotKnownClick(view);
            }
        });

        // Each new view starts from the first question, even though the list was loaded earlier in
        // onCreate.
        currentIndex = 0;
        // A choice without cards shows none and says so, as the statistic does with no known card.
        if (questions.isEmpty()) {
            Toast.makeText(getActivity(), R.string.all_questions_done, Toast.LENGTH_LONG).show();
            return null;
        }
        showQuestion();
        return rootView;
    }
    /**
     * Toggles the current question's bookmark, sets the icons on both cards to match and writes
     * the change through RecipeRepository, so both cards agree whichever one is showing.
     */
    public void onBookmarkClick(View view){
        ImageView qBookmarkIV = (ImageView)rootView.findViewById(R.id.question_favorite);
        ImageView aBookmarkIV = (ImageView)rootView.findViewById(R.id.answer_favorite);
        if(questions.get(currentIndex).isBookmarked()){
            qBookmarkIV.setImageResource(R.drawable.cardbookmark);
            aBookmarkIV.setImageResource(R.drawable.cardbookmark);
            questions.get(currentIndex).setBookmarked(false);
        }else{
            qBookmarkIV.setImageResource(R.drawable.cardbookmarkselected);
            aBookmarkIV.setImageResource(R.drawable.cardbookmarkselected);
            questions.get(currentIndex).setBookmarked(true);
        }
        RecipeRepository.updateQuizQuestion(questions.get(currentIndex));
    }
}
