package com.huawei.accessory.widget.dialog;

/**
 * The item that {@link DialogBuilder.Builder} hands to its OnItemSelectedListener: an OptionItem
 * filled through setters, its title set with setText.
 *
 * @param <T> the value's type
 */
public class ChoiceItem<T> extends OptionItem<T> {
    public ChoiceItem() {
    }

    /**
     * @param text the text shown for this choice
     */
    public void setText(String text) {
        setTitle(text);
    }
}
