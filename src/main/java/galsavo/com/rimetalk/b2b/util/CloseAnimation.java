/*
 * Slides a panel closed. The constructor zeroes both horizontal margins of the layout, which must
 * sit in a FrameLayout, and immediately starts this translation on it using the caller's from/to
 * values. The animation reports to an optional Handler, sending ANIMATION_START when it begins and
 * ANIMATION_END when it finishes, so the caller can update its state on the handler's thread.
 */
package galsavo.com.rimetalk.b2b.util;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CloseAnimation extends TranslateAnimation implements
        Animation.AnimationListener {

    public static final int ANIMATION_START = 0;
    public static final int ANIMATION_END = 1;


    private LinearLayout mSlidingLayout;
    private Handler mAnimationHandler = null;
    /**
     * A fixed 300 ms duration, applied in the constructor.
     */
    private int mDuration = 300;
    private int mPanelWidth;


    public CloseAnimation(LinearLayout layout, int panelwidth,
                               Handler hander, int fromXType, float fromXValue, int toXType,
                               float toXValue, int fromYType, float fromYValue, int toYType,
                               float toYValue){




        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,toYValue);


        mAnimationHandler = hander;
        mSlidingLayout = layout;
        mPanelWidth = panelwidth;

        setDuration(mDuration);
        // No fill-after: once finished, the view is drawn at its laid-out position, which the
        // zeroed margins already define.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);

        // The cast throws ClassCastException unless the layout's parent is a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSlidingLayout
                .getLayoutParams();





            params.rightMargin = 0;
            params.leftMargin = 0;



        mSlidingLayout.setLayoutParams(params);
        mSlidingLayout.requestLayout();

        // Starting inside the constructor means that creating the object is enough to run the
        // animation.
        mSlidingLayout.startAnimation(this);


    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // A null handler is allowed; the end is then simply not reported.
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
