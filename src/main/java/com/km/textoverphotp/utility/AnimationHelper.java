/*
 * Loads an animation resource and starts it on a view, attaching a listener only when one is
 * given.
 */
package com.km.textoverphotp.utility;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {
    public static void startAnimation(Context context, View view, int animationRes, Animation.AnimationListener listener){
        Animation animation = AnimationUtils.loadAnimation(context,animationRes);
        // With a null listener the freshly loaded animation runs with no listener at all.
        if(listener!=null) animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
