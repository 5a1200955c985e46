/*
 * Turns a ScrollView into a snapping picker. setItems pads the list with blank rows and builds one
 * TextView per entry inside a single vertical LinearLayout, and onMeasure sizes the view to
 * exactly 2*offset+1 rows. Scrolling and the end of a touch both schedule the settle task. That
 * task snaps the scroll to a whole row and, once aligned, calls select, which recolours the rows
 * and calls the listener. setOffset must come before setItems, since both the padding and the
 * measured height read offset.
 */
package org.cocos2dx.feedback.utils.customView.wheelView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of strings. setOffset blank rows stand above and below the items, so the
 * chosen item sits in the middle row. When scrolling settles on an item, the listener gets its
 * index counted with the blank rows above (item 0 is offset) and its text.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    /**
     * Settle runs this long after the last scroll change, so it waits for a fling to come to rest.
     */
    private static final long SETTLE_DELAY_MS = 50;

    private final LinearLayout views;
    private final int itemHeight;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex;
    private boolean touching;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Rounds the scroll to the nearest row: with 40px rows a scrollY of 55 gives 1.375, rounded to
     * row 1, so it scrolls to 40. That scroll fires onScrollChanged, which posts this task again,
     * and the next run finds the position aligned and selects row 1 + offset, since row r at the
     * top puts entry r + offset in the middle.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            int row = Math.round(getScrollY() / (float) itemHeight);
            if (getScrollY() != row * itemHeight) {
                smoothScrollTo(0, row * itemHeight);
            } else {
                select(row + offset);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 40dp in pixels, e.g. 120 at a density of 3; every row and the view height are whole
        // multiples of it.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        // The layout is the ScrollView's single child and holds every row, blank ones included.
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(18);
            row.setText(item);
            views.addView(row);
        }
        // Marks the first real item without scrolling and without calling the listener.
        selectedIndex = offset;
        highlight();
    }

    /**
     * Brings item position to the middle row and reports it once the listener set after this call
     * is in place. A position past the last item picks the last one.
     */
    public void setSeletion(int position) {
        // The upper bound is the last real item: with offset 2 and five items the list has 9
        // entries, giving 9 - 4 - 1 = 4. For an empty list the clamp gives 0, and select then
        // rejects the padding index, so nothing is reported.
        final int row = Math.max(0, Math.min(position, items.size() - 2 * offset - 1));
        // Posted so the scroll lands after layout, and so a listener set after this call still
        // gets the report.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, row * itemHeight);
                select(row + offset);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2*offset+1 rows, e.g. 3 rows with the default offset of 1.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll step cancels the pending settle; while a finger is down none is posted, so
        // settle runs only 50 ms after movement stops.
        removeCallbacks(settle);
        if (!touching) {
            postDelayed(settle, SETTLE_DELAY_MS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Down and move count as touching; up or cancel posts settle, which covers a release that
        // causes no further scroll.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!touching) {
            postDelayed(settle, SETTLE_DELAY_MS);
        }
        return super.onTouchEvent(ev);
    }

    private void select(int index) {
        // Padding rows cannot be selected; the listener gets the padded index, so the first real
        // item is reported as offset.
        if (index < offset || index >= items.size() - offset) {
            return;
        }
        selectedIndex = index;
        highlight();
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void highlight() {
        // The cast holds because setItems adds only TextViews to the layout.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }
}
