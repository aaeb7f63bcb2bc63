/*
 * Stand-in for the com.white.progressview library's horizontal progress bar, which no registry
 * here serves: written for this project from its callers, see README.
 */
package com.white.progressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressView extends ProgressBar {
    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    /** Moves the bar from start to end over the given milliseconds. */
    public void setProgressInTime(int start, int end, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setProgress((Integer) a.getAnimatedValue()));
        animator.start();
    }
}
