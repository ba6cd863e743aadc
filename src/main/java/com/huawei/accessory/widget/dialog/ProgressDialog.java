/*
 * Builds a titleless dialog showing an indeterminate progress spinner with a text message to its
 * right. ProgressDialogBuilder gathers the message, cancelability and cancel listener through
 * chained setters. build() then creates the dialog, lays out its views in code and applies those
 * settings, so each call returns a new dialog.
 */
package com.huawei.accessory.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinning progress indicator and a message beside it, for waits of unknown
 * length.
 */
public class ProgressDialog extends Dialog {
    protected ProgressDialog(Context context) {
        super(context);
        // Runs in the constructor because Android rejects window features requested after content
        // is set, and build() sets the content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Builds a ProgressDialog.
     */
    public static class ProgressDialogBuilder {
        private final Context context;

        private CharSequence message;

        /**
         * Defaults to true, so the Back key cancels the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        private DialogInterface.OnCancelListener cancelListener;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ProgressDialog build() {
            ProgressDialog dialog = new ProgressDialog(context);
            // Converts 24 dp to pixels for the screen's density; at density 2.0 this gives 48 px,
            // and the int cast drops any fraction.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    context.getResources().getDisplayMetrics());
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            root.addView(progressBar);
            TextView messageView = new TextView(context);
            // Only the left side gets padding, half the outer value (24 px at density 2.0), to
            // keep the text apart from the spinner.
            messageView.setPadding(padding / 2, 0, 0, 0);
            messageView.setText(message);
            root.addView(messageView);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            // Outside touches never cancel, even when cancelable is true, so only Back or a
            // cancel() call reaches cancelListener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
