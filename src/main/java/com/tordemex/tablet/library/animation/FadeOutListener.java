/*
 * Animation listener that sets the view's alpha to 0 when the animation ends, so it stays fully
 * transparent afterwards; it ignores start and repeat events.
 */
package com.tordemex.tablet.library.animation;

import android.view.View;
import android.view.animation.Animation;

public class FadeOutListener implements Animation.AnimationListener {

    private View view;

    public FadeOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setAlpha(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
