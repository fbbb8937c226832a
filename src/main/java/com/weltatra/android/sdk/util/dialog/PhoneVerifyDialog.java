/*
 * A full-screen dialog that checks the user still controls the phone number bound in SdkConfig
 * before they change their identity. The number typed must exactly equal the stored one before a
 * code is requested or submitted. Requesting a code starts a 120-second SendCodeTimer that locks
 * the resend button. Server replies come back to the shared handler as messages 125 (SMS reply,
 * shown in tipView) and 127 (verify reply). A successful 127 opens IdentityVerifyDialog type 2 and
 * closes this dialog.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.core.SdkCore;
import com.weltatra.android.sdk.http.HttpRequest;
import com.weltatra.android.sdk.http.MessageHandler;
import com.weltatra.android.sdk.http.callback.HttpCallback;
import com.weltatra.android.sdk.data.ApiResponse;
import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.HandlerUtils;
import com.weltatra.android.sdk.util.HttpUtils;
import com.weltatra.android.sdk.util.NetworkUtils;
import com.weltatra.android.sdk.util.ObjectUtils;
import com.weltatra.android.sdk.util.SignUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PhoneVerifyDialog extends Dialog {
    private Context context;
    private TextView tipView;
    private EditText phoneInput, codeInput;
    private Button sendCodeButton;
    private Button submitButton;
    private TextView oldPhoneView;
    private TextView titleView;
    /**
     * Replaced on every send-code press. dismiss() cancels whichever timer was created last.
     */
    private SendCodeTimer timer;

    /**
     * msg.obj is the JSONObject from an onSuccess callback. The 102 and 103 codes sent below match
     * no branch here.
     */
    MessageHandler handler = new MessageHandler(context, new MessageHandler.HandlerCallback() {

        @Override
        public void handleMessage(Message msg) {
            // The server's message for the SMS request is shown whether the request succeeded or
            // not.
            if (125 == msg.what) {
                tipView.setText(new ApiResponse((JSONObject) msg.obj).getMessage());
            }

            // On failure the dialog stays open and shows the server's reason in tipView.
            if (127 == msg.what) {
                ApiResponse apiResponse = new ApiResponse((JSONObject) msg.obj);
                if (apiResponse.isSuccess()) {
                    IdentityVerifyDialog identityVerifyDialog = new IdentityVerifyDialog(context, 2);
                    identityVerifyDialog.show();
                    dismiss();
                } else {
                    tipView.setText(apiResponse.getMessage());
                }
            }
        }

    });

    public PhoneVerifyDialog(Context context) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
        this.context = context;
    }

    /**
     * Replaces the characters at indexes 3 to 6 with four stars. For example, "12345678901"
     * becomes "123****8901". An end index past the length is clamped, so "12345" becomes
     * "123****". A null or empty input returns "".
     */
    public static String maskPhone(String phone) {
        if (ObjectUtils.isNotEmpty(phone)) {
            StringBuffer strBuffer = new StringBuffer(phone);
            strBuffer.replace(3, 7, "****");
            return strBuffer.toString();
        } else {
            return "";
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_verify_phone"));
        this.initViews();
    }

    private void initViews() {
        titleView = findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        titleView.setText(ActivityHelper.getStringResId("niustring_account_verify_phone_forid"));

        oldPhoneView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_old_phone"));
        // The bound number is shown masked as a hint for what the user must type.
        oldPhoneView.setText(maskPhone(SdkConfig.getInstance().getUser().getPhone()));
        tipView = findViewById(ActivityHelper.getIdResId("niuviewid_act_txv_verify_phone_tip"));
        phoneInput = findViewById(ActivityHelper.getIdResId("niuviewid_mAccountView_act_verify_phone"));
        codeInput = findViewById(ActivityHelper.getIdResId("niuviewid_mMessageView_act_verify_phone_textmessage"));
        sendCodeButton = findViewById(ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_verify_phone_textmessage"));
        submitButton = findViewById(ActivityHelper.getIdResId("niuviewid_mSubmitView_act_verify_phone"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendCodeClicked();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
        // 返回
        ImageView backButton = findViewById(ActivityHelper
                .getIdResId("niuviewid_mLeftView_view_titlebar"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ActivityHelper.hideBottomUIMenu(getWindow());
    }

    // 提交手机号和验证码到服务器
    private void requestPhoneVerify(String oldPhone, String verifyCode) {
        // Posts 102 before the request starts. The callbacks post 103 when it ends.
        HandlerUtils.sendEmptyMessage(handler, 102);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Both the phone number and the code are passed through SignUtils.encode.
        params.add(new BasicNameValuePair("mobile", SignUtils
                .encode(oldPhone)));
        params.add(new BasicNameValuePair("verifycode", SignUtils
                .encode(verifyCode)));
        new HttpRequest(SdkCore.getInstance().getVerifyPhoneUrl(),
                params, HttpUtils.getCommonHeaders(), new HttpCallback() {

            @Override
            public void onFailure() {
                HandlerUtils.sendEmptyMessage(handler, 103);
            }

            @Override
            public void onSuccess(JSONObject response) {
                HandlerUtils.sendEmptyMessage(handler, 103);
                Message msgMessage = handler.obtainMessage();
                msgMessage.what = 127;
                msgMessage.obj = response;
                handler.sendMessage(msgMessage);
            }
        });
    }

    // 输入的是原绑定手机时发送验证码并开始倒计时
    private void onSendCodeClicked() {
        String phone = phoneInput.getText().toString().trim();
        // contentEquals needs an exact match after trimming, so differences in spacing or prefix
        // are rejected.
        if (phone.contentEquals(SdkConfig.getInstance().getUser().getPhone())) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                tipView.setText(ActivityHelper.getStringResId("niustring_hint_http_request_timeout"));
            } else {
                requestSmsCode(phone);
                // The countdown starts at once, without waiting for the SMS request's result:
                // 120000 ms total with a tick every 1000 ms.
                timer = new SendCodeTimer(120000, 1000);
                timer.start();
            }
        } else {
            tipView.setText(ActivityHelper.getStringResId("niustring_account_verify_inupt_old_phone"));
        }
    }

    private void requestSmsCode(String phone) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", SignUtils.encode(phone)));
        new HttpRequest(SdkCore.getInstance().getSendSmsCodeUrl(),
                params, HttpUtils.getCommonHeaders(), new HttpCallback() {

            // A failed SMS request shows nothing. Only the countdown tells the user a send was
            // attempted.
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                Message msgMessage = handler.obtainMessage();
                msgMessage.what = 125;
                msgMessage.obj = response;
                handler.sendMessage(msgMessage);
            }
        });
    }

    private void onSubmitClicked() {
        String phone = phoneInput.getText().toString().trim();
        String smsCode = codeInput.getText().toString().trim();
        // When either field is empty, the method returns without showing any message.
        if (ObjectUtils.isEmpty(phone) || ObjectUtils.isEmpty(smsCode)) {
            return;
        }
        //判断输入得手机号和原绑手机一致
        if (phone.contentEquals(SdkConfig.getInstance().getUser().getPhone())) {
            // 提交原绑定手机号和验证码到服务器
            requestPhoneVerify(phone, smsCode);
        } else {
            tipView.setText(ActivityHelper.getStringResId("niustring_account_verify_inupt_old_phone"));
        }
    }

    /**
     * An inner class, so it can reach sendCodeButton. On each tick it locks the button. onFinish
     * restores the button's background, click state and label.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            sendCodeButton.setBackgroundDrawable(ActivityHelper
                    .getDrawableByName("niudraw_red_btn_force_bg"));
            sendCodeButton.setClickable(true);
            sendCodeButton.setText(ActivityHelper
                    .getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 1000 is integer division, so the label counts whole seconds,
            // starting from about 120 and going down.
            sendCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
            sendCodeButton.setBackgroundDrawable(ActivityHelper
                    .getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
            sendCodeButton.setClickable(false);
        }

    }

    @Override
    public void dismiss() {
        // 恢复发送验证码按钮的状态
        if (ObjectUtils.isNotNull(timer)) {
            timer.cancel();
            // onFinish is called by hand because cancel() does not trigger it, and the button
            // would otherwise stay locked.
            timer.onFinish();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Unlike IdentityVerifyDialog, the back key closes this dialog through the same dismiss()
        // path, which also resets the timer.
        this.dismiss();
    }

}
