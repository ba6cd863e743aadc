package com.huawei.accessory.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.uikit.phone.hwimageview.widget.HwImageView;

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

    private final List<Runnable> startActions = new ArrayList<>();

    protected DialogBuilder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Runs the given action each time the dialog is shown, e.g. to show the items' checked state
     * as it is then.
     */
    void addStartAction(Runnable action) {
        startActions.add(action);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Runnable action : startActions) {
            action.run();
        }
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
     * Told of the item picked in a list dialog; the dialog is closed before.
     *
     * @param <I> the item type
     */
    public interface OnItemSelectedListener<I> {
        void onItemSelected(I item);
    }

    /**
     * Given the icon shown at the end of the title line, to set its image.
     */
    public interface TitleIconCallback {
        void onTitleIcon(HwImageView iconView);
    }

    /**
     * What every builder of a dialog with buttons offers: create, or its other name build.
     */
    public abstract static class ConfirmDialogBuilder {
        /**
         * @return a new dialog, not shown yet
         */
        public abstract DialogBuilder create();

        /**
         * Same as create.
         */
        public DialogBuilder build() {
            return create();
        }
    }

    /**
     * Builds a dialog with a title, a message and buttons.
     */
    public static class AlertDialogBuilder extends ConfirmDialogBuilder {
        protected final Context context;

        private CharSequence title;

        private boolean titleShown = true;

        private CharSequence message;

        private MessageViewCallback messageViewCallback;

        private boolean cancelable = true;

        private int style = STYLE_HORIZONTAL;

        private final List<ButtonItem> buttons = new ArrayList<>();

        private static final int EMPHASIZED_COLOR = 0xFF007DFF;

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
         * Adds a button after those added before; an emphasized one is drawn in the functional
         * blue, a plain one in the default text colour.
         */
        public AlertDialogBuilder addButton(CharSequence text, boolean emphasized,
                DialogInterface.OnClickListener listener) {
            return addButton(text, emphasized ? EMPHASIZED_COLOR : Color.BLACK, listener);
        }

        /**
         * Adds the confirming button, placed last; see addButton(CharSequence, boolean, ...).
         */
        public AlertDialogBuilder setPositiveButton(CharSequence text, boolean emphasized,
                DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, emphasized ? EMPHASIZED_COLOR : Color.BLACK, listener);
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

        @Override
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
                LinearLayout titleRow = new LinearLayout(context);
                titleRow.setGravity(Gravity.CENTER_VERTICAL);
                titleRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                addTitleIcon(titleRow, dialog);
                root.addView(titleRow);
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

        /**
         * Adds what a builder shows at the end of the title line.
         */
        protected void addTitleIcon(LinearLayout titleRow, DialogBuilder dialog) {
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

    /**
     * Adds one line per item below the message: its title, the line below the title if any, and a
     * radio mark showing whether the item is checked (read again each time the dialog is shown). A
     * tap on a line closes the dialog and hands the item to the listener.
     */
    static void addItemLines(Context context, LinearLayout body, DialogBuilder dialog,
            List<? extends OptionItem<?>> items, ItemPicker picker) {
        if (items == null) {
            return;
        }
        int padding = dp(context, PADDING_DP) / 2;
        for (final OptionItem<?> item : items) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(0, padding, 0, padding);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setText(item.getTitle());
            texts.addView(titleView);
            if (!TextUtils.isEmpty(item.getSubTitle())) {
                TextView subTitleView = new TextView(context);
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                subTitleView.setText(item.getSubTitle());
                texts.addView(subTitleView);
            }
            line.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            final RadioButton mark = new RadioButton(context);
            mark.setClickable(false);
            mark.setFocusable(false);
            mark.setChecked(item.isChecked());
            line.addView(mark);
            dialog.addStartAction(() -> mark.setChecked(item.isChecked()));
            line.setOnClickListener(v -> {
                dialog.dismiss();
                if (picker != null) {
                    picker.onPicked(item);
                }
            });
            body.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Passes a picked item on to the listener the builder was given.
     */
    interface ItemPicker {
        void onPicked(OptionItem<?> item);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void notifyPicked(OnItemSelectedListener listener, Object item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    /**
     * Builds an alert that either lists items to pick one of (setItems) or, after setEditTextMode,
     * asks for a line of text (read back with getEditTextContent once the user confirms).
     *
     * @param <T> the items' value type
     */
    public static class Builder<T> extends AlertDialogBuilder {
        private List<? extends OptionItem<? extends T>> items;

        private OnItemSelectedListener<OptionItem<T>> itemClickListener;

        private OnItemSelectedListener<ChoiceItem<T>> itemSelectedListener;

        private boolean editTextMode = false;

        private String editText;

        private String editHint;

        private int maxLength = -1;

        private String tipsMessage;

        private EditText editView;

        public Builder(Context context) {
            super(context);
        }

        public Builder<T> setItems(List<? extends OptionItem<? extends T>> items) {
            this.items = items;
            return this;
        }

        /**
         * @param listener given the item picked
         */
        public Builder<T> setOnItemClickListener(OnItemSelectedListener<OptionItem<T>> listener) {
            this.itemClickListener = listener;
            return this;
        }

        /**
         * @param listener given the item picked, when the items are ChoiceItems
         */
        public Builder<T> setOnItemSelectedListener(OnItemSelectedListener<ChoiceItem<T>> listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        /**
         * The dialog shows a text field instead of items.
         */
        public Builder<T> setEditTextMode() {
            editTextMode = true;
            return this;
        }

        /**
         * @param text the text the field starts with
         */
        public Builder<T> setEditText(String text) {
            this.editText = text;
            return this;
        }

        /**
         * @param hint shown while the field is empty
         */
        public Builder<T> setEditHint(String hint) {
            this.editHint = hint;
            return this;
        }

        /**
         * @param maxLength the most characters the field takes
         */
        public Builder<T> setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        /**
         * @param tips a line shown below the field
         */
        public Builder<T> setTipsMessage(String tips) {
            this.tipsMessage = tips;
            return this;
        }

        /**
         * @return the text in the field of the dialog last created, or the starting text if none
         *     was created
         */
        public String getEditTextContent() {
            if (editView == null) {
                return editText;
            }
            return editView.getText().toString();
        }

        @Override
        public Builder<T> reset() {
            super.reset();
            items = null;
            itemClickListener = null;
            itemSelectedListener = null;
            editTextMode = false;
            editText = null;
            editHint = null;
            maxLength = -1;
            tipsMessage = null;
            return this;
        }

        @Override
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
            if (!editTextMode) {
                addItemLines(context, body, dialog, items, item -> {
                    notifyPicked(itemClickListener, item);
                    if (item instanceof ChoiceItem) {
                        notifyPicked(itemSelectedListener, item);
                    }
                });
                return;
            }
            editView = new EditText(context);
            editView.setSingleLine(true);
            if (maxLength >= 0) {
                editView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
            }
            if (editText != null) {
                editView.setText(editText);
                editView.setSelection(editView.getText().length());
            }
            editView.setHint(editHint);
            body.addView(editView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!TextUtils.isEmpty(tipsMessage)) {
                TextView tipsView = new TextView(context);
                tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tipsView.setText(tipsMessage);
                body.addView(tipsView);
            }
        }
    }

    /**
     * Builds an alert listing items to pick one of, with an optional icon at the end of the title
     * line. The builder can be reset and used again.
     *
     * @param <T> the items' value type
     */
    public static class ListDialogBuilder<T> extends AlertDialogBuilder {
        private List<? extends OptionItem<? extends T>> items;

        private OnItemSelectedListener<OptionItem<T>> itemClickListener;

        private OnItemSelectedListener<ListItem<T>> itemSelectedListener;

        private TitleIconCallback titleIconCallback;

        private DialogInterface.OnClickListener titleIconListener;

        public ListDialogBuilder(Context context) {
            super(context);
        }

        public ListDialogBuilder<T> setItems(List<? extends OptionItem<? extends T>> items) {
            this.items = items;
            return this;
        }

        /**
         * @param listener given the item picked
         */
        public ListDialogBuilder<T> setOnItemClickListener(OnItemSelectedListener<OptionItem<T>> listener) {
            this.itemClickListener = listener;
            return this;
        }

        /**
         * @param listener given the item picked, when the items are ListItems
         */
        public ListDialogBuilder<T> setOnItemSelectedListener(OnItemSelectedListener<ListItem<T>> listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        /**
         * Shows an icon at the end of the title line.
         *
         * @param callback sets the icon's image
         * @param listener told of a tap on the icon, with the dialog
         */
        public ListDialogBuilder<T> setTitleIcon(TitleIconCallback callback, DialogInterface.OnClickListener listener) {
            this.titleIconCallback = callback;
            this.titleIconListener = listener;
            return this;
        }

        @Override
        public ListDialogBuilder<T> reset() {
            super.reset();
            items = null;
            itemClickListener = null;
            itemSelectedListener = null;
            titleIconCallback = null;
            titleIconListener = null;
            return this;
        }

        @Override
        protected void addTitleIcon(LinearLayout titleRow, DialogBuilder dialog) {
            if (titleIconCallback == null) {
                return;
            }
            HwImageView iconView = new HwImageView(context);
            int size = dp(context, PADDING_DP);
            titleIconCallback.onTitleIcon(iconView);
            final DialogInterface.OnClickListener listener = titleIconListener;
            iconView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, 0);
                }
            });
            titleRow.addView(iconView, new LinearLayout.LayoutParams(size, size));
        }

        @Override
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
            addItemLines(context, body, dialog, items, item -> {
                notifyPicked(itemClickListener, item);
                if (item instanceof ListItem) {
                    notifyPicked(itemSelectedListener, item);
                }
            });
        }
    }

    /**
     * Builds an alert listing DialogItems to pick one of.
     *
     * @param <T> the items' value type
     */
    public static class SelectDialogBuilder<T> extends AlertDialogBuilder {
        private List<? extends DialogItem<? extends T>> items;

        private OnItemSelectedListener<DialogItem<T>> itemSelectedListener;

        public SelectDialogBuilder(Context context) {
            super(context);
        }

        public SelectDialogBuilder<T> setItems(List<? extends DialogItem<? extends T>> items) {
            this.items = items;
            return this;
        }

        /**
         * @param listener given the item picked
         */
        public SelectDialogBuilder<T> setOnItemSelectedListener(OnItemSelectedListener<DialogItem<T>> listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        @Override
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
            addItemLines(context, body, dialog, items, item -> notifyPicked(itemSelectedListener, item));
        }
    }

    /**
     * Builds an alert listing options to choose one of.
     *
     * @param <T> the options' value type
     */
    public static class ChoiceBuilder<T> extends AlertDialogBuilder {
        private List<? extends OptionItem<? extends T>> options;

        private OnItemSelectedListener<OptionItem<T>> optionListener;

        public ChoiceBuilder(Context context) {
            super(context);
        }

        public ChoiceBuilder<T> setOptions(List<? extends OptionItem<? extends T>> options) {
            this.options = options;
            return this;
        }

        /**
         * @param listener given the option chosen
         */
        public ChoiceBuilder<T> setOnOptionSelected(OnItemSelectedListener<OptionItem<T>> listener) {
            this.optionListener = listener;
            return this;
        }

        @Override
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
            addItemLines(context, body, dialog, options, item -> notifyPicked(optionListener, item));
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
