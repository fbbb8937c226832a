/*
 * Runs a slide-to-fit image captcha and asks the server to confirm once the pieces match locally;
 * neither the back key nor an outside touch closes it. The seek bar drives SwipeCaptchaView's
 * swipe value, and releasing the bar calls matchCaptcha. On a match the bar is disabled and
 * requestVerify shows verifyLayout and sends a signed timestamp. On a mismatch a new image is
 * loaded. The reply comes back through handler as 125, and a rejection or network failure becomes
 * 126, which hides verifyLayout, re-enables the bar and starts a fresh captcha. Only a server
 * success dismisses the dialog.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.weltatra.android.sdk.core.SdkCore;
import com.weltatra.android.sdk.http.HttpRequest;
import com.weltatra.android.sdk.http.MessageHandler;
import com.weltatra.android.sdk.http.callback.HttpCallback;
import com.weltatra.android.sdk.data.ApiResponse;
import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.HandlerUtils;
import com.weltatra.android.sdk.util.HttpUtils;
import com.weltatra.android.sdk.util.ObjectUtils;
import com.weltatra.android.sdk.util.SignUtils;
import com.weltatra.android.sdk.util.verifyImage.SwipeCaptchaView;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ImageVerifyDialog extends Dialog  {
    SwipeCaptchaView captchaView;
    SeekBar seekBar;
    /**
     * Last accepted slider position, against which each new progress value is checked for jumps.
     * It returns to 15 whenever the slider is snapped back, because that snap also passes through
     * onProgressChanged.
     */
    int currentProgress = 0;
    Context context;
    RelativeLayout verifyLayout;
    MessageHandler handler;

    private Random random;
    public ImageVerifyDialog(@NonNull Context context) {
        super(context);
        handler = new MessageHandler(this.context, new MessageHandler.HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (125 == msg.what) {
                    ApiResponse response = new ApiResponse((JSONObject)msg.obj);
                    if (response.isSuccess())
                    {
                        ActivityHelper.showToast("验证成功，请重新登录！！！");
                        ImageVerifyDialog.this.dismiss();
                    }
                    else
                        HandlerUtils.sendEmptyMessage(handler, 126);
                }
                if (126 == msg.what)
                {
                    // Undoes the pending state from requestVerify and onMatchSuccess: hides the
                    // overlay, re-enables the bar, loads a new image and captcha, and returns the
                    // slider to 15.
                    verifyLayout.setVisibility(View.GONE);
                    seekBar.setEnabled(true);
                    Toast.makeText(context, "验证失败，请重试！！！", Toast.LENGTH_SHORT).show();
                    loadCaptchaImage();
                    captchaView.createCaptcha();
                    seekBar.setProgress(15);
                }
            }
        });
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    /**
     * Counts the drawables niudraw_verify_0, _1 and so on up to the first missing one, capped at
     * 1000, then picks one by the current second modulo that count. With four images at second
     * 1000003 the index is 3. If no image exists or decoding returns null, it falls back to
     * niudraw_verify_0 from the dialog's own context.
     */
    private void loadCaptchaImage()
    {
        Bitmap bmp = null;

        this.random =  new Random(System.nanoTime());
        // count the consecutive niudraw_verify_N drawables
        int imageCount = 0;
        for (imageCount = 0; imageCount < 1000; imageCount ++)
        {
            if (context.getResources().getIdentifier("niudraw_verify_" + imageCount, "drawable", context.getPackageName()) == 0)
                break;
        }
        if (imageCount > 0)
        {
            Log.d("niudraw_verify_", "get assets splash " + imageCount);
            int imageIndex = (int)((System.currentTimeMillis() / 1000) % imageCount);
            String imgName = "niudraw_verify_" + imageIndex;
            Log.d("niudraw_verify_", "imgName=" + imgName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of the four of the default ARGB_8888, and
            // it has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeResource(ActivityHelper.getGlobalApplicationContext().getResources(), ActivityHelper.getImageResId(imgName), options);
        }
        if (ObjectUtils.isNull(bmp))
        {
            Log.d("niudraw_verify_", "NULL");
            bmp =  BitmapFactory.decodeResource(context.getResources(),ActivityHelper.getImageResId("niudraw_verify_0"));
        }
        captchaView.setImageBitmap(bmp);
    }

    private void requestVerify()
    {
        verifyLayout.setVisibility(View.VISIBLE);
        // The timestamp in seconds is sent both as its own field and inside the signed string
        // appId + timestamp + appKey, so the two values in one request always match.
        String timestamp = ""+System.currentTimeMillis()/1000;
        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("timestamp", timestamp));
        values.add(new BasicNameValuePair("sign", SignUtils.digest(SdkConfig.getInstance().getAppId() + timestamp + SdkConfig.getInstance().getAppKey())));
        new HttpRequest(SdkCore.getInstance().getImageVerifyUrl(), values, HttpUtils.getCommonHeaders(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Message msg = handler.obtainMessage();
                msg.what = 125;
                msg.obj = json;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure()
            {
                // A network failure takes the same reset path as a rejected answer.
                HandlerUtils.sendEmptyMessage(handler, 126);
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_imgverify"));

        this.setCanceledOnTouchOutside(false);
        captchaView = findViewById(ActivityHelper.getIdResId("niuviewid_swipeCaptchaView"));
        seekBar = findViewById(ActivityHelper.getIdResId("niuviewid_dragBar"));
        verifyLayout = findViewById(ActivityHelper.getIdResId("niuviewid_verify_rel"));

        captchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.CaptchaMatchCallback() {
            @Override
            public void onMatchSuccess(SwipeCaptchaView captchaView) {
                // Locks the slider while the server check is pending; message 126 is what unlocks
                // it again.
                seekBar.setEnabled(false);

                ImageVerifyDialog.this.requestVerify();
            }

            @Override
            public void onMatchFailed(SwipeCaptchaView captchaView) {
                Toast.makeText(context, "验证失败，请重试！！！", Toast.LENGTH_SHORT).show();
                // A local mismatch resets without contacting the server: a new image, a new
                // captcha and the slider back at 15.
                loadCaptchaImage();
                captchaView.createCaptcha();
                seekBar.setProgress(15);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // a jump of more than a third of the bar resets the slider
                if (Math.abs(progress - currentProgress) > (ImageVerifyDialog.this.seekBar.getWidth() /3))
                {
                    ImageVerifyDialog.this.seekBar.setProgress(15);
                    ImageVerifyDialog.this.currentProgress = 15;
                }
                else
                {
                    ImageVerifyDialog.this.currentProgress = progress;
                    captchaView.setCurrentSwipeValue(ImageVerifyDialog.this.currentProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The maximum is taken from the captcha view at every touch, so progress values
                // stay in the range that setCurrentSwipeValue is fed.
                ImageVerifyDialog.this.seekBar.setMax(captchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Matching happens only on release; the result arrives in the match callbacks set
                // above.
                captchaView.matchCaptcha();
            }
        });

        // The first image is loaded only after captchaView has been found, because
        // loadCaptchaImage writes into it.
        loadCaptchaImage();
    }
}
