package com.huawei.accessory.widget.dialog;

/**
 * The item of {@link SelectDialog.ListBuilder}: an OptionItem under this name.
 *
 * @param <T> the value's type
 */
public class SelectItem<T> extends OptionItem<T> {
    public SelectItem(String title, boolean checked, T value) {
        super(title, checked, value);
    }

    public SelectItem(String title, String subTitle, boolean checked, T value) {
        super(title, subTitle, checked, value);
    }
}
