package com.huawei.accessory.widget.dialog;

/**
 * The item of {@link DialogBuilder.SelectDialogBuilder}: an OptionItem under this name.
 *
 * @param <T> the value's type
 */
public class DialogItem<T> extends OptionItem<T> {
    public DialogItem(String title, boolean checked, T value) {
        super(title, checked, value);
    }

    public DialogItem(String title, String subTitle, boolean checked, T value) {
        super(title, subTitle, checked, value);
    }
}
