package com.huawei.accessory.widget.dialog;

/**
 * The item of {@link ListDialog.Builder}: an OptionItem filled through setters, its title set
 * with setName.
 *
 * @param <T> the value's type
 */
public class SelectOption<T> extends OptionItem<T> {
    public SelectOption() {
    }

    /**
     * @param name the text shown for this option
     */
    public void setName(String name) {
        setTitle(name);
    }
}
