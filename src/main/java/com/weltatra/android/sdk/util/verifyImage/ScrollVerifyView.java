/*
 * Turns raw touches into swipe values for SwipeCaptchaView. The drag distance since touch-down
 * becomes the piece's position, and lifting the finger checks that position against the gap.
 * setOnVerifyListener adapts the match callback to a simpler two-method listener.
 */
package com.weltatra.android.sdk.util.verifyImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The slider captcha without a seek bar: a horizontal drag on the image moves the piece, and
 * releasing it matches.
 */
public class ScrollVerifyView extends SwipeCaptchaView {
    private float downX;

    public interface VerifyListener {
        void onVerifySuccess();

        void onVerifyFailed();
    }

    public ScrollVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        createCaptcha();
    }

    public void setOnVerifyListener(final VerifyListener listener) {
        setOnCaptchaMatchCallback(new CaptchaMatchCallback() {
            @Override
            public void onMatchSuccess(SwipeCaptchaView captchaView) {
                listener.onVerifySuccess();
            }

            @Override
            public void onMatchFailed(SwipeCaptchaView captchaView) {
                listener.onVerifyFailed();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true on down is what makes Android deliver the following move and up
                // events to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The piece sits at 0 after createCaptcha, so the distance is its position. For
                // example, down at x=100 and a move to x=340 gives 240, which setCurrentSwipeValue
                // clamps to the maximum.
                setCurrentSwipeValue((int) (event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
                setCurrentSwipeValue((int) (event.getX() - downX));
                matchCaptcha();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture puts the piece back without any match.
                setCurrentSwipeValue(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
