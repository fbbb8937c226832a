/*
 * Checks that the about dialog shows its title and version text and that the title bar's left view
 * closes it.
 */
package com.weltatra.android.sdk.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weltatra.android.sdk.R;
import com.weltatra.android.sdk.SdkTestBase;

import org.junit.Test;

public class AboutUsDialogTest extends SdkTestBase {
    @Test
    public void showsTitleAndVersionAndTheBackIconClosesIt() {
        // Built on the test base's Activity, so the SDK is already set up.
        AboutUsDialog dialog = new AboutUsDialog(activity);
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("关于我们", ((TextView) dialog.findViewById(R.id.niuviewid_mTextView_view_titlebar)).getText().toString());
        assertEquals("v.5.0.0.1", ((TextView) dialog.findViewById(R.id.niuviewid_dialog_about_us_txv_ver)).getText().toString());
        // The click acts synchronously, so the dialog is already closed when performClick returns.
        dialog.findViewById(R.id.niuviewid_mLeftView_view_titlebar).performClick();
        assertFalse(dialog.isShowing());
    }
}
