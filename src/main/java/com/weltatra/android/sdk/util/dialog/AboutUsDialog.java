/*
 * Shows an about screen whose style, layout, view ids and title text are all looked up by resource
 * name through ActivityHelper, so the dialog only needs those named resources to exist in the host
 * package. onCreate inflates the layout, fills in the version and title texts, makes the title
 * bar's left view dismiss the dialog, and finally hides the system bottom navigation on the
 * dialog's window.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;

public class AboutUsDialog extends Dialog {
    private Context context;
    private ImageView backButton;
    private TextView versionText;

    private TextView titleText;

    public AboutUsDialog(Context context) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_about_us"));
        titleText = findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        versionText = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_about_us_txv_ver"));
        // A fixed literal rather than a value read from package info, so it stays the same until
        // this line is edited.
        versionText.setText("v.5.0.0.1");
        backButton = findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleText.setText(ActivityHelper.getStringResId("niustring_text_about_us"));

        ActivityHelper.hideBottomUIMenu(this.getWindow());
    }
}
