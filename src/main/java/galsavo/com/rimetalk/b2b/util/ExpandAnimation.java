/*
 * Slides a panel open and then commits the move. The constructor starts the translation at once.
 * When it ends, the overlay is shown and the layout's margin is set to the panel width on the side
 * named by the isexpand string. ANIMATION_START and ANIMATION_END messages bracket the run, and
 * the end message is sent only after the new layout params are applied.
 */
package galsavo.com.rimetalk.b2b.util;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ExpandAnimation extends TranslateAnimation implements
        Animation.AnimationListener {

    public static final int ANIMATION_START = 0;
    public static final int ANIMATION_END = 1;


    private LinearLayout mSlidingLayout;
    private LinearLayout mOverlayLayout;
    LinearLayout layout_side_menu_fragment;
    private Handler mAnimationHandler = null;
    /**
     * "left" opens the panel on the left and any other value opens it on the right. It must not be
     * null, because onAnimationEnd calls equals on it.
     */
    private String mIsExpanded;
    /**
     * 200 ms, shorter than the 300 ms that CloseAnimation uses.
     */
    private int mDuration = 200;
    private int mPanelWidth;



    public ExpandAnimation(LinearLayout overlayLayout,LinearLayout layout, int panelwidth, String isexpand,
                               Handler hander, int fromXType, float fromXValue, int toXType,
                               float toXValue, int fromYType, float fromYValue, int toYType,
                               float toYValue){

        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,toYValue);

        mIsExpanded = isexpand;
        mAnimationHandler = hander;
        mSlidingLayout = layout;
        mOverlayLayout = overlayLayout;
        mPanelWidth = panelwidth;

        setDuration(mDuration);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);

        mSlidingLayout.startAnimation(this);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The cast requires the sliding layout's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSlidingLayout
                .getLayoutParams();



        // overlayLayout becomes visible only after the slide has finished.
        mOverlayLayout.setVisibility(View.VISIBLE);


        // Example: panelwidth 300 with "left" gives leftMargin 300 and LEFT gravity; "right" gives
        // rightMargin 300 and RIGHT gravity. The opposite margin keeps whatever value it had.
        if(mIsExpanded.equals("left")) {
            params.leftMargin = mPanelWidth;
            params.gravity = Gravity.LEFT;
        }else{
            params.rightMargin = mPanelWidth;
            params.gravity = Gravity.RIGHT;
        }


        // The finished animation is cleared before the margin is applied, so the translation is
        // not drawn on top of the new position.
        mSlidingLayout.clearAnimation();

        mSlidingLayout.setLayoutParams(params);
        mSlidingLayout.requestLayout();

        // Sent last, so a receiver sees the panel already at its final margin.
        if (mAnimationHandler != null) {
            mAnimationHandler.sendEmptyMessage(ANIMATION_END);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {


        if (mAnimationHandler != null ) {
            mAnimationHandler.sendEmptyMessage(ANIMATION_START);
        }
    }
}
