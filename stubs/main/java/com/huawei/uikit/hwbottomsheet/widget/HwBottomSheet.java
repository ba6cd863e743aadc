package com.huawei.uikit.hwbottomsheet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Huawei UI kit bottom sheet (com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet):
 * a FrameLayout whose last child is a sheet over the others. The sheet is hidden, collapsed to
 * its handle strip, anchored at a share of the height (setAnchorPoint) or expanded; the user
 * drags it by the handle strip at its top, and it settles at the nearest of the last three.
 * Listeners hear every move and every change of state.
 */
public class HwBottomSheet extends FrameLayout {
    /**
     * Where the sheet rests.
     */
    public enum SheetState {
        HIDDEN, COLLAPSED, ANCHORED, EXPANDED, DRAGGING
    }

    /**
     * Hears the sheet move and change state.
     */
    public interface SheetSlideListener {
        /**
         * @param view the sheet
         * @param slideOffset the shown share of the height, 0 (hidden) to 1 (expanded)
         */
        void onSheetSlide(View view, float slideOffset);

        void onSheetStateChanged(View view, SheetState previousState, SheetState newState);
    }

    private static final float HANDLE_DP = 24f;

    private final List<SheetSlideListener> listeners = new CopyOnWriteArrayList<>();

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float handleHeight;

    private SheetState sheetState = SheetState.COLLAPSED;

    private float anchorPoint = 0.5f;

    private boolean indicateEnable = false;

    private float dragStartY;

    private float dragStartTranslation;

    public HwBottomSheet(Context context) {
        this(context, null);
    }

    public HwBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleHeight = HANDLE_DP * getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(Color.GRAY);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        indicatorPaint.setStrokeWidth(handleHeight / 6);
    }

    public void addSheetSlideListener(SheetSlideListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @param enable whether the handle mark is drawn on the sheet's top
     */
    public void setIndicateEnable(boolean enable) {
        indicateEnable = enable;
        invalidate();
    }

    /**
     * @param anchorPoint share of the height the sheet covers when anchored (0 to 1)
     */
    public void setAnchorPoint(float anchorPoint) {
        this.anchorPoint = Math.max(0f, Math.min(1f, anchorPoint));
        if (sheetState == SheetState.ANCHORED) {
            placeSheet();
        }
    }

    public SheetState getSheetState() {
        return sheetState;
    }

    public void setSheetState(SheetState state) {
        if (state == null || state == SheetState.DRAGGING || state == sheetState) {
            return;
        }
        SheetState previous = sheetState;
        sheetState = state;
        placeSheet();
        View sheet = getSheet();
        for (SheetSlideListener listener : listeners) {
            listener.onSheetStateChanged(sheet, previous, state);
        }
    }

    private View getSheet() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private float translationFor(SheetState state) {
        float height = getHeight();
        switch (state) {
            case HIDDEN:
                return height;
            case COLLAPSED:
                return height - handleHeight;
            case ANCHORED:
                return height * (1f - anchorPoint);
            default:
                return 0f;
        }
    }

    private void placeSheet() {
        View sheet = getSheet();
        if (sheet == null) {
            return;
        }
        moveSheet(sheet, translationFor(sheetState));
    }

    private void moveSheet(View sheet, float translation) {
        sheet.setTranslationY(translation);
        invalidate();
        float height = getHeight();
        float offset = height > 0 ? 1f - translation / height : 0f;
        for (SheetSlideListener listener : listeners) {
            listener.onSheetSlide(sheet, offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View sheet = getSheet();
        if (sheet != null && sheetState != SheetState.DRAGGING) {
            sheet.setTranslationY(translationFor(sheetState));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View sheet = getSheet();
        if (sheet != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float sheetTop = sheet.getTop() + sheet.getTranslationY();
            if (event.getY() >= sheetTop && event.getY() <= sheetTop + handleHeight) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View sheet = getSheet();
        if (sheet == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartTranslation = sheet.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = dragStartTranslation + event.getY() - dragStartY;
                moveSheet(sheet, Math.max(0f, Math.min(translation, getHeight() - handleHeight)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SheetState nearest = SheetState.COLLAPSED;
                float now = sheet.getTranslationY();
                for (SheetState state : new SheetState[] {SheetState.ANCHORED, SheetState.EXPANDED}) {
                    if (Math.abs(translationFor(state) - now) < Math.abs(translationFor(nearest) - now)) {
                        nearest = state;
                    }
                }
                if (nearest == sheetState) {
                    placeSheet();
                } else {
                    setSheetState(nearest);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View sheet = getSheet();
        if (indicateEnable && sheet != null && sheetState != SheetState.HIDDEN) {
            float y = sheet.getTop() + sheet.getTranslationY() + handleHeight / 2;
            float centerX = sheet.getLeft() + sheet.getWidth() / 2f;
            canvas.drawLine(centerX - handleHeight, y, centerX + handleHeight, y, indicatorPaint);
        }
    }
}
