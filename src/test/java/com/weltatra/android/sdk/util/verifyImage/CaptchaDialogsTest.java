package com.weltatra.android.sdk.util.verifyImage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.SeekBar;

import com.weltatra.android.sdk.R;
import com.weltatra.android.sdk.SdkTestBase;
import com.weltatra.android.sdk.util.dialog.ImageVerifyDialog;
import com.weltatra.android.sdk.util.dialog.ScrollVerifyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Both captchas through their own drag and match path: a miss is rejected, a hit is sent and closes. */
public class CaptchaDialogsTest extends SdkTestBase {
    /** Drags the seek bar in steps short enough for the dialog's jump guard, then releases it. */
    private static void slide(SeekBar bar, int target) {
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        for (int progress = 0; progress < target; progress += 20) {
            bar.setProgress(progress);
        }
        bar.setProgress(target);
        drag.onStopTrackingTouch(bar);
    }

    private static void drag(ScrollVerifyView view, int distance) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5 + distance / 2f, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5 + distance, 50, 0));
    }

    @Test
    public void imageVerifyRejectsAMissAndClosesAfterAHit() throws Exception {
        ImageVerifyDialog dialog = new ImageVerifyDialog(activity);
        dialog.show();
        shadowOf(getMainLooper()).idle();
        SwipeCaptchaView captcha = dialog.findViewById(R.id.niuviewid_swipeCaptchaView);
        SeekBar bar = dialog.findViewById(R.id.niuviewid_dragBar);
        assertTrue(captcha.getWidth() > 0);

        slide(bar, captcha.gapLeft - 20);
        assertEquals("验证失败，请重试！！！", ShadowToast.getTextOfLatestToast());
        assertEquals(15, bar.getProgress());
        assertTrue(bar.isEnabled());

        slide(bar, captcha.gapLeft);
        assertFalse(bar.isEnabled());
        waitFor(() -> !dialog.isShowing());
        assertEquals("验证成功，请重新登录！！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollVerifyRejectsAMissAndClosesAfterAHit() throws Exception {
        ScrollVerifyDialog dialog = new ScrollVerifyDialog(activity);
        dialog.show();
        shadowOf(getMainLooper()).idle();
        ScrollVerifyView view = dialog.findViewById(R.id.niuviewid_verify);
        assertTrue(view.getWidth() > 0);

        drag(view, view.gapLeft - 20);
        assertEquals("验证失败，请重试", ShadowToast.getTextOfLatestToast());

        drag(view, view.gapLeft);
        waitFor(() -> !dialog.isShowing());
        assertEquals("验证成功,请重新登录！！！", ShadowToast.getTextOfLatestToast());
    }
}
