package com.huawei.accessory.widget.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A dialog that lists SelectOptions to pick one of, built by {@link Builder}.
 */
public class ListDialog extends DialogBuilder {
    protected ListDialog(Context context) {
        super(context);
    }

    /**
     * Builds a ListDialog; a tap on an option closes the dialog and hands the option to the
     * OnItemSelectedListener.
     *
     * @param <T> the options' value type
     */
    public static class Builder<T> extends DialogBuilder.AlertDialogBuilder {
        private List<? extends SelectOption<? extends T>> items;

        private OnItemSelectedListener<SelectOption<T>> itemSelectedListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder<T> setItems(List<? extends SelectOption<? extends T>> items) {
            this.items = items;
            return this;
        }

        /**
         * @param listener given the option picked
         */
        public Builder<T> setOnItemSelectedListener(OnItemSelectedListener<SelectOption<T>> listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        @Override
        public ListDialog create() {
            return (ListDialog) super.create();
        }

        @Override
        protected DialogBuilder newDialog() {
            return new ListDialog(context);
        }

        @Override
        protected void addBody(LinearLayout body, DialogBuilder dialog) {
            addItemLines(context, body, dialog, items, item -> notifyPicked(itemSelectedListener, item));
        }
    }
}
