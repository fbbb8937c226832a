/*
 * Runs the real-name dialog end to end from a plain main method. main hands this class to JUnit
 * and the Robolectric runner builds GameActivity, whose onCreate sets the SDK up and shows the
 * dialog. The single test then types the name and ID number from system properties, clicks submit
 * and polls until a toast appears. Results are printed rather than asserted.
 */
package com.weltatra.android.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.weltatra.android.sdk.R;
import com.weltatra.android.sdk.core.SdkCore;
import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.data.User;
import com.weltatra.android.sdk.util.dialog.IdentityVerifyDialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's example, not a test: a game's Activity, run under Robolectric against the running
 * account-server stand-in (started with app id demo-app and key demo-key), sets the SDK up and opens
 * the real-name dialog; the name and ID number given on the command line are typed and submitted.
 * Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameExample {
    /**
     * Holds what the test reads afterwards: results receives every value the dialog reports to its
     * listener, in order.
     */
    public static class GameActivity extends Activity {
        final List<Boolean> results = new ArrayList<>();
        IdentityVerifyDialog dialog;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before saveUser, which writes SharedPreferences through the application
            // context that init stores; the example.server property supplies the base URL.
            SdkCore.getInstance().init(this, System.getProperty("example.server"), "demo-app", "demo-key");
            SdkConfig.getInstance().saveUser(new User("13800001111", "demo-token"));
            dialog = new IdentityVerifyDialog(this, false, results::add);
            dialog.show();
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RealNameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 1 only when the test method threw, so a refused verification still exits 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void typeAndSubmit() throws InterruptedException {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ((EditText) activity.dialog.findViewById(R.id.niuviewid_edt_input_name)).setText(System.getProperty("example.name"));
        ((EditText) activity.dialog.findViewById(R.id.niuviewid_edt_input_idnumber)).setText(System.getProperty("example.id"));
        activity.dialog.findViewById(R.id.niuviewid_btn_goto_verify).performClick();
        // Up to 1000 rounds of 10 ms, about ten seconds. Each sleep lets the request thread
        // finish, and idle() runs the answers posted to the main looper. The first toast, success
        // or failure, ends the wait, and running out of rounds just prints the current state.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        User user = SdkConfig.getInstance().getUser();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("result listener: " + activity.results);
        System.out.println("dialog showing: " + activity.dialog.isShowing());
        System.out.println("saved user: real-name status " + user.getRealNameStatus() + ", age " + user.getAge());
    }
}
