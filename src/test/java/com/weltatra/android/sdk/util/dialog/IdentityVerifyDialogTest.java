/*
 * Drives the real-name dialogs against the test server through their views. submit types into the
 * two fields and clicks verify, and verify runs a full first check and waits for it. Each test
 * then reads toasts, dialog visibility, the saved user and SharedPreferences. Input errors show
 * their toast during the click itself, while anything needing the server is awaited with waitFor.
 */
package com.weltatra.android.sdk.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.R;
import com.weltatra.android.sdk.SdkTestBase;
import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.data.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

public class IdentityVerifyDialogTest extends SdkTestBase {
    /**
     * Both numbers carry a correct check character, which RulesTest also asserts.
     */
    private static final String ID_1949 = "11010519491231002X";
    private static final String ID_1990 = "110101199003074514";

    private static void submit(Dialog dialog, String name, String idNumber) {
        ((EditText) dialog.findViewById(R.id.niuviewid_edt_input_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.niuviewid_edt_input_idnumber)).setText(idNumber);
        dialog.findViewById(R.id.niuviewid_btn_goto_verify).performClick();
    }

    private static int ageOf(LocalDate birth) {
        // Counts full years in the same way as IdCard.getAge, giving the expected age string.
        return Period.between(birth, LocalDate.now()).getYears();
    }

    /** Mode 1 through the dialog, as the first real-name check binds an identity on the server. */
    private List<Boolean> verify(String name, String idNumber) throws InterruptedException {
        List<Boolean> results = new ArrayList<>();
        IdentityVerifyDialog dialog = new IdentityVerifyDialog(activity, false, results::add);
        dialog.show();
        submit(dialog, name, idNumber);
        // Also stops at the first toast, because a refused check leaves the dialog open and shows
        // a toast instead of closing it.
        waitFor(() -> !dialog.isShowing() || ShadowToast.shownToastCount() > 0);
        return results;
    }

    @Test
    public void realNameCheckMarksTheUserVerifiedAndSavesTheAge() throws Exception {
        List<Boolean> results = verify("张三", ID_1949);

        assertEquals(List.of(true), results);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        User user = SdkConfig.getInstance().getUser();
        assertEquals("1", user.getRealNameStatus());
        assertEquals(String.valueOf(ageOf(LocalDate.of(1949, 12, 31))), user.getAge());
        // Read straight from SharedPreferences to show that saveUser persisted the status and did
        // not only cache it.
        assertEquals("1", activity.getSharedPreferences("weltatra_sdk_user", 0).getString("real_name_status", null));
    }

    @Test
    public void identityChangeChecksTheOldIdentityThenBindsTheNewOne() throws Exception {
        verify("张三", ID_1949);
        // Built with an int instead of the flag and listener; this dialog asks first for the
        // identity already bound.
        IdentityVerifyDialog old = new IdentityVerifyDialog(activity, 2);
        old.show();

        submit(old, "李四", ID_1949);
        // A wrong name with the bound number is refused, and the dialog stays open for another
        // try.
        waitFor(() -> "原身份信息不符".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(old.isShowing());

        submit(old, "张三", ID_1949);
        waitFor(() -> !old.isShowing());
        // Passing the old-identity check closes this dialog and opens a different one for the new
        // identity.
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(old, next);
        assertTrue(next.isShowing());
        submit(next, "李四", ID_1990);
        waitFor(() -> !next.isShowing());
        assertEquals("实名信息已更换", ShadowToast.getTextOfLatestToast());
        // The new age shows that the user was saved with the new number's birth date.
        assertEquals(String.valueOf(ageOf(LocalDate.of(1990, 3, 7))), SdkConfig.getInstance().getUser().getAge());

        IdCardInfoDialog info = new IdCardInfoDialog(activity);
        info.show();
        TextView idNumber = info.findViewById(R.id.niuviewid_txv_verify_idnumber);
        // The info dialog fetches its data from the server, so the fields fill in only after the
        // answer arrives.
        waitFor(() -> idNumber.getText().length() > 0);
        assertEquals(ID_1990, idNumber.getText().toString());
        assertEquals("李四", ((TextView) info.findViewById(R.id.niuviewid_txv_verify_name)).getText().toString());
    }

    @Test
    public void idCardInfoRevealsTheChangeLinkWhichOpensThePhoneOrIdentityCheck() throws Exception {
        IdCardInfoDialog unbound = new IdCardInfoDialog(activity);
        unbound.show();
        waitFor(() -> "尚未实名认证".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is bound yet, so the change link never appears.
        assertEquals(View.GONE, unbound.findViewById(R.id.niuviewid_txv_change_verify_idnumber).getVisibility());
        unbound.dismiss();

        verify("张三", ID_1949);
        for (String phone : new String[]{PHONE, ""}) {
            // Keeps the same token so requests still belong to the verified user; only the phone
            // changes between rounds.
            SdkConfig.getInstance().saveUser(new User(phone, SdkConfig.getInstance().getUser().getToken()));
            IdCardInfoDialog info = new IdCardInfoDialog(activity);
            info.show();
            View change = info.findViewById(R.id.niuviewid_txv_change_verify_idnumber);
            // Hidden at first and made visible only once the bound identity arrives.
            assertEquals(View.GONE, change.getVisibility());
            waitFor(() -> change.getVisibility() == View.VISIBLE);
            assertEquals("张三", ((TextView) info.findViewById(R.id.niuviewid_txv_verify_name)).getText().toString());

            change.performClick();
            assertFalse(info.isShowing());
            // A bound phone leads to the phone check; with no phone, the identity check opens
            // directly.
            Class<?> expected = phone.isEmpty() ? IdentityVerifyDialog.class : PhoneVerifyDialog.class;
            assertSame(expected, ShadowDialog.getLatestDialog().getClass());
            ShadowDialog.getLatestDialog().dismiss();
        }
        IdCardInfoDialog info = new IdCardInfoDialog(activity);
        info.show();
        info.findViewById(R.id.niuviewid_mLeftView_view_titlebar).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void emptyInvalidOrOfflineInputSendsNothingAndSaysWhy() {
        IdentityVerifyDialog dialog = new IdentityVerifyDialog(activity, false, result -> { });
        dialog.show();

        submit(dialog, "", ID_1949);
        assertEquals(activity.getString(R.string.niustring_account_inupt_null_nameorid), ShadowToast.getTextOfLatestToast());
        // An invalid name, a wrong check character and an impossible date each give the same error
        // toast.
        for (String[] bad : new String[][]{{"Tom", ID_1949}, {"张三", "110105194912310021"}, {"张三", "110105194902300028"}}) {
            // Cleared so that a submit which shows no toast cannot pass on the previous toast's
            // text.
            ShadowToast.reset();
            submit(dialog, bad[0], bad[1]);
            assertEquals(activity.getString(R.string.niustring_account_inupt_error_nameorid), ShadowToast.getTextOfLatestToast());
        }
        // With no active network, NetworkUtils reports offline and the dialog refuses before
        // sending anything.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(dialog, "张三", ID_1949);
        assertEquals(activity.getString(R.string.niustring_hint_has_not_network), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void laterButtonIsHiddenInModeTwoAndGoesToTheConfirmListener() {
        List<View> confirmed = new ArrayList<>();
        // With the extra listener, the later button hands its view to that listener and the dialog
        // stays open.
        IdentityVerifyDialog withListener = new IdentityVerifyDialog(activity, false, confirmed::add, result -> { });
        withListener.show();
        withListener.findViewById(R.id.niuviewid_btn_verify_id_nexttime).performClick();
        assertEquals(1, confirmed.size());
        assertTrue(withListener.isShowing());

        IdentityVerifyDialog plain = new IdentityVerifyDialog(activity, false, result -> { });
        plain.show();
        plain.findViewById(R.id.niuviewid_btn_verify_id_nexttime).performClick();
        assertFalse(plain.isShowing());

        // Mode 2 with the flag set hides the later button altogether.
        SdkConfig.getInstance().setRealNameMode("2");
        IdentityVerifyDialog forced = new IdentityVerifyDialog(activity, true, result -> { });
        forced.show();
        assertEquals(View.GONE, forced.findViewById(R.id.niuviewid_btn_verify_id_nexttime).getVisibility());
    }
}
