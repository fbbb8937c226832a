/*
 * Sets up, for each test, what every dialog test needs, in the order the SDK requires. The server
 * starts first so its port is known for the base URL. Next comes the Activity whose context init
 * stores, and only then the user, whose save goes through that context. waitFor lets tests wait
 * for asynchronous answers, and smsOutput returns what the server printed.
 */
package com.weltatra.android.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.weltatra.android.sdk.core.SdkCore;
import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.data.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.AccountServer;

/**
 * Each test: the account-server stand-in on a free port, an Activity, and the SDK set up as a
 * caller does it, with a signed-in user whose bound phone is PHONE.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "test-app";
    protected static final String APP_KEY = "test-key";
    protected static final String PHONE = "13800001111";
    protected final ByteArrayOutputStream smsOutput = new ByteArrayOutputStream();
    protected AccountServer server;
    protected Activity activity;

    @Before
    public void setUpSdk() throws Exception {
        server = new AccountServer(0, APP_ID, APP_KEY, new PrintStream(smsOutput, true, "UTF-8"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.getInstance().init(activity, "http://localhost:" + server.getPort(), APP_ID, APP_KEY);
        // SdkConfig is a process-wide singleton, so a mode changed by an earlier test would
        // otherwise carry over.
        SdkConfig.getInstance().setRealNameMode("1");
        // nanoTime gives every test a token of its own.
        SdkConfig.getInstance().saveUser(new User(PHONE, "token-" + System.nanoTime()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the answer", System.currentTimeMillis() < deadline);
            // The sleep lets request threads run, and idle then executes whatever they posted to
            // the main looper, which Robolectric does not run on its own.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    protected String smsOutput() {
        return new String(smsOutput.toByteArray(), StandardCharsets.UTF_8);
    }
}
