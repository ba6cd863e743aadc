/*
 * Draws the list of a drop-down popup, painting a rounded selector behind the checked row whose
 * shape depends on where the row sits among the visible children, with an optional tint. With
 * forceFocus set it reports itself as focused, so its focus-dependent drawing does not depend on
 * real window focus. Hover events move the selection, and handleTouchEvent lets another view feed
 * a drag gesture into it by pointer id, pressing rows and clicking on release. Both paths drive
 * private ListView state through ReflectUtil, caching the values read in fields; when a read
 * returns null, the last cached value is used. A hover exit posts a PendingPressRunnable that
 * holds back drawable state updates until it runs, or until the next touch event cancels it.
 */
package huawei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.widget.ListViewAutoScrollHelper;

import huawei.android.widget.DecouplingUtil.ReflectUtil;
import huawei.widget.hwspinner.R;

public class HwDropDownListView extends ListView {

    /**
     * When true together with forceFocus, isInTouchMode reports touch mode.
     */
    private boolean listSelectionHidden = false;

    private ListViewAutoScrollHelper autoScrollHelper;

    private Context context;

    /**
     * Non-null only between a hover exit and either the posted run or a touch event;
     * drawableStateChanged is skipped while it is set.
     */
    private HwDropDownListView.PendingPressRunnable pendingPress;

    private boolean forceFocus = false;

    private boolean motionPressed = false;

    /**
     * Local copies of the private ListView fields mSelectedPosition, mMotionPosition and
     * mFirstPosition, refreshed by reflection before each use.
     */
    private int selectedPosition = 0;

    private int tintColor;

    private int motionPosition = 0;

    private int firstPosition = 0;

    private Rect selectorBounds = new Rect();

    private boolean dataChanged;

    /**
     * Vertical range of the content, reset by drawSelector on each draw and also read by
     * getSelectorDrawable, which therefore gives correct edge shapes only when called from
     * drawSelector.
     */
    private int contentTop = 0;

    private int contentBottom = 0;

    public HwDropDownListView(@NonNull Context context, boolean forceFocus, int defStyleAttr) {
        super(context, null, defStyleAttr);
        this.forceFocus = forceFocus;
        this.context = context;
        // A cache color hint of 0 (transparent) avoids an opaque fill behind the rows while
        // scrolling.
        setCacheColorHint(0);
    }

    public HwDropDownListView(@NonNull Context context, boolean forceFocus) {
        this(context, forceFocus, android.R.attr.dropDownListViewStyle);
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        super.onLayout(change, l, t, r, b);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the selector before the children places it behind the row content.
        drawSelector(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawSelector(Canvas canvas) {
        int count = getChildCount();
        // getCheckedItemPosition gives INVALID_POSITION when nothing is checked, which no visible
        // child matches, so nothing is drawn.
        int position = getCheckedItemPosition();
        Rect tempRect = selectorBounds;
        contentTop = 0;
        contentBottom = getHeight();
        for (int i = 0; i < count; i++) {
            if (position == (getFirstVisiblePosition() + i)) {
                View target = getChildAt(i);
                Drawable selector = getSelectorDrawable(position, target);
                if (selector != null) {
                    // Clamps the row to the content range: with height 300 and a row from -20 to
                    // 60, the selector spans 0 to 60.
                    int top = (target.getTop() >= contentTop) ? target.getTop() : contentTop;
                    int bottom = (target.getBottom() <= contentBottom) ? target.getBottom() : contentBottom;
                    // When the list is scrolled, the selector edge is moved by the scroll offset:
                    // with scrollY 10 and a row top of 5, 5 - 10 is above 0, so top becomes 10.
                    if (getScrollY() > 0 && (target.getTop() - getScrollY() < contentTop)) {
                        top = contentTop + getScrollY();
                    }
                    if (getScrollY() < 0 && (target.getBottom() - getScrollY() > contentBottom)) {
                        bottom = contentBottom + getScrollY();
                    }
                    tempRect.top = top;
                    tempRect.bottom = bottom;
                    tempRect.left = 0;
                    tempRect.right = getWidth();
                    selector.setBounds(tempRect);
                    selector.draw(canvas);
                    // selectorBounds is a shared field that is reused for each draw, so it is
                    // emptied after use.
                    tempRect.setEmpty();
                }
            }
        }
    }

    private Drawable getSelectorDrawable(int position, View view) {
        Drawable selector;
        // A single visible child gets the fully rounded shape; otherwise the first and last
        // visible rows get top and bottom shapes, scrolled-off edges are checked next, and any
        // other row gets the middle shape.
        if (getChildCount() == 1) {
            selector = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.hwspinner_list_selector_background_focused_single_emui);
        } else if (position == getFirstVisiblePosition()) {
            selector = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.hwspinner_list_selector_background_focused_top_emui);
        } else if (position == getLastVisiblePosition()) {
            selector = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.hwspinner_list_selector_background_focused_bottom_emui);
        } else if (getScrollY() > 0 && (view.getTop() - getScrollY() < contentTop)) {
            selector = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.hwspinner_list_selector_background_focused_top_emui);
        } else if (getScrollY() < 0 && (view.getBottom() - getScrollY() > contentBottom)) {
            selector = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.hwspinner_list_selector_background_focused_bottom_emui);
        } else {
            selector = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.hwspinner_list_selector_background_focused_middle_emui);
        }
        // Until setTint is called the selector is drawn untinted.
        if (tintColor == 0) {
            return selector;
        }
        // The drawable is wrapped before tinting so that DrawableCompat can apply the tint on
        // older API levels.
        Drawable tempDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(selector);
        androidx.core.graphics.drawable.DrawableCompat.setTint(tempDrawable, tintColor);
        return tempDrawable;
    }

    public void setTint(@ColorInt int tint) {
        // A tint of 0 falls back to the hwspinner_selector_background_color resource, so once
        // setTint has been called tintColor normally stays non-zero.
        if (tint != 0) {
            tintColor = tint;
        } else {
            tintColor = androidx.core.content.ContextCompat.getColor(context, R.color.hwspinner_selector_background_color);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pendingPress != null) {
            // Any touch cancels a pending hover-exit update, and drawable state changes are then
            // handled at once again.
            pendingPress.cancel();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(@NonNull MotionEvent ev) {
        int action = ev.getActionMasked();
        // The runnable is created before the superclass handles the exit, so the state changes it
        // triggers are held back and applied in one drawableStateChanged call on the next loop
        // pass.
        if (action == MotionEvent.ACTION_HOVER_EXIT && this.pendingPress == null) {
            this.pendingPress = new PendingPressRunnable();
            this.pendingPress.schedule();
        }
        boolean value = super.onHoverEvent(ev);
        if (action == MotionEvent.ACTION_HOVER_ENTER
                || action == MotionEvent.ACTION_HOVER_MOVE) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            Object object = ReflectUtil.getObject(this, "mSelectedPosition", ListView.class);
            if (object != null) {
                this.selectedPosition = (int) object;
            }
            // Acts only when the pointer is over a row other than the current selection; the
            // selection and selector move only if that row is enabled, but the selector state is
            // refreshed either way.
            if ((position != -1) && (position != this.selectedPosition)) {
                View view = getChildAt(position - getFirstVisiblePosition());
                if (view.isEnabled()) {
                    requestFocus();
                    ReflectUtil.callMethod(this, "positionSelector", new Class[]{int.class, View.class}, new Object[]{position, view}, ListView.class);
                    ReflectUtil.callMethod(this, "setSelectedPositionInt", new Class[]{int.class}, new Object[]{position}, ListView.class);
                    ReflectUtil.callMethod(this, "setNextSelectedPositionInt", new Class[]{int.class}, new Object[]{position}, ListView.class);
                }
                ReflectUtil.callMethod(this, "updateSelectorState", null, null, ListView.class);
            }
        } else {
            Object show = ReflectUtil.callMethod(this, "shouldShowSelector", null, null, ListView.class);
            boolean isShow;
            if (show != null) {
                isShow = (boolean) show;
            } else {
                // If the reflected shouldShowSelector call fails and returns null, the selector is
                // assumed visible and the selection is kept.
                isShow = true;
            }
            if (!isShow) {
                // A hidden selector clears both the current and the next selection to -1.
                ReflectUtil.callMethod(this, "setSelectedPositionInt", new Class[]{int.class},
                        new Object[]{-1}, ListView.class);
                ReflectUtil.callMethod(this, "setNextSelectedPositionInt", new Class[]{int.class},
                        new Object[]{-1}, ListView.class);
            }
        }
        return value;
    }

    @Override
    protected void drawableStateChanged() {
        if (pendingPress == null) {
            super.drawableStateChanged();
        }
    }

    public boolean handleTouchEvent(@NonNull MotionEvent event, int tempActivePointerId) {
        int action = event.getActionMasked();
        boolean val = true;
        boolean toExit = false;
        switch (action) {
            case MotionEvent.ACTION_UP:
                // ACTION_UP falls into the move handling, so the release point is still tested
                // against the rows.
                val = false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                int activePointerIndex = event.findPointerIndex(tempActivePointerId);
                if (activePointerIndex >= 0) {
                    int x = (int) event.getX(activePointerIndex);
                    int y = (int) event.getY(activePointerIndex);
                    int position = pointToPosition(x, y);
                    // A pointer outside every row clears the pressed state; during a move val
                    // stays true, so autoscroll keeps running.
                    if (position == -1) {
                        toExit = true;
                    } else {
                        View temp = getChildAt(position - getFirstVisiblePosition());
                        setPressedItem(temp, position, x, y);
                        val = true;
                        if (action == MotionEvent.ACTION_UP) {
                            // A release over a row clicks it; val is set back to true there, so
                            // the pressed state is kept and the up event still reaches the
                            // autoscroll helper.
                            performItemClick(temp, position, getItemIdAtPosition(position));
                        }
                    }
                } else {
                    // A pointer id that is absent from the event ends the gesture just as a cancel
                    // does.
                    val = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                val = false;
                break;
            default:
        }
        // The pressed state is cleared when the gesture ends or leaves the rows.
        if (!val || toExit) {
            clearPressedState();
        }
        if (val) {
            // The autoscroll helper is created lazily on the first event that keeps the gesture
            // alive, and is disabled once the gesture ends.
            if (this.autoScrollHelper == null) {
                autoScrollHelper = new ListViewAutoScrollHelper(this);
            }
            autoScrollHelper.setEnabled(true);
            autoScrollHelper.onTouch(this, event);
        } else if (autoScrollHelper != null) {
            autoScrollHelper.setEnabled(false);
        }
        return val;
    }

    public void setListSelectionHidden(boolean b) {
        this.listSelectionHidden = b;
    }

    private void clearPressedState() {
        motionPressed = false;
        setPressed(false);
        ReflectUtil.callMethod(this, "updateSelectorState", null, null, ListView.class);
        Object position = ReflectUtil.getObject(this, "mMotionPosition", ListView.class);
        if (position != null) {
            motionPosition = (int) position;
        }
        Object first = ReflectUtil.getObject(this, "mFirstPosition", ListView.class);
        if (first != null) {
            firstPosition = (int) first;
        }
        // getChildAt returns null for an index outside the children, so a motion position that has
        // scrolled off is skipped.
        View view = getChildAt(motionPosition - firstPosition);
        if (view != null) {
            view.setPressed(false);
        }
    }

    private void setPressedItem(@NonNull View child, int position, float x, float y) {
        motionPressed = true;
        if (Build.VERSION.SDK_INT >= 21) {
            drawableHotspotChanged(x, y);
        }
        if (!isPressed()) {
            setPressed(true);
        }
        Object result = ReflectUtil.getObject(this, "mDataChanged", ListView.class);
        if (result != null) {
            dataChanged = (boolean) result;
        }
        // If the adapter data changed, the children are laid out again first, so the child found
        // below matches the current data.
        if (dataChanged) {
            layoutChildren();
        }
        Object object = ReflectUtil.getObject(this, "mMotionPosition", ListView.class);
        if (object != null) {
            motionPosition = (int) object;
        }
        Object object1 = ReflectUtil.getObject(this, "mFirstPosition", ListView.class);
        if (object1 != null) {
            firstPosition = (int) object1;
        }
        View view = getChildAt(motionPosition - firstPosition);
        boolean like = false;
        // Unpresses the row pressed by an earlier event when the finger has moved to another row.
        if (view != null && view != child && view.isPressed()) {
            like = true;
        }
        if (like) {
            view.setPressed(false);
        }
        // This updates only the local copy; the next reflected read replaces it with ListView's
        // own value.
        motionPosition = position;
        // The hotspot is converted to the child's coordinates: a touch at (120, 250) on a child
        // whose left is 0 and top is 200 becomes (120, 50).
        float childX = x - child.getLeft();
        float childY = y - child.getTop();
        if (Build.VERSION.SDK_INT >= 21) {
            child.drawableHotspotChanged(childX, childY);
        }
        if (!child.isPressed()) {
            child.setPressed(true);
        }

        // Moves ListView's selection and places the selector as a real touch would, so the drag
        // looks the same as a direct press.
        ReflectUtil.callMethod(this, "setSelectedPositionInt", new Class[]{int.class}, new Object[]{position},
                ListView.class);
        ReflectUtil.callMethod(this, "positionSelectorLikeTouch",
                new Class[]{int.class, View.class, float.class, float.class}, new Object[]{position, child, x, y}, ListView.class);
        this.refreshDrawableState();
    }

    @Override
    public boolean isInTouchMode() {
        // Only when both flags are set does the list report touch mode; otherwise the real mode is
        // returned.
        if (this.forceFocus && this.listSelectionHidden) {
            return true;
        } else {
            return super.isInTouchMode();
        }
    }

    @Override
    public boolean hasWindowFocus() {
        // With forceFocus set, this method, isFocused and hasFocus all return true whatever the
        // real focus state is.
        return this.forceFocus || super.hasWindowFocus();
    }

    @Override
    public boolean isFocused() {
        return this.forceFocus || super.isFocused();
    }

    @Override
    public boolean hasFocus() {
        return this.forceFocus || super.hasFocus();
    }

    /**
     * Deferred drawable state refresh: run clears the pending reference before calling
     * drawableStateChanged, so the call is no longer skipped.
     */
    private class PendingPressRunnable implements Runnable {

        @Override
        public void run() {
            HwDropDownListView.this.pendingPress = null;
            HwDropDownListView.this.drawableStateChanged();
        }

        public void cancel() {
            HwDropDownListView.this.pendingPress = null;
            // Clears the reference and removes the posted callback, so a cancelled runnable never
            // runs.
            HwDropDownListView.this.removeCallbacks(this);
        }

        public void schedule() {
            HwDropDownListView.this.post(this);
        }
    }
}
