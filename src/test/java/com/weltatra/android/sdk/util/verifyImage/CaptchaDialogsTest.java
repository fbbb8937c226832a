package com.weltatra.android.sdk.util.verifyImage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.weltatra.android.sdk.R;
import com.weltatra.android.sdk.SdkTestBase;
import com.weltatra.android.sdk.core.SdkCore;
import com.weltatra.android.sdk.util.dialog.ImageVerifyDialog;
import com.weltatra.android.sdk.util.dialog.ScrollVerifyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

/**
 * Both captchas through their own drag and match path: a miss is rejected, a hit the server refuses
 * or cannot take asks for the puzzle again, and a hit it accepts closes the dialog.
 */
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

        SdkCore.getInstance().init(activity, "http://localhost:" + server.getPort(), APP_ID, "wrong-key");
        ShadowToast.reset();
        slide(bar, captcha.gapLeft);
        assertFalse(bar.isEnabled());
        waitFor(bar::isEnabled);
        assertEquals("验证失败，请重试！！！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.niuviewid_verify_rel).getVisibility());

        SdkCore.getInstance().init(activity, "http://localhost:" + server.getPort(), APP_ID, APP_KEY);
        slide(bar, captcha.gapLeft);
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

        server.stop();
        ShadowToast.reset();
        drag(view, view.gapLeft);
        waitFor(() -> "验证失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialog.findViewById(R.id.niuviewid_verify_rel).getVisibility());

        server = new AccountServer(0, APP_ID, APP_KEY, System.out);
        SdkCore.getInstance().init(activity, "http://localhost:" + server.getPort(), APP_ID, APP_KEY);
        drag(view, view.gapLeft);
        waitFor(() -> !dialog.isShowing());
        assertEquals("验证成功,请重新登录！！！", ShadowToast.getTextOfLatestToast());
    }
}
