package com.huawei.accessory.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A dialog that lists SelectItems to pick one of, built by {@link ListBuilder}.
 */
public class SelectDialog extends DialogBuilder {
    protected SelectDialog(Context context) {
        super(context);
    }

    /**
     * Builds a SelectDialog: an alert whose setters return this builder.
     */
    public static class Builder extends DialogBuilder.AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, int color, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, color, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, int color, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, color, listener);
            return this;
        }

        @Override
        public SelectDialog create() {
            return (SelectDialog) super.create();
        }

        @Override
        protected DialogBuilder newDialog() {
            return new SelectDialog(context);
        }
    }

    /**
     * Builds a SelectDialog listing SelectItems; a tap on one closes the dialog and hands it to the
     * OnItemSelectedListener.
     *
     * @param <T> the items' value type
     */
    public static class ListBuilder<T> extends Builder {
        private List<? extends SelectItem<? extends T>> items;

        private OnItemSelectedListener<SelectItem<T>> itemSelectedListener;

        public ListBuilder(Context context) {
            super(context);
        }

        public ListBuilder<T> setItems(List<? extends SelectItem<? extends T>> items) {
            this.items = items;
            return this;
        }

        /**
         * @param listener given the item picked
         */
        public ListBuilder<T> setOnItemSelectedListener(OnItemSelectedListener<SelectItem<T>> listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        @Override
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
            addItemLines(context, body, dialog, items, item -> notifyPicked(itemSelectedListener, item));
        }
    }
}
