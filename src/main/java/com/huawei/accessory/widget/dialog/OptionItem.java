package com.huawei.accessory.widget.dialog;

/**
 * One choice of a list dialog: a title, an optional line below it, the value it stands for and
 * whether it is the checked one. The dialogs read the checked flag each time they are shown, so
 * callers may mark the current choice after create() and before show(). ListItem, DialogItem,
 * SelectItem, SelectOption and ChoiceItem are this same item under the names their dialogs use.
 *
 * @param <T> the value's type
 */
public class OptionItem<T> {
    private String title;

    private String subTitle;

    private boolean checked;

    private T value;

    public OptionItem() {
    }

    public OptionItem(String title, boolean checked, T value) {
        this(title, null, checked, value);
    }

    public OptionItem(String title, String subTitle, boolean checked, T value) {
        this.title = title;
        this.subTitle = subTitle;
        this.checked = checked;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the line shown below the title, or null for none
     */
    public String getSubTitle() {
        return subTitle;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Same flag as isChecked.
     */
    public boolean isSelected() {
        return checked;
    }

    /**
     * Same flag as setChecked.
     */
    public void setSelected(boolean selected) {
        this.checked = selected;
    }
}
