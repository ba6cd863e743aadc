/*
 * Builds a list row with primary and secondary text, optional right-hand text, a divider and one
 * control chosen by buttonType: 1 a switch, 2 a check box, 3 a radio button, 4 an image, anything
 * else a checked text view. Construction inflates the row layout, binds its views and applies the
 * styled attributes. In that step setShowButton first picks the left or right container, and only
 * then is the control inflated into it. The checked-state setter and getter later dispatch on the
 * same buttonType, so they act on whichever control was created. The minimum row height follows
 * the single_line attribute and the icon flag.
 */
package com.huawei.productfeature.hearing.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwradiobutton.widget.HwRadioButton;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

public class MultiLayerTextView extends LinearLayout {
    private BaseTextView primacyTextView;
    private BaseTextView secondaryTextView;
    private BaseTextView rightSecondaryTextView;
    private RelativeLayout checkoutLayout;
    private RelativeLayout checkoutLeftLayout;
    private RelativeLayout rightTextLayout;
    private LinearLayout container;
    private View dividerLine;
    private CheckedTextView checkedTextView;
    private ProgressBar loadingProgressBar;
    private HwSwitch switchButton;
    private HwCheckBox checkBox;
    private HwRadioButton radioButton;
    private LinearLayout listItemLayout;
    private View imageView;
    /**
     * A value above zero passed to the constructor wins, because the attribute is read only while
     * this is zero or less.
     */
    private int buttonType = 0;
    /**
     * Line count that selects the minimum row height; 1 unless the attribute says otherwise.
     */
    private int singleLine=1;
    private boolean showIcon = false;
    private boolean showLeftIcon = false;
    private boolean showButton = false;
    private boolean padding = false;
    /**
     * Left or right checkout layout chosen by setShowButton; the control and the loading spinner
     * are inflated into it.
     */
    private RelativeLayout buttonContainer;
    /**
     * Read from the checked_id attribute, default 1; only stored and returned for callers.
     */
    private int checkId;
    private ConstraintLayout mainLayout;

    public MultiLayerTextView(Context context) {
        super(context);
        // With null attributes, obtainStyledAttributes gives no attribute values, so the defaults
        // in applyAttributes apply.
        initFromAttributes(null);
    }

    public MultiLayerTextView(Context context,int buttonType) {
        super(context, null);
        this.buttonType = buttonType;
        initFromAttributes(null);
    }

    public MultiLayerTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);

    }

    private void initFromAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.base_wight_multi_layer_textview);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a parent attaches the layout to this view and returns this view, so root
        // and this find the same children.
        View root = inflater.inflate(R.layout.base_widget_view_multi_layer_textview, this);
        bindViews(root);
        // bindViews must run first, because applyAttributes writes to the bound views.
        applyAttributes(typedArray);
        typedArray.recycle();

    }
    private void bindViews(View root) {
        primacyTextView = root.findViewById(R.id.multi_primacy_TextView);
        secondaryTextView = root.findViewById(R.id.multi_secondary_textView);
        rightSecondaryTextView = root.findViewById(R.id.multi_view_right_secondarytext);
        rightTextLayout = root.findViewById(R.id.re_right_textview);
        dividerLine = root.findViewById(R.id.divider_line);
        container = findViewById(R.id.container);
        listItemLayout = root.findViewById(R.id.ll_list_item);
        checkoutLayout = findViewById(R.id.checkoutTextView_RelativeLayout);
        checkoutLeftLayout = findViewById(R.id.checkoutTextView_RelativeLayout_left);
        mainLayout = findViewById(R.id.ll_main_textview);
    }
    private void applyAttributes(TypedArray typedArray) {
        if (buttonType <= 0) {
            buttonType = typedArray.
                    getInt(R.styleable.base_wight_multi_layer_textview_buttonType, 0);
        }
        singleLine = typedArray.getInt(R.styleable.base_wight_multi_layer_textview_single_line, 1);
        checkId = typedArray.getInt(R.styleable.base_wight_multi_layer_textview_checked_id, 1);
        showIcon = typedArray.getBoolean(R.styleable.base_wight_multi_layer_textview_isShowIcon, false);
        padding = typedArray.getBoolean(R.styleable.base_wight_multi_layer_textview_isPadding, false);
        showLeftIcon = typedArray.getBoolean(R.styleable.base_wight_multi_layer_textview_isShowleftIcon, false);
        showButton = typedArray.getBoolean(R.styleable.base_wight_multi_layer_textview_isShowButton, true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Must run before the switch below, because it sets buttonContainer, which every control
        // is inflated into. It also depends on showLeftIcon being read just above.
        setShowButton(showButton);
        CharSequence rightSecondaryText = typedArray.getText
                (R.styleable.base_wight_multi_layer_textview_multi_view_right_secondaryText);
        if (!TextUtils.isEmpty(rightSecondaryText)) {
            rightTextLayout.setVisibility(VISIBLE);
            rightSecondaryTextView.setText(rightSecondaryText);
        }
        Drawable checkMarkDrawable = typedArray.getDrawable(R.styleable.base_wight_multi_layer_textview_setCheckedMark);
        View customView;
        switch (buttonType) {
            case 1:
                customView = inflater.inflate(R.layout.hearing_base_widget_view_mlt_hwswitch, buttonContainer);
                switchButton = customView.findViewById(R.id.hwswitch);
                // Right-side switch only: 6 dp at the end and 10 dp at the start. These apply only
                // when the container's params are LinearLayout's, since LayoutParams here resolves
                // to LinearLayout.LayoutParams.
                if (showLeftIcon == false) {
                    if (buttonContainer.getLayoutParams() instanceof LayoutParams) {
                        LayoutParams layoutParams = (LayoutParams) buttonContainer.getLayoutParams();
                        layoutParams.setMarginEnd(DensityUtils2.dpToPx(6.0f));
                        layoutParams.setMarginStart(DensityUtils2.dpToPx(10.0f));
                        buttonContainer.setLayoutParams(layoutParams);
                    }
                }
                break;
            case 2:
                customView = inflater.inflate(R.layout.hearing_base_widget_view_mlt_checkbox, buttonContainer);
                checkBox = customView.findViewById(R.id.hwCheckBox);
                break;
            case 3:
                customView = inflater.inflate(R.layout.hearing_base_widget_view_mlt_radiobutton, buttonContainer);
                radioButton = customView.findViewById(R.id.hwRadioButton);
                break;
            case 4:
                // Inflating with a parent returns that parent, so imageView holds the container
                // itself and the lookup searches everything in it.
                imageView = inflater.inflate(R.layout.hearing_base_widget_view_mlt_imageview, buttonContainer);
                ImageView topImage = imageView.findViewById(R.id.image);
                if (topImage != null && checkMarkDrawable != null) {
                    topImage.setImageDrawable(checkMarkDrawable);
                }
                break;
            default:
                customView = inflater.inflate(R.layout.hearing_base_widget_view_mlt_checktextview, buttonContainer);
                checkedTextView = customView.findViewById(R.id.checked_TextView);
                if (checkedTextView != null && checkMarkDrawable != null) {
                    checkedTextView.setCheckMarkDrawable(checkMarkDrawable);
                }
                break;

        }

        // Example: two lines with an icon give 72 dp and without one 64 dp; three lines give 96 dp
        // either way. Any other value leaves the height unchanged and only logs.
        switch(singleLine){
            case 1:
                if (showIcon) {
                    container.setMinimumHeight(DensityUtils2.dpToPx(56.0f));
                }else{
                    container.setMinimumHeight(DensityUtils2.dpToPx(48.0f));
                }
                break;
            case 2:
                if (showIcon) {
                    container.setMinimumHeight(DensityUtils2.dpToPx(72.0f));
                }else{
                    container.setMinimumHeight(DensityUtils2.dpToPx(64.0f));
                }
                break;
            case 3:
                container.setMinimumHeight(DensityUtils2.dpToPx(96.0f));
                break;
            default:
                LogUtils.logDebug("MultiLayerTextView","content line is empty");
        }
        if (padding) {
            // The isPadding attribute clears all padding of the main layout.
            mainLayout.setPadding(0, 0, 0, 0);

        }

        CharSequence primacy = typedArray.getText
                (R.styleable.base_wight_multi_layer_textview_multi_view_primacyText);
        CharSequence secondary = typedArray.getText
                (R.styleable.base_wight_multi_layer_textview_multi_view_secondaryText);
        boolean checkedState = typedArray.getBoolean(R.styleable.base_wight_multi_layer_textview_setCheckedState, false);
        // Type 4 has no checkable control, so the initial checked state is skipped for it.
        if (checkedState && buttonType != 4) {
            setCheckedState(true);
        }
        boolean isShowsecondaryText = typedArray.getBoolean(R.styleable.base_wight_multi_layer_textview_isShowsecondaryText, true);
        if (!TextUtils.isEmpty(primacy)) {
            primacyTextView.setText(primacy);
        }

        setSecondaryText(secondary, isShowsecondaryText);
        boolean showDivider = typedArray.getBoolean
                (R.styleable.base_wight_multi_layer_textview_is_show_divider, false);
        // The divider stays hidden unless is_show_divider is true.
        dividerLine.setVisibility(showDivider ? VISIBLE : GONE);
    }

    /**
     * Choosing the left container shows it and hides the right one; choosing the right does the
     * reverse and also passes 12, 0, 0, 0 to DensityUtils2.setMargins for the list item layout.
     * Passing false hides the chosen container after it was made visible.
     */
    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
        if (showLeftIcon) {
            buttonContainer = checkoutLeftLayout;
            checkoutLeftLayout.setVisibility(VISIBLE);
            checkoutLayout.setVisibility(GONE);

        } else {
            buttonContainer = checkoutLayout;
            checkoutLeftLayout.setVisibility(GONE);
            checkoutLayout.setVisibility(VISIBLE);
            DensityUtils2.setMargins(listItemLayout, 12, 0, 0, 0);
        }
        if (!showButton) {
            buttonContainer.setVisibility(GONE);
        }
    }

    public void setCheckedState(boolean checked) {
        // Dispatches on buttonType, so the matching control field must have been set during
        // construction.
        switch (buttonType) {
            case 1:
                switchButton.setChecked(checked);
                break;
            case 2:
                checkBox.setChecked(checked);
                break;
            case 3:
                radioButton.setChecked(checked);
                break;
            default:
                checkedTextView.setChecked(checked);
                break;
        }
    }

    /**
     * Reads from the same control that setCheckedState writes, chosen by buttonType.
     */
    public boolean getCheckedState() {
        boolean isCheck;
        switch (buttonType) {
            case 1:
                isCheck = switchButton.isChecked();
                break;
            case 2:
                isCheck = checkBox.isChecked();
                break;
            case 3:
                isCheck = radioButton.isChecked();
                break;
            default:
                isCheck = checkedTextView.isChecked();
                break;
        }
        return isCheck;
    }
    public void setOnCheckedClickListener(CheckedTextViewClickListener listener) {
        if (buttonContainer == null) {
            return;
        }
        // The click listener goes on the whole container, not on the control; a null listener
        // leaves clicks doing nothing.
        buttonContainer.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onCheckedTextViewClick(view);
            }
        });
    }

    public void setSecondaryText(CharSequence secondaryText, boolean isShowsecondaryText) {
        // Hidden when the flag is false or the text is null or empty, and then the container's
        // padding is cleared.
        if (!isShowsecondaryText || TextUtils.isEmpty(secondaryText)) {
            secondaryTextView.setVisibility(GONE);
            container.setPadding(0, 0, 0, 0);
        } else {
            secondaryTextView.setVisibility(VISIBLE);
            // The text is applied through post, on a later pass of the view's message queue, so
            // reading it right after this call still gives the old text.
            secondaryTextView.post(() -> setSecondaryTextInternal(secondaryText));
        }

    }
    private void setSecondaryTextInternal(CharSequence secondaryText){
        secondaryTextView.setText(secondaryText);
    }

    public void setRightSecondaryText(String secondaryText, boolean isShowsecondaryText) {
        // This can only show the right text; false does not hide it. The text is set in both
        // cases.
        if (isShowsecondaryText) {
            rightTextLayout.setVisibility(VISIBLE);
        }
        rightSecondaryTextView.setText(secondaryText);
    }

    public void setPrimacyTextView(String primacyText) {
        primacyTextView.setText(primacyText);
    }

    public void setRadioButtonGray(boolean isShow) {
        if (radioButton == null) {
            return;
        }
        if (isShow) {
            // Greyed out at 38% opacity, full opacity otherwise.
            radioButton.setAlpha(0.38f);
        } else {
            radioButton.setAlpha(1f);
        }

    }

    public void setRadioButtonLoading(boolean isShow) {
        if (radioButton == null) {
            return;
        }
        // The spinner layout is inflated into buttonContainer once, on the first call, and reused
        // afterwards.
        if (loadingProgressBar == null) {
            View customView = LayoutInflater.from(getContext()).inflate
                    (R.layout.hearing_base_widget_view_mlt_loading, buttonContainer);
            loadingProgressBar = customView.findViewById(R.id.connect_progressBar);
        }
        if (isShow) {
            radioButton.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            radioButton.setVisibility(View.VISIBLE);
            // Bringing the radio button back also restores its full opacity.
            setRadioButtonGray(false);
        }
    }

    public void setCheckedMark(Drawable checkMark) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates the checked-text layout into the container and applies the drawable only when
        // both the view and the drawable exist.
        View customView = inflater.inflate(R.layout.hearing_base_widget_view_mlt_checktextview, buttonContainer);
        checkedTextView = customView.findViewById(R.id.checked_TextView);
        if (checkedTextView != null && checkMark != null) {
            checkedTextView.setCheckMarkDrawable(checkMark);
        }
    }

    public interface CheckedTextViewClickListener {
        void onCheckedTextViewClick(View view);
    }


    public int getCheckId() {
        return checkId;
    }

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }

    public void setShowDivider( boolean show )
    {
            dividerLine.setVisibility( show? VISIBLE:GONE );
    }


    public void setCheckBoxEnabled( boolean enableCheckBox ) {
        // Acts only when the check box exists, which is set only for type 2, and a container is
        // set. It enables or disables the row, the container and the check box together.
        if (checkBox == null || buttonContainer == null) {
            return ;
        }
        setEnabled( enableCheckBox );
        buttonContainer.setEnabled( enableCheckBox );
        checkBox.setEnabled( enableCheckBox );
    }
}
