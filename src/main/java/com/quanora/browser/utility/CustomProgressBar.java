/*
 * Progress bar whose indeterminate drawable is a frame animation tinted with the partner color;
 * every constructor runs the same setup.
 */
package com.quanora.browser.utility;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.device.AppHelper;
import app.drawable2.DrawableIds;

public class CustomProgressBar extends ProgressBar {
    public CustomProgressBar(Context context) {
        super(context);
        setupDrawable();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDrawable();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDrawable();
    }

    private void setupDrawable() {
        // The cast requires the progress_bar resource to be an animation-list drawable.
        final AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), DrawableIds.progress_bar);
        // SRC_ATOP keeps each frame's alpha and replaces its color with the partner color.
        drawable.setColorFilter(AppHelper.getPartnerColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        setIndeterminateDrawable(drawable);
        // Posting defers the start to the view's message queue, so the animation begins after
        // construction rather than inside the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });
    }
}
