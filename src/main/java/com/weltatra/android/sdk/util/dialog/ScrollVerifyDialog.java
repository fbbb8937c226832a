/*
 * Runs the same server confirmation as the swipe captcha, but around a ScrollVerifyView that
 * decides a local match by itself. A local success calls requestVerify, which shows verifyLayout
 * and posts a signed timestamp. The reply reaches handler as 125, and a rejection or a network
 * failure becomes 126, which hides verifyLayout, shows a toast and gives the view a new bitmap. A
 * local failure swaps the bitmap without contacting the server. The back key and outside touches
 * are ignored, so only a server success dismisses the dialog.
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
import com.weltatra.android.sdk.util.verifyImage.ScrollVerifyView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScrollVerifyDialog extends Dialog  {
    ScrollVerifyView verifyView;
    Context context;
    RelativeLayout verifyLayout;
    /**
     * Handles code 125, the HTTP result, and code 126, the reset after a failed check; other codes
     * are ignored.
     */
    MessageHandler handler;

    public ScrollVerifyDialog(@NonNull Context context) {
        super(context);
        handler = new MessageHandler(this.context, new MessageHandler.HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (125 == msg.what) {
                    ApiResponse response = new ApiResponse((JSONObject)msg.obj);
                    if (response.isSuccess())
                    {
                        ActivityHelper.showToast("验证成功,请重新登录！！！");
                        ScrollVerifyDialog.this.dismiss();
                    }
                    else
                        HandlerUtils.sendEmptyMessage(handler, 126);
                }
                if (126 == msg.what)
                {
                    verifyLayout.setVisibility(View.GONE);
                    ActivityHelper.showToast("验证失败，请重试");
                    // A fresh bitmap gives the user a new puzzle for the next attempt instead of
                    // the one just rejected.
                    verifyView.setBitmap(loadCaptchaBitmap());
                }
            }
        });
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    /**
     * Returns the bitmap instead of applying it, so each caller hands it to verifyView. It picks
     * the current second modulo the number of consecutive niudraw_verify_N drawables: three images
     * at second 1000000 give index 1. A null decode falls back to niudraw_verify_0.
     */
    private Bitmap loadCaptchaBitmap()
    {
        Bitmap bmp = null;

        // count the consecutive niudraw_verify_N drawables
        int imageCount = 0;
        // Stops at the first missing name, so a gap in the numbering hides every image after it.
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
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeResource(ActivityHelper.getGlobalApplicationContext().getResources(), ActivityHelper.getImageResId(imgName), options);
        }
        if (ObjectUtils.isNull(bmp))
        {
            Log.d("niudraw_verify_", "NULL");
            bmp =  BitmapFactory.decodeResource(context.getResources(),ActivityHelper.getImageResId("niudraw_verify_0"));
        }
        return bmp;
    }

    private void requestVerify()
    {
        verifyLayout.setVisibility(View.VISIBLE);
        // Seconds are used both as the sent timestamp and inside the signed string appId +
        // timestamp + appKey, built from the same variable so the two always agree.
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
                // A network failure reuses the 126 reset, hiding verifyLayout again.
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
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_imgverify2"));

        this.setCanceledOnTouchOutside(false);
        verifyView = findViewById(ActivityHelper.getIdResId("niuviewid_verify"));
        verifyView.setBitmap(loadCaptchaBitmap());
        // Must be found in onCreate, before any request, because requestVerify and the 126 handler
        // both change its visibility.
        verifyLayout = findViewById(ActivityHelper.getIdResId("niuviewid_verify_rel"));

        verifyView.setOnVerifyListener(new ScrollVerifyView.VerifyListener() {
            @Override
            public void onVerifySuccess() {
                requestVerify();
            }

            @Override
            public void onVerifyFailed() {
                ActivityHelper.showToast("验证失败，请重试");
                // A local failure only swaps the picture; no request is sent and verifyLayout is
                // not touched.
                verifyView.setBitmap(loadCaptchaBitmap());
            }
        });
    }
}
