package com.daasuu.cat;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable counter;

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

    /** Shows the count about every 16 ms, from fromValue at once to toValue after the duration. */
    public void countAnimation(int fromValue, int toValue) {
        handler.removeCallbacks(counter);
        final long start = SystemClock.uptimeMillis();
        counter = new Runnable() {
            @Override
            public void run() {
                float fraction = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) duration);
                float eased = interpolator == null ? fraction : interpolator.getInterpolation(fraction);
                setText(String.valueOf(fromValue + Math.round((toValue - fromValue) * (double) eased)));
                if (fraction < 1f) handler.postDelayed(this, 16);
            }
        };
        counter.run();
    }
}
