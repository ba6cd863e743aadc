package com.huawei.accessory.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: a title, a message, optional lines and check box below it, and a row of
 * buttons, laid out in code. Built by one of the builders inside. A button's listener gets the
 * dialog and the button's index; the dialog stays open unless the listener closes it.
 */
public class DialogBuilder extends Dialog {
    /**
     * Buttons side by side.
     */
    public static final int STYLE_HORIZONTAL = 0;

    /**
     * Buttons stacked, one per line.
     */
    public static final int STYLE_VERTICAL = 1;

    private static final int PADDING_DP = 24;

    protected DialogBuilder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Hands the message's TextView to the caller once it exists, e.g. to make links in it
     * clickable.
     */
    public interface MessageViewCallback {
        void onMessageView(TextView messageView);
    }

    /**
     * Builds a dialog with a title, a message and buttons.
     */
    public static class AlertDialogBuilder {
        protected final Context context;

        private CharSequence title;

        private boolean titleShown = true;

        private CharSequence message;

        private MessageViewCallback messageViewCallback;

        private boolean cancelable = true;

        private int style = STYLE_HORIZONTAL;

        private final List<ButtonItem> buttons = new ArrayList<>();

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The dialog shows no title line.
         */
        public AlertDialogBuilder hideTitle() {
            titleShown = false;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message, MessageViewCallback callback) {
            this.message = message;
            this.messageViewCallback = callback;
            return this;
        }

        /**
         * @param cancelable whether back and a touch outside close the dialog
         */
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * @param style STYLE_HORIZONTAL or STYLE_VERTICAL (buttons stacked)
         */
        public AlertDialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * Adds a button after those added before.
         *
         * @param text the button's text
         * @param color the text's colour
         * @param listener told of a click with the dialog and the button's index
         */
        public AlertDialogBuilder addButton(CharSequence text, int color, DialogInterface.OnClickListener listener) {
            buttons.add(new ButtonItem(text, color, listener));
            return this;
        }

        /**
         * Adds the dismissing button, placed first.
         */
        public AlertDialogBuilder setNegativeButton(CharSequence text, int color,
                DialogInterface.OnClickListener listener) {
            buttons.add(0, new ButtonItem(text, color, listener));
            return this;
        }

        /**
         * Adds the confirming button, placed last.
         */
        public AlertDialogBuilder setPositiveButton(CharSequence text, int color,
                DialogInterface.OnClickListener listener) {
            buttons.add(new ButtonItem(text, color, listener));
            return this;
        }

        /**
         * Forgets everything set, so the builder can build another dialog.
         */
        public AlertDialogBuilder reset() {
            title = null;
            titleShown = true;
            message = null;
            messageViewCallback = null;
            cancelable = true;
            style = STYLE_HORIZONTAL;
            buttons.clear();
            return this;
        }

        /**
         * Same as reset.
         */
        public AlertDialogBuilder clear() {
            return reset();
        }

        public DialogBuilder create() {
            DialogBuilder dialog = newDialog();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(context, PADDING_DP);
            root.setPadding(padding, padding, padding, padding / 2);
            if (titleShown && !TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setText(title);
                root.addView(titleView);
            }
            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                messageView.setPadding(0, padding / 2, 0, 0);
                messageView.setText(message);
                body.addView(messageView);
                if (messageViewCallback != null) {
                    messageViewCallback.onMessageView(messageView);
                }
            }
            addBody(body, dialog);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(body);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(style == STYLE_VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            buttonRow.setPadding(0, padding / 2, 0, 0);
            for (int i = 0; i < buttons.size(); i++) {
                final int which = i;
                final ButtonItem item = buttons.get(i);
                Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
                button.setText(item.text);
                button.setTextColor(item.color);
                button.setOnClickListener(v -> {
                    if (item.listener != null) {
                        item.listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                });
                LinearLayout.LayoutParams params = style == STYLE_VERTICAL
                        ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                buttonRow.addView(button, params);
            }
            buttonRow.setGravity(Gravity.CENTER);
            root.addView(buttonRow);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        /**
         * Builds and shows the dialog.
         *
         * @return the dialog shown
         */
        public DialogBuilder show() {
            DialogBuilder dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * The empty dialog that create fills.
         */
        protected DialogBuilder newDialog() {
            return new DialogBuilder(context);
        }

        /**
         * Adds what a builder shows below the message.
         */
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
        }
    }

    /**
     * Builds an alert with lines of text below the message, one of which can carry a check box
     * (the line set just before setChecked or setOnCheckedChangeListener).
     */
    public static class CheckDialogBuilder extends AlertDialogBuilder {
        private final List<CharSequence> subTexts = new ArrayList<>();

        private int checkedLine = -1;

        private boolean checked = false;

        private CompoundButton.OnCheckedChangeListener checkedChangeListener;

        public CheckDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Adds a line of text below the message.
         */
        public CheckDialogBuilder setSubText(CharSequence text) {
            subTexts.add(text);
            return this;
        }

        /**
         * Puts a check box, in the given state, on the line set last.
         */
        public CheckDialogBuilder setChecked(boolean checked) {
            this.checked = checked;
            checkedLine = subTexts.size() - 1;
            return this;
        }

        /**
         * Puts a check box on the line set last and reports its changes.
         */
        public CheckDialogBuilder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            checkedChangeListener = listener;
            checkedLine = subTexts.size() - 1;
            return this;
        }

        @Override
        public CheckDialogBuilder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public CheckDialogBuilder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public CheckDialogBuilder setMessage(CharSequence message, MessageViewCallback callback) {
            super.setMessage(message, callback);
            return this;
        }

        @Override
        public CheckDialogBuilder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public CheckDialogBuilder addButton(CharSequence text, int color, DialogInterface.OnClickListener listener) {
            super.addButton(text, color, listener);
            return this;
        }

        @Override
        public CheckDialogBuilder reset() {
            super.reset();
            subTexts.clear();
            checkedLine = -1;
            checked = false;
            checkedChangeListener = null;
            return this;
        }

        @Override
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
            int padding = dp(context, PADDING_DP) / 2;
            for (int i = 0; i < subTexts.size(); i++) {
                TextView line;
                if (i == checkedLine) {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setChecked(checked);
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    line = checkBox;
                } else {
                    line = new TextView(context);
                }
                line.setText(subTexts.get(i));
                line.setPadding(line.getPaddingLeft(), padding, 0, 0);
                body.addView(line);
            }
        }
    }

    private static class ButtonItem {
        final CharSequence text;

        final int color;

        final DialogInterface.OnClickListener listener;

        ButtonItem(CharSequence text, int color, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
