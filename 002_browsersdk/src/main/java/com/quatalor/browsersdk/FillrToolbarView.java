/*
 * Inflates the fillr_toolbar layout into a vertically centred, light-blue row and exposes its icon
 * and text views. Slide-up and shake requests go to a single FillrToolbarAnimation built with this
 * view, and the tests read its in-progress state.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The autofill toolbar that a browser embeds: the autofill icon and text. The browser starts its
 * slide-up and shake animations through slideUp() and shake().
 */
public class FillrToolbarView extends LinearLayout {
    /**
     * Package-private so that tests in this package can call animationInProgress() on it directly.
     */
    final FillrToolbarAnimation mToolbarAnimation;
    private final ImageView mAutofillIcon;
    private final TextView mAutofillTextView;

    public FillrToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFE3F2FD);
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below can find the icon and text.
        inflate(context, R.layout.fillr_toolbar, this);
        mAutofillIcon = findViewById(R.id.fillr_autofill_icon);
        mAutofillTextView = findViewById(R.id.fillr_autofill_text);
        mToolbarAnimation = new FillrToolbarAnimation(context, this);
    }

    public ImageView getAutofillIcon() {
        return mAutofillIcon;
    }

    public TextView getAutofillTextView() {
        return mAutofillTextView;
    }

    public void setFillrToolbarVisible(int visibility) {
        setVisibility(visibility);
    }

    public void slideUp() {
        mToolbarAnimation.startSlideUpToolbarAnimation();
    }

    public void shake() {
        mToolbarAnimation.startShakeToolbarAnimation();
    }
}
