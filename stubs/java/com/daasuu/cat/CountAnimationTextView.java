package com.daasuu.cat;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the CountAnimationTextView library (not served by Maven Central): a TextView that
 * counts from one integer to another over the set duration with the set interpolator. Its text is
 * always a plain integer.
 */
public class CountAnimationTextView extends TextView {
    private long duration = 1000;
    private TimeInterpolator interpolator;

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public CountAnimationTextView setAnimationDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void countAnimation(int fromValue, int toValue) {
        ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> setText(String.valueOf(a.getAnimatedValue())));
        animator.start();
    }
}
