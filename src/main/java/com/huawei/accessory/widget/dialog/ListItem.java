package com.huawei.accessory.widget.dialog;

/**
 * The item of {@link DialogBuilder.ListDialogBuilder}: an OptionItem under this name.
 *
 * @param <T> the value's type
 */
public class ListItem<T> extends OptionItem<T> {
    public ListItem(String title, boolean checked, T value) {
        super(title, checked, value);
    }

    public ListItem(String title, String subTitle, boolean checked, T value) {
        super(title, subTitle, checked, value);
    }
}
