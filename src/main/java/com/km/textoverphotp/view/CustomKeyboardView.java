/*
 * Keyboard view that can be shown through an animation, becoming visible only after the animation
 * finishes.
 */
package com.km.textoverphotp.view;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class CustomKeyboardView extends KeyboardView {
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setAnimation attaches the animation rather than starting it at once; it runs when the view
     * is next drawn, and any listener already on the animation is replaced.
     */
    public void showAnimated(Animation animation){
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Until this point the view keeps its earlier visibility, so a hidden view stays
                // hidden for the whole animation.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setAnimation(animation);
    }
}
