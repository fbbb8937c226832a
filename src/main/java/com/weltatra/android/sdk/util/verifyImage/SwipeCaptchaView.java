/*
 * Draws a slider captcha and judges it. createCaptcha places a random gap whenever the size
 * changes or a bitmap is set, and setCurrentSwipeValue moves the piece along the gap's row. onDraw
 * paints the darkened gap and the piece copied from the image under it, and matchCaptcha compares
 * the two positions. Until the view has a size, pieceSize stays 0, nothing extra is drawn and
 * every match fails.
 */
package com.weltatra.android.sdk.util.verifyImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Slider captcha: the image (stretched to the view) with a square gap at a random place, and the
 * piece cut from the gap drawn at the swipe value on the same row. The captcha matches when the
 * piece is released within a few dp of the gap.
 */
public class SwipeCaptchaView extends ImageView {
    /**
     * Converted to pixels in matchCaptcha; at density 2.0 the piece must stop within 8 px of
     * gapLeft.
     */
    private static final float TOLERANCE_DP = 4;
    private final Random random = new Random();
    private final Paint gapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Rect gapRect = new Rect();
    private final Rect pieceRect = new Rect();
    private final Rect sourceRect = new Rect();
    private CaptchaMatchCallback matchCallback;
    private int pieceSize;
    private int swipeValue;
    int gapLeft; // left edge of the gap, in view pixels
    private int gapTop;

    public interface CaptchaMatchCallback {
        void onMatchSuccess(SwipeCaptchaView captchaView);

        void onMatchFailed(SwipeCaptchaView captchaView);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gapPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setOnCaptchaMatchCallback(CaptchaMatchCallback callback) {
        this.matchCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createCaptcha();
    }

    /**
     * A new gap in the right two thirds, so that the piece never starts on it; the piece goes back
     * to the left edge.
     */
    public void createCaptcha() {
        swipeValue = 0;
        // Before layout the size is 0, so pieceSize is 0 and no gap is placed.
        pieceSize = Math.min(getWidth(), getHeight()) / 3;
        if (pieceSize > 0) {
            // For width 300 and height 150, pieceSize is 50. gapLeft = 100 + nextInt(151), so it
            // falls between 100 and 250, and gapTop = nextInt(101), so it falls between 0 and 100.
            // Since pieceSize is at most a third of the width, both bounds are at least 1.
            gapLeft = getWidth() / 3 + random.nextInt(getMaxSwipeValue() - getWidth() / 3 + 1);
            gapTop = random.nextInt(getHeight() - pieceSize + 1);
        }
        invalidate();
    }

    public int getMaxSwipeValue() {
        return getWidth() - pieceSize;
    }

    public void setCurrentSwipeValue(int value) {
        // Clamps to 0..width−pieceSize so the piece never leaves the view.
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    public void matchCaptcha() {
        if (matchCallback == null) {
            return;
        }
        float tolerance = TOLERANCE_DP * getResources().getDisplayMetrics().density;
        // With gapLeft 245 at density 2.0, a release at 238 matches (7 ≤ 8) and a release at 236
        // fails.
        if (pieceSize > 0 && Math.abs(swipeValue - gapLeft) <= tolerance) {
            matchCallback.onMatchSuccess(this);
        } else {
            matchCallback.onMatchFailed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieceSize == 0) {
            return;
        }
        gapRect.set(gapLeft, gapTop, gapLeft + pieceSize, gapTop + pieceSize);
        pieceRect.set(swipeValue, gapTop, swipeValue + pieceSize, gapTop + pieceSize);
        canvas.drawRect(gapRect, gapPaint);
        if (getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            // Maps the gap from view pixels to bitmap pixels on the basis that the bitmap fills
            // the view; a 600-wide bitmap in a 300-wide view turns gap 100..150 into 200..300.
            float scaleX = bitmap.getWidth() / (float) getWidth();
            float scaleY = bitmap.getHeight() / (float) getHeight();
            sourceRect.set((int) (gapRect.left * scaleX), (int) (gapRect.top * scaleY),
                    (int) (gapRect.right * scaleX), (int) (gapRect.bottom * scaleY));
            canvas.drawBitmap(bitmap, sourceRect, pieceRect, null);
        }
        canvas.drawRect(pieceRect, borderPaint);
    }
}
