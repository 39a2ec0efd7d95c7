package com.landaRen.support.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/** Endless spin of a loading image about its centre, one turn per duration (ms). */
public class LoadingAnimation extends RotateAnimation {
    public LoadingAnimation(Context context, long duration) {
        super(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setDuration(duration);
        setRepeatCount(Animation.INFINITE);
        setInterpolator(new LinearInterpolator());
    }
}
