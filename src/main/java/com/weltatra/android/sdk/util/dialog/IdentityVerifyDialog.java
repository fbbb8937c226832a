/*
 * A full-screen dialog that collects a name and an ID number, checks them locally, and posts them
 * to one of three server endpoints chosen by verifyType. verifyType 1 is the plain real-name
 * check, 2 checks the old identity and 3 submits the new one. A successful 2 opens a fresh type-3
 * dialog and closes itself. Each HTTP callback wraps the JSON reply in a Message with what 125,
 * 126 or 127 and sends it to the shared handler. That handler updates the SdkConfig user, shows
 * toasts and dismisses. The idNumber field is written on submit and read back in the handler, so
 * the handler relies on the value from the last submit.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltatra.android.sdk.core.SdkCore;
import com.weltatra.android.sdk.http.HttpRequest;
import com.weltatra.android.sdk.http.MessageHandler;
import com.weltatra.android.sdk.http.callback.HttpCallback;
import com.weltatra.android.sdk.data.ApiResponse;
import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.HandlerUtils;
import com.weltatra.android.sdk.util.HttpUtils;
import com.weltatra.android.sdk.util.IdCard;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.NameUtils;
import com.weltatra.android.sdk.util.NetworkUtils;
import com.weltatra.android.sdk.util.ObjectUtils;
import com.weltatra.android.sdk.util.SignUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IdentityVerifyDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String code = "0";
    private EditText nameInput;
    private EditText idNumberInput;
    private Button submitButton;
    private Button laterButton;
    private boolean forced = false;
    private OnConfirmListener confirmListener;
    private OnResultListener resultListener;
    private boolean allowSkip = true;
    private boolean fromSettings = false;
    /**
     * Selects the endpoint, the hints and the later-button behaviour: 1 is the real-name check, 2
     * is the old identity and 3 is the new identity. Any other value makes submit send nothing.
     */
    private int verifyType = 1;
    /**
     * Holds the trimmed ID number from the last submit. The handler rebuilds an IdCard from it to
     * compute the stored age, because the reply JSON is not used for that.
     */
    private String idNumber = "";

    /**
     * Invoked by onClick when the later button is pressed in a type-1 dialog. It replaces the
     * default dismiss.
     */
    public interface OnConfirmListener {
        public void onConfirm(View view);
    }

    /**
     * In the shown code this is called only with true, and only from the 125 success branch.
     */
    public interface OnResultListener {
        public void onResult(boolean isVerifySuccess);
    }

    /**
     * Each branch casts msg.obj to a JSONObject, which only the onSuccess callbacks below supply.
     * The other codes these callbacks send (103) fall through every branch here.
     */
    MessageHandler handler = new MessageHandler(context, new MessageHandler.HandlerCallback() {
        @Override
        public void handleMessage(Message msg) {
            if (125 == msg.what) { // 验证身份
                ApiResponse apiResponse = new ApiResponse((JSONObject) msg.obj);
                // resultListener must be notified before dismiss(), because dismiss() sets both
                // listeners to null.
                if (apiResponse.isSuccess()) {
                    SdkConfig.getInstance().getUser().setRealNameStatus("1");
                    IdCard idcard = new IdCard(idNumber);
                    // The age is stored as a String by appending "" to the int from
                    // IdCard.getAge().
                    SdkConfig.getInstance().getUser().setAge(idcard.getAge() + "");
                    SdkConfig.getInstance().saveUser(SdkConfig.getInstance().getUser());
                    ActivityHelper.showToast("认证成功");
                    if (ObjectUtils.isNotNull(resultListener))
                        resultListener.onResult(true);
                    dismiss();
                } else {
                    ActivityHelper.showToast(apiResponse.getMessage());
                }
            }

            if (126 == msg.what) {// 验证老身份
                ApiResponse apiResponse = new ApiResponse((JSONObject) msg.obj);
                if (apiResponse.isSuccess()) {
                    // A successful old-identity check hands over to a new type-3 dialog on the
                    // same context and closes this one.
                    IdentityVerifyDialog identityVerifyDialog = new IdentityVerifyDialog(context, 3);
                    identityVerifyDialog.show();
                    dismiss();
                } else {
                    ActivityHelper.showToast(apiResponse.getMessage());
                }
            }
            // This branch updates the same user fields as 125, but it toasts the server message
            // and notifies no listener.
            if (127 == msg.what) { // 验证新身份
                ApiResponse apiResponse = new ApiResponse((JSONObject) msg.obj);
                if (apiResponse.isSuccess()) {
                    SdkConfig.getInstance().getUser().setRealNameStatus("1");
                    IdCard idcard = new IdCard(idNumber);
                    SdkConfig.getInstance().getUser().setAge(idcard.getAge() + "");
                    SdkConfig.getInstance().saveUser(SdkConfig.getInstance().getUser());
                    ActivityHelper.showToast(apiResponse.getMessage());
                    dismiss();
                } else {
                    ActivityHelper.showToast(apiResponse.getMessage());
                }
            }
        }
    });

    /**
     * The later button calls confirmListener when one is set. verifyType keeps its default of 1.
     */
    public IdentityVerifyDialog(Context context, boolean forced, OnConfirmListener confirmListener, OnResultListener resultListener) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
        this.context = context;
        this.confirmListener = confirmListener;
        this.forced = forced;
        this.resultListener = resultListener;
        this.allowSkip = true;
        fromSettings = true;

    }

    /**
     * With no confirm listener, the later button in this type-1 dialog falls back to dismiss()
     * through onClick.
     */
    public IdentityVerifyDialog(Context context, boolean forced, OnResultListener resultListener) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
        this.context = context;
        this.forced = forced;
        this.resultListener = resultListener;
        this.allowSkip = false;

    }

    /**
     * Used by the phone and old-identity steps of the change-identity chain. No listeners are set,
     * so results are only toasted and persisted.
     */
    public IdentityVerifyDialog(Context context, int verifyType) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
        this.context = context;
        this.verifyType = verifyType;
        this.allowSkip = false;
    }


    // 返回键不关闭对话框
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_verify_indentity"));
        this.initViews();
    }


    /**
     * Must run after setContentView in onCreate, because every view is looked up by resource name
     * in that layout.
     */
    private void initViews() {
        LogUtils.debug("实名认证", "verifyType = " + verifyType);
        this.nameInput = findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_name"));
        this.idNumberInput = findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_idnumber"));
        this.submitButton = findViewById(ActivityHelper.getIdResId("niuviewid_btn_goto_verify"));
        laterButton = findViewById(ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime"));
        // When the real-name mode is "2", a type-1 dialog can only be left by a successful
        // verification, since the back key is also ignored.
        if (SdkConfig.getInstance().getRealNameMode().equals("2") && verifyType == 1) { // 去掉退出按钮
            laterButton.setVisibility(View.GONE);
        }
        // Types 2 and 3 always close on the later button. Type 1 routes through onClick so that a
        // confirmListener can take over.
        if (verifyType != 1) {
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            laterButton.setOnClickListener(this);
        }

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentityVerifyDialog.this.onSubmitClicked();
            }
        });
        // Types 2 and 3 share the layout and only swap hint texts. Type 2 also relabels the submit
        // button, because success leads on to another dialog.
        if (verifyType == 2) {
            nameInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_old_idcard_name"));
            idNumberInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_old_idcard_number"));
            submitButton.setText(ActivityHelper.getStringResId("niustring_text_tonext"));
        }
        if (verifyType == 3) {
            nameInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_new_idcard_name"));
            idNumberInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_new_idcard_number"));
        }
        ActivityHelper.hideBottomUIMenu(getWindow());
    }

    /**
     * The name is sent as-is and the ID number is passed through SignUtils.encode. On success the
     * reply reaches the handler as what 125.
     */
    private void verifyIdentity(String name, String idNumber) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("id_number", SignUtils.encode(idNumber)));
        new HttpRequest(SdkCore.getInstance().getVerifyIdentityUrl(),
                params, HttpUtils.getCommonHeaders(), new HttpCallback() {

            @Override
            public void onFailure() {
                // A failure posts only 103, so the dialog stays open and no toast is shown.
                HandlerUtils.sendEmptyMessage(handler, 103);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // 103 is posted before the 125 result message, so the handler sees it first.
                HandlerUtils.sendEmptyMessage(handler, 103);
                Message msgMessage = handler.obtainMessage();
                msgMessage.what = 125;
                msgMessage.obj = response;
                handler.sendMessage(msgMessage);
            }
        });
    }

    /**
     * The checks run in order: network, then empty fields, then NameUtils/IdCard validity. Each
     * failure shows a toast and sends no request.
     */
    private void onSubmitClicked() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        } else {
            String name = nameInput.getText().toString().trim();
            // This is stored in the field rather than a local because the handler later reads it
            // to derive the age.
            idNumber = idNumberInput.getText().toString().trim();

            if (name.equals("") || idNumber.equals("")) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_inupt_null_nameorid"));
                return;
            }

            // 判断姓名和身份证信息是否正确
            if (NameUtils.isValidName(name)
                    && new IdCard(idNumber).isValid()) {
                // 是，请求服务器验证信息
                if (verifyType == 1) {
                    // The ifs are independent but verifyType has one value, so at most one request
                    // goes out.
                    verifyIdentity(name, idNumber);
                }
                if (verifyType == 2) {
                    verifyOldIdentity(name, idNumber);
                }
                if (verifyType == 3) {
                    verifyNewIdentity(name, idNumber);
                }

            } else {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_inupt_error_nameorid"));
            }
        }
    }

    /**
     * 验证老身份
     *
     * @param name     姓名
     * @param idNumber 身份证信息
     */
    private void verifyOldIdentity(String name, String idNumber) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("id_number", SignUtils.encode(idNumber)));
        // Same parameters as verifyIdentity, but posted to the old-identity URL and answered with
        // what 126.
        new HttpRequest(SdkCore.getInstance().getVerifyOldIdentityUrl(),
                params, HttpUtils.getCommonHeaders(), new HttpCallback() {

            @Override
            public void onFailure() {
                HandlerUtils.sendEmptyMessage(handler, 103);
            }

            @Override
            public void onSuccess(JSONObject response) {
                HandlerUtils.sendEmptyMessage(handler, 103);
                Message msgMessage = handler.obtainMessage();
                msgMessage.what = 126;
                msgMessage.obj = response;
                handler.sendMessage(msgMessage);
            }
        });
    }

    /**
     * 验证新身份
     *
     * @param name     姓名
     * @param idNumber 身份证信息
     */
    private void verifyNewIdentity(String name, String idNumber) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("id_number", SignUtils.encode(idNumber)));
        // Same parameters again, posted to the new-identity URL and answered with what 127.
        new HttpRequest(SdkCore.getInstance().getVerifyNewIdentityUrl(),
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

    @Override
    public void dismiss() {
        super.dismiss();
        // The listeners are cleared after closing, so a late handler message calls no listener
        // once the dialog is dismissed.
        this.confirmListener = null;
        this.resultListener = null;
    }

    @Override
    public void onClick(View v) {
        // This is reached only from the later button in a type-1 dialog, because the submit button
        // has its own listener.
        if (ObjectUtils.isNotNull(confirmListener)) {
            confirmListener.onConfirm(v);
        } else { // 默认动作
            this.dismiss();
        }
    }
}
