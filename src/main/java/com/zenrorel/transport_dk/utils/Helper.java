/*
 * Shows a feedback dialog for one Context and keeps references to its dialogs so they can be
 * dismissed later. showFeedbackDialog offers a web page or a mail chooser, and
 * dismissFeedbackDialog closes it. release drops the Context and the dialogs, so later intents are
 * silently skipped.
 */
package com.zenrorel.transport_dk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zenrorel.transport_dk.R;

public class Helper {

    private AlertDialog progressDialog;
    private AlertDialog feedbackDialog;
    /**
     * Keeps showFeedbackDialog from stacking a second dialog; each close path inside the dialog
     * clears it.
     */
    private boolean isFeedbackShowing;
    private Context context;

    public Helper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void release() {
        context = null;
        progressDialog = null;
        feedbackDialog = null;
    }

    /**
     * No-op after release, when context is null.
     */
    private void startIntent(Intent i) {
        if (context != null) {
            context.startActivity(i);
        }
    }

    public void showFeedbackDialog() {
        if (!isFeedbackShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Non-cancelable, so touching outside or pressing back does not close it on its own;
            // the key listener below handles back instead and clears the flag.
            builder.setMessage(R.string.feedback).setCancelable(false).setPositiveButton(R.string.feedback_google, (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://forum.example/feedback"));
                startIntent(intent);
                isFeedbackShowing = false;
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.feedback_mail, (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:feedback@mail.example?subject=Feedback for Transport DK"));
                startIntent(Intent.createChooser(intent, context.getString(R.string.feedback_mail_chooser)));
                isFeedbackShowing = false;
                dialog.dismiss();
            });
            builder.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isFeedbackShowing = false;
                    dialog.dismiss();
                    return true;
                }
                return false;
            });
            feedbackDialog = builder.create();
            // The flag is set only when show succeeds. A BadTokenException, thrown when the window
            // token is no longer valid, leaves it false so the next call tries again.
            try {
                feedbackDialog.show();
                isFeedbackShowing = true;
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void dismissFeedbackDialog() {
        try {
            if (feedbackDialog != null) {
                feedbackDialog.dismiss();
            }
        } catch (Exception e) {
            // Ignore
        }
        // Cleared even when dismiss throws or no dialog exists.
        isFeedbackShowing = false;
    }
}
