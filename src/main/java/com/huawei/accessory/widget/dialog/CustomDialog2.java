/*
 * A DialogBuilder whose builder maps a two-value style onto the base stacked or side-by-side
 * layout, gives the negative and positive buttons one fixed colour, and makes create return this
 * subclass by overriding newDialog.
 */
package com.huawei.accessory.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * A two-button confirm dialog: the app's DialogBuilder with a negative and a positive button in
 * the default accent colour.
 */
public class CustomDialog2 extends DialogBuilder {
    /**
     * Opaque blue written as ARGB hex, used for the text of both buttons.
     */
    private static final int BUTTON_COLOR = Color.parseColor("#FF007DFF");

    /**
     * Layout of the dialog's buttons.
     */
    public enum DialogStyle {
        /**
         * Buttons stacked.
         */
        NORMAL,

        /**
         * Buttons side by side.
         */
        NORMAL_NEW
    }

    protected CustomDialog2(Context context) {
        super(context);
    }

    /**
     * Builds a CustomDialog2.
     */
    public static class CustomDialogBuilder extends AlertDialogBuilder {
        public CustomDialogBuilder(Context context) {
            super(context);
        }

        public CustomDialogBuilder setStyle(DialogStyle style) {
            // NORMAL gives stacked buttons; any other value, null included, gives side by side.
            setStyle(style == DialogStyle.NORMAL ? STYLE_VERTICAL : STYLE_HORIZONTAL);
            return this;
        }

        @Override
        public CustomDialogBuilder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        public CustomDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // The base method puts the negative button before any buttons already added, so it
            // comes first.
            setNegativeButton(text, BUTTON_COLOR, listener);
            return this;
        }

        public CustomDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, BUTTON_COLOR, listener);
            return this;
        }

        @Override
        protected DialogBuilder newDialog() {
            // The base create fills whatever this returns, which lets create below cast its result
            // to CustomDialog2.
            return new CustomDialog2(context);
        }

        @Override
        public CustomDialog2 create() {
            return (CustomDialog2) super.create();
        }
    }
}
