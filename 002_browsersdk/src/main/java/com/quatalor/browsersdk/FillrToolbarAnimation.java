/*
 * Runs two animation sequences on a toolbar view: a fade on the autofill text and icon, and a
 * staged slide-up that moves the toolbar and then slides in the text and icon. One in-progress
 * flag gates both start methods, so a new sequence cannot begin while another runs. The end
 * listener on each sequence's last icon animation calls resetAnimationState. That call clears the
 * view animations, drops the slide animations, cancels pending delayed steps and clears the flag.
 * Each animation start is posted to the main looper.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FillrToolbarAnimation {
    private Animation mFadeOutTextAnimation;
    private Animation mFadeOutIconAnimation;
    private Animation mFadeInSlideUpAnimation;
    private Animation mSlideUpNoFade;
    private Animation mSlideInLeft;
    private Context mContext;
    private FillrToolbarView mToolbarInstance;
    private Handler mHandler;
    /**
     * Set by either start method and cleared only in resetAnimationState; while true, both start
     * methods return without doing anything.
     */
    private boolean mAnimationInProgress = false;


    public FillrToolbarAnimation(Context context,FillrToolbarView toolbar){
        mContext = context;
        mToolbarInstance = toolbar;
    }

    /**
     * Each loadAnimation call builds a new Animation, so the text and icon get separate instances
     * from the same resource.
     */
    private void initializeFadeOutAnimations() {
        mFadeOutTextAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_fade_out);
        mFadeOutIconAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_fade_out);

    }

    private void initializeSlideInAnimations(){
        mFadeInSlideUpAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.text_slide_up);
        mSlideUpNoFade = AnimationUtils.loadAnimation(mContext, R.anim.toolbar_slide_up_original);
        mSlideInLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left_);

        // Fill-after keeps each view at its end transform once the animation finishes, so the
        // slid-in views don't snap back.
        mFadeInSlideUpAnimation.setFillAfter(true);
        mSlideUpNoFade.setFillAfter(true);
        mSlideInLeft.setFillAfter(true);
    }

    public void resetAnimationState() {
        if(mToolbarInstance.getAutofillIcon() != null) {
            mToolbarInstance.getAutofillIcon().clearAnimation();
        }
        if(mToolbarInstance.getAutofillTextView() != null) {
            mToolbarInstance.getAutofillTextView().clearAnimation();
        }
        // Nulling the slide animations makes any delayed runnable that still fires skip its step,
        // because each one checks for null.
        if (mToolbarInstance != null) {
            mToolbarInstance.clearAnimation();
        }
        mFadeInSlideUpAnimation = null;
        mSlideUpNoFade = null;
        mSlideInLeft = null;

        // Removing every pending callback cancels the 300 ms and 550 ms steps; nulling the handler
        // lets the next slide-up create one and post again.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mAnimationInProgress = false;
    }

    public boolean animationInProgress(){
        return mAnimationInProgress;
    }

    public void startShakeToolbarAnimation() {
        if (!mAnimationInProgress) {
            mAnimationInProgress = true;
            initializeFadeOutAnimations();

            // Both last 1200 ms and start in the same post, so the icon's end listener also marks
            // the text's end.
            mFadeOutTextAnimation.setDuration(1200);
            mFadeOutIconAnimation.setDuration(1200);

            mFadeOutIconAnimation.setAnimationListener(genericAnimationListener());
            // Posting to the main looper means the views are animated on the UI thread whichever
            // thread calls this method.
            Handler uiThread = new Handler(Looper.getMainLooper());
            uiThread.post(new Runnable() {
               @Override
               public void run() {
                   mToolbarInstance.getAutofillTextView().startAnimation(mFadeOutTextAnimation);
                   mToolbarInstance.getAutofillIcon().startAnimation(mFadeOutIconAnimation);
               }
            });
        }
    }


    public void startSlideUpToolbarAnimation(){
        if(!mAnimationInProgress) {
            mAnimationInProgress = true;
            initializeSlideInAnimations();
            // new Handler() binds to the calling thread's looper, so that thread must have one.
            // Timeline: the toolbar starts sliding at 300 ms, and the text and icon start 250 ms
            // later at 550 ms.
            if (mHandler == null) {
                mHandler = new Handler();
                mHandler.postDelayed(postDelayedSlideUpAnimation, 300);
                mHandler.postDelayed(postDelayedFadeInSlideUp, 550);

                // The text and icon slide last, so one listener on the icon's animation marks the
                // end of the slide-up; an earlier reset would cut the other steps short.
                mSlideInLeft.setAnimationListener(genericAnimationListener());
            }
        }
    }

    private Runnable postDelayedSlideUpAnimation = new Runnable() {
        @Override
        public void run() {
            // The delayed step can run on the caller's looper, so it re-posts to the main looper
            // before touching the view.
            final Handler uiThread = new Handler(Looper.getMainLooper());
            uiThread.post(new Runnable() {
                @Override
                public void run() {
                    if(mToolbarInstance != null &&
                            mSlideUpNoFade != null) {
                        mToolbarInstance.startAnimation(mSlideUpNoFade);
                    }
                }
            });
        }
    };

    private Runnable postDelayedFadeInSlideUp = new Runnable() {
        @Override
        public void run() {
            final Handler uiThread = new Handler(Looper.getMainLooper());
            uiThread.post(new Runnable() {
                @Override
                public void run() {
                    if (mToolbarInstance.getAutofillTextView() != null && mFadeInSlideUpAnimation != null) {
                        mToolbarInstance.getAutofillTextView().startAnimation(mFadeInSlideUpAnimation);
                    }
                    if(mToolbarInstance.getAutofillIcon() != null && mSlideInLeft != null) {
                        mToolbarInstance.getAutofillIcon().startAnimation(mSlideInLeft);
                    }
                    // Visibility is set in the same UI post that starts the text and icon
                    // animations.
                    mToolbarInstance.setFillrToolbarVisible(View.VISIBLE);
                }
            });
        }
    };

    /**
     * A new listener is returned on each call; only the end callback acts, ending the sequence
     * with a full reset.
     */
    private Animation.AnimationListener genericAnimationListener(){

            return new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetAnimationState();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
        }

}
