/*
 * Shows the current user's verified real name and id number, fetched from the server when the
 * dialog is created, and offers a button to redo verification. onCreate looks up the text views
 * and then calls requestVerifyInfo, whose callback forwards the JSON to handler as message 125.
 * The handler builds an IdVerifyInfo, fills both texts and reveals the change button on success,
 * or toasts the server message otherwise. The change button opens IdentityVerifyDialog when the
 * user has no phone and PhoneVerifyDialog otherwise, then closes this dialog.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.core.SdkCore;
import com.weltatra.android.sdk.http.HttpRequest;
import com.weltatra.android.sdk.http.MessageHandler;
import com.weltatra.android.sdk.http.callback.HttpCallback;
import com.weltatra.android.sdk.data.IdVerifyInfo;
import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.HttpUtils;
import com.weltatra.android.sdk.util.ObjectUtils;

import org.json.JSONObject;

public class IdCardInfoDialog extends Dialog {
    private Context context;
    private TextView nameText;
    private TextView idNumberText;
    private TextView titleText;
    /**
     * Carries the HTTP result from the request callback to handleMessage; only code 125 is acted
     * on, so any other code is dropped.
     */
    MessageHandler handler;


    public IdCardInfoDialog(Context context)
    {
        super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
        handler = new MessageHandler(this.context, new MessageHandler.HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (125 == msg.what) {
                    IdVerifyInfo verifyInfo = new IdVerifyInfo((JSONObject)msg.obj);
                    if (verifyInfo.isSuccess())
                    {
                        nameText.setText(verifyInfo.getName());
                        idNumberText.setText(verifyInfo.getIdNumber());
                        // Looked up again because in onCreate the button is a local, not a field;
                        // this is the only place it becomes visible.
                        TextView changeButton = findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber"));
                        changeButton.setVisibility(View.VISIBLE);
                    }
                    else
                        ActivityHelper.showToast(verifyInfo.getMessage());
                }
            }
        });
        this.context = context;
    }

    /**
     * Sends only the common headers; onFailure is empty, so on failure the texts keep their layout
     * values and the change button stays hidden.
     */
    private void requestVerifyInfo()
    {
        new HttpRequest(SdkCore.getInstance().getIdCardInfoUrl(), HttpUtils.getCommonHeaders(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The JSON goes through the handler so that the views are written only in
                // handleMessage and never in this callback.
                Message msg = handler.obtainMessage();
                msg.what = 125;
                msg.obj = json;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure()
            {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_about_idcardinfo"));


        // Both must be found before requestVerifyInfo runs, because the handler writes to them
        // when the reply arrives.
        nameText = findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_name"));
        idNumberText = findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_idnumber"));

        titleText = findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        titleText.setText(ActivityHelper.getStringResId("niustring_account_start_verify_id_info"));

        ImageView backButton = findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        requestVerifyInfo();

        TextView changeButton = findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber"));
        // Hidden from the start and shown only after a successful IdVerifyInfo, so there must be a
        // verification on record before it can be changed.
        changeButton.setVisibility(View.GONE);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long currentTime = currentSeconds();
                // A user with no phone goes to IdentityVerifyDialog; a user with a phone goes to
                // PhoneVerifyDialog instead.
                if (ObjectUtils.isEmpty(SdkConfig.getInstance().getUser().getPhone())) {
                    // ignore repeated clicks within one second
                    if(currentTime - lastClickTime > 1) {
                        // Built from the stored context rather than this dialog, because this
                        // dialog is dismissed immediately after.
                        new IdentityVerifyDialog(IdCardInfoDialog.this.context, 2).show();
                        lastClickTime = currentTime;

                        IdCardInfoDialog.this.dismiss();
                    }
                }
                else {
                    // Times are whole seconds, so with lastClickTime at 100 a click at second 101
                    // is ignored and one at 102 goes through; the first click always passes
                    // because lastClickTime starts at 0.
                    if(currentTime - lastClickTime > 1) {
                        new PhoneVerifyDialog(IdCardInfoDialog.this.context).show();
                        lastClickTime = currentTime;

                        IdCardInfoDialog.this.dismiss();
                    }

                }
            }
        });

        ActivityHelper.hideBottomUIMenu(IdCardInfoDialog.this.getWindow());
    }

    /**
     * Whole seconds since the epoch of the last accepted change click, compared with
     * currentSeconds in both branches of the click handler.
     */
    private long lastClickTime = 0;
    private long currentSeconds() {
        return System.currentTimeMillis()/1000;
    }
}
