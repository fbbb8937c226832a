package com.weltatra.android.sdk.util.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.R;
import com.weltatra.android.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneVerifyDialogTest extends SdkTestBase {
    private PhoneVerifyDialog dialog;

    private void type(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private PhoneVerifyDialog open() {
        dialog = new PhoneVerifyDialog(activity);
        dialog.show();
        return dialog;
    }

    @Test
    public void sendsACodeLocksTheButtonAndTheRightCodeOpensTheIdentityCheck() throws Exception {
        open();
        assertEquals("138****1111", text(R.id.niuviewid_txv_verify_old_phone));
        Button send = dialog.findViewById(R.id.niuviewid_mMessageBtn_act_verify_phone_textmessage);
        type(R.id.niuviewid_mAccountView_act_verify_phone, PHONE);
        send.performClick();
        waitFor(() -> text(R.id.niuviewid_act_txv_verify_phone_tip).equals("验证码已发送"));
        assertTrue(send.getText().toString().matches("重新发送\\d+秒"));
        assertFalse(send.isClickable());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isClickable());

        Matcher code = Pattern.compile("SMS code for " + PHONE + ": (\\d{6})").matcher(smsOutput());
        assertTrue(code.find());
        type(R.id.niuviewid_mMessageView_act_verify_phone_textmessage, code.group(1));
        dialog.findViewById(R.id.niuviewid_mSubmitView_act_verify_phone).performClick();
        waitFor(() -> !dialog.isShowing());
        assertSame(IdentityVerifyDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otherNumberNoNetworkOrWrongCodeOnlySetTheTip() throws Exception {
        open();
        dialog.findViewById(R.id.niuviewid_mSubmitView_act_verify_phone).performClick(); // empty: nothing
        assertEquals("", text(R.id.niuviewid_act_txv_verify_phone_tip));

        type(R.id.niuviewid_mAccountView_act_verify_phone, "13900002222");
        dialog.findViewById(R.id.niuviewid_mMessageBtn_act_verify_phone_textmessage).performClick();
        assertEquals(activity.getString(R.string.niustring_account_verify_inupt_old_phone), text(R.id.niuviewid_act_txv_verify_phone_tip));

        type(R.id.niuviewid_mAccountView_act_verify_phone, PHONE);
        type(R.id.niuviewid_mMessageView_act_verify_phone_textmessage, "000000");
        dialog.findViewById(R.id.niuviewid_mSubmitView_act_verify_phone).performClick();
        waitFor(() -> text(R.id.niuviewid_act_txv_verify_phone_tip).equals("验证码错误"));
        assertTrue(dialog.isShowing());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.niuviewid_mMessageBtn_act_verify_phone_textmessage).performClick();
        assertEquals(activity.getString(R.string.niustring_hint_http_request_timeout), text(R.id.niuviewid_act_txv_verify_phone_tip));
        assertEquals("", smsOutput());
    }

    @Test
    public void closingUnlocksTheSendButtonAndBackOrTheIconCloses() {
        open();
        Button send = dialog.findViewById(R.id.niuviewid_mMessageBtn_act_verify_phone_textmessage);
        type(R.id.niuviewid_mAccountView_act_verify_phone, PHONE);
        send.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(send.isClickable());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the countdown ended with it
        assertTrue(send.isClickable());
        assertEquals("发送验证码", send.getText().toString());

        open().findViewById(R.id.niuviewid_mLeftView_view_titlebar).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void maskPhoneHidesTheFourCharactersAfterTheThird() {
        assertEquals("138****1111", PhoneVerifyDialog.maskPhone("13800001111"));
        assertEquals("123****", PhoneVerifyDialog.maskPhone("12345"));
        assertEquals("", PhoneVerifyDialog.maskPhone(""));
        assertEquals("", PhoneVerifyDialog.maskPhone(null));
    }
}
